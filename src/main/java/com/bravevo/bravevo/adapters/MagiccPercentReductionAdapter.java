/*
 * Shows a fixed table of six rows, one per percentage step from 0% to 100%, each beside a
 * reduction value taken from a map keyed by those same percentage labels. updateWithNewReductions
 * rebuilds the value list in the order of the labels, so one position indexes both arrays, and
 * then asks the list to redraw.
 */
package com.bravevo.bravevo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bravevo.bravevo.R;

import java.util.HashMap;
import java.util.Vector;

public class MagiccPercentReductionAdapter extends ArrayAdapter {

    static class ViewHolder {
        TextView percentageView;
        TextView reductionView;
    }

    private Context mContext;
    /**
     * Holds one entry per label in mPercentages, in the same order, and is filled only by
     * updateWithNewReductions.
     */
    private Vector<String> mReductions = new Vector<String>();
    private String mPercentages[] = {"0%", "20%", "40%", "60%", "80%", "100%"};

    public MagiccPercentReductionAdapter(Context context, HashMap<String, String> reductions) {
        // No item list is passed to the superclass, so getCount is overridden to report the six
        // labels instead.
        super(context, R.layout.magicc_result_row);
        mContext = context;
        updateWithNewReductions(reductions);
    }

    public int getCount() {
        return mPercentages.length;
    }

    /**
     * Keys must match the labels exactly, such as "20%". A map holding only {"20%": "0.5"} gives
     * row 1 the value 0.5 and "Unknown" for the other five rows.
     */
    public void updateWithNewReductions(HashMap<String, String> reductions) {
        if (mReductions.size() > 0)
            mReductions.clear();
        for (String percentage : mPercentages) {
            if (reductions.containsKey(percentage))
                mReductions.add(reductions.get(percentage));
            else
                mReductions.add("Unknown");
        }
        this.notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.magicc_result_row, parent, false);
            holder = new ViewHolder();
            holder.percentageView = convertView.findViewById(R.id.magicc_percentage);
            holder.reductionView = convertView.findViewById(R.id.magicc_reduction);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The null checks let a row layout that lacks either view still render.
        if (holder.percentageView != null)
            holder.percentageView.setText(mPercentages[position]);
        if (holder.reductionView != null)
            holder.reductionView.setText(mReductions.elementAt(position));

        return convertView;
    }

}
