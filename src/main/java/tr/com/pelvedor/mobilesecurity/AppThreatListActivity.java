/*
 * Lists the active threats from ElvaLinSettings and, each time the list loads, prunes those whose
 * package name is blank or whose app is no longer installed. Loading runs on every resume and on
 * each local APP_THREAT_LIST_CHANGED broadcast, and the receiver lives from onCreate to onDestroy.
 * The started flag, true between onStart and onStop, gates back requests from the adapter. Back
 * navigation always ends by opening MainContentActivity.
 */
package tr.com.pelvedor.mobilesecurity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

import unnamed.AppThreatAdapter;
import unnamed.AppThreatAdapterListener;
import unnamed.AppThreatItem;
import unnamed.AppThreatListBinding;

public class AppThreatListActivity extends AppCompatActivity {
	public AppThreatListBinding binding = null;
	public AppThreatAdapter adapter = null;
	public BroadcastReceiver listChangedReceiver;
	public boolean started = false;

	public static AppThreatListBinding getBinding(AppThreatListActivity activity) {
		return activity.binding;
	}

	public static boolean isStarted(AppThreatListActivity activity) {
		return activity.started;
	}

	public static void refreshThreatList(AppThreatListActivity activity) {
		activity.loadThreatList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = AppThreatListBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		setSupportActionBar(binding.toolbar);

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.home_as_up_indicator);
		}

		adapter = new AppThreatAdapter(this, new AppThreatAdapterListener() {
			@Override
			public void onItemCountChanged(int count) {
				// binding is nulled in onDestroy, so a count callback that arrives after teardown
				// is dropped.
				if (binding == null) {
					return;
				}

				binding.emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onBackRequested() {
				if (binding == null) {
					return;
				} else if (!started) {
					return;
				}

				AppThreatListActivity.this.onBackPressed();
			}
		});

		binding.threatList.setLayoutManager(new LinearLayoutManager(this));
		binding.threatList.setAdapter(adapter);

		listChangedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Refresh the list when the threat list changes
				loadThreatList();
			}
		};
		// Registered with LocalBroadcastManager, so only broadcasts sent through it inside this
		// process reach the receiver, and onDestroy must unregister it.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				listChangedReceiver, 
				new IntentFilter("tr.com.pelvedor.mobilesecurity.action.APP_THREAT_LIST_CHANGED")
		);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		if (binding != null)
			binding.threatList.setAdapter(null);
		if (listChangedReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(listChangedReceiver);
			listChangedReceiver = null;
		}
		binding = null;

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// MainContentActivity is then started with CLEAR_TOP and SINGLE_TOP, so an existing
		// instance in the task is brought forward and gets the intent in onNewIntent instead of a
		// new instance being created.
		super.onBackPressed();

		Intent intent = new Intent(this, MainContentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		started = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refresh the list when activity becomes visible
		loadThreatList();
	}

	@Override
	public void onStop() {
		super.onStop();
		started = false;
	}

	/**
	 * Refreshes the threat list by checking which packages are still installed.
	 * Removes threats without a package name and threats whose apps are no longer installed.
	 */
	public final void loadThreatList() {
		PackageManager packageManager = getPackageManager();
		List<AppThreatItem> threats = ElvaLinSettings.getInstance().getActiveThreats();

		// Set when any entry was ignored, so the settings are read again before submitting. When
		// nothing changed, the first read is reused.
		boolean hasChanges = false;
		for (AppThreatItem threat : threats) {
			if (threat.packageName == null || threat.packageName.isEmpty()) {
				// Threat without a package name - remove from active threats
				ElvaLinSettings.getInstance().ignoreThreat(threat.packageName);
				hasChanges = true;
				continue;
			}
			
			// Check if app is still installed
			try {
				// Flags 0 asks only for the basic PackageInfo, and the result is unused. The call
				// serves only as an installed check that throws NameNotFoundException when the
				// package is absent.
				packageManager.getPackageInfo(threat.packageName, 0);
				// App still installed, keep it in the list
			} catch (PackageManager.NameNotFoundException e) {
				// App uninstalled - remove from active threats
				ElvaLinSettings.getInstance().ignoreThreat(threat.packageName);
				hasChanges = true;
			}
		}

		// If changes were made, reload the list
		List<AppThreatItem> updatedThreats = hasChanges ? 
				ElvaLinSettings.getInstance().getActiveThreats() : threats;

		// Submitted on every load, even when nothing was pruned, so the adapter receives the list
		// on each resume and broadcast.
		adapter.submitList(updatedThreats);
	}
}
