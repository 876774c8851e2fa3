/* Stands in for the host's kd.hr.hbp.common.util.HRDateTimeUtils: calendar parts of a date, and day arithmetic. */
package kd.hr.hbp.common.util;

import java.util.Calendar;
import java.util.Date;

public class HRDateTimeUtils {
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

    public static Date addDay(Date date, long days) {
        Calendar calendar = calendar(date);
        calendar.add(Calendar.DAY_OF_MONTH, (int) days);
        return calendar.getTime();
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
