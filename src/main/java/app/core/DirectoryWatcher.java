/*
 * Triggers a single-file scan whenever a file under the watched directory is written and closed or
 * moved, but only while real-time protection is enabled in settings. Starting the watcher
 * registers a ChildObserver on the root path. Each child event is joined to that directory and
 * passed to handleEvent. The children list also serves as the started flag.
 */
package app.core;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import tr.com.pelvedor.mobilesecurity.BaseApplication;

/**
 * FileObserver impl for real-time scanning
 */

public class DirectoryWatcher extends FileObserver
{
    public String path;
    public static int eventMask = CLOSE_WRITE | MOVED_FROM | MOVED_TO | MOVE_SELF;
    public int mask;

    public List<ChildObserver> children;
    public boolean watching = false;

    public class ChildObserver extends FileObserver {
        public String path;

        public ChildObserver(String _path, int m) {
            super(_path, m);
            path = _path;
        }

        @Override
        public void onEvent(int event, String file) {

            // Events without a file name are dropped, since no file path can be built from them.
            if (TextAndTimeUtils.isEmpty(file))
                return;

            String fullPath = path + "/" + file;

            DirectoryWatcher.this.handleEvent(event, fullPath);
        }
    }

    public DirectoryWatcher(String path, int mask) {
        super(path, mask);
        this.path = path;
        this.mask = mask;
    }

    public DirectoryWatcher(String path) {
        this(path, eventMask);
    }

    /**
     * The event type plays no part here: a scan needs only the setting and an existing regular
     * file at the path, so a move that leaves nothing behind triggers no scan.
     */
    public final void handleEvent(int event, String path) {
        if (!AppSettings.getInstance().isRealTimeProtection())
            return;

        File file = new File(path);
        if (file.exists() && file.isFile()) {
            if (BaseApplication.getInstance() != null) {
                ScanService.getInstance().scanSingleFile(path);
            }
        }
    }

    @Override
    public void onEvent(int event, String file) {
        handleEvent(event, file);
    }

    @Override
    public void startWatching() {
        // A non-null children list means watching already started, so a repeated call does
        // nothing.
        if (children != null) {
            return;
        }
        children = new ArrayList<>();
        Stack<String> stack = new Stack<>();
        stack.push(path);
        children.add(new ChildObserver(path, mask));
        for (int i = 0; i < children.size(); ++i) {
            children.get(i).startWatching();
        }
        watching = true;
    }

    @Override
    public void stopWatching() {
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.size(); ++i) {
            children.get(i).stopWatching();
        }
        children.clear();
        // Setting the list back to null is what allows a later startWatching to run again.
        children = null;
        watching = false;
    }

}
