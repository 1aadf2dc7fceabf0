/*
 * Cancel handler that forwards the cancellation cause to a wrapped one-argument function; invoking
 * it as a function takes the same path and returns the unit value.
 */
package unnamed;

public final class InvokeOnCancel extends CancelHandlerBase {

    public final UnaryFunction handler;

    public InvokeOnCancel(UnaryFunction handler) {
        this.handler = handler;
    }

    @Override
    public void handle(Throwable cause) {
        this.handler.invoke(cause);
    }

    @Override
    public Object invoke(Object obj) {
        // The argument is cast to Throwable, so a non-Throwable argument throws
        // ClassCastException.
        handle((Throwable) obj);
        return UnitValue.INSTANCE;
    }

    @Override
    public String toString() {
        // The debug form is the handler's simple class name plus this object's hex address, for
        // example InvokeOnCancel[Foo@1a2b].
        StringBuilder append = new StringBuilder().append("InvokeOnCancel[").append(DebugStrings.classSimpleName(this.handler)).append('@');
        return append.append(DebugStrings.hexAddress(this)).append(']').toString();
    }
}
