/*
 * Parses date strings from JSON for Gson, with UTC as the time zone. It first tries the pattern
 * with a literal 'T' separator and, if that fails, the same layout with a literal 'S' separator.
 * If neither pattern matches, it returns null instead of throwing.
 */
package tr.com.pelvedor.mobilesecurity.helpers;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

public class DateDeserializer implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        String dateString = json.getAsString();

        // A new SimpleDateFormat is built on each call because SimpleDateFormat is not
        // thread-safe, so a shared instance could corrupt concurrent parses.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            return sdf.parse(dateString);
        } catch (ParseException e) {

            dateString = json.getAsString();

            // The fallback accepts only a literal 'S' between date and time; every other field is
            // the same as in the first pattern.
            sdf = new SimpleDateFormat("yyyy-MM-dd'S'HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                return sdf.parse(dateString);
            } catch (ParseException e2) {
                // Input that fits neither pattern turns into a null Date field rather than failing
                // the whole Gson deserialization.
                return null;
            }
        }
    }
}
