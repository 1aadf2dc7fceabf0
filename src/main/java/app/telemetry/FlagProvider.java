/*
 * Reports a single on or off state. MeasurementFlags implements it.
 */
package app.telemetry;

public interface FlagProvider {
    boolean isEnabled();
}
