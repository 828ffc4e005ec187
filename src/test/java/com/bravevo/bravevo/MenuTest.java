/*
 * Checks that the main screen's menu lists six items that each open their screen in order, and
 * that an item it did not make is declined. It also checks that the credits screen shows its
 * version, has no credits item in its own menu and opens two different links.
 */
package com.bravevo.bravevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bravevo.bravevo.activity.AOCActivity;
import com.bravevo.bravevo.activity.AttributionsActivity;
import com.bravevo.bravevo.activity.ContentsActivity;
import com.bravevo.bravevo.activity.CreditsActivity;
import com.bravevo.bravevo.activity.MagiccActivity;
import com.bravevo.bravevo.activity.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private InconvenientMainActivity main;

    @Before
    public void start() throws Exception {
        AppDriver.reset();
        main = AppDriver.startMain();
    }

    private static RoboMenu menuOf(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void eachMenuItemOpensItsScreen() throws Exception {
        Class<?>[] screens = {ContentsActivity.class, MagiccActivity.class, VideoActivity.class,
                AOCActivity.class, AttributionsActivity.class, CreditsActivity.class};
        RoboMenu menu = menuOf(main);
        assertEquals(screens.length, menu.size());
        for (int i = 0; i < screens.length; i++) {
            assertTrue(main.onOptionsItemSelected(menu.getItem(i)));
            // next builds the activity from the intent started last, so each item is checked right
            // after it is selected.
            Activity screen = AppDriver.next(main);
            assertEquals(screens[i], screen.getClass());
            assertFalse(screen.isFinishing());
        }
        // The home id is not one of the menu's ids, so the selection returns false and no activity
        // starts.
        assertFalse(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void creditsShowTheVersionAndTwoLinksWithoutACreditsItem() throws Exception {
        RoboMenu menu = menuOf(main);
        main.onOptionsItemSelected(menu.findMenuItem(main.getString(R.string.menu_credits)));
        CreditsActivity credits = AppDriver.next(main);
        // The exact text, including the "Version " prefix, is pinned here.
        assertEquals("Version 2.2.3", ((TextView) credits.findViewById(R.id.credits_version)).getText().toString());

        RoboMenu creditsMenu = menuOf(credits);
        // The credits screen builds the menu without credits: items 0 to 4, five in all.
        assertEquals(5, creditsMenu.size());
        assertNull(creditsMenu.findMenuItem(main.getString(R.string.menu_credits)));

        credits.handleLinkTap(credits.findViewById(R.id.credits_book_link));
        Intent book = shadowOf(credits).getNextStartedActivity();
        credits.handleLinkTap(credits.findViewById(R.id.credits_book_website));
        Intent website = shadowOf(credits).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, book.getAction());
        assertEquals(main.getString(R.string.book_purchase_url), book.getDataString());
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertTrue(website.getDataString().startsWith("https://"));
        // The two link views must open different addresses.
        assertNotEquals(book.getDataString(), website.getDataString());
    }
}
