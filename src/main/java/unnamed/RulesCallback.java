/*
 * Receives the list of blocking rules once they are loaded.
 */
package unnamed;

public interface RulesCallback {
    void onLoaded(java.util.List<BlockingRule> rules);
}
