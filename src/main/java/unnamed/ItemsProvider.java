/*
 * Extends ProviderBase with one method that returns a raw Set of items.
 */
package unnamed;

import java.util.Set;

public interface ItemsProvider extends ProviderBase {
    Set getItems();

}
