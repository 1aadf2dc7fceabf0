/*
 * Looks up a phone number in the contacts provider's phone-lookup table and returns the first
 * matching display name. Blank input returns null without a query. Any failure, such as a missing
 * contacts permission, is logged and also gives null.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

/** The contact name saved for a number, or null (unknown number, hidden number, no permission). */
public final class CallerNameResolver {
    private CallerNameResolver() {
    }

    public static String resolve(Context context, String rawNumber) {
        if (rawNumber == null || rawNumber.trim().isEmpty()) return null;
        // Uri.encode escapes characters such as '+' or '#' that would otherwise break the path
        // segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(rawNumber));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e("CallerNameResolver", "Contact lookup failed: " + e.getMessage());
        }
        return null;
    }
}
