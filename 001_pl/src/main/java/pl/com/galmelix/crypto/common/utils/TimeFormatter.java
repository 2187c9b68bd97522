package pl.com.galmelix.crypto.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Times as the library's windows show them: yyyy-MM-dd HH:mm:ss, local time. */
public final class TimeFormatter {
    public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private TimeFormatter() {
    }

    public static String format(Date time) {
        // SimpleDateFormat keeps mutable state, so each call creates its own. A null time gives an
        // empty string.
        return time == null ? "" : new SimpleDateFormat(PATTERN).format(time);
    }
}
