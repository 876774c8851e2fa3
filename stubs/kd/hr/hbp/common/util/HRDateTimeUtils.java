/* Stands in for the host's kd.hr.hbp.common.util.HRDateTimeUtils: calendar parts of a date, day arithmetic and comparison, the system's maximum date (2999-12-31), and date text. */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Compares dates by their yyyy-MM-dd text, so the time of day is ignored; format gives null for a
 * null date, so a null first date makes each comparison throw NullPointerException, and calendar
 * parts use the default locale and zone.
 */
public class HRDateTimeUtils {
    private static final String DAY = "yyyy-MM-dd";

    private HRDateTimeUtils() {
    }

    public static int getYear(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    public static int getQuarter(Date date) {
        return calendar(date).get(Calendar.MONTH) / 3 + 1;
    }

    public static int getMonth(Date date) {
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    public static int getWeek(Date date) {
        return calendar(date).get(Calendar.WEEK_OF_YEAR);
    }

    /** The open end date of HR records, 2999-12-31. */
    public static Date getSysMaxDate() {
        return HRBaseUtils.getMaxEndDate();
    }

    /** True when the first date falls on a later day than the second. */
    public static boolean dayAfter(Date first, Date second) {
        return format(first).compareTo(format(second)) > 0;
    }

    public static boolean dayBefore(Date date, Date other) {
        return format(date).compareTo(format(other)) < 0;
    }

    public static boolean dayEquals(Date date, Date other) {
        return format(date).equals(format(other));
    }

    public static Date addDay(Date date, long days) {
        Calendar calendar = calendar(date);
        calendar.add(Calendar.DAY_OF_MONTH, (int) days);
        return calendar.getTime();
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

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
