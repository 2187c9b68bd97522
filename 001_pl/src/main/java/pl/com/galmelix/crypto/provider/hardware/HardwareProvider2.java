package pl.com.galmelix.crypto.provider.hardware;

import pl.com.galmelix.crypto.provider.interfaces.IPrivateProvider;

/** A provider on a hardware token that keeps a session per thread; the thread's session is closed when done. */
public interface HardwareProvider2 extends IPrivateProvider {
    /**
     * Ends only the session of the thread with this id.
     */
    void closeThreadSession(long threadId) throws Exception;
}
