/*
 * Checks whether a value counts as empty across several types used in form data.
 */
package kd.sdk.hr.hpfs.common.util;

import java.util.Collection;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.hr.hbp.common.util.HRStringUtils;

public class ObjectUtils {
    
    /**
     * Empty means null, an empty string as judged by HRStringUtils, a Long equal to 0, an
     * OrmLocaleValue with no entries, or an empty collection. Anything else, including Integer 0,
     * counts as non-empty.
     */
    public static boolean isEmpty(Object obj) {
        boolean result = false;
        if (obj == null) {
            result = true;
        } else if (obj instanceof String && HRStringUtils.isEmpty(obj.toString())) {
            result = true;
        } else if (obj instanceof Long && ((Long)obj).compareTo(0L) == 0) {
            result = true;
        } else if (obj instanceof OrmLocaleValue && ((OrmLocaleValue)obj).size() < 1) {
            result = true;
        } else if (obj instanceof Collection) {
            result = isCollectionEmpty((Collection)obj);
        }
        return result;
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
