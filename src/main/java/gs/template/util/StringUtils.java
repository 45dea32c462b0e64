package gs.template.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Emptiness of text, and text with a searched word coloured.
 */
public class StringUtils {

    private static final int HIGHLIGHT_COLOR = Color.parseColor("#FFE8345B");

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * The text with every occurrence of key (any case) in the highlight colour.
     */
    public static CharSequence getHighlightText(String text, String key) {
        if (isEmpty(text) || isEmpty(key)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerKey = key.toLowerCase(Locale.ROOT);
        int start = lowerText.indexOf(lowerKey);
        while (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, start + key.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerKey, start + key.length());
        }
        return spannable;
    }
}
