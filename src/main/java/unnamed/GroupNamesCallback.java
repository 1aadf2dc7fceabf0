/*
 * Declares a callback that receives a list of group names once they are loaded.
 */
package unnamed;

public interface GroupNamesCallback {
    void onGroupsLoaded(java.util.List<String> groups);
}
