/* Stands in for the host's kd.bos.util.StringUtils: null-safe text tests. */
package kd.bos.util;

public class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
