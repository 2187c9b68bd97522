package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;

/**
 * Gives the empty password (keys kept without one); when the key refuses it there is no other,
 * so the entry is cancelled.
 */
public class EmptyPasswordHandler implements IPasswordHandler {

    @Override
    public void getPassword(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer, boolean reset)
            throws PasswordException {
        // When reset is true the empty password was already refused. Offering it again would
        // repeat forever, so the entry is cancelled.
        if (reset) {
            throw new PasswordException(null, PasswordContainer.CANCELLED);
        }
        passwordContainer.setPasswordValidity(keyCertInfo, new char[0], 1);
    }
}
