/* Stands in for the host's kd.hr.hbp.common.util.DatePattern: date format patterns. */
package kd.hr.hbp.common.util;

public interface DatePattern {
    String YYYY_MM_DD = "yyyy-MM-dd";
}
