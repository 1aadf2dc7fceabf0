/*
 * Queued task that asks the measurement proxy for the cached app instance id, which arrives
 * through the ResultHolder callback. If the base task calls cleanup instead, the holder is set to
 * null, so a caller waiting on it still receives a value.
 */
package app.telemetry;

public final class AppInstanceIdTask extends BaseTask {
    public final AppMeasurement owner;
    public final ResultHolder callback;

    public AppInstanceIdTask(AppMeasurement owner, ResultHolder callback) {
        super(owner, true);
        this.owner = owner;
        this.callback = callback;
    }

    @Override // app.telemetry.BaseTask
    public final void execute() {
        AppMeasurement.getProxy(this.owner).getCachedAppInstanceId(this.callback);
    }

    @Override // app.telemetry.BaseTask
    public final void cleanup() {
        this.callback.setResult(null);
    }
}
