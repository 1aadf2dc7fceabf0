/*
 * Shows each ThreatRecord from the given list as a two-line system row, with the file name above
 * the threat name.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import records.ThreatRecord;

/**
 * Rows of the quarantine list: the file name over its threat name.
 */
public class QuarantineAdapter extends ArrayAdapter<ThreatRecord> {
    public QuarantineAdapter(Context context, ArrayList<ThreatRecord> records) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, records);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates simple_list_item_2 or reuses convertView and writes the record's
        // toString into text1; the next lines overwrite text1 with the name and fill text2.
        View row = super.getView(position, convertView, parent);
        ThreatRecord record = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(record.getName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(record.getThreatName());
        return row;
    }
}
