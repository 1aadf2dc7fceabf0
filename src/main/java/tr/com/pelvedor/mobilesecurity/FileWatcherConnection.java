/*
 * Receives bind callbacks for the file watcher service and keeps the result in the BaseApplication
 * fields, storing the watcher only when the binder is its LocalBinder. On disconnect, both fields
 * are cleared. A rebind one second later on the main looper is scheduled only while real-time
 * protection is on.
 */
package tr.com.pelvedor.mobilesecurity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;
import tr.com.pelvedor.mobilesecurity.services.ElvaLinFileWatcher;

/**
 * ElvaLinFileWatcher için ServiceConnection implementasyonu.
 * Service binding lifecycle yönetimi ve reconnection logic'ini içerir.
 */
public class FileWatcherConnection implements ServiceConnection {
    public final BaseApplication app;

    public FileWatcherConnection(BaseApplication app) {
        this.app = app;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        BaseApplication.setFileWatcherConnecting(app, false);
        if (binder instanceof ElvaLinFileWatcher.LocalBinder) {
            ElvaLinFileWatcher.LocalBinder localBinder = (ElvaLinFileWatcher.LocalBinder) binder;
            BaseApplication.setFileWatcher(app, localBinder.getService());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        BaseApplication.setFileWatcher(app, null);
        BaseApplication.setFileWatcherConnecting(app, false);
        if (!ElvaLinSettings.getInstance().isRealTimeProtection()) {
            return;
        }
        BaseApplication.getMainHandler(app).postDelayed(() -> {
            // The setting is read again when the delay ends, so turning real-time protection off
            // during that second cancels the rebind, as does a watcher that reconnected meanwhile.
            if (BaseApplication.getFileWatcherOf(app) == null && ElvaLinSettings.getInstance().isRealTimeProtection()) {
                app.ensureFileWatcherService();
            }
        }, 1000);
    }
}
