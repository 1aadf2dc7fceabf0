/*
 * Seven schedule days, each with a fixed English value that does not depend on the language and a
 * string resource id for the label shown. fromLabel maps shown text back to a day.
 */
package unnamed;

import android.content.Context;

import tr.com.pelvedor.mobilesecurity.R;

/** Days of a custom schedule; the day chips carry the labels as their tags. */
public enum WeekDay {
    MONDAY("Monday", R.string.day_monday),
    TUESDAY("Tuesday", R.string.day_tuesday),
    WEDNESDAY("Wednesday", R.string.day_wednesday),
    THURSDAY("Thursday", R.string.day_thursday),
    FRIDAY("Friday", R.string.day_friday),
    SATURDAY("Saturday", R.string.day_saturday),
    SUNDAY("Sunday", R.string.day_sunday);

    private final String value;
    private final int label;

    WeekDay(String value, int label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel(Context context) {
        return context.getString(label);
    }

    /**
     * Compares the text against labels in the context's current language and returns the first
     * match in declaration order, or null when nothing matches. For example, text equal to
     * getString(R.string.day_monday) gives MONDAY, while a label saved under another language
     * gives null.
     */
    public static WeekDay fromLabel(Context context, String text) {
        for (WeekDay d : values()) {
            if (d.getLabel(context).equals(text)) return d;
        }
        return null;
    }
}
