/*
 * Supplies a single boolean value. DynamiteFlagsHolder.isEnabled reads its flag through this
 * interface.
 */
package app.telemetry;

public interface BooleanFlag {
    boolean get();
}
