package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small text helpers of the current code.
 */
public final class TextUtils2 {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean areEqual(String a, String b) {
        return (a == null) ? b == null : a.equals(b);
    }

    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }

    /**
     * A non-empty text that is not the literal "null".
     */
    public static boolean isValid(String s) {
        return !isEmpty(s) && !"null".equalsIgnoreCase(s.trim());
    }

    /**
     * Formats epoch milliseconds with a SimpleDateFormat pattern in the default locale and zone.
     */
    public static String formatTimestamp(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
