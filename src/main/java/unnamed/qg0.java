package unnamed;

/** Click on a rule row of CallLogAdapter. */
public interface qg0 {
    void a(BlockingRule rule);
}
