/*
 * Static wrappers over TimePicker's hour and minute accessors. The hour is 0 to 23 whatever the
 * display mode, for example 14 for 2 PM.
 */
package unnamed;

import android.widget.TimePicker;

/** Reads and sets a TimePicker's hour and minute. */
public final class TimePickerHelper {
    private TimePickerHelper() {
    }

    public static void setTime(TimePicker picker, int hour, int minute) {
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    public static int getHour(TimePicker picker) {
        return picker.getHour();
    }

    public static int getMinute(TimePicker picker) {
        return picker.getMinute();
    }
}
