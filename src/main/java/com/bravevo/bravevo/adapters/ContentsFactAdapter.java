/*
 * Feeds a list view with facts, one row per fact showing its index and text, and lets the list be
 * narrowed by a case-insensitive text search. The constructor copies the given facts into a master
 * list and starts the displayed list as a copy of it. Every position-based method reads only the
 * displayed list. The filter scans the master list and, when it publishes, swaps the matching list
 * in as the displayed list and tells the view to redraw, so row positions shift after each search.
 */
package com.bravevo.bravevo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.bravevo.bravevo.R;
import com.bravevo.bravevo.facts.InconvenientFact;
import com.bravevo.bravevo.util.IALogger;

import java.util.ArrayList;

public class ContentsFactAdapter extends BaseAdapter implements Filterable
{
    private final Context _context;
    private LayoutInflater _inflater;
    /**
     * The full set of facts in the order given. The filter searches only this list, never the
     * displayed one.
     */
    private ArrayList<InconvenientFact> _originalFacts;
    /**
     * The rows currently shown. publishResults replaces this list, and after an empty search it is
     * the very same object as _originalFacts.
     */
    private ArrayList<InconvenientFact> _displayedFacts;

    /**
     * Caches the child views of one row and is stored as the row's tag, so a recycled row skips
     * the findViewById lookups.
     */
    static class ViewHolder
    {
        public TextView factIndex;
        public TextView factText;
        public View rowView;
    }

    public ContentsFactAdapter(Context context, InconvenientFact[] facts)
    {
        super();

        _context = context;

        _inflater = LayoutInflater.from(context);

        _originalFacts = new ArrayList<InconvenientFact>();
        for (int i=0; i<facts.length; i++)
            _originalFacts.add(facts[i]);

        resetDisplayedFacts();
    }

    private void resetDisplayedFacts()
    {
        _displayedFacts = new ArrayList<InconvenientFact>();
        _displayedFacts.addAll(_originalFacts);
    }


    /**
     * Maps a row position to the fact's own index, which differs from the position once a filter
     * is active. If a search leaves the facts with indexes 7 and 12, position 1 gives 12. Returns
     * -1 only when the stored entry is null.
     */
    public int selectedFactIndex(int position) {
        int ret = -1;
        InconvenientFact fact = _displayedFacts.get(position);
        if (fact != null)
            ret = fact.getIndex();
        return ret;
    }

    public int getCount() {
        return _displayedFacts.size();
    }

    public Object getItem(int position) {
        return _displayedFacts.get(position);
    }

    /**
     * Ids are just positions, so they are not stable across filtering.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.content_row, parent, false);
            holder = new ViewHolder();
            holder.rowView = convertView;
            holder.factIndex = convertView.findViewById(R.id.content_row_index);
            holder.factText = convertView.findViewById(R.id.content_row_text);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        InconvenientFact fact = _displayedFacts.get(position);
        // The int is turned into a String first because setText with an int argument would be
        // taken as a string resource id.
        String s = "" + fact.getIndex();
        holder.factIndex.setText(s);
        holder.factText.setText(fact.getText());

        return convertView;
    }

    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults ret = new FilterResults();
                // An empty or null search restores the full list by handing back _originalFacts
                // itself rather than a copy.
                if ((constraint == null) || (constraint.length() == 0)) {
                    ret.count = _originalFacts.size();
                    ret.values = _originalFacts;
                    IALogger.logDebug("adapter filter sending back original arraylist of [" + _originalFacts.size() + "] facts");
                }
                else {
                    // Both sides are lowercased, so a search for "ice" matches text containing
                    // "Ice" anywhere in it.
                    String searchString = constraint.toString().toLowerCase();
                    ArrayList<InconvenientFact> list = new ArrayList<InconvenientFact>();
                    for (int i=0; i<_originalFacts.size(); i++) {
                        InconvenientFact fact = _originalFacts.get(i);
                        String factText = fact.getText().toLowerCase();
                        if (factText.contains(searchString))
                            list.add(fact);
                    }
                    ret.count = list.size();
                    ret.values = list;
                }
                return ret;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<InconvenientFact> arrayList = (ArrayList<InconvenientFact>)results.values;
                // The cast holds because both branches of performFiltering put an ArrayList of
                // facts into values. notifyDataSetChanged then makes the list call getCount and
                // getView again against the new list.
                _displayedFacts = arrayList;
                IALogger.logDebug("publish results has a filter results with count[" +  results.count + "] and size[" + _displayedFacts.size() + "]");
                notifyDataSetChanged();
            }
        };
    }

}
