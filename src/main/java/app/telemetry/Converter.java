/*
 * Marker interface with a from type and a to type that declares no methods.
 */
package app.telemetry;

public interface Converter<F, T> {
}
