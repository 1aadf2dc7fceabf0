/*
 * Returns the Schema for a given message class, looked up by its Class object.
 */
package app.telemetry;

public interface SchemaFactory {
    <T> Schema<T> getSchema(Class<T> messageType);
}
