/*
 * Helpers for the usual check-then-close lifecycle of a cursor, tolerant of null and closed
 * cursors.
 */
package valreria.vkmuz.common;

import android.database.Cursor;

public class CursorUtils {

    /**
     * True for a null or closed cursor or one without rows. Otherwise the cursor is moved to its
     * first row, so callers can read at once and a cursor left elsewhere is rewound.
     */
    public static boolean isEmpty(Cursor c) {
        // The null and closed checks come first, so moveToFirst is only reached on an open cursor.
        return c == null || c.isClosed() || !c.moveToFirst();
    }

    /**
     * Null-safe; a cursor closed already is left alone.
     */
    public static void safeClose(Cursor c) {
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

}
