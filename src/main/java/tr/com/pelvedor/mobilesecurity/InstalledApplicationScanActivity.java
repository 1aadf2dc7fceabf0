/*
 * Shows the name and icon of one scanned app from the launch extras, and finishes when the result
 * code calls for it. Unless it finishes early, onCreate registers this activity as the ScanManager
 * listener. Later results arrive through onInstallationResult, which acts after a one-second delay
 * on the main looper. Every exit path, whether the button, an early finish or onDestroy, calls
 * ScanManager reset.
 */
package tr.com.pelvedor.mobilesecurity;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.InstallationResultListener;
import unnamed.InstalledApplicationScanBinding;
import unnamed.ScanManager;

public class InstalledApplicationScanActivity extends AppCompatActivity implements InstallationResultListener {
	public String applicationName = null;
	public String packageName = null;

	public final Handler handler = new Handler(Looper.getMainLooper());

	public InstalledApplicationScanBinding binding = null;

	@Override
	public void onInstallationResult(int resultCode, String viewData) {
		// The checks inside the runnable drop a result when the activity is finishing or destroyed
		// by the time the delay ends.
		handler.postDelayed(() -> {
			if (isFinishing() || isDestroyed()) {
				return;
			}

			Log.d("InstalAppCode", resultCode + " - " + viewData);

			// Sonuç 2 veya 3 ise activity'yi kapat
			if (resultCode == 2 || resultCode == 3) {
				ScanManager.getInstance().reset();
				finish();
			} else {
				// Diğer sonuçlar için normal UI güncellemesi yap
				binding.progressView.setVisibility(View.GONE);
				binding.statusText.setText(R.string.scan_result);
				binding.actionButton.setText(android.R.string.ok);
			}
		}, 1000L);
	}

	public final void loadAppIcon(String packageName) {
		Drawable icon = null;

		try {
			icon = getPackageManager().getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException notFound) {
			icon = getPackageManager().getDefaultActivityIcon();
		} catch (NullPointerException nullPointer) {
			icon = getPackageManager().getDefaultActivityIcon();
		}

		binding.appIcon.setImageDrawable(icon);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = InstalledApplicationScanBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			ScanManager.getInstance().reset();
			finish();
			return;
		}

		// A value of -1 means no code was passed. It skips the result text, the OK label and the
		// progress hiding below, so the screen waits for onInstallationResult.
		int resultCode = bundle.getInt("scanResultCode", -1);
		if (resultCode == 2) {
			// Sonuç 2 ise activity'yi hemen kapat
			ScanManager.getInstance().reset();
			finish();
			return;
		}

		ScanManager.getInstance().setListener(InstalledApplicationScanActivity.this);

		applicationName = bundle.getString("applicationName");
		packageName = bundle.getString("packageName");

		binding.appNameText.setText(applicationName);
		loadAppIcon(packageName);

		if (resultCode >= 0) {
			binding.statusText.setText(R.string.scan_result);
		}

		binding.actionButton.setOnClickListener(v -> {
			ScanManager.getInstance().reset();
			finish();
		});

		if (resultCode >= 0) {
			binding.actionButton.setText(android.R.string.ok);
		}

		// For example, code 1 hides the progress view at once, while code 3 sets the result text
		// and the OK label but leaves the progress view showing.
		if (resultCode == 1 || resultCode == 0) {
			binding.progressView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		ScanManager.getInstance().reset();
	}
}
