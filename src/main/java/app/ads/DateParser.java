/*
 * Parses date strings with an English-locale pattern and returns null, after logging, when the
 * text does not match.
 */
package app.ads;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateParser {
    public static Date parseDate(String dateString, String pattern) {
        Date result = null;
        try {
            // A new formatter per call means no SimpleDateFormat instance is shared between
            // threads.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.UK);
            result = format.parse(dateString);
        } catch (ParseException e) {
            SdkLog.logException(e);
        }
        return result;
    }

    public static Date parseDefaultDate(String dateString) {
        return parseDate(dateString, "EEE MMM dd HH:mm:ss z yyyy");
    }
}
