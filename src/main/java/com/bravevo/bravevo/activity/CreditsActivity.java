/*
 * Credits screen that shows the app version and two tappable links, and uses the shared menu
 * through its no-credits variant. The version line puts the package's versionName into a template
 * and falls back to the default text when the package lookup fails. handleLinkTap opens the book
 * order page or the website in a viewer, chosen by which link view was tapped.
 */
package com.bravevo.bravevo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravevo.bravevo.R;
import com.bravevo.bravevo.util.IALogger;
import com.bravevo.bravevo.util.MenuCentral;

public class CreditsActivity extends AppCompatActivity {

    private TextView mBookLink;
    private TextView mWebsiteLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_credits);

        mBookLink = findViewById(R.id.credits_book_link);
        mWebsiteLink = findViewById(R.id.credits_book_website);

        TextView versionText = findViewById(R.id.credits_version);

        // The default is set first so the catch branch still has text to show and log.
        String str = getString(R.string.credits_version_default_text);
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String versionName = pi.versionName;
            // Example: versionName "1.4" in a template "Version XXXX" gives "Version 1.4".
            str = getString(R.string.credits_version_template).replace("XXXX", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            IALogger.logError("unable to retrieve package info for versionName, using default: " + str);
        }

        versionText.setText(str);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCentral.sharedInstance.createOptionsMenuNoCredits(this, menu);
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

    /**
     * The sender is matched by identity against the two link views; any other view leaves uri null
     * and nothing opens.
     */
    public void handleLinkTap(View sender) {
        Uri uri = null;

        if (sender == mBookLink) {
            uri = Uri.parse("https://secure.mybookorders.com/Orderpage/2019");
        } else if (sender == mWebsiteLink) {
            uri = Uri.parse("https://inconvenientfacts.example");
        }

        if (uri != null) {
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }
    }
}
