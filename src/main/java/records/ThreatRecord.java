/*
 * Maps one detected threat to and from a database row through the Entity interface, like
 * FileRecord but with a threat name, package name and blocked flag. toContentValues writes values
 * keyed by the COLUMNS names; readFrom reads a cursor by position, so the query's columns must
 * follow COLUMNS order.
 */
package records;

import android.content.ContentValues;
import android.database.Cursor;

import database.Entity;

import java.util.Date;
import java.util.UUID;

public class ThreatRecord implements Entity {

    /**
     * Positions here drive readFrom: ThreatName 3, PackageName 4, IsBlocked 5, Date 6, Fingerprint
     * 7, IsHidden 8, which differs from the field declaration order.
     */
    public final static String[] COLUMNS =
            {"Id", "Name", "FilePath", "ThreatName", "PackageName", "IsBlocked", "Date", "Fingerprint", "IsHidden"};

    public UUID recordId;
    public String name;
    public String filePath;
    public String threatName;
    public Date date;
    public String packageName;
    public Boolean isBlocked;
    public String fingerprint;
    public Boolean isHidden;

    public ThreatRecord() {
        this.recordId = UUID.randomUUID();
        this.name = "";
        this.filePath = "";
        this.threatName = "";
        this.date = new Date();
        this.packageName ="";
        this.isBlocked = false;
        this.fingerprint = "";
        this.isHidden = false;
    }

    /**
     * The package name starts empty and the record unblocked; setPackageName and setBlocked fill
     * these in after creation.
     */
    public ThreatRecord(String name, String filePath, String threatName, String fingerprint) {
        this.recordId = UUID.randomUUID();
        this.name = name;
        this.date = new Date();
        this.filePath = filePath;
        this.threatName = threatName;
        this.packageName ="";
        this.isBlocked = false;
        this.fingerprint = fingerprint;
        this.isHidden = false;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues result = new ContentValues();
        result.put("Id", this.recordId.toString());
        result.put("Name", this.name);
        result.put("FilePath", this.filePath);
        result.put("ThreatName", this.threatName);
        result.put("PackageName", this.packageName);
        // SQLite keeps Boolean values as 1 or 0, which readFrom turns back into booleans with
        // getInt.
        result.put("IsBlocked", this.isBlocked);
        result.put("Date", this.date.getTime());
        result.put("Fingerprint", fingerprint);
        result.put("IsHidden", isHidden);

        return result;
    }

    @Override
    public void readFrom(Cursor cur) {

        // Throws IllegalArgumentException if the stored Id is not a valid UUID string.
        this.recordId = UUID.fromString(cur.getString(0));
        this.name = cur.getString(1);
        this.filePath = cur.getString(2);
        this.threatName = cur.getString(3);
        // Date is read from index 6, not 4: the assignments follow field order while the indices
        // follow COLUMNS, so reordering either one means rechecking both.
        this.date = new Date(cur.getLong(6));
        this.packageName = cur.getString(4);
        // 0 gives false and any nonzero value gives true; IsHidden at index 8 uses the same rule.
        this.isBlocked = cur.getInt(5) != 0;
        this.fingerprint = cur.getString(7);
        this.isHidden = cur.getInt(8) != 0;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {return packageName;}

    public String getThreatName() {
        return threatName;
    }

    @Override
    public UUID getId() {
        return this.recordId;
    }

    public void setBlocked(Boolean blocked) {
        isBlocked = blocked;
    }

    public void setHidden(Boolean hidden) {isHidden = hidden;}

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
