/*
 * Iterator base in which next delegates to a subclass's nextElement and remove always throws
 * UnsupportedOperationException.
 */
package app.telemetry;

public abstract class ReadOnlyIterator implements ElementIterator {
    @Override
    public final Object next() {
        return nextElement();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
