package unnamed;

/**
 * Kind of a NamedPayload.
 */
public interface PayloadType {
}
