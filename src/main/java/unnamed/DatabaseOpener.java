/*
 * Opens database sessions for a Context. On construction, while holding its lock, it opens a
 * writable session once, runs a table-count query and closes everything again. The open methods
 * return null instead of throwing, so every caller must check for null.
 */
package unnamed;

import android.content.Context;

public class DatabaseOpener {

    public final Context context;
    public final Object lock = new Object(); // Senkronizasyon için lock nesnesi

    public DatabaseOpener(Context context){
        this.context = context;
        synchronized (lock) {
            DatabaseSession session = null;
            try {
                session = openWritable();
                if (session != null && session.isOpen()) {
                    // The count is never read; the cursor is closed at once.
                    session.getDatabase().rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table'", null).close();
                }
            } catch (Throwable t) {
                // Any failure is printed and swallowed, so construction never fails because of the
                // database.
                t.printStackTrace();
            } finally {
                // Runs on success and failure alike, closing the database before releasing the
                // session.
                if (session != null) {
                    session.getDatabase().close();
                    session.release();
                }
            }
        }
    }
    
    public DatabaseSession openWritable() {
        try {
            return new DatabaseSession(this, false);
        } catch (Throwable t) {
            return null;
        }
    }
    
    public DatabaseSession openReadOnly() {
        try {
            return new DatabaseSession(this, true);
        } catch (Throwable t) {
            return null;
        }
    }
    
    public Context getContext(){
        return context;
    }
    
    public Object getLock() {
        return lock;
    }
}
