/*
 * Receives bind callbacks for the installation service and keeps the result in the fields of the
 * BaseApplication passed in. On connect, the service is stored only when the binder is the
 * service's LocalBinder. On disconnect, the service and the connecting flag are both cleared, and
 * a rebind is scheduled one second later on the main looper.
 */
package tr.com.pelvedor.mobilesecurity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import tr.com.pelvedor.mobilesecurity.services.AppInstallationService;

/**
 * AppInstallationService için ServiceConnection implementasyonu.
 * Service binding lifecycle yönetimi ve reconnection logic'ini içerir.
 */
public class AppInstallationConnection implements ServiceConnection {
    public final BaseApplication app;

    public AppInstallationConnection(BaseApplication app) {
        this.app = app;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        BaseApplication.setInstallationConnecting(app, false);
        if (binder instanceof AppInstallationService.LocalBinder) {
            AppInstallationService.LocalBinder localBinder = (AppInstallationService.LocalBinder) binder;
            BaseApplication.setInstallationService(app, localBinder.getService());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        BaseApplication.setInstallationService(app, null);
        BaseApplication.setInstallationConnecting(app, false);
        BaseApplication.getMainHandler(app).postDelayed(() -> {
            // Skips the rebind if a connection arrived during the one-second delay.
            if (BaseApplication.getInstallationServiceOf(app) == null) {
                app.ensureInstallationService();
            }
        }, 1000);
    }
}
