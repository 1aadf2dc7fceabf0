package unnamed;

/**
 * What an n51 callback receives.
 */
public interface CallbackResult {
}
