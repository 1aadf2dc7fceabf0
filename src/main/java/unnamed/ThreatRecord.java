/*
 * A database row type built on FileRecord: it is filled from a Cursor by calling
 * FileRecord.readFrom, and getTimestamp exposes the inherited date field.
 */
package unnamed;

import android.database.Cursor;

import java.util.Date;

import records.FileRecord;

/**
 * A whitelist (trusted file) row of the security database.
 */
public class ThreatRecord extends FileRecord implements DatabaseEntity {
    public ThreatRecord() {
    }

    public ThreatRecord(String name, String filePath, String fingerprint) {
        super(name, filePath, fingerprint);
    }

    @Override
    public void mapFrom(Cursor cursor) {
        readFrom(cursor);
    }

    public Date getTimestamp() {
        return date;
    }
}
