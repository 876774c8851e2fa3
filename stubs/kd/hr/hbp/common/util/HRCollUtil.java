/* Stands in for the host's kd.hr.hbp.common.util.HRCollUtil: null-safe emptiness of a collection. */
package kd.hr.hbp.common.util;

import java.util.Collection;

public class HRCollUtil {
    private HRCollUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
