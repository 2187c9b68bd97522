package pl.com.galmelix.crypto.library.interfaces;

/** Receives the engine's debug messages. */
public interface ILogger {
    /**
     * One message per call; ResultLogger adds the line break itself.
     */
    void write(String message);
}
