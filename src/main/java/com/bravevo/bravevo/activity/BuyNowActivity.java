package com.bravevo.bravevo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravevo.bravevo.R;
import com.bravevo.bravevo.facts.FactManager;
import com.bravevo.bravevo.util.IALogger;
import com.bravevo.bravevo.util.InconvenientPreferences;
import com.bravevo.bravevo.util.PurchaseCompletionManager;
import com.bravevo.bravevo.util.PurchaseManager;

import java.util.Observable;
import java.util.Observer;

/**
 * Purchase screen. It creates its own PurchaseManager, separate from the main screen's, and
 * observes FactManager only while a purchase is under way.
 */
public class BuyNowActivity extends AppCompatActivity implements Observer {

    private TextView _priceTextview;
    private TextView _appealTextview;

    private PurchaseManager mPurchaseManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_buy_now);

        // This activity does not observe its PurchaseManager. The price shown comes from
        // preferences saved earlier.
        mPurchaseManager = new PurchaseManager(this);

        IALogger.logDebug("buynow telling purchase manager to initialize billing");
        mPurchaseManager.initializeBilling();

        _priceTextview = findViewById(R.id.buy_now_price);
        _appealTextview = findViewById(R.id.buy_now_appeal);

        boolean purchasedFilesExist = PurchaseCompletionManager.instance.purchasedFilesExist();

        // if the purchased files exist, then the user already has the premium facts
        if (purchasedFilesExist) {
            String thanks = getResources().getString(R.string.buy_now_thank_you);
            _appealTextview.setText(thanks);
            _priceTextview.setVisibility(View.INVISIBLE);
        } else {
            // no premium facts yet: show the current price and the adjusted appeal message
            String price = InconvenientPreferences.getSharedInstance(this).getPurchasePrice();
            _priceTextview.setText(price);

            String appeal = getAdjustedAppeal();
            _appealTextview.setText(appeal);
        }

        // if there's no purchased files, we need to show the purchase button
        Button b = findViewById(R.id.buy_now_button);
        // GONE, unlike the INVISIBLE price, removes the button from the layout entirely.
        b.setVisibility(purchasedFilesExist ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // fill the appeal text with the number of free and purchaseable facts
    private String getAdjustedAppeal() {
        String format = getString(R.string.buy_now_appeal);
        int maxFree = FactManager.getInstance().getMaxFreeFacts();
        String str = "" + maxFree;
        // "XX" is replaced before "YY". With 20 free and 80 purchasable facts, the two
        // placeholders become "20" and "80".
        format = format.replace("XX", str);

        int purchaseable = FactManager.getInstance().getNumberPurchaseableFacts();
        str = "" + purchaseable;
        str = format.replace("YY", str);

        return str;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is only logged. Completion is detected through the FactManager notification
        // in update().
        IALogger.logDebug("BuyNowActivity: received activity result: requestCode[" + requestCode + "] resultCode[" + resultCode + "] Intent[" + (data == null ? "null" : data.getClass().getName()) + "]");
    }

    public void handleBuyClick(View sender) {

        // When billing is not connected, the tap is only logged, with no retry and no message to
        // the user.
        if (!mPurchaseManager.billingServiceConnected()) {
            IALogger.logDebug("billing service NOT connected???");
        } else {
            // user pressed the buy now button

            FactManager.getInstance().addObserver(this);        // we need to know when purchaseable facts are available

            mPurchaseManager.launchPurchaseFlow();
        }
    }

    // listen for FactManager updates

    @Override
    public void update(Observable observable, Object arg) {
        if (observable instanceof FactManager) {
            // Only the FACTS_UPDATED_WITH_PURCHASE notification ends observation. Any other
            // notification leaves this activity registered.
            if (arg.toString().equals(FactManager.FACTS_UPDATED_WITH_PURCHASE)) {
                IALogger.logDebug("BuyNowActivity: removing observation of FactManager");
                FactManager.getInstance().deleteObserver(this);

                // send the user to the table of contents
                IALogger.logDebug("BuyNowActivity: sending user to table of contents");
                // Contents opens on top of this screen, which is not finished.
                Intent i = new Intent(this, ContentsActivity.class);
                startActivity(i);
            }
        }
    }
}
