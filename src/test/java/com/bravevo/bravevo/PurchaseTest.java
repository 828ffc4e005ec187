/*
 * Runs the purchase path with BillingClient.setPaidForTests deciding whether a purchase flow ends
 * paid. An unpaid tap must change nothing. A paid purchase must unlock 50 more facts and their
 * images, and then open the contents. Two start paths must restore the purchased files from the
 * stored purchase flag alone.
 */
package com.bravevo.bravevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.bravevo.bravevo.activity.BuyNowActivity;
import com.bravevo.bravevo.activity.ContentsActivity;
import com.bravevo.bravevo.activity.GraphicActivity;
import com.bravevo.bravevo.facts.FactManager;
import com.bravevo.bravevo.facts.InconvenientFact;
import com.bravevo.bravevo.util.InconvenientPreferences;
import com.bravevo.bravevo.util.PurchaseCompletionManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private InconvenientMainActivity main;

    @Before
    public void start() throws Exception {
        // The main screen is not started here, so a test that seeds preferences can do it before
        // startMain.
        AppDriver.reset();
    }

    private BuyNowActivity openBuyNow() throws Exception {
        main.findViewById(R.id.inconvenient_purchase).performClick();
        BuyNowActivity buyNow = AppDriver.next(main);
        // Idling runs the billing callbacks posted to the main looper, so the price and appeal
        // texts are filled in before they are read.
        AppDriver.idle();
        return buyNow;
    }

    @Test
    public void unpaidBuyTapLeavesEverythingUnchanged() throws Exception {
        main = AppDriver.startMain();
        BuyNowActivity buyNow = openBuyNow();
        assertEquals("$1.99", AppDriver.text(buyNow, R.id.buy_now_price));
        assertEquals("10 facts are free. Unlock 50 more facts with one purchase.", AppDriver.text(buyNow, R.id.buy_now_appeal));

        buyNow.handleBuyClick(null);
        AppDriver.idle();
        assertNull(shadowOf(buyNow).getNextStartedActivity());
        // An unpaid tap writes no purchased files, sets no flag and leaves the count at the 10
        // free facts.
        assertFalse(PurchaseCompletionManager.instance.purchasedFilesExist());
        assertFalse(InconvenientPreferences.getSharedInstance(buyNow).getPurchaseSuccessful());
        assertEquals(10, FactManager.getInstance().getFactsCount());
    }

    @Test
    public void paidPurchaseDecryptsTheFactsAndOpensTheContents() throws Exception {
        main = AppDriver.startMain();
        // The switch is turned on before the buy screen is opened, so the purchase it starts ends
        // paid.
        BillingClient.setPaidForTests(true);
        BuyNowActivity buyNow = openBuyNow();
        buyNow.handleBuyClick(null);
        AppDriver.idle();

        assertTrue(PurchaseCompletionManager.instance.purchasedFilesExist());
        assertEquals(60, FactManager.getInstance().getFactsCount());
        // Index 22 lies in the unlocked range and must carry both its text and its own learn-more
        // image.
        InconvenientFact bought = FactManager.getInstance().getFact(22);
        assertTrue(bought.isPurchased());
        assertEquals("Sample unlocked fact number 22.", bought.getText());
        assertEquals("fact_22b.jpg", bought.getLearnMoreImage());

        // Completing the purchase starts the contents screen, which lists all 60 facts.
        ContentsActivity contents = AppDriver.next(buyNow);
        assertEquals(60, ((ListView) contents.findViewById(R.id.content_listview)).getAdapter().getCount());

        // The graphic screen loads a purchased image by its file name, which shows that the
        // unlocked images are now readable.
        GraphicActivity graphic = Robolectric.buildActivity(GraphicActivity.class, new android.content.Intent()
                .putExtra(GraphicActivity.INCONVENIENT_GRAPHIC_KEY, "fact_22.jpg")).setup().get();
        assertNotNull(((ImageView) graphic.findViewById(R.id.graphic_photoview)).getDrawable());

        // Opening the buy screen again after the purchase shows the thank-you text and hides the
        // button.
        BuyNowActivity thanks = openBuyNow();
        assertEquals(main.getString(R.string.buy_now_thank_you), AppDriver.text(thanks, R.id.buy_now_appeal));
        assertEquals(View.GONE, thanks.findViewById(R.id.buy_now_button).getVisibility());

        // A fresh main screen counts 60 facts and hides the purchase row.
        main = Robolectric.buildActivity(InconvenientMainActivity.class).setup().get();
        assertEquals("Read 60 facts", AppDriver.text(main, R.id.inconvenient_title));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.inconvenient_purchase).getVisibility());
    }

    @Test
    public void knownPurchaseWithoutFilesIsRefilledAtStart() throws Exception {
        // The flag is set before startMain with no files on disk, so the launch itself must write
        // them.
        InconvenientPreferences.getSharedInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .setPurchaseSuccessful(true);
        main = AppDriver.startMain();
        assertTrue(PurchaseCompletionManager.instance.purchasedFilesExist());
        assertEquals(60, FactManager.getInstance().getFactsCount());
    }

    @Test
    public void changedImagesVersionReloadsThePurchasedFiles() throws Exception {
        InconvenientPreferences prefs = InconvenientPreferences.getSharedInstance(org.robolectric.RuntimeEnvironment.getApplication());
        prefs.setPurchaseSuccessful(true);
        main = AppDriver.startMain();
        File last = new File(main.getFilesDir(), "fact_60.jpg");
        // One purchased image is deleted and the cached version is set to a stale "0", so the next
        // main screen start must rewrite the images and store the current version.
        assertTrue(last.delete());
        prefs.cacheImageVersion("0");

        // Only a new main screen is set up, with no relaunch, so this start alone must restore the
        // file.
        Robolectric.buildActivity(InconvenientMainActivity.class).setup();
        assertTrue(last.exists());
        assertEquals(main.getString(R.string.images_version), prefs.getCachedImageVersion());
    }
}
