package unnamed;

/**
 * Supplies one value on each get.
 */
public interface ValueSupplier {
    Object get();
}
