/*
 * Schema step that adds Fingerprint (TEXT) and IsHidden (INTEGER) columns to both the Quarantine
 * and Whitelist tables.
 */
package migrations;

import database.Migration;
import database.MigrationRunner;

/**
 * Sürüm 2: iki tabloya parmak izi ve gizli sütunlarını ekler.
 */
public class AddColumnsMigration implements Migration
{
    @Override
    public boolean migrate(final MigrationRunner runner)
    {
        for(String table : new String[] {"Quarantine", "Whitelist"})
        {
            runner.getDatabase().execSQL("ALTER TABLE " + table + " ADD COLUMN Fingerprint TEXT");
            // DEFAULT 0 makes rows that already exist read as not hidden.
            runner.getDatabase().execSQL("ALTER TABLE " + table + " ADD COLUMN IsHidden INTEGER DEFAULT 0");
        }
        // Reached only if all four ALTER statements returned without throwing.
        return true;
    }
}
