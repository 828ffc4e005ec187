/*
 * Lists source strings one per row, each row holding a single text view that is recycled through a
 * holder stored in the row's tag.
 */
package com.bravevo.bravevo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bravevo.bravevo.R;

public class SourcesAdapter extends ArrayAdapter {

    static class ViewHolder
    {
        TextView sourceTextView;
    }

    private String[] _sources;
    private Context _context;
    public SourcesAdapter(Context context, String[] sources) {
        // The array is passed to the superclass so ArrayAdapter's count matches _sources. getView
        // reads the array directly by position.
        super(context, R.layout.source_row_layout, sources);
        _sources = sources;
        _context = context;
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView  = inflater.inflate(R.layout.source_row_layout, parent, false);
            holder = new ViewHolder();
            holder.sourceTextView = convertView.findViewById(R.id.source_row_text);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        String source = _sources[pos];
        // Guards against a row layout that has no view with this id.
        if (holder.sourceTextView != null)
            holder.sourceTextView.setText(source);

        return convertView;
    }
}
