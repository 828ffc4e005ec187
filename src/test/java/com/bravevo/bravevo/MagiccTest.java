/*
 * Drives the calculator screen through the main screen's menu. It checks the default choice,
 * segment taps and whether they are remembered, the ordering of values in the reductions table,
 * and the details menu. A segment counts as selected when its text is black. The figures are read
 * by building each row the list adapter holds.
 */
package com.bravevo.bravevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevo.bravevo.activity.MagiccActivity;
import com.bravevo.bravevo.activity.MagiccDetailsActivity;
import com.bravevo.bravevo.util.MagiccReductions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MagiccTest {

    /**
     * The order fixes what each position in the selection string means: two region segments, then
     * two year segments, then four sensitivity segments.
     */
    private static final int[] SEGMENTS = {
        R.id.region_us_segment, R.id.region_industrial_segment, R.id.year_2050_segment, R.id.year_2100_segment,
        R.id.co2_15_segment, R.id.co2_2_segment, R.id.co2_3_segment, R.id.co2_45_segment
    };

    private InconvenientMainActivity main;

    @Before
    public void start() throws Exception {
        AppDriver.reset();
        // Each test starts from a freshly reset app with the main screen already open.
        main = AppDriver.startMain();
    }

    private MagiccActivity openMagicc() throws Exception {
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // The item is found by its title rather than its position, so the test does not depend on
        // menu order.
        main.onOptionsItemSelected(menu.findMenuItem(main.getString(R.string.menu_magicc)));
        return AppDriver.next(main);
    }

    /** The selected segments, as a string of 0s and 1s in SEGMENTS order. */
    private static String selection(MagiccActivity magicc) {
        StringBuilder sb = new StringBuilder();
        for (int id : SEGMENTS) {
            // Only pure black counts as selected; any other text color reads as '0'.
            sb.append(((TextView) magicc.findViewById(id)).getCurrentTextColor() == Color.BLACK ? '1' : '0');
        }
        return sb.toString();
    }

    private static String figures(MagiccActivity magicc) {
        ListAdapter adapter = ((ListView) magicc.findViewById(R.id.results_listview)).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null for both the recycled view and the parent makes the adapter build a
            // fresh row for every index.
            TextView row = adapter.getView(i, null, null).findViewById(R.id.magicc_reduction);
            sb.append(row.getText()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void firstVisitShowsTheDefaultChoiceWithSixFigures() throws Exception {
        MagiccActivity magicc = openMagicc();
        // 10101000 means the first region, 2050 and the 1.5 sensitivity are selected, with exactly
        // one segment per group.
        assertEquals("10101000", selection(magicc));
        String figures = figures(magicc);
        // split drops the trailing empty string after the last ';', so six entries means six rows.
        assertEquals(6, figures.split(";").length);
        assertFalse(figures.contains("Unknown"));
        assertTrue(figures.startsWith("0.000 °C;"));
    }

    @Test
    public void eachTapSelectsOneSegmentInItsGroupAndIsRemembered() throws Exception {
        MagiccActivity magicc = openMagicc();
        String before = figures(magicc);
        magicc.handleCO2Click(magicc.findViewById(R.id.co2_45_segment));
        magicc.handleRegionClick(magicc.findViewById(R.id.region_industrial_segment));
        magicc.handleYearClick(magicc.findViewById(R.id.year_2100_segment));
        // 01010001 means industrialized nations, 2100 and 4.5, so each tap cleared the other
        // segments in its own group.
        assertEquals("01010001", selection(magicc));
        assertNotEquals(before, figures(magicc));

        // A new instance built with no extras shows the same choice and figures, so the choice is
        // kept outside the activity.
        MagiccActivity again = Robolectric.buildActivity(MagiccActivity.class).setup().get();
        assertEquals("01010001", selection(again));
        assertEquals(figures(magicc), figures(again));
    }

    @Test
    public void figuresGrowWithTheCutYearSensitivityAndRegion() {
        MagiccReductions table = MagiccReductions.instance;
        // The region keys contain a line break, and each value is the number before the first
        // space of the 100% cut's text.
        double us = Double.parseDouble(table.getReduction("United\nStates", "2050", "1.5").get("100%").split(" ")[0]);
        double later = Double.parseDouble(table.getReduction("United\nStates", "2100", "1.5").get("100%").split(" ")[0]);
        double warmer = Double.parseDouble(table.getReduction("United\nStates", "2050", "4.5").get("100%").split(" ")[0]);
        double industrial = Double.parseDouble(table.getReduction("Industrialized\nNations", "2050", "1.5").get("100%").split(" ")[0]);
        assertTrue(later > us && warmer > us && industrial > us);
        // A region that is not in the table gives an empty map rather than an exception.
        assertTrue(table.getReduction("US", "2050", "1.5").isEmpty());
    }

    @Test
    public void detailsMenuOpensTheDetailsWithTheirLink() throws Exception {
        MagiccActivity magicc = openMagicc();
        RoboMenu menu = new RoboMenu(magicc);
        magicc.onCreateOptionsMenu(menu);
        // The calculator's menu holds only the details item.
        assertEquals(1, menu.size());
        assertTrue(magicc.onOptionsItemSelected(menu.getItem(0)));
        MagiccDetailsActivity details = AppDriver.next(magicc);

        CharSequence text = ((TextView) details.findViewById(R.id.magicc_details_textview)).getText();
        URLSpan[] links = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
        // The details text must be a Spanned whose first URLSpan points at this address.
        assertEquals("https://magicc.org", links[0].getURL());
    }
}
