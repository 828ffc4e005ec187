/*
 * Shows one image, named in the intent or saved state, in a TouchImageView, loading it through
 * ImageManager's baked-file lookup. The name is saved again on recreation, and the options menu is
 * delegated to MenuCentral.
 */
package com.bravevo.bravevo.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.bravevo.bravevo.R;
import com.bravevo.bravevo.util.IALogger;
import com.bravevo.bravevo.util.ImageManager;
import com.bravevo.bravevo.util.MenuCentral;
import com.ortiz.touchview.TouchImageView;

import java.io.IOException;

public class GraphicActivity extends AppCompatActivity {

    public static final String INCONVENIENT_GRAPHIC_KEY = "inconvenientGraphic";

    public static final String STATE_GRAPHIC_KEY = "state_graphicactivity_graphicKey";

    private TouchImageView _graphicImageView;
    private String mGraphicName = "";

    public GraphicActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_graphic);

        _graphicImageView = findViewById(R.id.graphic_photoview);

        // A saved name that is null, as happens when the intent carried no name, counts as absent
        // and falls back to the intent again.
        if ((savedInstanceState != null) && (savedInstanceState.get(STATE_GRAPHIC_KEY) != null)) {
            mGraphicName = savedInstanceState.get(STATE_GRAPHIC_KEY).toString();
        } else {
            Intent intent = getIntent();
            mGraphicName = intent.getStringExtra(INCONVENIENT_GRAPHIC_KEY);
        }

        // A null or empty name leaves the view without an image.
        if (!TextUtils.isEmpty(mGraphicName)) {

            try {
                Drawable drw = ImageManager.sharedInstance.getDrawableFromBakedFile( mGraphicName );
                _graphicImageView.setImageDrawable( drw );
            } catch (IOException ex) {
                // A file that cannot be read is logged, and the view is left empty rather than
                // ending the activity.
                IALogger.logError("error retrieving image file", ex);
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // May store null when the intent had no name; onCreate then reads the intent again.
        savedInstanceState.putString(STATE_GRAPHIC_KEY, mGraphicName);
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
