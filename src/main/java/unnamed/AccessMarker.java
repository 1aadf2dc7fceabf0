package unnamed;

/**
 * Marker argument of the TaskLatch constructor; it carries nothing.
 */
public final class AccessMarker {
}
