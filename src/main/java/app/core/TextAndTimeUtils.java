package app.core;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class TextAndTimeUtils
{
    /**
     * t is in seconds and is always shown in GMT+03. Country "tr" gives zero-padded day.month.year
     * hour:minute. Any other value gives unpadded month/day/year hour:minute, so minute 7 prints
     * as ":7". A null country takes the second form.
     */
    public static String formatTimestamp(long t, String country) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+03"));
        cal.setTimeInMillis(t * 1000);

        int year = cal.get(Calendar.YEAR);
        int mon = cal.get(Calendar.MONTH) + 1; // zero-index
        int date = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        String dateStr = "";
        if ("tr".equals(country)) {
            dateStr = String.format(Locale.getDefault(), "%02d.%02d.%d %02d:%02d", date, mon, year, hour, minute);
        } else {
            dateStr = String.format(Locale.getDefault(), "%d/%d/%d %d:%d", mon, date, year, hour, minute);
        }

        return dateStr;
    }

    public static boolean equalsNullable(String a, String b) {
        // True when both are null, false when exactly one is.
        return (a == null || b == null) ? (a == null && b == null) : a.equals(b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

}
