/*
 * Lets the user pick a region, a target year and a CO2 sensitivity with segment views, and lists
 * the percent reductions MagiccReductions gives for that combination. The starting choice comes
 * from the MagiccData cached in preferences. Each click handler moves the highlight within its
 * group and changes the matching field of m_magicc. updateDisplay then writes the cache back and
 * refreshes the same adapter. The literal strings, including the newline inside the region names,
 * serve both as lookup keys for getReduction and as the values loadSegments matches against, so
 * they must stay identical everywhere.
 */
package com.bravevo.bravevo.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravevo.bravevo.R;
import com.bravevo.bravevo.adapters.MagiccPercentReductionAdapter;
import com.bravevo.bravevo.ui.InconvenientSegmentView;
import com.bravevo.bravevo.util.InconvenientPreferences;
import com.bravevo.bravevo.util.MagiccData;
import com.bravevo.bravevo.util.MagiccReductions;
import com.bravevo.bravevo.util.MenuCentral;

import java.util.HashMap;

public class MagiccActivity extends AppCompatActivity {
    private InconvenientSegmentView m_usRegion;
    private InconvenientSegmentView m_industrialRegion;
    private InconvenientSegmentView m_2050Year;
    private InconvenientSegmentView m_2100Year;
    private InconvenientSegmentView m_CO2_15;
    private InconvenientSegmentView m_CO2_2;
    private InconvenientSegmentView m_CO2_3;
    private InconvenientSegmentView m_CO2_45;
    private ListView m_resultsListview;
    /**
     * Read once from the preferences cache in onCreate and then changed in place by the click
     * handlers. The same object is written back on every change.
     */
    private MagiccData m_magicc;
    private MagiccPercentReductionAdapter m_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magicc);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        m_magicc = InconvenientPreferences.getSharedInstance(this).getMagiccCache();
        loadSegments();
        m_resultsListview = findViewById(R.id.results_listview);
        // The first lookup uses the cached selection, so the list matches the highlighted segments
        // on open.
        HashMap<String,String> reductions = MagiccReductions.instance.getReduction(
                m_magicc.mRegion,
                m_magicc.mYear,
                m_magicc.mSensitivity);
        m_adapter = new MagiccPercentReductionAdapter(this, reductions);
        m_resultsListview.setAdapter(m_adapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCentral.sharedInstance.createMagiccDetailsMenu(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(MenuCentral.sharedInstance.handleMenuSelection(this, item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each segment is selected only if the cached string equals its value exactly. If a cached
     * value matches none, every segment in that group is left unselected.
     */
    private void loadSegments() {
        m_usRegion = findViewById(R.id.region_us_segment);
        m_industrialRegion = findViewById(R.id.region_industrial_segment);
        m_usRegion.setSelected(m_magicc.mRegion.equals("United\nStates"));
        m_industrialRegion.setSelected(m_magicc.mRegion.equals("Industrialized\nNations"));
        m_2050Year = findViewById(R.id.year_2050_segment);
        m_2100Year = findViewById(R.id.year_2100_segment);
        m_2050Year.setSelected(m_magicc.mYear.equals("2050"));
        m_2100Year.setSelected(m_magicc.mYear.equals("2100"));
        m_CO2_15 = findViewById(R.id.co2_15_segment);
        m_CO2_2 = findViewById(R.id.co2_2_segment);
        m_CO2_3 = findViewById(R.id.co2_3_segment);
        m_CO2_45 = findViewById(R.id.co2_45_segment);
        m_CO2_15.setSelected(m_magicc.mSensitivity.equals("1.5"));
        m_CO2_2.setSelected(m_magicc.mSensitivity.equals("2"));
        m_CO2_3.setSelected(m_magicc.mSensitivity.equals("3"));
        m_CO2_45.setSelected(m_magicc.mSensitivity.equals("4.5"));
    }

    public void handleRegionClick(View view) {
        // Compares by identity, so any view other than the US segment counts as the industrialized
        // choice. For example, a tap on the industrialized segment gives usClicked false and
        // stores "Industrialized\nNations".
        final boolean usClicked = (m_usRegion == view);
        m_usRegion.setSelected(usClicked);
        m_industrialRegion.setSelected(!usClicked);
        m_magicc.mRegion = (usClicked) ?
                "United\nStates" : "Industrialized\nNations";
        updateDisplay();
    }

    public void handleYearClick(View view) {
        final boolean year2050Clicked = (m_2050Year == view);
        m_2050Year.setSelected(year2050Clicked);
        m_2100Year.setSelected(!year2050Clicked);
        m_magicc.mYear = (year2050Clicked) ?
                "2050" : "2100";
        updateDisplay();
    }

    /**
     * Exactly one of the four flags is true for a tap on a CO2 segment. If the view matches none,
     * all four are deselected, mSensitivity keeps its old value, and the display is still
     * refreshed.
     */
    public void handleCO2Click(View view) {
        final boolean co2_15 = (m_CO2_15 == view);
        final boolean co2_2 = (m_CO2_2 == view);
        final boolean co2_3 = (m_CO2_3 == view);
        final boolean co2_45 = (m_CO2_45 == view);
        m_CO2_15.setSelected(co2_15);
        m_CO2_2.setSelected(co2_2);
        m_CO2_3.setSelected(co2_3);
        m_CO2_45.setSelected(co2_45);
        if (co2_15) {
            m_magicc.mSensitivity = "1.5";
        } else if (co2_2) {
            m_magicc.mSensitivity = "2";
        } else if (co2_3) {
            m_magicc.mSensitivity = "3";
        } else if (co2_45) {
            m_magicc.mSensitivity = "4.5";
        }
        updateDisplay();
    }

    private void updateDisplay() {
        // Saving before the lookup keeps the cached choice in step with what is shown, so
        // reopening the screen restores it.
        InconvenientPreferences.getSharedInstance(this).setMagiccCache(m_magicc);
        HashMap<String,String> reductions = MagiccReductions.instance.getReduction(
                m_magicc.mRegion,
                m_magicc.mYear,
                m_magicc.mSensitivity);
        // The existing adapter is refilled rather than replaced, so the list view keeps the
        // adapter it was given in onCreate.
        m_adapter.updateWithNewReductions(reductions);
    }
}
