/*
 * Bridges Android activity lifecycle callbacks to AppMeasurement. For each callback it builds one
 * task object for that event and queues it through AppMeasurement.runTask on the owning
 * AppMeasurement. Most callbacks queue the task and return at once. The save-instance-state
 * callback is different: it waits a bounded time for the task to fill a ResultHolder, then merges
 * any returned Bundle into the activity's own state bundle.
 */
package app.telemetry;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    public final AppMeasurement owner;

    public ActivityLifecycleListener(AppMeasurement owner) {
        this.owner = owner;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        AppMeasurement.runTask(this.owner, new ActivityCreatedTask(this, bundle, activity));
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityDestroyed(Activity activity) {
        AppMeasurement.runTask(this.owner, new ActivityDestroyedTask(this, activity));
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPaused(Activity activity) {
        AppMeasurement.runTask(this.owner, new ActivityPausedTask(this, activity));
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityResumed(Activity activity) {
        AppMeasurement.runTask(this.owner, new ActivityResumedTask(this, activity));
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // The task writes the state it wants saved into this holder, and getResult reads it back
        // with a limit of 50.
        ResultHolder resultHolder = new ResultHolder();
        AppMeasurement.runTask(this.owner, new ActivitySaveInstanceStateTask(this, activity, resultHolder));
        // Lifecycle callbacks run on the main thread, so this limit bounds how long saving the
        // activity's state can be held up.
        Bundle state = resultHolder.getResult(50L);
        // A null result leaves the system's bundle as it was. Otherwise every key of the returned
        // bundle is copied in, and keys with the same name are overwritten.
        if (state != null) {
            bundle.putAll(state);
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStarted(Activity activity) {
        AppMeasurement.runTask(this.owner, new ActivityStartedTask(this, activity));
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStopped(Activity activity) {
        AppMeasurement.runTask(this.owner, new ActivityStoppedTask(this, activity));
    }
}
