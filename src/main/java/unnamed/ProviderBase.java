package unnamed;

/**
 * Common base of the provider interfaces such as ItemsProvider.
 */
public interface ProviderBase {
}
