package pl.com.galmelix.crypto.provider.interfaces;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

/**
 * Asked by the {@link PasswordContainer} for a password it does not hold (or that proved wrong:
 * {@code reset}). It hands the password back with
 * {@link PasswordContainer#setPasswordValidity}; it cancels by throwing {@link PasswordException}.
 */
public interface IPasswordHandler {

    /**
     * The handler must call setPasswordValidity before returning; returning without it cancels.
     */
    void getPassword(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer, boolean reset)
            throws PasswordException;

    /**
     * By default no password is given, so token passwords end in CANCELLED unless this is
     * overridden.
     */
    default void getPassword(TokenDescription tokenDescription, PasswordContainer passwordContainer, boolean reset)
            throws PasswordException {
    }

    /**
     * Ignored by default.
     */
    default void setMaxPasswordCount(int maxCount) {
    }
}
