package database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

/**
 * Veri işlemlerinin yapıldığı sınıf.
 * Bağlantılar için gereken bilgileri sağlar.
 */
public class DatabaseFactory
{
    /**
     * Bağlam bilgisi.
     */
    public final Context context;
    /**
     * Veriye özel kilit.
     */
    public final Object lock = new Object();

    /**
     * {@link Context} üzerinden çalışır.
     * Veritabanının oluşturulması için bir kez açıp kapatır.
     * @param ctx Bağlam.
     */
    @SuppressLint("Recycle")
    public DatabaseFactory(final Context ctx)
    {
        context = ctx;

        // Opening once under the lock creates or upgrades the file during construction rather than
        // on first use.
        synchronized(lock)
        {
            DatabaseConnection connection = openWritable();
            try
            {
                // A small schema query whose result is never read.
                Cursor cur2 = connection.getDatabase().rawQuery(
                    "SELECT COUNT(*) FROM sqlite_master WHERE type='table'", null);
                cur2.close();
            }
            finally
            {
                // Runs even if the query throws, so the file is not left open.
                connection.getDatabase().close();
                connection.close();
            }
        }
    }

    /**
     * Yazılabilir olarak açar.
     * @return {@link DatabaseConnection} döner.
     */
    public DatabaseConnection openWritable()
    {
        return new DatabaseConnection(this, false);
    }

    /**
     * Sadece okunabilir olarak açar.
     * @return {@link DatabaseConnection} döner.
     */
    public DatabaseConnection openReadable()
    {
        return new DatabaseConnection(this, true);
    }

    /**
     * Bu bağlam değeri veritabanı yardımcı sınıf için gerekli.
     * @return Bağlam döner.
     */
    public Context getContext()
    {
        return context;
    }

    /**
     * Kilit döndürür.
     * Bu kilidi alan thread veritabanı üzerinde tek başına çalışır.
     * @return Kilit döner.
     */
    public Object getLock()
    {
        return lock;
    }
}
