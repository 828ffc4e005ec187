/*
 * Shows a fact's learn-more image above its scrolling learn-more text, with an index heading, and
 * opens GraphicActivity when the image is tapped. onCreate resolves the index from saved state (if
 * positive), then from the intent's LearnMore2 index extra, then from FactManager's first index.
 * Only after that does it set the layout, load the fact and run the image, heading and text setup.
 * Each setup step skips its view when the fact was not found, and the tap handler logs an error
 * instead.
 */
package com.bravevo.bravevo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravevo.bravevo.R;
import com.bravevo.bravevo.facts.FactManager;
import com.bravevo.bravevo.facts.InconvenientFact;
import com.bravevo.bravevo.util.IALogger;
import com.bravevo.bravevo.util.ImageManager;
import com.bravevo.bravevo.util.StringUtilities;

public class LearnMoreImageActivity extends AppCompatActivity {

    /**
     * Bundle key for the resolved index; only a positive saved value is used on recreation.
     */
    public static final String STATE_FACT_INDEX = "state_learnmore2_factindex";

    private int mFactIndex = -1;

    private InconvenientFact mFact;
    private TextView mFactIndexTextView;
    private TextView mLearnMoreTextView;
    private ImageView mLearnMoreImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.getInt(STATE_FACT_INDEX, -1) > 0) {
            mFactIndex = savedInstanceState.getInt(STATE_FACT_INDEX, -1);

        } else {
            Intent intent = getIntent();
            mFactIndex = intent.getIntExtra(LearnMore2.LEARN_MORE_FACT_INDEX_KEY, -1);
        }

        if (mFactIndex < 0){
            mFactIndex = FactManager.getInstance().getFactIndexes().firstElement();
        }

        // The layout must be in place before the setup methods run, since each looks its views up
        // with findViewById.
        setContentView(R.layout.activity_learn_more_image);

        // we need to set up the fact from the stored fact index at
        // this stage.
        loadFact();
        setupImage();
        setupFactIndexText();
        setupLearnMoreText();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(STATE_FACT_INDEX, mFactIndex);
    }

    private void loadFact(){
        mFact = FactManager.getInstance().getFact(mFactIndex);
        if (mFact == null) {
            // The log shows both the resolved index and the raw intent extra, which differ when
            // the index came from saved state or from the first-fact fallback.
            IALogger.logError("unable to retrieve fact from fact index ["+mFactIndex+"] index from intent was [" + getIntent().getIntExtra(LearnMore2.LEARN_MORE_FACT_INDEX_KEY, -1) + "]");
        }
    }

    private void setupFactIndexText(){
        mFactIndexTextView = findViewById(R.id.learn_more_image_factindextextview);
        String factIndexText = null;

        if (mFact != null) {
            // The heading template is the layout's own text; for fact 3, each XX in it becomes 3.
            // The index comes from the fact, not from mFactIndex.
            factIndexText = mFactIndexTextView.getText().toString();
            factIndexText = factIndexText.replace("XX", Integer.toString(mFact.getIndex()));
            IALogger.logDebug("setting up learn more for fact: " + factIndexText);
            mFactIndexTextView.setText( factIndexText );
        }
    }

    private void setupLearnMoreText(){
        if (mFact != null) {
            IALogger.logDebug("setting up text for learn more: " + mFact.getLearnMore());
            mLearnMoreTextView = findViewById(R.id.learn_more_image_maintextview);

            // this makes me scroll...
            mLearnMoreTextView.setMovementMethod(new ScrollingMovementMethod());

            String learnMore    = mFact.getLearnMore();
            String doubledLearnMore = StringUtilities.doubleSpace( learnMore );

            mLearnMoreTextView.setText( doubledLearnMore );
        }
    }

    private void setupImage(){
        mLearnMoreImageView = findViewById(R.id.learn_more_image_imageview);

        if (mFact != null) {
            IALogger.logDebug("setting up image for learn more: " + mFact.getLearnMoreImage());

            String graphicName = mFact.getLearnMoreImage();
            // Loading is delegated to ImageManager along with the fact's purchased flag; when the
            // fact is missing, the image view keeps what the layout gave it.
            ImageManager.sharedInstance.loadImageUsingPicasso(
                    this,
                    mLearnMoreImageView,
                    graphicName,
                    mFact.isPurchased());
        }
    }

    /**
     * fires when the graphic is tapped.  This will launch the Graphic activity
     */
    public void handleTapGraphic(View view) {
        if (mFact != null) {
            // A null or empty learn-more image name only logs an error, so the tap does nothing
            // visible.
            if (!TextUtils.isEmpty(mFact.getLearnMoreImage())) {
                Intent graphicIntent = new Intent(this, GraphicActivity.class);
                graphicIntent.putExtra(GraphicActivity.INCONVENIENT_GRAPHIC_KEY, mFact.getLearnMoreImage());
                startActivity(graphicIntent);
            }
            else {
                IALogger.logError("learn more image tap: fact does not contain image name");
            }
        }
        else {
            IALogger.logError("learn more image tap: fact is null");
        }
    }
}
