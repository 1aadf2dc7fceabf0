package unnamed;

/**
 * Outcome that may hold a Payload.
 */
public interface Result {
    Payload getValue();

    boolean isEmpty();
}
