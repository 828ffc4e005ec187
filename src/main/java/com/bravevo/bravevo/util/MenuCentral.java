/*
 * Builds the options menus the screens share from two parallel arrays, and sends a chosen item
 * back to its screen. Each item's id is Menu.FIRST plus its array index, and its order is that
 * index. handleMenuSelection subtracts Menu.FIRST to get the index back and starts the matching
 * activity. Each create method adds one run of indexes: 0 to 5, 0 to 4, or only 6.
 */
package com.bravevo.bravevo.util;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.bravevo.bravevo.R;
import com.bravevo.bravevo.activity.AOCActivity;
import com.bravevo.bravevo.activity.AttributionsActivity;
import com.bravevo.bravevo.activity.ContentsActivity;
import com.bravevo.bravevo.activity.CreditsActivity;
import com.bravevo.bravevo.activity.MagiccActivity;
import com.bravevo.bravevo.activity.MagiccDetailsActivity;
import com.bravevo.bravevo.activity.VideoActivity;

/**
 * The options menus shared by the screens. Item i opens SCREENS[i] and is titled TITLES[i].
 */
public class MenuCentral
{
	public static final MenuCentral sharedInstance = new MenuCentral();

	/**
	 * SCREENS and TITLES must stay the same length and in the same order. CREDITS and
	 * MAGICC_DETAILS below are positions in both arrays, so inserting a screen shifts what each
	 * menu holds.
	 */
	private static final Class<?>[] SCREENS = {
		ContentsActivity.class, MagiccActivity.class, VideoActivity.class, AOCActivity.class,
		AttributionsActivity.class, CreditsActivity.class, MagiccDetailsActivity.class
	};
	private static final int[] TITLES = {
		R.string.menu_contents, R.string.menu_magicc, R.string.menu_video, R.string.menu_aoc,
		R.string.menu_attributions, R.string.menu_credits, R.string.menu_magicc_details
	};
	private static final int CREDITS = 5;
	private static final int MAGICC_DETAILS = 6;

	private MenuCentral() {}

	public void createOptionsMenu(Activity activity, Menu menu)
	{
		addItems(menu, 0, CREDITS);
	}

	public void createOptionsMenuNoCredits(Activity activity, Menu menu)
	{
		// Stopping at CREDITS - 1 ends on index 4, the attributions item, so this menu has five
		// items and no item for the credits screen.
		addItems(menu, 0, CREDITS - 1);
	}

	public void createMagiccDetailsMenu(Activity activity, Menu menu)
	{
		// first equals last, so this menu holds the single details item, whose id is Menu.FIRST +
		// 6.
		addItems(menu, MAGICC_DETAILS, MAGICC_DETAILS);
	}

	private void addItems(Menu menu, int first, int last)
	{
		// last is inclusive, so addItems(menu, 0, 5) adds six items.
		for (int i = first; i <= last; i++)
		{
			menu.add(Menu.NONE, Menu.FIRST + i, i, TITLES[i]);
		}
	}

	/**
	 * Starts the item's screen and returns true; returns false for an item not made here.
	 */
	public boolean handleMenuSelection(Activity activity, MenuItem item)
	{
		int i = item.getItemId() - Menu.FIRST;
		// An id made elsewhere, such as the home button's, falls outside 0 to 6 and is declined,
		// which leaves the caller to handle it.
		if ((i < 0) || (i >= SCREENS.length))
		{
			return false;
		}
		activity.startActivity(new Intent(activity, SCREENS[i]));
		return true;
	}
}
