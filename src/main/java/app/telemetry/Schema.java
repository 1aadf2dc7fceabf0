package app.telemetry;

/**
 * Schema of one message type, as handed out by SchemaFactory.
 */
public interface Schema<T> {
}
