/* Stands in for the host's kd.hr.hbp.common.util.HRJSONUtils: a custom parameter (number, numeric text or row) read as a Long id. */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRJSONUtils {
    private HRJSONUtils() {
    }

    public static Long getLongValOfCustomParam(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || "".equals(value)) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }
}
