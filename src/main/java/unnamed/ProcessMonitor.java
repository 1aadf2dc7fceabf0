/*
 * Checks the installed non-system packages other than this app with the engine, reporting each
 * threat or risk and then the end of the scan to a listener. startScan posts scan as a task on the
 * engine module. stop sets a flag that the loop reads before each package and that also suppresses
 * the final callback. release drops the listener so later reports go nowhere.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.elvalin.deepblack.ElvaLinModule;
import com.elvalin.deepblack.IFileScanResult;
import com.elvalin.deepblack.IMalwareSignature;

/**
 * Scans the packages of the apps that can run beside the payment app (installed, non-system, not
 * this app) with the engine, on the engine's scan thread, and reports to the listener.
 */
public class ProcessMonitor {
    private final Context context;
    private volatile ThreatListener listener;
    private volatile boolean stopped;

    public ProcessMonitor(Context context, ThreatListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void startScan() {
        stopped = false;
        ElvaLinModule module = ElvaLinModule.getInstance(context);
        if (module == null) {
            // With no engine, the end of the scan is reported at once, as nothing found, on the
            // caller's thread rather than the scan task.
            finish(false);
            return;
        }
        module.postScanTask(() -> scan(module));
    }

    private void scan(ElvaLinModule module) {
        boolean found = false;
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if (stopped) {
                return;
            }
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || app.packageName.equals(context.getPackageName())
                    || app.sourceDir == null) {
                continue;
            }
            try {
                IFileScanResult result = module.scanFile(app.sourceDir, 0);
                // 2 threat, 3 risk
                if (result != null && (result.getResultCode() == 2 || result.getResultCode() == 3)) {
                    IMalwareSignature signature = result.getMalwareSignature();
                    // Falls back to the package name when the engine gives no signature.
                    String name = signature != null ? signature.getMalwareName() : app.packageName;
                    found = true;
                    // Read once into a local so that a release on another thread between the null
                    // check and the call cannot cause a NullPointerException.
                    ThreatListener l = listener;
                    if (l != null) {
                        l.onThreatDetected(name, app.sourceDir, result.getResultCode() == 2 ? "THREAT" : "RISK");
                    }
                }
            } catch (Exception e) {
                // A package that fails is skipped and the loop goes on.
                e.printStackTrace();
            }
        }
        // After stop, onScanFinished is not sent even if the loop had already ended.
        if (!stopped) {
            finish(found);
        }
    }

    private void finish(boolean found) {
        ThreatListener l = listener;
        if (l != null) {
            l.onScanFinished(found);
        }
    }

    public void stop() {
        stopped = true;
    }

    public void release() {
        listener = null;
    }
}
