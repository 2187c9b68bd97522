/*
 * Static helpers for formatting elapsed time, sleeping without throwing on interruption, and
 * holding a process-wide tag that Tokens reads when building tokens.
 */
package pl.com.galmelix.cache;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

public class TimeUtils {
    private static String tag;

    private static final String elapsedFormat = "";

    public static String formatElapsed(Instant start) {
        // The elapsed milliseconds go to the format as seconds, so 1500 ms is passed as 1.5.
        long l = Duration.between(start, Instant.now()).toMillis();
        return String.format(elapsedFormat, l / 1000.0f);
    }

    public static void sleepQuietly(long timeout) {
        try {
            TimeUnit.MILLISECONDS.sleep(timeout);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so that callers can still see the interruption after
            // the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    public static void setTag(String tag) {
        TimeUtils.tag = tag;
    }

    public static String getTag() {
        return tag;
    }
}
