/*
 * A single scan record that maps to and from database rows. toContentValues writes five named
 * columns, and mapFrom reads them back by position. mapFrom first checks that column 0 holds a
 * UUID-shaped string and throws if it does not.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;
import java.util.UUID;

public class ScanLog implements DatabaseEntity {

    /**
     * Each new instance gets a random id, which mapFrom overwrites with the stored one.
     */
    public UUID uuid = UUID.randomUUID();

    public int scanType = 0;

    public Date creationTime = new Date();

    public long filesCount = 0;

    public long foundThreats = 0;

    public ScanLog(int scanType, long filesCount, long foundThreats){
        this.scanType = scanType;
        this.creationTime = new Date();
        this.filesCount = filesCount;
        this.foundThreats = foundThreats;
    }

    /**
     * mapFrom reads by index, so queries must return the columns in exactly this order.
     */
    public static final String[] COLUMNS = new String[]{"Id", "ScanType", "CreationTime", "FilesCount", "FoundThreats"};

    @Override
    public ContentValues toContentValues(){

        ContentValues values = new ContentValues();
        values.put("Id", this.uuid.toString());
        values.put("ScanType", scanType);
        // The timestamp is stored as epoch milliseconds and rebuilt with new Date(millis) in
        // mapFrom.
        values.put("CreationTime", creationTime.getTime());
        values.put("FilesCount", filesCount);
        values.put("FoundThreats", foundThreats);
        return values;
    }

    @Override
    public void mapFrom(Cursor cursor){
        if (!isValidCursor(cursor))
            throw new RuntimeException("ScanLog.mapFrom: Geçersiz cursor satırı tespit edildi, UUID alınamadı.");

        String uuidStr =  cursor.getString(0);
        uuid = UUID.fromString(uuidStr);

        scanType = cursor.getInt(1);

        long millis = cursor.getLong(2);
        creationTime = new Date(millis);

        filesCount = cursor.getLong(3);

        foundThreats = cursor.getLong(4);

    }

    public Date getCreationTime(){
        return creationTime;
    }

    public Long getFoundThreats(){
        return foundThreats;
    }

    public int getScanType(){
        return scanType;
    }

    public Long getFilesCount(){
        return filesCount;
    }

    /**
     * Column 0 must be a non-null, non-blank string of 36 hex digits or hyphens; only the length
     * and characters are checked, not where the hyphens sit. Any exception, such as a cursor not
     * placed on a row, counts as invalid.
     */
    public final boolean isValidCursor(Cursor cursor) {
        try {
            if (cursor.isNull(0))
                return false;

            int type = cursor.getType(0);
            if (type != Cursor.FIELD_TYPE_STRING)
                return false;

            String uuidStr = cursor.getString(0);
            if (uuidStr == null || uuidStr.trim().isEmpty())
                return false;

            // Basit UUID regex doğrulama
            if (!uuidStr.matches("[0-9a-fA-F\\-]{36}"))
                return false;

            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public UUID getId() {
        return uuid;
    }

    /**
     * Used before mapFrom, which replaces every field.
     */
    public ScanLog(){}
}
