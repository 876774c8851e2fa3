/* Stands in for the host's kd.hr.hbp.common.util.HRStringUtils: null-safe string tests. */
package kd.hr.hbp.common.util;

/**
 * Null counts as empty; equals holds for two nulls.
 */
public class HRStringUtils {
    private HRStringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
