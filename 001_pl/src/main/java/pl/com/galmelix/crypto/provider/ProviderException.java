/*
 * Carries a provider failure as a PKCS#11 error code plus a localized message, built either from a
 * PKCS11Exception or from a plain message. The PKCS11Exception constructor copies the code and
 * then picks a MessageManager text for known codes. The String constructor maps known decoded
 * messages back to a code. getCode shifts the stored code by a fixed base, and six of the decoded
 * keys are published as public constants.
 */
package pl.com.galmelix.crypto.provider;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;

public class ProviderException extends CryptoException {
    private static final long serialVersionUID = -1496183010847598654L;
    public static final String defaultMessage;
    public static final String unknownMessage;
    public static final String tokenMessage;
    public static final String noSlotMessage;
    public static final String pinMessage;
    public static final String loginMessage;
    /**
     * Added to errorCode by getCode: 0xC80 is 3200, so error code 161 reports 3361.
     */
    private final int codeBase = 0xC80;
    /**
     * Left at 0 when the String constructor returns early on a null message.
     */
    private long errorCode;
    /**
     * getMessage is overridden to return this field, so callers see whatever setMessage stored
     * last.
     */
    private String message = "";
    private static final String[] messageKeys;

    static {
        // decodes the message keys; the second part is decoded with another key
        String[] strings = new String[19];
        int index = 0;
        String encoded = "";
        int prime = encoded.length();
        char value = 16;
        int counter = -1;
        int limit = 110;
        int state = -1;
        // Segments are read as a chain: each one's length is the char just after the previous
        // segment, and 19 slots must cover both parts.
        while (prime > 0) {
            String segment = encoded.substring(++counter, counter + value);
            char[] array = segment.toCharArray();
            int length = array.length;
            int index1 = 0;
            do {
                int mask;
                switch (index1 % 7) {
                    case 0:
                        mask = 109;
                        break;
                    case 1:
                        mask = 118;
                        break;
                    case 2:
                        mask = 39;
                        break;
                    case 3:
                        mask = 106;
                        break;
                    case 4:
                        mask = 13;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                // The key is limit XOR a position-based mask; at position 0 with limit 110 that is
                // 110 ^ 109 = 3.
                array[index1] = (char) (array[index1] ^ (limit ^ mask));
                index1++;
            } while (index1 < length);
            String word = new String(array).intern();
            strings[index++] = word;
            counter += value;
            if (counter < prime) {
                value = encoded.charAt(counter);
                continue;
            }
            if (state == 0) {
                break;
            }
            encoded = "";
            prime = encoded.length();
            value = 21;
            counter = -1;
            limit = 74;
            state = 0;
        }
        messageKeys = strings;
        // Assigned only after both parts are decoded, since the array is full only then; the slot
        // numbers do not follow field order.
        pinMessage = messageKeys[15];
        loginMessage = messageKeys[5];
        tokenMessage = messageKeys[17];
        noSlotMessage = messageKeys[0];
        defaultMessage = messageKeys[3];
        unknownMessage = messageKeys[6];
    }

    /**
     * Returns a localized text for three codes and null for any other. The long is cast to int
     * before matching, so values outside the int range wrap first.
     */
    public String translateMessage(long code) {
        String result;
        switch ((int) code) {
            case 160:
                result = MessageManager.getMessage(messageKeys[4]);
                break;
            case 161:
                result = MessageManager.getMessage(messageKeys[8]);
                break;
            case 224:
                result = MessageManager.getMessage(messageKeys[1]);
                break;
            default:
                result = null;
        }

        return result;
    }

    public long getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public int getCode() {
        // The cast keeps only the low 32 bits: the fallback code 2147483648L becomes -2147483648,
        // and adding 3200 gives -2147480448.
        return (int) this.errorCode + codeBase;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    /**
     * Outside plain mode, five known PKCS#11 codes get a MessageManager text, and any other code
     * keeps the cause's own message.
     */
    public void translateErrorMessage(PKCS11Exception cause) {
        boolean plainMode = KeyCertInfo.isPlainMode();

        if (!plainMode) {
            switch ((int) cause.getErrorCode()) {
                case 3:
                    this.setMessage(MessageManager.getMessage(messageKeys[16]));
                    return;
                case 161:
                    this.setMessage(MessageManager.getMessage(messageKeys[10]));
                    return;
                case 163:
                    this.setMessage(MessageManager.getMessage(messageKeys[12]));
                    return;
                case 164:
                    this.setMessage(MessageManager.getMessage(messageKeys[9]));
                    return;
                case 224:
                    this.setMessage(MessageManager.getMessage(messageKeys[13]));
                    return;
                default:
                    this.setMessage(cause.getMessage());
                    return;
            }
        }

        // In plain mode each setMessage replaces the one before, so only cause.getMessage()
        // remains.
        this.setMessage(MessageManager.getMessage(messageKeys[16]));
        this.setMessage(MessageManager.getMessage(messageKeys[13]));
        this.setMessage(MessageManager.getMessage(messageKeys[12]));
        this.setMessage(MessageManager.getMessage(messageKeys[9]));
        this.setMessage(cause.getMessage());
    }


    public ProviderException(PKCS11Exception cause) {
        // The superclass gets the raw PKCS#11 text; the code is stored first so the translated
        // message can follow.
        super(cause.getMessage());
        this.setErrorCode(cause.getErrorCode());
        this.translateErrorMessage(cause);
    }

    public ProviderException(String message) {
        super(message);
        boolean plainMode = KeyCertInfo.isPlainMode();

        this.setMessage(message);
        // Outside plain mode, a null message returns with errorCode still 0. In plain mode
        // execution goes on to hashCode, so the message must not be null.
        if (!plainMode && message == null) {
            return;
        }

        // Outside plain mode the hash is only a first filter: equals against the decoded key
        // confirms it, so another string with the same hash keeps index -1.
        int match = message.hashCode();
        if (!plainMode) {
            int index = -1;
            switch (match) {
                case -1210048922:
                    if (message.equals(messageKeys[7]))
                        index = 3;
                    break;
                case -1094970817:
                    if (message.equals(messageKeys[18]))
                        index = 1;
                    break;
                case -721428076:
                    if (message.equals(messageKeys[11]))
                        index = 2;
                    break;
                case 568314761:
                    if (message.equals(messageKeys[14]))
                        index = 4;
                    break;
                case 2058971448:
                    if (message.equals(messageKeys[2]))
                        index = 0;
                    break;
                default:
                    break;
            }
            // match now holds an index from 0 to 4, or -1 when nothing matched, which falls to the
            // default code.
            match = index;
        }

        // Outside plain mode each case sets one code and returns; for example index 0 gives 161.
        // In plain mode match is the raw hash, and any case it hits falls through every later
        // case, so the code always ends as 2147483648L.
        switch (match) {
            case 0:
                this.setErrorCode(161L);
                if (!plainMode) {
                    return;
                }
            case 1:
                this.setErrorCode(3L);
                if (!plainMode) {
                    return;
                }
            case 2:
                this.setErrorCode(224L);
                if (!plainMode) {
                    return;
                }
            case 3:
                this.setErrorCode(163L);
                if (!plainMode) {
                    return;
                }
            case 4:
                this.setErrorCode(164L);
                if (!plainMode) {
                    return;
                }
            default:
                this.setErrorCode(2147483648L);
        }
    }
}
