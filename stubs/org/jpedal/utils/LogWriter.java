/*
 * Stand-in for org.jpedal.utils.LogWriter of JPedal (not served by any registry): JPedal's log.
 * Writes through java.util.logging (logger "org.jpedal").
 */
package org.jpedal.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogWriter {

    private static final Logger LOGGER = Logger.getLogger("org.jpedal");

    private LogWriter() {
    }

    public static void writeLog(String message) {
        LOGGER.log(Level.INFO, message);
    }

    public static void writeLog(Throwable e) {
        LOGGER.log(Level.WARNING, e.getMessage(), e);
    }
}
