package tr.com.pelvedor.mobilesecurity.helpers;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import unnamed.ml0;
import unnamed.nl0;
import unnamed.ol0;

/**
 * Parses timestamps as UTC with no offset in the text, and returns null when neither accepted
 * pattern matches.
 */
public class DateDeserializer implements nl0 {
    @Override
    public Date a(ol0 json, Type type, ml0 context) {
        String dateString = json.d();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            return sdf.parse(dateString);
        } catch (ParseException e) {

            dateString = json.d();

            // Fallback pattern with a literal 'S' between date and time, also read as UTC.
            sdf = new SimpleDateFormat("yyyy-MM-dd'S'HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                return sdf.parse(dateString);
            } catch (ParseException e2) {
                return null;
            }
        }
    }
}
