/*
 * Runnable that dispatches its stored event through SessionController.dispatchEvent with false and
 * its stored delay. It then clears the controller's current event and calls clearPending on its
 * dispatcher with null.
 */
package unnamed;

public final class DelayedDispatchTask implements Runnable {
    public final SessionEvent event;
    public final long delayMillis;
    public final SessionController owner;

    public DelayedDispatchTask(SessionController sessionsLoggerService, SessionEvent event, long delayMillis) {
        this.event = event;
        this.delayMillis = delayMillis;
        this.owner = sessionsLoggerService;
    }

    @Override
    public final void run() {
        SessionController.dispatchEvent(this.owner, this.event, false, this.delayMillis);
        SessionController controller = this.owner;
        controller.currentEvent = null;
        controller.getDispatcher().clearPending(null);
    }
}
