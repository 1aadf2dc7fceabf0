package database;

import android.database.sqlite.SQLiteDatabase;

import migrations.AddColumnsMigration;
import migrations.CreateTablesMigration;

/**
 * Veritabanı geçişlerini çalıştıran sınıftır.
 */
public class MigrationRunner
{
    /**
     * Sürüm sırasına göre geçişler.
     */
    public final Migration[] migrations;
    /**
     * Geçişlerin uygulanacağı veritabanı.
     */
    public SQLiteDatabase database;

    /**
     * Verilen veritabanı için geçiş çalıştırıcı.
     * @param db Veritabanı bağlantısı.
     */
    public MigrationRunner(SQLiteDatabase db)
    {
        database = db;
        // Order matters: entry k-1 upgrades the schema to version k.
        migrations = new Migration[] {new CreateTablesMigration(),
            new AddColumnsMigration()};
    }

    /**
     * Tüm geçişleri çalıştırır.
     * @param to Hedef sürüm.
     * @return Hepsi başarılı ise {@code true} döner.
     */
    public boolean runAll(int to)
    {
        return runRange(0, to);
    }

    /**
     * Veritabanı döner.
     * @return {@link SQLiteDatabase} döner.
     */
    public SQLiteDatabase getDatabase()
    {
        return database;
    }

    /**
     * Verilen sürümden sonraki geçişleri çalıştırır.
     * @param from Mevcut sürüm.
     * @param to Hedef sürüm. Sonraki tüm geçişler çalıştırılır.
     * @return Hepsi başarılı ise {@code true} döner.
     */
    public boolean runRange(int from, int to)
    {
        int length = migrations.length;
        // Starts at the migration after from, so from 0 runs both entries and from 1 runs only the
        // second. The first failure stops the run and skips later entries.
        for(int i = from + 1; i <= length; i++)
        {
            if(!migrations[i-1].migrate(this))
            {
                return false;
            }
        }
        return true;
    }
}
