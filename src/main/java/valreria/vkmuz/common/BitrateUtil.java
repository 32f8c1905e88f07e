/*
 * Formats a bits-per-second value as whole kbps, truncating: 128999 gives "128 kbps".
 */
package valreria.vkmuz.common;

public class BitrateUtil {

    public static String formatBitrateToString(long bitrate) {
        return String.valueOf(bitrate / 1000) + " kbps";
    }
}
