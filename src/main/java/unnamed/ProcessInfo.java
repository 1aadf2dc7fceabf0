package unnamed;

import android.database.Cursor;

import java.util.Date;

import records.ThreatRecord;

/**
 * A quarantine row of the security database: the threat record with the current table API.
 */
public class ProcessInfo extends ThreatRecord implements DatabaseEntity {
    public ProcessInfo() {
    }

    public ProcessInfo(String name, String filePath, String threatName, String fingerprint) {
        super(name, filePath, threatName, fingerprint);
    }

    @Override
    public void mapFrom(Cursor cursor) {
        readFrom(cursor);
    }

    public Date getTimestamp() {
        return date;
    }
}
