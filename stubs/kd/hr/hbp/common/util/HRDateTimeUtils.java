/* Stands in for the host's kd.hr.hbp.common.util.HRDateTimeUtils: date formatting, parsing and day arithmetic; the system's latest date is 2999-12-31. */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HRDateTimeUtils {
    private static final String DAY = "yyyy-MM-dd";

    private HRDateTimeUtils() {
    }

    public static String format(Date date) {
        return format(date, DAY);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseDate(String text) throws ParseException {
        return parseDate(text, DAY);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    public static boolean dayAfter(Date a, Date b) {
        return format(a).compareTo(format(b)) > 0;
    }

    public static boolean dayEquals(Date a, Date b) {
        return format(a).equals(format(b));
    }

    public static Date addDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    public static Date getSysMaxDate() {
        try {
            return parseDate("2999-12-31");
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
