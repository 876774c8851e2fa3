/* Stands in for the host's kd.bos.orm.util.StringUtils: null-safe string tests. */
package kd.bos.orm.util;

public class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
