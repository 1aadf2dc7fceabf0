package unnamed;

/**
 * Stores a boolean setting (a switch's new state).
 */
public interface BoolSetter {
    void accept(boolean value);
}
