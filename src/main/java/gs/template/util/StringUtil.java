/*
 * True for null or zero-length text; text of only spaces is not empty.
 */
package gs.template.util;

/**
 * Emptiness of text.
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
