/*
 * Main screen: at startup it prepares fact and purchase state, then shows the title and purchase
 * texts and sends taps to the fact reader, the buy screen, the book page or the shared menu.
 * onCreate initializes FactManager and the purchase completion singleton and observes a new
 * PurchaseManager. It then restores purchased files that are missing after a purchase, reloads
 * them when the image version differs, or stays in the free state. updateTitles picks the
 * purchased or the free texts by whether purchased files exist, and runs on resume, when
 * FactManager reports its facts loaded, and when SKU details arrive. Each computed title is saved
 * to preferences so the next launch can show it before facts load.
 */
package com.bravevo.bravevo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.SkuDetails;
import com.bravevo.bravevo.activity.BuyNowActivity;
import com.bravevo.bravevo.activity.FactActivity;
import com.bravevo.bravevo.facts.FactManager;
import com.bravevo.bravevo.facts.InconvenientFact;
import com.bravevo.bravevo.util.IALogger;
import com.bravevo.bravevo.util.ImageManager;
import com.bravevo.bravevo.util.InconvenientPreferences;
import com.bravevo.bravevo.util.MenuCentral;
import com.bravevo.bravevo.util.PurchaseCompletionManager;
import com.bravevo.bravevo.util.PurchaseManager;

import java.util.Observable;
import java.util.Observer;

public class InconvenientMainActivity extends AppCompatActivity implements Observer {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the camera permission
     * answer.
     */
    public static final int CAMERA_PERMISSIONS_REQUEST = 10001;

    private static final String TOAST_TEXT = "Test ads are being shown. To show live ads, replace the ad unit ID"
            + " in res/values/strings.xml with your own ad unit ID.";

    private PurchaseCompletionManager _purchaseCompletion;

    private TextView _title;
    private TextView _purchase;
    private PurchaseManager mPurchaseManager;

    private InconvenientPreferences _prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        IALogger.logDebug("InconvenientMainActivity: initializing FactManager");
        FactManager.getInstance().initialize(this);
        _prefs = InconvenientPreferences.getSharedInstance(this);

        // set up the purchase completion manager before listening for purchase manager updates
        IALogger.logDebug("creating and initializing purchase completion manager");
        _purchaseCompletion = PurchaseCompletionManager.instance;
        _purchaseCompletion.initialize(this);

        // The observer is added before initializeBilling so any update raised while billing
        // starts, such as SKU details, reaches update().
        mPurchaseManager = new PurchaseManager(this);
        mPurchaseManager.addObserver(this);
        mPurchaseManager.initializeBilling();

        // Sampled once here; the same value later decides whether titles are refreshed at the end
        // of onCreate.
        boolean purchasedFilesExist = PurchaseCompletionManager.instance.purchasedFilesExist();

        if (!purchasedFilesExist) {
            IALogger.logDebug("purchased JSON does NOT exist, checking for whether purchase was ever made");
            if (mPurchaseManager.userPurchasedAllFacts() || PurchaseCompletionManager.instance.isSpecial()) {
                // the purchase (or special access) is known, but the purchased files are missing
                IALogger.logDebug("user previously purchased facts, refilling");
                refillPurchasedFacts();
            } else {
                IALogger.logDebug("user has not yet purchased facts");
            }
        } else {
            IALogger.logDebug("InconvenientMainActivity: purchased JSON exists, checking for version");
            // Purchased files are present, so they are reloaded only when the cached image version
            // differs from the bundled one.
            if (!PurchaseCompletionManager.instance.imageVersionMatches()) {
                IALogger.logDebug("InconvenientMainActivity: baked-in image version does not match cached, reloading");
                PurchaseCompletionManager.instance.loadUpdatedPurchases();
            }
        }

        ImageManager.sharedInstance.generateAppStoragePath(this);

        setContentView(R.layout.activity_inconvenient_main);

        // Only a fresh creation registers with FactManager; a recreated activity (non-null
        // savedInstanceState) relies on onResume to refresh its titles.
        if (savedInstanceState == null) {
            setupFactObserver();
        }

        _title = findViewById(R.id.inconvenient_title);
        _purchase = findViewById(R.id.inconvenient_purchase);

        String str;
        // Titles saved by the last updateTitles call are shown at once; an empty saved value
        // leaves the layout's own text in place.
        str = _prefs.getFreeFactsTitle();
        if (!TextUtils.isEmpty(str)) {
            _title.setText(str);
        }

        str = _prefs.getPurchaseFactsTitle();
        if (!TextUtils.isEmpty(str)) {
            _purchase.setText(str);
        }

        // When purchased files were missing at this point, the titles instead wait for onResume or
        // the FactManager notification.
        if (purchasedFilesExist) {
            IALogger.logDebug("Updating titles because the purchased JSON exists");
            updateTitles();
        }
    }

    private boolean checkForCameraPermissions() {
        boolean isEnabled = true;

        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            IALogger.logDebug("requesting permission to use camera");
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSIONS_REQUEST);
            isEnabled = false;
        }

        return isEnabled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is recorded as granted only when the first result is PERMISSION_GRANTED;
        // an empty result array, as for a cancelled request, records false.
        if (requestCode == CAMERA_PERMISSIONS_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                InconvenientPreferences.getSharedInstance(this).setHasCameraPermission(true);
            } else {
                InconvenientPreferences.getSharedInstance(this).setHasCameraPermission(false);
                IALogger.logDebug("cannot take selfie since user did not grant us permission");
            }
        }
    }

    /**
     * super is not called, so the activity is not finished; the home screen is brought forward and
     * this activity stays in its task.
     */
    @Override
    public void onBackPressed() {
        // go to the home screen instead of leaving this activity
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    public void onResume() {
        super.onResume();
        IALogger.logDebug("InconvenientMainActivity.onResume: updating titles in case they should change");
        // This also runs right after onCreate, so the titles always match whether purchased files
        // exist when the screen becomes visible.
        updateTitles();
    }

    public void handleTapPurchaseBook(View sender) {
        final String url = getString(R.string.book_purchase_url);
        // The book URL comes from a string resource; an invalid one is only logged and nothing
        // opens.
        if (URLUtil.isValidUrl(url))
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        else
        {
            IALogger.logError("handleTapPurchaseBook: error: invalid URL: " + url);
        }
    }

    private void refillPurchasedFacts() {
        PurchaseCompletionManager.instance.completePurchase();
    }

    private void updateTitles() {
        // The presence of purchased files decides which texts are shown, not the purchase record
        // itself.
        if (PurchaseCompletionManager.instance.purchasedFilesExist()) {
            updateTitlesForPurchased();
        } else {
            updateTitlesForFree();
        }
    }

    /**
     * Fills the free texts: the title template's XXX gets the free fact count, and the purchase
     * template's YYY and ZZZZZ get the purchaseable fact count and the saved price; for example,
     * 20 free facts and a template "Read XXX facts" give "Read 20 facts".
     */
    private void updateTitlesForFree() {

        final String titleString = getResources().getString(R.string.inconvenient_main_title);
        final String purchaseText = getResources().getString(R.string.inconvenient_purchase_text);

        // runOnUiThread lets this be called from update() on any thread; on the main thread the
        // runnable runs at once.
        runOnUiThread(new Runnable() {
            public void run() {
                String str = "" + FactManager.getInstance().getMaxFreeFacts();
                str = titleString.replace("XXX", str);
                _title.setText(str);
                // Saved so onCreate can show this title on the next launch.
                _prefs.setFreeFactsTitle(str);

                // substitute in other pieces of data
                str = "" + FactManager.getInstance().getNumberPurchaseableFacts();

                String price = _prefs.getPurchasePrice();
                str = purchaseText.replace("YYY", str).replace("ZZZZZ", price);

                _purchase.setText(str);
                _prefs.setPurchaseFactsTitle(str);

                // The purchase text itself acts as the button that opens BuyNowActivity.
                _purchase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handlePurchaseClick(v);
                    }
                });

                mPurchaseManager.haltBillingClient();
            }
        });
    }

    /**
     * With purchased files present, the purchase text and its divider are hidden and the title
     * shows the full fact count instead of the free count.
     */
    private void updateTitlesForPurchased() {
        final String titleString = getResources().getString(R.string.inconvenient_main_title);

        IALogger.logDebug("the purchase manager is declaring that the user has purchased all facts");
        runOnUiThread(new Runnable() {
            public void run() {
                _purchase.setVisibility(View.INVISIBLE);
                View v = findViewById(R.id.horizontal_2);
                // findViewById returns null when the layout has no such view, hence the check.
                if (v != null) {
                    v.setVisibility(View.INVISIBLE);
                }

                String str = "" + FactManager.getInstance().getMaxFacts();
                str = titleString.replace("XXX", str);
                _title.setText(str);
                // Stored under the free title key, which onCreate reads, so the next launch shows
                // this purchased title.
                _prefs.setFreeFactsTitle(str);

                mPurchaseManager.haltBillingClient();
            }
        });
    }

    /**
     * Opens FactActivity at the saved current fact index; a saved index of zero or below falls
     * back to the first loaded fact's index, or to FactManager.INCONVENIENT_FACTS_FREE_FIRST when
     * no facts are loaded.
     */
    public void handleTap(View sender) {
        IALogger.logDebug("InconvenientMainActivity: tapped to get to facts");

        int factIndex = _prefs.getCurrentFactIndex();
        IALogger.logDebug("InconvenientMainActivity: current fact index from prefs: " + factIndex);

        if (factIndex <= 0) {
            IALogger.logDebug("InconvenientMainActivity: fact from prefs is negative, getting facts array from FactManager");
            InconvenientFact[] factArray = FactManager.getInstance().getFactsArray();
            IALogger.logDebug("InconvenientMainActivity: ");

            if (factArray.length > 0) {
                factIndex = factArray[0].getIndex();
            } else {
                factIndex = FactManager.INCONVENIENT_FACTS_FREE_FIRST;
            }
            IALogger.logDebug("InconvenientMainActivity: ");
        }

        IALogger.logDebug("tapping away from main screen to inconvenient fact [" + factIndex + "]");
        Intent i = new Intent(this, FactActivity.class);
        i.putExtra(FactActivity.INCONVENIENT_FACT_INDEX_KEY, factIndex);
        startActivity(i);
    }

    private void setupFactObserver() {
        IALogger.logDebug("completely new MainActivity creation, initializing FactManager");
        // tell the fact manager to initialize
        FactManager fm = FactManager.getInstance();
        IALogger.logDebug("setting MainActivity to observe FactManager");
        // Registered before initialize so a notification sent by initialize is not missed;
        // update() removes the registration after the first FactManager notification.
        fm.addObserver(this);
        fm.initialize(this);
    }

    private void unsetFactObserver() {
        FactManager.getInstance().deleteObserver(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCentral.sharedInstance.createOptionsMenu(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // see if our menu central will accept the event first
        if (MenuCentral.sharedInstance.handleMenuSelection(this, item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // begin Observer interface

    @Override
    public void update(Observable observable, Object arg) {
        // FactManager passes itself as the argument when its facts finish loading; observation is
        // one-shot, so it is removed before the titles refresh.
        if (arg instanceof FactManager) {
            IALogger.logDebug("FactManager finished loading facts");
            unsetFactObserver();
            if (FactManager.getInstance().hasFacts()) {
                IALogger.logDebug("FactManager has [" + FactManager.getInstance().getFactsCount() + "] facts");
            } else {
                IALogger.logDebug("FactManager claiming it is fact-free");
            }
            updateTitles();
        } else if (arg instanceof SkuDetails) {
            // purchase details arrived, the price in the titles may have changed
            updateTitles();
        }
    }

    // end Observer interface

    public void handlePurchaseClick(View sender) {
        Intent i = new Intent(this, BuyNowActivity.class);

        startActivity(i);
    }
}
