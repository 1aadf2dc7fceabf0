/*
 * Shows the quarantined threat records from DataManager in a list under a toolbar with an up
 * button. onCreate sets up the layout and action bar, then fills the list with a
 * QuarantineAdapter.
 */
package tr.com.pelvedor.mobilesecurity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import app.core.DataManager;

import records.ThreatRecord;

import adapter.QuarantineAdapter;

public class QuarantineActivity extends AppCompatActivity {


    private void loadQuarantineList() {

        List<ThreatRecord> quarantineRecords = DataManager.getInstance().getQuarantine().getRecords();

        // The cast only succeeds if getRecords returns an ArrayList; any other List type throws
        // ClassCastException.
        QuarantineAdapter adapter = new QuarantineAdapter(this, (ArrayList<ThreatRecord>) quarantineRecords);

        ListView quarantineView = findViewById(R.id.activity_quarantine_quarantine_list);
        // A layout without this list view leaves the screen empty instead of failing.
        if (quarantineView != null)
            quarantineView.setAdapter(adapter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quarantine);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // onCreate already runs on the UI thread, so this runs the load straight away rather than
        // deferring it.
        runOnUiThread(this::loadQuarantineList);
    }


}
