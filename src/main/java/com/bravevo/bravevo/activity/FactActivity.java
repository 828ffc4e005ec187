/*
 * Shows one fact in portrait: its index label, title text, graphic, and the video, learn-more and
 * source links, with forward and backward stepping through FactManager's list. onCreate takes the
 * fact index from saved state first, then from the launching intent. If FactManager has no facts
 * yet, it registers as an Observer, asks FactManager to initialize and shows a loading title until
 * update arrives. mFactIndex and _theFact are the shared state: each display path resolves
 * _theFact from mFactIndex, then runs populateFact followed by prepareVideo, prepareLearnMore and
 * prepareSource, which set each link's visibility and click handler. Positive indexes are written
 * to InconvenientPreferences as the current fact.
 */
package com.bravevo.bravevo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravevo.bravevo.R;
import com.bravevo.bravevo.facts.FactManager;
import com.bravevo.bravevo.facts.InconvenientFact;
import com.bravevo.bravevo.facts.VideoManager;
import com.bravevo.bravevo.util.IALogger;
import com.bravevo.bravevo.util.ImageManager;
import com.bravevo.bravevo.util.InconvenientPreferences;
import com.bravevo.bravevo.util.MenuCentral;
import com.bravevo.bravevo.util.PurchaseCompletionManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class FactActivity extends AppCompatActivity implements Observer {

    /*
        shows the inconvenient fact activity

        desired bundle key: inconvenientFactIndex
     */

    private ImageView _factGraphic;
    private TextView _factTitleText;
    private TextView _factIndexText;
    private TextView _learnMore;
    private TextView _video;
    private TextView _source;

    /**
     * The fact currently on screen; every prepare and launch method reads it, and onStop stores
     * its index.
     */
    private InconvenientFact _theFact ;

    /**
     * Intent extra carrying the fact index to open; parseIntent reads it with -1 meaning the extra
     * is absent.
     */
    public static final String INCONVENIENT_FACT_INDEX_KEY = "inconvenientFactIndex";
    /**
     * -1 means no fact chosen yet; it is replaced by FactManager's first index once facts are
     * available.
     */
    private int mFactIndex = -1;

    /**
     * Bundle key for mFactIndex across recreation; a stored -1 is treated as nothing saved.
     */
    public static final String STATE_FACT_INDEX = "state_fact_index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_fact);

        _source = findViewById(R.id.fact_source_textview);
        _video = findViewById(R.id.fact_video_textview);
        _learnMore = findViewById(R.id.fact_learn_more_textview);
        _factIndexText = findViewById(R.id.fact_index_textview);
        _factTitleText = findViewById(R.id.fact_title_textview);
        _factGraphic = findViewById(R.id.fact_graphic);


        boolean bundlePopulated = false;

        // Saved state wins over the intent, so a recreated screen keeps the fact the user had
        // stepped to rather than the one it was launched with.
        if (savedInstanceState != null) {
            int factNdx = savedInstanceState.getInt(STATE_FACT_INDEX ,  -1);
            if ( factNdx != -1) {
                IALogger.logDebug( "FactActivity: retrieving information from savedInstanceState" );
                mFactIndex = factNdx;

                loadFromInstanceState( savedInstanceState );

                bundlePopulated = true;
            }
        }

        if (!bundlePopulated) {
            parseIntent();
        }

        // With no facts loaded, the display waits for FactManager's notification; update then
        // calls updateScreenForReloadedFacts.
        if (!hasAvailableFacts()) {
            IALogger.logDebug("FactActivity.onCreate: FactManager reports zero facts available, telling it to reload");
            // Registering before initialize means a notification sent while initialize runs is not
            // missed.
            FactManager.getInstance().addObserver(this);
            FactManager.getInstance().initialize(this);

            // The title stays visible to carry the loading message; showLabels undoes the hiding
            // once facts arrive.
            hideLabels();
            _factTitleText.setText("Loading Facts");
        } else {
            if (mFactIndex < 0) {
                mFactIndex = FactManager.getInstance().getFactIndexes().firstElement();
            }

            populateFact();

            // Only positive indexes are persisted, so an index of 0 or a still-negative one leaves
            // the stored current index unchanged.
            if (mFactIndex > 0) {
                InconvenientPreferences.getSharedInstance(this).setCurrentFactIndex(mFactIndex);
            }

            prepareVideo();
            prepareLearnMore();
            prepareSource();


        }
    }

    /***
     *
     * re-initialize after receiving an update
     *   - populate/repopulate the activity
     *   - setup video
     *   - setup learn more
     *   - setup source
     */
    private void reloadFactData(){
        if (mFactIndex<0) {
            mFactIndex = FactManager.getInstance().getFactIndexes().firstElement();
        }
        // If FactManager has no fact for this index, the first fact is shown instead, but
        // mFactIndex keeps the requested value.
        _theFact = FactManager.getInstance().getFact(mFactIndex);
        if (_theFact == null){
            _theFact = FactManager.getInstance().getFirstFact();
        }

        populateFact();

        if (mFactIndex > 0) {
            InconvenientPreferences.getSharedInstance(this).setCurrentFactIndex(mFactIndex);
        }
        prepareVideo();
        prepareLearnMore();
        prepareSource();
    }

    private void hideLabels() {
        _source.setVisibility(View.INVISIBLE);
        _video.setVisibility(View.INVISIBLE);
        _learnMore.setVisibility(View.INVISIBLE);
        _factIndexText.setVisibility(View.INVISIBLE);
        _factGraphic.setVisibility(View.INVISIBLE);
    }

    /**
     * Makes every link and the graphic visible; callers follow it with populateFact and the
     * prepare methods, which hide whichever parts the fact lacks.
     */
    private void showLabels() {
        _source.setVisibility(View.VISIBLE);
        _video.setVisibility(View.VISIBLE);
        _learnMore.setVisibility(View.VISIBLE);
        _factIndexText.setVisibility(View.VISIBLE);
        _factGraphic.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the UI thread after FactManager reports loaded facts: restores the hidden views,
     * resolves _theFact from mFactIndex (an index FactManager cannot resolve falls back to the
     * first fact) and redraws.
     */
    private void updateScreenForReloadedFacts(){
        // facts were loaded!
        showLabels();

        loadFactFromIndex(mFactIndex);

        populateFact();

        if (mFactIndex > 0) {
            InconvenientPreferences.getSharedInstance(this).setCurrentFactIndex(mFactIndex);
        }

        prepareVideo();
        prepareLearnMore();
        prepareSource();

    }


    /**
     * returns true if the fact manager has pre-loaded facts.  Otherwise,
     * or if there are no facts available, we need to ask the fact manager
     * to reload them.
     */
    private boolean hasAvailableFacts(){
        // Zero facts means FactManager has not loaded them yet, which sends onCreate down the
        // loading path.
        return FactManager.getInstance().getFactsCount() > 0;
    }

    private boolean hasAllFacts(){
        return FactManager.getInstance().getFactsCount() > FactManager.getInstance().getMaxFreeFacts();
    }

    private void loadFromInstanceState(Bundle savedInstanceState) {
        IALogger.logDebug("FactActivity.loadFromInstanceState: loading fact " + mFactIndex);
        // Only the index comes from the bundle; the fact itself is fetched again from FactManager
        // and stays null if FactManager has no fact for it.
        _theFact = FactManager.getInstance().getFact(mFactIndex);
    }


    /**
     * stores the current fact index under STATE_FACT_INDEX
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(STATE_FACT_INDEX, mFactIndex);

        // Besides the bundle, the index also goes to preferences, including -1 when no fact was
        // resolved.
        InconvenientPreferences.getSharedInstance(this).setCurrentFactIndex(mFactIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {

        // Defaults to 1 when no fact is loaded, so a missing fact stores 1 rather than an unset
        // index.
        int ndx = 1;
        if (_theFact != null) {
            ndx = _theFact.getIndex();
        }
        InconvenientPreferences.getSharedInstance(this).setCurrentFactIndex(ndx);

        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops the registration so FactManager neither keeps notifying nor keeps referencing a
        // destroyed activity; removing an observer that is not registered does nothing.
        FactManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    private void prepareVideo() {
        boolean hasVideo = false;
        if (_theFact != null) {
            hasVideo = _theFact.hasVideo();
        }

        // INVISIBLE rather than GONE keeps the layout spacing the same whether or not the fact has
        // a video.
        _video.setVisibility( hasVideo ? View.VISIBLE : View.INVISIBLE );
        if (hasVideo){
            _video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchVideo();
                }
            });
        }
        else {
            // Clearing the listener stops a handler set for a previous fact from firing after
            // stepping to a fact without a video; prepareLearnMore and prepareSource follow the
            // same pattern.
            _video.setOnClickListener(null);
        }

    }

    private void prepareLearnMore() {
        boolean hasLearnMore = false;
        if (_theFact != null) {
            hasLearnMore = _theFact.hasLearnMore();
        }
        _learnMore.setVisibility( hasLearnMore ? View.VISIBLE : View.INVISIBLE );

        if (hasLearnMore){
            _learnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchLearnMore();
                }
            });
        }
        else {
            _learnMore.setOnClickListener(null);
        }
    }

    private void prepareSource() {
        boolean hasSource = false;
        if (_theFact != null) {
            hasSource = _theFact.hasSources();
        }

        _source.setVisibility( hasSource ? View.VISIBLE : View.INVISIBLE );
        if (hasSource){
            _source.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchSource();
                }
            });
        }
        else {
            _source.setOnClickListener(null);
        }
    }

    private void launchSource(){
        IALogger.logDebug("launching source for fact " + _theFact.getIndex() );
        Intent sourceIntent = new Intent( this, SourceActivity.class );
        // Only the fact index is passed to SourceActivity.
        sourceIntent.putExtra( SourceActivity.SOURCE_FACT_INDEX_KEY, _theFact.getIndex() );
        startActivity( sourceIntent );
    }

    private Intent generateLearnMoreIntent(){
        Intent learnIntent = null;
        // A null or empty learn-more image selects the text-only LearnMore2; any other name
        // selects LearnMoreImageActivity.
        if (TextUtils.isEmpty(_theFact.getLearnMoreImage())) {
            IALogger.logDebug("fact[" + _theFact.getIndex() + "] has no learn more image, sending to LearnMore2");
            learnIntent = new Intent(this, LearnMore2.class);
        }
        else {

            IALogger.logDebug("fact["+_theFact.getIndex()+"] has learn more image, sending to LearnMoreImage");
            learnIntent = new Intent(this, LearnMoreImageActivity.class);
        }
        return learnIntent;
    }

    /**
     * opens the learn more screen, with or without an image
     * depending on whether the fact has a learn more image
     */
    private void launchLearnMore(){
        IALogger.logDebug("tapped learn more on fact " + _theFact.getIndex() );

        Intent learnIntent = generateLearnMoreIntent();
        // Both target activities get the same LearnMore2 extra keys; LearnMoreImageActivity reads
        // the index key.
        learnIntent.putExtra(LearnMore2.LEARN_MORE_FACT_INDEX_KEY, _theFact.getIndex());
        learnIntent.putExtra(LearnMore2.LEARN_MORE_FACT_TEXT_KEY, _theFact.getText());
        learnIntent.putExtra(LearnMore2.LEARN_MORE_TEXT_KEY, _theFact.getLearnMore());
        // The image extra is added only when the fact reports having a learn-more image.
        if (_theFact.hasLearnMoreImage()) {
            learnIntent.putExtra(LearnMore2.LEARN_MORE_IMAGE_KEY, _theFact.getLearnMoreImage());
        }
        startActivity(learnIntent);
    }

    private void launchVideo(){
        if ((_theFact != null) && _theFact.hasVideo()) {
            // the button is only clickable when the theFact object has a Video object
            IALogger.logDebug("launching video for fact[" + _theFact.getText()+"]: [" + _theFact.getVideoUrl() + "]");
            VideoManager.sharedInstance.launchVideo( this, _theFact.getVideoUrl() );
        }
        else if (_theFact == null) {
            IALogger.logError("theFact is null, can't get to video URL");
        }
        else {
            IALogger.logError("theFact["+_theFact.getIndex()+"] does not have a video!");
        }
    }

    /**
     * populate the fact details based on the inconvenient fact object
     * that was set up earlier.  Need to check if the fact is
     * purchased or not to determine if charts and images with names
     * from the purchase file should be used or not
     */
    private void populateFact() {
        if (_theFact != null) {
            int factNdx = _theFact.getIndex();
            String indexText = getString(R.string.inconvenient_fact_index_text);
            // Replaces every XX in the string resource with the index: for fact 12, a template
            // containing XX shows 12 in its place.
            indexText = indexText.replace("XX", "" + factNdx);
            _factIndexText.setText(indexText);

            _factTitleText.setText( _theFact.getText() );

            String imgName = _theFact.getImageName();
            IALogger.logDebug("fact "+_theFact.getIndex()+" image name: [" + imgName + "]");

            // A null or empty image name hides the graphic instead of loading it.
            if (TextUtils.isEmpty( imgName )){
                _factGraphic.setVisibility( View.INVISIBLE );
                IALogger.logDebug("setting image to invisible because imageName is empty");
            }
            else {
                _factGraphic.setVisibility( View.VISIBLE );
                loadImageUsingPicasso(imgName);
            }

        }
    }

    /**
     * Uses the Picasso library to load images.
     *
     * This will load the images from either the decrypted files directory (if this is
     * a purchased fact) or the baked-in resource drawables if it is NOT a purchased
     * fact.  A missing decrypted file is reported as an error.
     */
    private void loadImageUsingPicasso( String imgName ) {

        // Purchased facts take their images from the decryption directory; other facts take them
        // from drawables bundled with the app.
        if (_theFact.isPurchased()){

            IALogger.logDebug("loading fact image from decrypted files");
            File decryptedImage = new File( PurchaseCompletionManager.instance.getDecryptionDirPath(), imgName);
            // When the decrypted file is missing, only an error is logged, so the graphic stays
            // visible with whatever it showed before.
            if (decryptedImage.exists()){
                Picasso.get().load(decryptedImage).into( _factGraphic );
            }
            else {
                IALogger.logError("purchased image file does not exist: " + decryptedImage.getPath());
            }

        }
        else {
            IALogger.logDebug("loading fact image from resources");
            // The name passes through ImageManager.cleanFilename before the drawable lookup;
            // getIdentifier returns 0 when no drawable has that name.
            String cleanedName = ImageManager.sharedInstance.cleanFilename(imgName );
            int imgId = getResources().getIdentifier( cleanedName, "drawable", getPackageName());
            Picasso.get().load ( imgId ).into ( _factGraphic );
        }

    }


    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // -1 marks a missing extra. Any negative value falls back to the first fact index, or
            // stays until the facts have loaded when none are loaded yet.
            mFactIndex  = intent.getIntExtra( INCONVENIENT_FACT_INDEX_KEY, -1 );

            if (mFactIndex < 0 && FactManager.getInstance().hasFacts()){
                // fall back to the first fact index
                mFactIndex = FactManager.getInstance().getFactIndexes().firstElement();
            }

            IALogger.logDebug("fact index to display: ["+ mFactIndex + "]");
            _theFact = FactManager.getInstance().getFact(mFactIndex);
            if ( _theFact == null ) {
                IALogger.logError("received null for InconvenientFact index ["+mFactIndex+"]");
            } else {
                IALogger.logDebug("populating for Inconvenient Fact ["+ _theFact.getIndex()+"]: " + _theFact.getText());
            }
        } else {
            // Without an intent, the first fact is used and its index becomes mFactIndex.
            _theFact = FactManager.getInstance().getFirstFact();
            mFactIndex = _theFact.getIndex();
        }
    }

    /**
     * loads the fact for the given index, falling back to the first fact
     */
    private void loadFactFromIndex( int factIndex ) {
        IALogger.logDebug("FactActivity.loadFactFromIndex: loading fact from index: " + factIndex);
        _theFact = FactManager.getInstance().getFact(factIndex);
        if ( _theFact == null ) {
            IALogger.logError("FactActivity.loadFactFromIndex: null fact from FactManager, loading baked-in fact");
            _theFact = FactManager.getInstance().getFirstFact();
            // Both lookups can fail and leave _theFact null; populateFact then changes nothing,
            // and the prepare methods hide all three links.
            if (_theFact == null) {
                IALogger.logError("FactActivity.loadFactFromIndex: seriously bad, null fact after loading baked-in fact");
            } else {
                IALogger.logDebug("FactActivity.loadFactFromIndex: loaded fact: " + _theFact.getIndex());
            }
        }
    }

    /**
     * Steps to the fact FactManager reports after the current one. A null result, at the end of
     * the list, leaves the screen unchanged and logs the stop. With no current fact, stepping
     * starts from the first fact.
     */
    public void handleForward(View view) {
        // move forward by 1 on the InconvenientFact list
        if (_theFact == null) {
            _theFact = FactManager.getInstance().getFirstFact();
        }
        int curFactNdx = _theFact.getIndex();

        InconvenientFact nextFact = FactManager.getInstance().getNextFact(_theFact);
        if (nextFact != null) {
            // mFactIndex is set before reloadFactData because that method reads the fact back from
            // this index.
            mFactIndex = nextFact.getIndex();

            reloadFactData();

        } else {
            IALogger.logDebug("null fact returned from FactManager getNextFact: current fact is: " + curFactNdx);
        }
    }

    // go back one in the InconvenientFacts list
    public void handleBackward(View view) {
        if (_theFact == null) {
            _theFact = FactManager.getInstance().getFirstFact();
        }
        int curFactNdx = _theFact.getIndex();

        // Mirrors handleForward: a null previous fact leaves the screen on the current fact.
        InconvenientFact prevFact = FactManager.getInstance().getPreviousFact(_theFact);
        if (prevFact != null) {
            mFactIndex = prevFact.getIndex();

            reloadFactData();
        } else {
            IALogger.logDebug("null fact returned from FactManager getPrevFact: current fact is: " + curFactNdx);
        }

    }

    /**
     * Opens GraphicActivity with the current fact's image name.
     */
    public void handleTapGraphic(View view) {
        String imgName = _theFact.getImageName();
        Intent gfxIntent = new Intent(this, GraphicActivity.class);
        gfxIntent.putExtra(GraphicActivity.INCONVENIENT_GRAPHIC_KEY, imgName);
        startActivity(gfxIntent);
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
        // MenuCentral handles the shared menu items; anything it does not claim goes to the
        // default handling.
        if (MenuCentral.sharedInstance.handleMenuSelection(this, item)) {
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Accepts a FactManager as either the source or the argument. The observer removes itself
     * first, so the screen is refreshed once per registration. The redraw is posted through
     * runOnUiThread because view changes must happen on the UI thread, whichever thread
     * FactManager notifies from.
     */
    @Override
    public void update(Observable observable, Object o) {
        // we want to update ourselves with the list of facts.....

        if ((observable instanceof FactManager) || (o instanceof FactManager)) {
            // we were notified by the fact manager... time to update
            FactManager.getInstance().deleteObserver( this );

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FactActivity.this.updateScreenForReloadedFacts();
                }
            });
        }

    }
}
