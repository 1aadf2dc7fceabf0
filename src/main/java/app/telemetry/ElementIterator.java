package app.telemetry;

import java.util.Iterator;

/**
 * Iterator whose elements are read through nextElement; ReadOnlyIterator maps next onto it.
 */
public interface ElementIterator extends Iterator<Object> {
    Object nextElement();
}
