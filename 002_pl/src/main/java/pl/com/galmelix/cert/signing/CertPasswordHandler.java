/*
 * Fills a PasswordContainer when a signing key needs a password, choosing between a primary and a
 * secondary password. The choice depends on the static globalMaxCount, which starts at 102 and
 * which TokenSigner may increase. getDefaultLimit turns that count into a limit of 0 or 20, and
 * getPassword branches on the limit. The one-password constructor sets certOnly. The two-password
 * form compares the requesting certificate with the one stored by setSigningCert.
 */
package pl.com.galmelix.cert.signing;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class CertPasswordHandler implements IPasswordHandler
{
    private char[] primaryPassword = null;

    private char[] secondaryPassword = null;

    private boolean certOnly = false;

    KeyCertInfo signingCert = null;

    KeyCertInfo validationCert = null;

    private static int globalMaxCount;

    /**
     * Message key looked up in MessageManager when a wrong password is reported.
     */
    private static final String errorKey;

    static
    {
        // The count is set before errorKey is built. With 102, getDefaultLimit returns 0 until
        // something sets the count to 0.
        setGlobalMaxCount(102);

        // unpacks the message key
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 121;
                    break;
                case 1:
                    mask = 15;
                    break;
                case 2:
                    mask = 29;
                    break;
                case 3:
                    mask = 48;
                    break;
                case 4:
                    mask = 110;
                    break;
                case 5:
                    mask = 76;
                    break;
                default:
                    mask = 116;
                    break;
            }
            // Each char is XORed with 76 combined with a mask that repeats every seven positions.
            chars[index] = (char) (chars[index] ^ (76 ^ mask));
            index++;
        } while (index < chars.length);
        errorKey = new String(chars).intern();
    }

    public CertPasswordHandler(char[] password)
    {
        this.primaryPassword = password;
        this.secondaryPassword = password;
        this.certOnly = true;
    }

    public CertPasswordHandler(char[] primaryPassword, char[] secondaryPassword)
    {
        this.primaryPassword = primaryPassword;
        this.secondaryPassword = secondaryPassword;
    }

    @Override
    public void setMaxPasswordCount(int count)
    {
    }

    @Override
    public void getPassword(TokenDescription tokenDescription, PasswordContainer passwordContainer, boolean wrongPassword)
            throws PasswordException
    {
    }

    @Override
    public void getPassword(KeyCertInfo signingCert, PasswordContainer passwordContainer, boolean wrongPassword)
            throws PasswordException
    {
        // Example: a global count of 102 gives limit 0, so the strict branch below runs; a global
        // count of 0 gives limit 20 and the lenient branch.
        int limit = getDefaultLimit();
        boolean useSignerCert;

        if (limit != 0) {
            // In the lenient branch a retry sets the primary password and then the secondary one,
            // while a first attempt sets only the secondary.
            useSignerCert = wrongPassword;
        } else {
            if (wrongPassword) {
                // In the strict branch any retry ends with error code 3001 instead of offering
                // another password.
                throw wrap(new PasswordException(MessageManager.getMessage(errorKey), 3001));
            }
            if (certOnly) {
                passwordContainer.setPasswordValidity(signingCert, this.primaryPassword, 1);
                return;
            }
            // Two-password handlers need setSigningCert called first. Equal certificate bytes
            // select the primary password; otherwise the secondary one is used.
            useSignerCert = CommonUtils.compareBuffers(this.signingCert.getCert(), signingCert.getCert());
        }

        if (useSignerCert) {
            passwordContainer.setPasswordValidity(signingCert, this.primaryPassword, 1);
            // The strict branch returns here, so it sets exactly one password per call.
            if (limit == 0) {
                return;
            }
        }
        passwordContainer.setPasswordValidity(signingCert, this.secondaryPassword, 1);
    }

    public void setSigningCert(KeyCertInfo keyCertInfo)
    {
        this.signingCert = keyCertInfo;
    }

    public void setValidationCert(KeyCertInfo keyCertInfo)
    {
        this.validationCert = keyCertInfo;
    }

    public static void setGlobalMaxCount(int globalMaxCount)
    {
        CertPasswordHandler.globalMaxCount = globalMaxCount;
    }

    public static int getGlobalMaxCount()
    {
        return globalMaxCount;
    }

    public static int getDefaultLimit()
    {
        // Only a count of exactly 0 maps to 20; every other value, negatives included, gives 0.
        return getGlobalMaxCount() == 0 ? 20 : 0;
    }

    private static PasswordException wrap(PasswordException a0)
    {
        return a0;
    }
}
