/*
 * Creates a ShortcutInfo.Builder for the given Context and passes the string straight through as
 * the shortcut id.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public abstract class ShortcutBuilders {
    public static ShortcutInfo.Builder createBuilder(Context context, String akMigrationId) {
        return new ShortcutInfo.Builder(context, akMigrationId);
    }
}
