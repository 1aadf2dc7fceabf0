/*
 * Queued task that passes an activity's destroyed event to the measurement proxy.
 * ActivityLifecycleListener creates it and hands it to AppMeasurement.runTask. When it runs,
 * execute wraps the activity with ObjectWrapper and sends it along with the timestamp held by the
 * base task.
 */
package app.telemetry;

import android.app.Activity;

import app.dynamic.ObjectWrapper;

public final class ActivityDestroyedTask extends BaseTask {
    public final ActivityLifecycleListener listener;
    public final Activity activity;

    public ActivityDestroyedTask(ActivityLifecycleListener activityLifecycleListener, Activity activity) {
        super(activityLifecycleListener.owner, true);
        this.listener = activityLifecycleListener;
        this.activity = activity;
    }

    @Override // app.telemetry.BaseTask
    public final void execute() {
        AppMeasurement.getProxy(this.listener.owner).onActivityDestroyed(ObjectWrapper.wrap(this.activity), this.timestamp);
    }
}
