package gs.template.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates to and from text, and whole days between dates.
 */
public class DateUtils {

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * null when the text does not match the pattern.
     */
    public static Date stringtoDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Calendar days between the two dates, in either order (0 on the same day, 1 for the day
     * before or after); 0 when one is null.
     */
    public static int differentInDays(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return 0;
        }
        long dayMillis = 24L * 60 * 60 * 1000;
        return (int) Math.abs(Math.round((double) (middayOf(date2) - middayOf(date1)) / dayMillis));
    }

    private static long middayOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static Date getNowDate() {
        return new Date();
    }
}
