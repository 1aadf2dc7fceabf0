/*
 * ContentObserver that passes each onChange(boolean) call to its SettingsChangeListener through
 * notifyChange, without regard to the selfChange flag.
 */
package app.telemetry;

import android.database.ContentObserver;
import android.os.Handler;

public final class SettingsObserver extends ContentObserver {
    public final SettingsChangeListener listener;

    public SettingsObserver(SettingsChangeListener listener, Handler handler) {
        super(null);
        this.listener = listener;
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean selfChange) {
        this.listener.notifyChange();
    }
}
