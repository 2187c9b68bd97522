/*
 * Turns a byte count into text in the default locale's number format, followed by a unit suffix
 * from UNITS and padded by StringUtil.fillLeft to the given width. formatSize chooses the unit:
 * counts up to 1024 go to formatBytes, counts up to 1048576 go to formatKilobytes, and larger ones
 * go to formatMegabytes. The shorter overloads pass 0 for any fractionDigits or width they omit.
 */
package pl.com.galmelix.files;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import pl.com.galmelix.util.StringUtil;

public class SizeFormat {

    private static final String[] UNITS;

    private SizeFormat() {}

    public static String formatBytes(long bytes) {
        return formatBytes(bytes, 0);
    }

    public static String formatBytes(long bytes, int width) {
        // NumberFormat.getInstance applies locale grouping, so 123456 prints as 123,456 in an
        // English locale. The bytes form never shows fraction digits.
        String r = (NumberFormat.getInstance()).format(bytes);
        // Within this class, UNITS[0] is the bytes suffix, UNITS[2] the kilobytes suffix and
        // UNITS[1] the megabytes suffix.
        r = (new StringBuffer(String.valueOf(r))).append(UNITS[0]).toString();
        r = StringUtil.fillLeft(r, width, ' ');
        return r;
    }

    public static String formatKilobytes(long bytes) {
        return formatKilobytes(bytes, 0);
    }

    public static String formatKilobytes(long bytes, int fractionDigits) {
        return formatKilobytes(bytes, fractionDigits, 0);
    }

    public static String formatKilobytes(long bytes, int fractionDigits, int width) {
        NumberFormat nf = NumberFormat.getInstance();
        // Setting the minimum and maximum to the same value fixes the number of decimals.
        // NumberFormat rounds half-even: 1536 bytes with 1 digit gives 1.5, and 1500 bytes with 0
        // digits gives 1.
        nf.setMinimumFractionDigits(fractionDigits);
        nf.setMaximumFractionDigits(fractionDigits);
        String r = nf.format((double) bytes / 1024.0D);
        String separator = String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
        // If the formatted text has no decimal separator for this locale, the separator and
        // fractionDigits zeros from fillRight are appended. This keeps a value like 2 showing as
        // 2.00 when 2 digits are asked for.
        if (fractionDigits > 0 && r.indexOf(separator) < 0) {
            r = (new StringBuffer(String.valueOf(r))).append(separator).append(StringUtil.fillRight("", fractionDigits, '0')).toString();
        }

        r = (new StringBuffer(String.valueOf(r))).append(UNITS[2]).toString();
        r = StringUtil.fillLeft(r, width, ' ');
        return r;
    }

    public static String formatMegabytes(long bytes) {
        return formatMegabytes(bytes, 0);
    }

    public static String formatMegabytes(long bytes, int fractionDigits) {
        return formatMegabytes(bytes, fractionDigits, 0);
    }

    public static String formatMegabytes(long bytes, int fractionDigits, int width) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(fractionDigits);
        nf.setMaximumFractionDigits(fractionDigits);
        // Divides twice by 1024. Example: 1572864 bytes with 1 digit gives 1.5.
        String r = nf.format((double) bytes / 1024.0D / 1024.0D);
        String separator = String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
        if (fractionDigits > 0 && r.indexOf(separator) < 0) {
            r = (new StringBuffer(String.valueOf(r))).append(separator).append(StringUtil.fillRight("", fractionDigits, '0')).toString();
        }

        r = (new StringBuffer(String.valueOf(r))).append(UNITS[1]).toString();
        r = StringUtil.fillLeft(r, width, ' ');
        return r;
    }

    public static String formatSize(long bytes) {
        return formatSize(bytes, 0);
    }

    public static String formatSize(long bytes, int fractionDigits) {
        return formatSize(bytes, fractionDigits, 0);
    }

    public static String formatSize(long bytes, int fractionDigits, int width) {
        String r = null;
        // The limits are inclusive. Exactly 1024 bytes stays in bytes, and exactly 1048576 is
        // shown as 1,024 kilobytes, not 1 megabyte. Negative counts also take the bytes branch,
        // where fractionDigits is ignored.
        if (bytes <= 1048576L) {
            if (bytes <= 1024L) {
                r = formatBytes(bytes, width);
            } else {
                r = formatKilobytes(bytes, fractionDigits, width);
            }
        } else {
            r = formatMegabytes(bytes, fractionDigits, width);
        }

        return r;
    }

    static {
        // Decodes the obfuscated string constants
        String[] strings = new String[3];
        String[] encoded = new String[] {"", "", ""};
        // Each char of every entry is XORed with a key chosen by its position modulo 5, and the
        // interned results fill UNITS in order.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 122;
                        break;
                    case 1:
                        key = 83;
                        break;
                    case 2:
                        key = 118;
                        break;
                    case 3:
                        key = 35;
                        break;
                    default:
                        key = 10;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings[n] = new String(chars).intern();
        }
        UNITS = strings;
    }
}
