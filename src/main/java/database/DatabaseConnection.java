package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Bir bağlantı sınıfıdır.
 */
public class DatabaseConnection
{
    /**
     * Veritabanı bağlantısı.
     */
    public SQLiteDatabase database;
    /**
     * Veritabanı yardımcı sınıfı.
     */
    public OpenHelper openHelper;
    /**
     * Bağlantının kapatılıp kapatılmadığını gösteren durum.
     */
    public boolean closed;
    /**
     * Bağlı olduğu fabrika.
     */
    public final DatabaseFactory factory;

    /**
     * Bir fabrikaya bağlı olarak çalışır.
     * @param dataFactory Veri fabrikası.
     * @param readonly Salt okunur açılıp açılmayacağı.
     */
    public DatabaseConnection(final DatabaseFactory dataFactory, final boolean readonly)
    {
        factory = dataFactory;
        closed = false;

        openHelper = new OpenHelper(factory.getContext());
        // Getting the database opens the file. onCreate or onUpgrade runs first when the stored
        // version differs from the helper's.
        database = readonly
            ? openHelper.getReadableDatabase()
            : openHelper.getWritableDatabase();
    }

    /**
     * Bağlantıyı kapatır.
     */
    public void close()
    {
        // Repeat calls do nothing. The fields are nulled so the same objects are not closed again.
        if(!closed)
        {
            if(database != null)
            {
                database.close();
                database = null;
            }
            if(openHelper != null)
            {
                openHelper.close();
                openHelper = null;
            }
            closed = true;
        }
    }

    /**
     * Veritabanı bağlantısı döner.
     * @return {@link SQLiteDatabase} döner.
     */
    public SQLiteDatabase getDatabase()
    {
        // After close this throws rather than returning a null database.
        if(closed)
        {
            throw new IllegalStateException("Data context was disposed before.");
        }
        return database;
    }

    /**
     * Veritabanı sınıfı.
     */
    public class OpenHelper extends SQLiteOpenHelper
    {
        @Override
        public void onCreate(final SQLiteDatabase db)
        {
            final int latest = 2;
            MigrationRunner mrunner = new MigrationRunner(db);
            // A new file runs every migration. latest must match the version given to the helper.
            if(!mrunner.runAll(latest))
            {
                throw new IllegalStateException("Database migration failed.");
            }
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
        {
            MigrationRunner mrunner = new MigrationRunner(db);
            if(!mrunner.runRange(oldVersion, newVersion))
            {
                throw new IllegalStateException("Database migration failed.");
            }
        }

        /**
         * Veritabanı yardımcısı.
         * Versiyon ile dosya ismini buradan ayarlıyoruz.
         * @param context Uygulama bağlamı.
         */
        public OpenHelper(final Context context)
        {
            // Raising this version triggers onUpgrade on existing files, and each step needs a
            // matching migration.
            super(context, "SampleGuard.db", null, 2);
        }
    }
}
