/*
 * Shows the learn-more text for one fact, in portrait, under a heading with the fact index. The
 * index comes from saved state if positive, otherwise from the intent extra, and a negative result
 * falls back to FactManager's first index. The fact is then read from FactManager, not from the
 * text extras, and the menu is delegated to MenuCentral.
 */
package com.bravevo.bravevo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravevo.bravevo.R;
import com.bravevo.bravevo.facts.FactManager;
import com.bravevo.bravevo.facts.InconvenientFact;
import com.bravevo.bravevo.util.MenuCentral;
import com.bravevo.bravevo.util.StringUtilities;

public class LearnMore2 extends AppCompatActivity {

    public static final String STATE_FACT_INDEX = "state_learnmore_factindex";
    private int mFactIndex = -1;

    private TextView _learnMoreFactIndex;
    private TextView _learnMoreFactText;

    private InconvenientFact _fact;

    /**
     * Extra keys FactActivity sets on both learn-more intents; onCreate here reads only the index
     * key.
     */
    public static final String LEARN_MORE_FACT_INDEX_KEY = "learn_more_fact_index";
    public static final String LEARN_MORE_FACT_TEXT_KEY = "learn_more_fact_text";
    public static final String LEARN_MORE_TEXT_KEY = "learn_more_text";
    public static final String LEARN_MORE_IMAGE_KEY = "learn_more_image";

    public LearnMore2() {
        // Default index before onCreate runs; onCreate overwrites it from saved state or the
        // intent.
        mFactIndex = FactManager.getInstance().getFactIndexes().firstElement();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_learn_more2);

        // A saved 0 is not used and falls through to the intent, unlike FactActivity, which
        // accepts any saved value except -1.
        if (savedInstanceState != null && savedInstanceState.getInt(STATE_FACT_INDEX, -1) > 0) {
            mFactIndex = savedInstanceState.getInt(STATE_FACT_INDEX, -1);
        } else {
            Intent intent = getIntent();
            mFactIndex = intent.getIntExtra(LEARN_MORE_FACT_INDEX_KEY, -1);
        }

        if (mFactIndex < 0){
            mFactIndex = FactManager.getInstance().getFactIndexes().firstElement();
        }

        _fact = FactManager.getInstance().getFact(mFactIndex);

        _learnMoreFactIndex = findViewById(R.id.learn_more2_fact_index_textview);
        _learnMoreFactText  = findViewById(R.id.learn_more2_fact_text);

        // The learn-more text goes through StringUtilities.doubleSpace before display.
        String learnMore    = _fact.getLearnMore();
        String doubledLearnMore = StringUtilities.doubleSpace( learnMore );
        _learnMoreFactText.setText( doubledLearnMore );

        // The heading is set only for positive indexes; at 0 the layout's own heading text
        // remains.
        if (mFactIndex > 0) {
            String factFormatted = getResources().getString(R.string.inconvenient_learn_more_fact);
            String indexedFact = null;
            // XX in the resource is replaced by the index, so fact 5 puts 5 there; an empty
            // resource string falls back to a built-in English heading.
            if (!TextUtils.isEmpty( factFormatted)) {
                indexedFact = factFormatted.replace( "XX", "" + mFactIndex);
            }
            else {
                indexedFact = "Inconvenient Fact #" + mFactIndex;
            }
            _learnMoreFactIndex.setText( indexedFact );
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt( STATE_FACT_INDEX, mFactIndex);
    }

    /**
     * Use the MenuCentral object
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCentral.sharedInstance.createOptionsMenu(this, menu);
        return true;
    }

    /**
     * Use the MenuCentral object
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (MenuCentral.sharedInstance.handleMenuSelection(this, item)) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
