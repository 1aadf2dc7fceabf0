/*
 * Immutable value holding a version, a DatabaseUpdate and a TableInfo. AutoValue generates the
 * subclass, with equals, hashCode and toString based on the fields.
 */
package app.db;

import com.google.auto.value.AutoValue;

import data.DatabaseUpdate;
import data.TableInfo;

@AutoValue
public abstract class VersionRecord {
    /**
     * The generated constructor rejects a null schema or table by throwing NullPointerException.
     */
    public static VersionRecord of(long version, DatabaseUpdate schema, TableInfo table) {
        return new AutoValue_VersionRecord(version, schema, table);
    }

    public abstract TableInfo getTable();

    public abstract long getVersion();

    public abstract DatabaseUpdate getSchema();
}
