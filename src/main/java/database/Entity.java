package database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.UUID;

/**
 * Bir veritabanı varlığıdır.
 */
public interface Entity
{
    /**
     * Varlığı veritabanına yazmak için değerlere çevirir.
     * @return Değerler döner.
     */
    ContentValues toContentValues();

    /**
     * Okunan satırı bu varlığa aktarır.
     * @param cursor Okunan satır.
     */
    void readFrom(final Cursor cursor);

    /**
     * Kimlik bilgisi.
     * @return Kimlik döner.
     */
    UUID getId();
}
