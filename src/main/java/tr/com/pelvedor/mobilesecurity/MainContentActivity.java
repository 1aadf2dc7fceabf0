/*
 * Hosts the navigation graph and opens one of four destinations named by the navigate_target extra
 * of the launch intent or a new intent. handleNavigationIntent posts the navigation to the content
 * view's message queue, and navigates only when the current destination is mainContentFragment.
 * Each handled target is removed from the intent, and navigationHandled blocks repeats until
 * onNewIntent resets it.
 */
package tr.com.pelvedor.mobilesecurity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;


public class MainContentActivity extends AppCompatActivity {
	/**
	 * Also checked inside the posted runnable, since two calls can both pass the early check
	 * before either runnable runs.
	 */
	public boolean navigationHandled = false;

	public final void removeNavigationTarget(@NonNull Intent intent) {
		intent.removeExtra("navigate_target");
	}

	public final void handleNavigationIntent(@Nullable Intent intent) {
		if (intent == null || navigationHandled) {
			return;
		}

		String target = intent.getStringExtra("navigate_target");
		if (target == null || target.trim().isEmpty()) {
			return;
		}

		NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragmentContainer);
		if (navHostFragment == null) {
			return;
		}

		NavController navController = navHostFragment.getNavController();
		View rootView = findViewById(android.R.id.content);
		if (rootView == null) {
			return;
		}

		rootView.post(() -> {
			if (isFinishing() || navigationHandled) {
				return;
			}

			if (navController.getCurrentDestination() == null) {
				removeNavigationTarget(intent);
				navigationHandled = true;
				return;
			}

			if (navController.getCurrentDestination().getId() != R.id.mainContentFragment) {
				removeNavigationTarget(intent);
				navigationHandled = true;
				return;
			}

			// An unknown target matches no case, but it still reaches the removal below and marks
			// navigation as handled.
			switch (target) {
				case "payment_permission":
					navController.navigate(R.id.paymentPermissionFragment);
					break;
				case "call_filter":
					navController.navigate(R.id.callFilterFragment);
					break;
				case "manage_protection":
					navController.navigate(R.id.manageProtectionFragment);
					break;
				case "license":
					navController.navigate(R.id.licenseFragment);
					break;
			}

			removeNavigationTarget(intent);
			navigationHandled = true;
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_content);
		getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));

		// Skipped when the activity is recreated from saved state, so the launch intent is not
		// handled a second time.
		if (savedInstanceState == null) {
			handleNavigationIntent(getIntent());
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		navigationHandled = false;
		handleNavigationIntent(intent);
	}
}
