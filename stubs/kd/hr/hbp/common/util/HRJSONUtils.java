/* Stands in for the host's kd.hr.hbp.common.util.HRJSONUtils: reads a custom param (number or text) as a Long. */
package kd.hr.hbp.common.util;

public class HRJSONUtils {
    private HRJSONUtils() {
    }

    public static Long getLongValOfCustomParam(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().trim().isEmpty() ? null : Long.valueOf(value.toString().trim());
    }
}
