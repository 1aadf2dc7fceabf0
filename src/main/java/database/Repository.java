package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.core.TextAndTimeUtils;

import records.FileRecord;
import records.ThreatRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Veritabanı tabloları üzerinde işlem yapan yardımcı sınıftır.
 * Sürekli kullandığımız CRUD işlemlerini tek yerde toplar.
 * @param <T> Üzerinde çalışan sınıf.
 */
public abstract class Repository<T extends Entity>
{
    /**
     * Temel fabrika.
     */
    public final DatabaseFactory factory;
    /**
     * Değişiklik dinleyicisi, olmayabilir.
     */
    public final Listener listener;
    /**
     * Tablonun varlık sınıfı.
     */
    public final Class<T> entityClass;

    /**
     * Bir fabrika ile başlar.
     * @param df Veri fabrikası.
     * @param clsType Varlık tipi.
     * @param l Değişiklik dinleyicisi.
     */
    public Repository(final DatabaseFactory df, final Class<T> clsType, final Listener l)
    {
        factory = df;
        entityClass = clsType;
        listener = l;
    }

    /**
     * İçerik değiştirildiğini işaret eder.
     */
    public void notifyChanged()
    {
        // The listener is optional; null means no notification.
        if(listener != null)
        {
            listener.onChanged(this);
        }
    }

    /**
     * Yeni bir {@link Entity} döndürür.
     * Otomatik ve boş yaratır.
     * @return Entity döner, yaratılamazsa {@code null}.
     */
    @SuppressWarnings("unchecked")
    public final T newEntity()
    {
        T entity = null;
        try
        {
            // Two entity class names map to fixed record types. Any other class needs an
            // accessible no-arg constructor.
            if(TextAndTimeUtils.equalsNullable(entityClass.getName(), "tr.com.pelvedor.mobilesecurity.models.storage.Quarantine"))
            {
                entity = (T) new ThreatRecord();
            }
            else if(TextAndTimeUtils.equalsNullable(entityClass.getName(), "tr.com.pelvedor.mobilesecurity.models.storage.Whitelist"))
            {
                entity = (T) new FileRecord();
            }
            else
            {
                entity = entityClass.newInstance();
            }
        }
        catch(Exception e)
        {
            // A creation failure is only printed, and the method then returns null.
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Verilen satırdan {@link Entity} döndürür.
     * @param cursor Çektiğimiz satır.
     * @return Entity döner.
     */
    public T fromCursor(final Cursor cursor)
    {
        T entity = newEntity();
        // A null entity is returned as is, without reading the row.
        if(entity != null)
        {
            entity.readFrom(cursor);
        }
        return entity;
    }

    /**
     * Varlığı tabloya ekler.
     * @param entity Eklenecek varlık.
     */
    public void insert2(final T entity)
    {
        // Writes hold the factory lock, so only one thread at a time opens and uses a writable
        // connection.
        synchronized(factory.getLock())
        {
            DatabaseConnection connection = factory.openWritable();
            try
            {
                ContentValues cv = entity.toContentValues();
                connection.getDatabase().insert(getTableName(), null, cv);
            }
            finally
            {
                // Closed even when the insert throws.
                connection.close();
            }
        }
        // The listener is called after the lock is released.
        notifyChanged();
    }

    /**
     * Repository değişikliklerini dinleyen arayüz.
     */
    public interface Listener
    {
        /**
         * Repository içeriği değiştiğinde çağrılır.
         * @param ref Değişen repository.
         * @param <T> Varlık tipi.
         */
        <T extends Entity> void onChanged(Repository<T> ref);
    }

    /**
     * Veritabanındaki bir kayıtın varlığını doğrular.
     * @param connection Açılmış bağlantı.
     * @param columnName Sütun adı.
     * @param id Aranan değer.
     * @return Varlık döner.
     */
    public boolean exists(final DatabaseConnection connection, final String columnName,
                          final String id)
    {
        SQLiteDatabase db = connection.getDatabase();
        // Table and column names go into the SQL text, and only id is bound as an argument. LIMIT
        // 1 applies to the single COUNT row, so count is the full match count.
        long count = DatabaseUtils.longForQuery(db, String.format(
            "SELECT COUNT(*) FROM %s WHERE %s=? LIMIT 1",
            getTableName(), columnName), new String[] {id});
        return count > 0;
    }

    /**
     * Seçim için sütunlar.
     * @return Sütun adları döner.
     */
    public abstract String[] getColumns();

    /**
     * Fabrika döner.
     * @return Fabrika döner.
     */
    public DatabaseFactory getFactory()
    {
        return factory;
    }

    /**
     * Sorguya uyan kayıtları liste olarak döndürür.
     * Verilen bağlantıyı kapatır.
     * @param connection Veritabanı bağlantısı.
     * @param selection Seçim koşulu.
     * @param selectionArgs Koşul parametreleri.
     * @param order Sıralama.
     * @return Liste döner.
     */
    public List<T> queryList(final DatabaseConnection connection, final String selection,
                             final String[] selectionArgs, final String order)
    {
        List<T> results = new ArrayList<>();
        // Uses the given connection without taking the lock, and closes it before returning.
        Cursor cursor = connection.getDatabase().query(
            getTableName(), getColumns(), selection,
            selectionArgs, null, null, order);
        if(cursor != null)
        {
            // A query with no rows leaves the list empty.
            if(cursor.moveToFirst())
            {
                try
                {
                    do
                    {
                        results.add(fromCursor(cursor));
                    }
                    while(cursor.moveToNext());
                }
                finally
                {
                    cursor.close();
                }
            }
        }
        if(cursor != null)
        {
            cursor.close();
        }
        connection.close();
        return results;
    }

    /**
     * Bir sütun değerine göre, büyük küçük harf ayırmadan ilk kaydı bulur.
     *
     * @param conn  Veri bağlamı.
     * @param columnKey Sütun adı.
     * @param keyId Aranan değer.
     * @return Bulunmuş {@link Entity} döner, yoksa {@code null}.
     */
    public T findBy(final DatabaseConnection conn, final String columnKey, final String keyId)
    {
        // Unlike queryList, this leaves the connection open for the caller.
        final SQLiteDatabase database = conn.getDatabase();
        // SQLite's NOCASE ignores only ASCII case. Only the first matching row is read.
        final String selection = columnKey + " = ? COLLATE NOCASE";
        final String[] args = {keyId};
        final Cursor cursor = database.query(getTableName(), getColumns(),
            selection, args, null, null, null, null);
        T entity = null;
        if(cursor != null && cursor.moveToFirst())
        {
            try
            {
                entity = fromCursor(cursor);
            }
            finally
            {
                cursor.close();
            }
        }
        // A cursor with no rows is closed here.
        if(cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
        return entity;
    }

    /**
     * Tablo adı.
     * @return Tablo adını döndürür.
     */
    public abstract String getTableName();

    /**
     * Kimliğe göre kaydı siler.
     * @param value Kayıt kimliği.
     */
    public void deleteById(final UUID value)
    {
        synchronized(factory.getLock())
        {
            final DatabaseConnection connection = factory.openWritable();
            try
            {
                final SQLiteDatabase database = connection.getDatabase();
                // Rows match on the Id column by the UUID's string form, so value must be
                // non-null.
                final String whereClause = String.format("%s=?", "Id");
                final String[] whereArgs = {value.toString()};
                database.delete(getTableName(), whereClause, whereArgs);
            }
            finally
            {
                connection.close();
            }
        }
        notifyChanged();
    }

    /**
     * Verilen sütun değerine sahip kayıtları siler.
     * @param column Sütun adı.
     * @param value Değer.
     */
    public void deleteByColumn(final String column, final String value)
    {
        synchronized(factory.getLock())
        {
            final DatabaseConnection connection = factory.openWritable();
            try
            {
                final SQLiteDatabase database = connection.getDatabase();
                // column goes into the SQL text; only value is bound.
                final String whereClause = String.format("%s=?", column);
                final String[] whereArgs = {value};
                database.delete(getTableName(), whereClause, whereArgs);
            }
            finally
            {
                connection.close();
            }
        }
        notifyChanged();
    }

    /**
     * Kaydı kimliğine göre günceller.
     *
     * @param entity Güncellenecek varlık.
     * @see Entity#toContentValues()
     */
    public void update2(final T entity)
    {
        synchronized(factory.getLock())
        {
            final DatabaseConnection connection = factory.openWritable();
            try
            {
                final ContentValues cv = entity.toContentValues();
                final SQLiteDatabase database = connection.getDatabase();
                final String uidKey = "Id";
                final String whereClause = String.format("%s=?", uidKey);
                // Matches on Id, so the entity's id must be non-null.
                final String[] whereArgs = {entity.getId().toString()};
                // A row that is missing is simply not updated, and nothing reports it.
                database.update(getTableName(), cv, whereClause, whereArgs);
            }
            finally
            {
                connection.close();
            }
        }
        notifyChanged();
    }
}
