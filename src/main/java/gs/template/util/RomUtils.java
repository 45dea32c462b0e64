/*
 * Tells whether the device comes from a given vendor family by matching the build's manufacturer
 * and brand against fixed name fragments. Each public check is a one-line call into the shared
 * matcher with its own fragments.
 */
package gs.template.util;

import android.os.Build;

import java.util.Locale;

/**
 * Which vendor system the device runs, told by the build's manufacturer and brand.
 */
public class RomUtils {

    /**
     * A fragment counts if it appears anywhere in either field, not only as a whole word.
     * String.valueOf turns a null field into the text "null" instead of throwing. The English
     * locale keeps lowercasing the same whatever the device language is.
     */
    private static boolean has(String... names) {
        String manufacturer = String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ENGLISH);
        String brand = String.valueOf(Build.BRAND).toLowerCase(Locale.ENGLISH);
        for (String name : names) {
            if (manufacturer.contains(name) || brand.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMiuiRom() {
        return has("xiaomi", "redmi");
    }

    public static boolean isHuaweiRom() {
        return has("huawei", "honor");
    }

    public static boolean isMeizuRom() {
        return has("meizu");
    }

    public static boolean isOppoRom() {
        return has("oppo");
    }

    public static boolean isVivoRom() {
        return has("vivo");
    }

    public static boolean isLenovoRom() {
        return has("lenovo");
    }

    public static boolean isLetvRom() {
        return has("letv", "leeco");
    }

    public static boolean isCoolPadRom() {
        return has("coolpad", "yulong");
    }

    public static boolean isZTERom() {
        return has("zte", "nubia");
    }

    public static boolean checkIs360Rom() {
        return has("360", "qiku");
    }
}
