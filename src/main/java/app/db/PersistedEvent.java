/*
 * Immutable value record of an id, a transport context and an event, exposed through the
 * VersionRecord getters as version, schema and table. equals accepts any VersionRecord holding the
 * same three values.
 */
package app.db;

import transport.DatabaseUpdate;
import transport.TableInfo;

public final class PersistedEvent extends VersionRecord {
  public final long id;
  public final DatabaseUpdate transportContext;
  public final TableInfo event;

  public PersistedEvent(
      long id,
      DatabaseUpdate transportContext,
      TableInfo event) {
    this.id = id;
    // Both object fields are required and a null throws NullPointerException, while any id is
    // accepted.
    if (transportContext == null) {
      throw new NullPointerException("Null transportContext");
    }
    this.transportContext = transportContext;
    if (event == null) {
      throw new NullPointerException("Null event");
    }
    this.event = event;
  }

  @Override
  public TableInfo getTable() {
    return event;
  }

  @Override
  public long getVersion() {
    return id;
  }

  @Override
  public DatabaseUpdate getSchema() {
    return transportContext;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof VersionRecord) {
      VersionRecord that = (VersionRecord) o;
      return (this.id == that.getVersion())
          && (this.transportContext.equals(that.getSchema()))
          && (this.event.equals(that.getTable()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // The long id is folded to 32 bits by XOR of its halves, and each field is mixed in after
    // multiplying by 1000003. For example, id 1 and id (1L << 32) both fold to 1.
    h$ ^= (int) ((id >>> 32) ^ id);
    h$ *= 1000003;
    h$ ^= transportContext.hashCode();
    h$ *= 1000003;
    h$ ^= event.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "PersistedEvent{"
        + "id=" + id
        + ", "
        + "transportContext=" + transportContext
        + ", "
        + "event=" + event
        + "}";
  }
}
