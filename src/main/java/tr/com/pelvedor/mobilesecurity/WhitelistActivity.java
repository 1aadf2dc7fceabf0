/*
 * Lists the whitelisted file records from DataManager on a screen with a toolbar and an up button.
 * It binds those records to a ListView through WhitelistAdapter. The list is read once in
 * onCreate.
 */
package tr.com.pelvedor.mobilesecurity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import adapters.WhitelistAdapter;

import java.util.ArrayList;

import app.core.DataManager;

import records.FileRecord;

public class WhitelistActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitelist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The cast needs getRecords() to return an ArrayList at runtime; any other List type
        // throws ClassCastException here.
        ArrayList<FileRecord> items = (ArrayList<FileRecord>) DataManager.getInstance().getWhitelist().getRecords();
        WhitelistAdapter adapter = new WhitelistAdapter(this, items);
        ListView listWhite = findViewById(R.id.activity_whitelist_list);
        // The adapter is attached only if the layout actually contains the list view.
        if (listWhite != null) {
            listWhite.setAdapter(adapter);
        }
    }
}
