/* Stands in for the host's kd.bos.dataentity.utils.ObjectUtils: null, an empty text, collection, map or array counts as empty. */
package kd.bos.dataentity.utils;

import kd.hr.hbp.common.util.HRObjectUtils;

public class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean isEmpty(Object value) {
        return HRObjectUtils.isEmpty(value);
    }
}
