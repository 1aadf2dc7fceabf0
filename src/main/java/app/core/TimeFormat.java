/*
 * Formats a count of seconds as zero-padded HH:MM:SS, e.g. 3725 gives 01:02:05; hours are not
 * capped, so 360000 gives 100:00:00.
 */
package app.core;

public class TimeFormat {
    public static String formatDuration(int duration) {

        int seconds = duration%60;
        int minutes = duration/60%60;
        int hours = duration/3600;

        StringBuilder formatted = new StringBuilder();

        formatted.append(hours<10 ? ("0"+hours):hours);
        formatted.append(":");
        formatted.append(minutes<10 ? ("0"+minutes):minutes);
        formatted.append(":");
        formatted.append(seconds<10 ? ("0"+seconds):seconds);

        return formatted.toString();
    }
}
