/*
 * Checks the main screen after a full launch. It covers titles built from the fact counts and the
 * stored price, cached titles shown on a bare create, which fact a tap opens, the purchase row,
 * the book link and back key, and how a camera permission answer is stored.
 */
package com.bravevo.bravevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.bravevo.bravevo.activity.BuyNowActivity;
import com.bravevo.bravevo.activity.FactActivity;
import com.bravevo.bravevo.util.InconvenientPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private InconvenientMainActivity main;

    @Before
    public void start() throws Exception {
        AppDriver.reset();
        main = AppDriver.startMain();
    }

    @Test
    public void launchFillsTheTitlesWithTheCountsAndTheStoredPrice() {
        assertEquals("Read 10 facts", AppDriver.text(main, R.id.inconvenient_title));
        // The launch left 10 free facts and 50 to unlock, and the price in this title is the one
        // billing reported and stored in preferences.
        assertEquals("Unlock 50 more facts for $1.99", AppDriver.text(main, R.id.inconvenient_purchase));
        assertEquals("$1.99", InconvenientPreferences.getSharedInstance(main).getPurchasePrice());
    }

    @Test
    public void cachedTitlesShowBeforeTheFactsAreCounted() {
        InconvenientPreferences prefs = InconvenientPreferences.getSharedInstance(main);
        prefs.setFreeFactsTitle("cached title");
        prefs.setPurchaseFactsTitle("cached purchase");
        // Only create() runs here, so the titles shown are the cached ones written just above, not
        // ones built from counted facts.
        main = Robolectric.buildActivity(InconvenientMainActivity.class).create().get();
        assertEquals("cached title", AppDriver.text(main, R.id.inconvenient_title));
        assertEquals("cached purchase", AppDriver.text(main, R.id.inconvenient_purchase));
    }

    @Test
    public void tapOpensTheRememberedFactOrElseTheFirst() {
        main.handleTap(null);
        Intent first = shadowOf(main).getNextStartedActivity();
        assertEquals(FactActivity.class.getName(), first.getComponent().getClassName());
        // With no remembered index, the first fact opened is number 3.
        assertEquals(3, first.getIntExtra(FactActivity.INCONVENIENT_FACT_INDEX_KEY, -1));

        // A stored index takes the place of the default on the next tap.
        InconvenientPreferences.getSharedInstance(main).setCurrentFactIndex(13);
        main.handleTap(null);
        assertEquals(13, shadowOf(main).getNextStartedActivity().getIntExtra(FactActivity.INCONVENIENT_FACT_INDEX_KEY, -1));
    }

    @Test
    public void purchaseRowOpensBuyNow() {
        main.findViewById(R.id.inconvenient_purchase).performClick();
        assertEquals(BuyNowActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bookLinkOpensTheBrowserAndBackGoesHome() {
        main.handleTapPurchaseBook(null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(main.getString(R.string.book_purchase_url), view.getDataString());

        main.onBackPressed();
        // Back starts the home screen instead of finishing, so the activity is not finishing
        // afterwards.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void cameraPermissionAnswerIsStored() {
        InconvenientPreferences prefs = InconvenientPreferences.getSharedInstance(main);
        String[] camera = {android.Manifest.permission.CAMERA};
        main.onRequestPermissionsResult(InconvenientMainActivity.CAMERA_PERMISSIONS_REQUEST, camera,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.hasCameraPermission());
        // An empty results array, which is what a cancelled request returns, counts as not granted
        // and clears the stored flag.
        main.onRequestPermissionsResult(InconvenientMainActivity.CAMERA_PERMISSIONS_REQUEST, camera, new int[0]);
        assertFalse(prefs.hasCameraPermission());
    }
}
