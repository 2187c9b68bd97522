package org.jpedal.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Stand-in for JPedal's LogWriter (outside code, not served by any registry): writes the
 * library's log messages to java.util.logging.
 */
public class LogWriter {

    private static final Logger LOGGER = Logger.getLogger("org.jpedal");

    public static void writeLog(final String message) {
        LOGGER.info(message);
    }

    public static void writeLog(final Throwable error) {
        LOGGER.log(Level.WARNING, error.getMessage(), error);
    }
}
