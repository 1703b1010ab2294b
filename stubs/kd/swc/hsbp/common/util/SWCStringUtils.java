/* Stand-in of the outside salary helper: text checks. */
package kd.swc.hsbp.common.util;

public class SWCStringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
