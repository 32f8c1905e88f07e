/*
 * Checks a query projection against a provider's known column names before the query runs.
 */
package valreria.vkmuz.common;

import java.util.Arrays;
import java.util.HashSet;

public class ContentProviderUtils {

    /**
     * A null projection asks for every column and passes. Any column not in available throws
     * IllegalArgumentException.
     */
    public static void checkColumns(String[] projection, String[] available) {
        if (projection != null) {
            // The set gives constant-time lookups and collapses duplicates in available. An empty
            // projection array passes, since the loop never runs.
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            for (String column : projection) {
                if (!availableColumns.contains(column)) {
                    throw new IllegalArgumentException("Unknown column in projection: " + column);
                }
            }
        }
    }

}
