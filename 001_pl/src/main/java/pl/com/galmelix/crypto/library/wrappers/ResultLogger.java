package pl.com.galmelix.crypto.library.wrappers;

import pl.com.galmelix.crypto.library.interfaces.ILogger;

/** Collects the engine's messages during one operation: toString() is the operation's text report, a line each. */
public class ResultLogger implements ILogger {
    private final StringBuilder report = new StringBuilder();

    @Override
    public synchronized void write(String message) {
        report.append(message).append(System.lineSeparator());
    }

    @Override
    public synchronized String toString() {
        return report.toString();
    }
}
