/*
 * Shows each FileRecord from the given list as a two-line system row, with the file name above its
 * full path.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import records.FileRecord;

/**
 * Rows of the trusted list: the file name over its path.
 */
public class WhitelistAdapter extends ArrayAdapter<FileRecord> {
    public WhitelistAdapter(Context context, ArrayList<FileRecord> records) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, records);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates simple_list_item_2 or reuses convertView and writes the record's
        // toString into text1; the next lines overwrite text1 with the name and fill text2.
        View row = super.getView(position, convertView, parent);
        FileRecord record = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(record.getName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(record.getFilePath());
        return row;
    }
}
