/*
 * Lists the facts FactManager has loaded so far, filters them by the search box, and opens
 * FactActivity for the tapped fact. The array is taken at creation and replaced, together with a
 * new adapter, when onResume sees a different count or a FactManager notification brings more
 * facts. Observation of FactManager ends on the first notification, when the list already holds
 * the maximum fact count, or on destroy. The last tapped row is kept in preferences so the list
 * scrolls back to it whenever it is rebuilt.
 */
package com.bravevo.bravevo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravevo.bravevo.R;
import com.bravevo.bravevo.adapters.ContentsFactAdapter;
import com.bravevo.bravevo.facts.FactManager;
import com.bravevo.bravevo.facts.InconvenientFact;
import com.bravevo.bravevo.util.IALogger;
import com.bravevo.bravevo.util.InconvenientPreferences;

import java.util.Observable;
import java.util.Observer;

public class ContentsActivity extends AppCompatActivity implements Observer {

    ListView _factsListView;
    InconvenientFact[] _factArray;
    EditText _search;
    ContentsFactAdapter _adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_contents);

        // prevent the soft keyboard from dominating the Activity when it is shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        _factsListView = findViewById(R.id.content_listview);

        // the facts currently available from the FactManager
        _factArray = FactManager.getInstance().getFactsArray();

        _search = findViewById(R.id.contents_search_edit);

        IALogger.logDebug("populating array list - available facts: " + _factArray.length);
        populateArrayList();

        IALogger.logDebug("adding ContentsActivity to FactManager observers");
        FactManager.getInstance().addObserver(this);

        setupSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();

        InconvenientFact[] thisFacts = FactManager.getInstance().getFactsArray();

        // Only the counts are compared; any difference in length rebuilds the adapter over the new
        // array.
        if (_factArray.length != thisFacts.length) {
            _factArray = thisFacts;
            populateArrayList();
        }

        if (_search.getText().toString().length() > 0) {
            IALogger.logDebug("SHOULD SHOW SEARCH KEYBOARD");
        }
    }

    private void setupSearch() {
        _search.addTextChangedListener(new TextWatcher() {
            // pretty basic implementation of TextWatcher interface to tell the adapter to filter

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                IALogger.logDebug("search text is now: [" + s.toString() + "] length[" + s.length() + "]");
                // The _adapter field is read on every change, so filtering always goes to the
                // adapter populateArrayList installed most recently.
                _adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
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
    protected void onDestroy() {
        // Observable.deleteObserver ignores an observer that was already removed, so this is
        // harmless after an earlier deregistration.
        FactManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }


    private void populateArrayList() {
        int countFacts = _factArray.length;

        IALogger.logDebug("inconvenient fact array has [" + countFacts + "] items");

        // A new adapter is built over the current array each time the list is populated.
        _adapter = new ContentsFactAdapter(this, _factArray);

        _factsListView.setAdapter(_adapter);

        _factsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg) {
                InconvenientFact fact;

                // Maps the row position, which may be in a filtered list, to a fact index; a
                // negative result means the adapter has no fact for that row.
                int selectedFactIndex = _adapter.selectedFactIndex(position);

                if (selectedFactIndex < 0) {
                    // no fact at this row, fall back to the list position
                    int factIndex = position % _factArray.length;
                    fact = FactManager.getInstance().getFact(factIndex);
                } else {
                    fact = FactManager.getInstance().getFact(selectedFactIndex);
                }

                // The fact's own index is what opens, while the row position is what gets
                // remembered.
                handleFactClick(fact.getIndex(), position);
            }
        });

        InconvenientPreferences prefs = InconvenientPreferences.getSharedInstance(this);
        int position = prefs.getSelectedContentsItem();
        // Position 0 is already the top of the list, so only later rows scroll.
        if (position > 0) {
            _factsListView.smoothScrollToPosition(position);
        }

        // it's only if this case were met that we would want to remove ourselves as an observer
        if (_factArray.length == FactManager.getInstance().getMaxFacts()) {
            IALogger.logDebug("ContentsActivity has max number of available facts, so removing from FactManager observers");
            FactManager.getInstance().deleteObserver(this);
        }
    }

    private void handleFactClick(int selectedFactIndex, int position) {
        InconvenientPreferences prefs = InconvenientPreferences.getSharedInstance(this);
        // remember which position was selected last so we can restore the position if the user comes back
        prefs.setSelectedContentsItem(position);

        IALogger.logDebug("contents list item tapped inconvenient fact [" + selectedFactIndex + "]");
        Intent i = new Intent(this, FactActivity.class);
        i.putExtra(FactActivity.INCONVENIENT_FACT_INDEX_KEY, selectedFactIndex);
        startActivity(i);
    }

    // begin Observer interface

    @Override
    public void update(Observable observable, Object arg) {
        // Any FactManager notification ends observation below, whether or not it brought more
        // facts; an equal or shorter array leaves the list unchanged.
        if (observable instanceof FactManager) {
            // only repopulate when more facts have become available

            InconvenientFact[] thisFacts = FactManager.getInstance().getFactsArray();
            if (thisFacts.length > _factArray.length) {
                IALogger.logDebug("updating content list for new facts");
                _factArray = thisFacts;
                populateArrayList();
            }

            IALogger.logDebug("removing ContentsActivity from FactManager observers");
            FactManager.getInstance().deleteObserver(this);
        }
    }

    // end Observer interface
}
