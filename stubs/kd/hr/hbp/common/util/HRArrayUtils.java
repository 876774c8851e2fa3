/* Stands in for the host's kd.hr.hbp.common.util.HRArrayUtils: null-safe array tests. */
package kd.hr.hbp.common.util;

public class HRArrayUtils {
    private HRArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
