package unnamed;

import android.os.FileObserver;

import java.io.File;

import tr.com.pelvedor.mobilesecurity.BaseApplication;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

/**
 * Real-time protection: watches one folder and scans each file finished or moved into it (the
 * current form of app.core.DirectoryWatcher).
 */
public class DirectoryWatcher extends FileObserver {
    public static int eventMask = CLOSE_WRITE | MOVED_TO;
    public final String path;
    public boolean watching;

    public DirectoryWatcher(String path) {
        super(new File(path), eventMask);
        this.path = path;
    }

    /**
     * Nothing is scanned while real-time protection is off; only existing regular files pass.
     */
    @Override
    public void onEvent(int event, String name) {
        if (TextUtils2.isEmpty(name) || !ElvaLinSettings.getInstance().isRealTimeProtection()) return;
        File file = new File(path, name);
        if (file.isFile() && BaseApplication.getInstance() != null) {
            ScanManager.getInstance().scanSingleFile(file.getPath(), null);
        }
    }

    public void startObserving() {
        startWatching();
        watching = true;
    }

    public void stopObserving() {
        stopWatching();
        watching = false;
    }
}
