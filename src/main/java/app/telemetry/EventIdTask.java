/*
 * Queued task that asks the measurement proxy to generate an event id and deliver it through the
 * ResultHolder callback. If the base task calls cleanup instead, the holder is set to null, so a
 * caller waiting on it still receives a value.
 */
package app.telemetry;

public final class EventIdTask extends BaseTask {
    public final AppMeasurement owner;
    public final ResultHolder callback;

    public EventIdTask(AppMeasurement owner, ResultHolder callback) {
        super(owner, true);
        this.owner = owner;
        this.callback = callback;
    }

    @Override // app.telemetry.BaseTask
    public final void execute() {
        AppMeasurement.getProxy(this.owner).generateEventId(this.callback);
    }

    @Override // app.telemetry.BaseTask
    public final void cleanup() {
        this.callback.setResult(null);
    }
}
