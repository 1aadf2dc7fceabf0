/*
 * Schema step that creates the Quarantine and Whitelist tables, each keyed by a text Id and
 * storing its Date as an integer.
 */
package migrations;

import database.Migration;
import database.MigrationRunner;

/**
 * Sürüm 1: karantina ve beyaz liste tablolarını oluşturur.
 */
public class CreateTablesMigration implements Migration
{
    @Override
    public boolean migrate(final MigrationRunner runner)
    {
        // IF NOT EXISTS lets this step run against a database that already has the tables, leaving
        // them and their rows as they are.
        runner.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS Quarantine (Id TEXT PRIMARY KEY, Name TEXT, "
            + "FilePath TEXT, ThreatName TEXT, PackageName TEXT, IsBlocked INTEGER, Date INTEGER)");
        runner.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS Whitelist (Id TEXT PRIMARY KEY, Name TEXT, "
            + "FilePath TEXT, Date INTEGER)");
        return true;
    }
}
