package com.galratix.app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Server date texts (JST): "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd".
 */
public class DmmDate {
    private static final TimeZone JST = TimeZone.getTimeZone("Asia/Tokyo");
    private static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    /** A date-only text is the start of that day; null or an unreadable text gives the current time. */
    public static Calendar convertDate(String date) {
        Calendar calendar = Calendar.getInstance(JST, Locale.US);
        if (date == null) {
            return calendar;
        }
        for (String format : FORMATS) {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            sdf.setTimeZone(JST);
            try {
                calendar.setTime(sdf.parse(date));
                return calendar;
            } catch (ParseException e) {
                // try the next format
            }
        }
        return calendar;
    }

    /** Hour of the date as shown in the reservation text, e.g. "10時". */
    public static String getHour(String date) {
        return convertDate(date).get(Calendar.HOUR_OF_DAY) + "時";
    }

    /** True when the text is a real date written year, month, day joined by separator. */
    public static boolean chkFormat(String date, String separator) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + separator + "MM" + separator + "dd", Locale.US);
        sdf.setLenient(false);
        try {
            sdf.parse(date);
            return date.split(separator).length == 3;
        } catch (ParseException e) {
            return false;
        }
    }
}
