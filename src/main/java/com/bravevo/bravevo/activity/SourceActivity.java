/*
 * Shows one fact's number and text above a list of its sources, and opens a source with a view
 * intent when a URI can be extracted from its text. The fact index comes from saved state, then
 * from the launching intent, and otherwise from the first fact. The chosen fact's index is stored
 * in preferences as the current fact. onSaveInstanceState writes mFactIndex back, so recreation
 * shows the same fact.
 */
package com.bravevo.bravevo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravevo.bravevo.R;
import com.bravevo.bravevo.adapters.SourcesAdapter;
import com.bravevo.bravevo.facts.FactManager;
import com.bravevo.bravevo.facts.InconvenientFact;
import com.bravevo.bravevo.util.ExtractUri;
import com.bravevo.bravevo.util.IALogger;
import com.bravevo.bravevo.util.InconvenientPreferences;

import java.util.Iterator;

public class SourceActivity extends AppCompatActivity {
    /**
     * Intent extra key under which callers pass the index of the fact whose sources should be
     * shown.
     */
    public static final String SOURCE_FACT_INDEX_KEY = "sourceFactIndex";
    /**
     * Bundle key for the fact index kept across activity recreation.
     */
    public static final String STATE_FACT_INDEX = "state_sources_factindex";

    private ListView _sourceListview;
    private InconvenientFact _fact;
    private String[] _sources;

    /**
     * This initializer runs when the activity object is constructed, before onCreate. FactManager
     * must already return a first fact at that point.
     */
    private int mFactIndex = FactManager.getInstance().getFirstFact().getIndex();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_source);
        IALogger.logDebug("creating SourceActivity");
        _sourceListview = findViewById(R.id.sources_listview);

        // A missing key reads as -1, and only a saved index above 0 is used. For example, a saved
        // 3 is kept, while a saved 0 falls through to the intent extra.
        if (savedInstanceState != null && savedInstanceState.getInt(STATE_FACT_INDEX, -1) > 0) {
            mFactIndex = savedInstanceState.getInt(STATE_FACT_INDEX, -1);
        } else {
            mFactIndex = getIntent().getIntExtra(SOURCE_FACT_INDEX_KEY, -1);
        }
        // An intent without the extra also gives -1, which is replaced by the first fact's index.
        if (mFactIndex < 0) {
            mFactIndex = FactManager.getInstance().getFirstFact().getIndex();
        }

        // An index of 0 reaches the else branch, which logs it and uses the first fact. A positive
        // index that getFact cannot resolve leaves _fact null and is handled below.
        if (mFactIndex > 0) {
            // we're good
            _fact = FactManager.getInstance().getFact(mFactIndex);
        } else {
            IALogger.logError("invalid fact index[" + mFactIndex + "] sent to source activity");
            _fact = FactManager.getInstance().getFirstFact();
        }

        if (_fact != null) {
            InconvenientPreferences.getSharedInstance(this).setCurrentFactIndex(_fact.getIndex());
            initializeDisplay();
            loadFactSources();
        } else {
            // With no fact at all, preferences are set to index 1 and the screen is left without
            // fact text or sources.
            InconvenientPreferences.getSharedInstance(this).setCurrentFactIndex(1);
            IALogger.logError("no fact available, which is strange because we " +
                    "should have at least one generated");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putInt(STATE_FACT_INDEX, mFactIndex);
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
     * The title resource carries an "XX" placeholder that is replaced by the fact number. For fact
     * 7, "XX" becomes "7". The else branch restarts LoadingActivity, but onCreate only calls this
     * method once _fact is non-null.
     */
    private void initializeDisplay() {
        if (_fact != null) {
            TextView tvFactIndex = findViewById(R.id.source_fact_index_textview);
            TextView factText = findViewById(R.id.source_fact_text);
            // update fact index
            tvFactIndex.setText(getResources()
                    .getString(R.string.source_list_title_text)
                    .replace("XX", "" + _fact.getIndex()));

            // update fact text
            factText.setText(_fact.getText());
        } else {
            IALogger.logError("no fact available, which is strange because we " +
                    "can't get here without one\n" +
                    "Jumping back to loading activity to reset");
            Intent intent = new Intent(this, LoadingActivity.class);
            startActivity(intent);
        }
    }

    private void loadFactSources() {
        if (_fact != null && _fact.hasSources()) {
            // populate the listview of sources
            Iterator<String> iter = _fact.getSourceIterator();
            // The array is sized from getSourceCount and filled from the iterator, so the iterator
            // must yield no more items than that count.
            _sources = new String[_fact.getSourceCount()];
            int index = 0;
            while (iter.hasNext()) {
                _sources[index] = iter.next();
                ++index;
            }
            IALogger.logDebug("array has [" + index + "] source strings");
            SourcesAdapter adapter = new SourcesAdapter(this, _sources);
            _sourceListview.setAdapter(adapter);
            // The adapter and this listener share the same _sources array, so a tapped row's
            // position indexes the matching source string.
            _sourceListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    final String source = _sources[position];
                    handleSourceClick(source);
                }
            });
        }
    }

    private void handleSourceClick(String sourceText) {
        IALogger.logDebug("source clicked: [" + sourceText + "]");
        // When no URI can be extracted, the tap is only logged and nothing is opened.
        final Uri uri = ExtractUri.extract(sourceText);
        if (uri != null) {
            IALogger.logDebug("launching browser to: " + uri.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else {
            IALogger.logDebug("unable to extract URI from text: " + sourceText);
        }
    }


}
