/*
 * Captures the arguments of one event, including its origin, name, time, params, flags and an
 * extra string. When run, it calls SettingsController.dispatchEvent with them, so the dispatch can
 * be queued on another thread. The fields are final and are passed on unchanged in the order
 * dispatchEvent expects.
 */
package unnamed;

import android.os.Bundle;

public final class EventDispatchRunnable implements Runnable {
    public final String eventName;
    public final String eventOrigin;
    public final boolean internal;
    public final boolean realtime;
    public final SettingsController service;
    public final Bundle params;
    public final boolean trusted;
    public final long timestamp;
    public final String extra;

    public EventDispatchRunnable(SettingsController controller, String origin, String name, long time, Bundle bundle, boolean isTrusted, boolean isInternal, boolean isRealtime, String extraValue) {
        this.eventOrigin = origin;
        this.eventName = name;
        this.timestamp = time;
        this.params = bundle;
        this.trusted = isTrusted;
        this.internal = isInternal;
        this.realtime = isRealtime;
        this.extra = extraValue;
        this.service = controller;
    }

    @Override
    public final void run() {
        service.dispatchEvent(eventOrigin, eventName, timestamp, params, trusted, internal, realtime, extra);
    }
}
