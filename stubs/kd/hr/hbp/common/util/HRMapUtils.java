/* Stands in for the host's kd.hr.hbp.common.util.HRMapUtils: null-safe emptiness of a map. */
package kd.hr.hbp.common.util;

import java.util.Map;

public class HRMapUtils {
    private HRMapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }
}
