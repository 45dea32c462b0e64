/*
 * Part of the stand-in app server (see StandInServer): the paging the list endpoints share. A cursor is the index of
 * the next item as text ("" or absent = start); a page number counts from 1.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Paging {
    private Paging() {
    }

    public static int cursorStart(String cursor) {
        try {
            return cursor == null || cursor.isEmpty() ? 0 : Math.max(0, Integer.parseInt(cursor.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Items [start, start + count) of all (fewer at the end, none past it). */
    public static <T> List<T> slice(List<T> all, int start, int count) {
        int from = Math.min(Math.max(0, start), all.size());
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(0, count))));
    }

    /** The cursor after a slice, or "" when the slice reached the end. */
    public static String nextCursor(List<?> all, int start, int count) {
        return start + count < all.size() ? String.valueOf(start + count) : "";
    }

    public static boolean isEnd(List<?> all, int start, int count) {
        return start + count >= all.size();
    }

    public static int pageCount(int total, int size) {
        return size <= 0 ? 0 : (total + size - 1) / size;
    }
}
