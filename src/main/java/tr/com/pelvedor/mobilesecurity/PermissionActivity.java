/*
 * Shows one application's name and a list of permission strings, both read from the intent that
 * started the screen. Missing extras still give a working screen: the title stays as the layout
 * sets it, and an empty list shows the empty view. The toolbar's up arrow closes the activity.
 */
package tr.com.pelvedor.mobilesecurity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import unnamed.ApplicationItem;

/**
 * Lists the sensitive permissions that ApplicationDetailsActivity found for one application.
 */
public class PermissionActivity extends AppCompatActivity {
    /**
     * Public so that other code can reach the list after onCreate has set it.
     */
    public ListView permissionList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Without a support action bar the up arrow is skipped, and onOptionsItemSelected then
        // never sees android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        // The sender must use this exact key and a Serializable ApplicationItem; any other type in
        // the extra throws ClassCastException here.
        ApplicationItem app = (ApplicationItem) getIntent().getSerializableExtra("application details from app detail");
        if (app != null) {
            ((TextView) findViewById(R.id.app_name)).setText(app.getName());
        }
        ArrayList<String> permissions = getIntent().getStringArrayListExtra("Permissions");
        // A missing extra becomes an empty list, so the adapter always gets a non-null list.
        if (permissions == null) {
            permissions = new ArrayList<>();
        }
        permissionList = findViewById(R.id.permission_list);
        // The empty view stays visible while the adapter holds no rows, for example when no
        // permissions were passed.
        permissionList.setEmptyView(findViewById(R.id.empty_view));
        permissionList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, permissions));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes this screen and does not start the parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
