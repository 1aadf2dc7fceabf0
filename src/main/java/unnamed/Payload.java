package unnamed;

/**
 * Value carried by a Result.
 */
public interface Payload {
}
