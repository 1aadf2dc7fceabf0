/*
 * Maps one file entry to and from a database row through the Entity interface: toContentValues
 * writes values under the COLUMNS names and readFrom reads a cursor whose columns come in COLUMNS
 * order. Each new record gets a random UUID and the current time.
 */
package records;

import android.content.ContentValues;
import android.database.Cursor;

import database.Entity;

import java.util.Date;
import java.util.UUID;

public class FileRecord implements Entity {

    /**
     * Order matters: readFrom reads by position, so index 0 is Id through index 5 IsHidden, and
     * the query's projection must follow this array.
     */
    public final static String[] COLUMNS =
            {"Id", "Name", "FilePath", "Date", "Fingerprint", "IsHidden"};

    public UUID recordId;
    public String name;
    public String filePath;
    public Date date;
    public String fingerprint;
    public Boolean isHidden;

    /**
     * Defaults leave every field non-null: empty strings, the current time and not hidden.
     */
    public FileRecord() {
        this.recordId = UUID.randomUUID();
        this.name = "";
        this.filePath = "";
        this.date = new Date();
        this.fingerprint = "";
        this.isHidden = false;
    }

    public FileRecord(String name, String filePath, String fingerprint) {
        this.recordId = UUID.randomUUID();
        this.name = name;
        this.date = new Date();
        this.filePath = filePath;
        this.fingerprint = fingerprint;
        this.isHidden = false;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues result = new ContentValues();

        result.put("Id", this.recordId.toString());
        result.put("Name", this.name);
        result.put("FilePath", this.filePath);
        // Date is stored as epoch milliseconds and restored with new Date(long) in readFrom.
        result.put("Date", this.date.getTime());
        result.put("Fingerprint", fingerprint);
        result.put("IsHidden", isHidden);

        return result;
    }

    @Override
    public void readFrom(Cursor cur) {
        // UUID.fromString throws IllegalArgumentException if the stored Id is not a valid UUID
        // string.
        this.recordId = UUID.fromString(cur.getString(0));
        this.name = cur.getString(1);
        this.filePath = cur.getString(2);
        this.date = new Date(cur.getLong(3));
        this.fingerprint = cur.getString(4);
        // IsHidden comes back as an integer: 0 gives false, any other value such as 1 gives true.
        this.isHidden = cur.getInt(5) != 0;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getName() {
        return name;
    }

    public void setHidden(Boolean hidden) {
        isHidden = hidden;
    }

    @Override
    public UUID getId() {
        return this.recordId;
    }
}
