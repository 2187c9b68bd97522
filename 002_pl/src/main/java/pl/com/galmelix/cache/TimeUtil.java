/*
 * Static helpers: formatElapsed measures milliseconds since a given instant and formats them as
 * seconds through FORMAT, which a static initializer builds when the class loads, and sleepQuietly
 * sleeps without throwing when interrupted. A static int array is also kept here and shared
 * through its setter and getter.
 */
package pl.com.galmelix.cache;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

public class TimeUtil {

    public static String formatElapsed(Instant start) {
        // Negative when start lies in the future; dividing whole milliseconds by 1000.0f gives
        // fractional seconds, e.g. 1500 ms becomes 1.5.
        long elapsed = Duration.between(start, Instant.now()).toMillis();
        return String.format(FORMAT, elapsed / 1000.0f);
    }

    public static void sleepQuietly(long millis) {
        try {
            TimeUnit.MILLISECONDS.sleep(millis);
        } catch (InterruptedException e) {
            // Setting the interrupt flag again lets callers still see the interruption, even
            // though the exception is swallowed and the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    private static final String FORMAT;

    // The format is stored XOR-ed with a key and a rotating table
    static {
        // Each character is XOR-ed with 110 ^ mask, with mask picked by index mod 7; the length
        // check keeps the do-while from touching an array with no elements.
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 84;
                    break;
                case 1:
                    mask = 44;
                    break;
                case 2:
                    mask = 92;
                    break;
                case 3:
                    mask = 100;
                    break;
                case 4:
                    mask = 19;
                    break;
                case 5:
                    mask = 88;
                    break;
                default:
                    mask = 69;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (110 ^ mask));
            index++;
        } while (index < chars.length);
        FORMAT = new String(chars).intern();
    }

    /**
     * setState stores the caller's array reference itself, so later changes made through either
     * reference are seen by both.
     */
    private static int[] state = new int[5];

    public static void setState(int[] state) {
        TimeUtil.state = state;
    }

    public static int[] getState() {
        return state;
    }
}
