package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.UUID;

/**
 * A row of a security database table (the current form of database.Entity).
 */
public interface DatabaseEntity {
    ContentValues toContentValues();

    void mapFrom(Cursor cursor);

    UUID getId();
}
