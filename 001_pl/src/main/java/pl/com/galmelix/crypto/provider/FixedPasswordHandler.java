/*
 * Supplies a fixed password to the PasswordContainer instead of asking for one. The password is
 * either the one given to the constructor or one of three decoded message keys, chosen from the
 * plain-mode flag, the key's private provider and its slot. A reset request is refused with an
 * exception, so the handler gives one answer per key and does not retry. The static block decodes
 * the keys before any instance is used.
 */
package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.token.TokenProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class FixedPasswordHandler implements IPasswordHandler {
    private static final String[] messageKeys;

    static {
        // decodes the message keys; the second part is decoded with another key
        String[] strings = new String[4];
        int index = 0;
        String encoded = "";
        int prime = encoded.length();
        char value = 4;
        int counter = -1;
        int limit = 64;
        int state = -1;
        // Segments are length-prefixed: after each segment the next char gives the following
        // segment's length, and the second part switches to limit 48 and a first length of 8.
        while (prime > 0) {
            String segment = encoded.substring(++counter, counter + value);
            char[] array = segment.toCharArray();
            int length = array.length;
            int index1 = 0;
            do {
                int mask;
                switch (index1 % 7) {
                    case 0:
                        mask = 21;
                        break;
                    case 1:
                        mask = 24;
                        break;
                    case 2:
                        mask = 95;
                        break;
                    case 3:
                        mask = 15;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 14;
                        break;
                    default:
                        mask = 106;
                        break;
                }
                // The XOR key is limit XOR a mask chosen by position mod 7; at position 0 with
                // limit 64 that is 64 ^ 21 = 85.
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
            value = 8;
            counter = -1;
            limit = 48;
            state = 0;
        }
        messageKeys = strings;
    }
    /**
     * Set only by the one-argument constructor; null sends getPassword down the decoded-key rules.
     */
    private char[] password = null;

    public FixedPasswordHandler(String password) {
        // A null argument throws NullPointerException here, so this constructor needs a real
        // string.
        this.password = password.toCharArray();
    }

    public FixedPasswordHandler() {
    }

    @Override
    public void setMaxPasswordCount(int maxCount) {
    }

    @Override
    public void getPassword(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer, boolean reset) throws PasswordException {
        boolean plainMode = KeyCertInfo.isPlainMode();
        // Checked before the stored password, so even a handler built with a password refuses
        // resets with code 3001.
        if (reset) {
            throw new PasswordException(MessageManager.getMessage(messageKeys[3]), 3001);
        }
        // A constructor password takes precedence over every provider and slot rule below.
        if (this.password != null) {
            passwordContainer.setPasswordValidity(keyCertInfo, this.password, 100);
            return;
        }

        boolean firstSlot;
        boolean tokenProvider = keyCertInfo.getPrivateProvider() instanceof TokenProvider;
        // In plain mode, firstSlot only means the provider is not a TokenProvider; the slot ID is
        // not read.
        if (plainMode) {
            firstSlot = !tokenProvider;
        } else {
            // Outside plain mode, a TokenProvider key gets key 1 before any slot check.
            if (tokenProvider) {
                passwordContainer.setPasswordValidity(keyCertInfo, messageKeys[1].toCharArray(), 100);
                return;
            }
            firstSlot = keyCertInfo.getSlotID() == 0L;
        }

        // Outside plain mode, slot 0 gets key 0 and returns. In plain mode, key 0 is set and then
        // setPasswordValidity is called again with key 2 below.
        if (firstSlot) {
            passwordContainer.setPasswordValidity(keyCertInfo, messageKeys[0].toCharArray(), 100);
            if (!plainMode) {
                return;
            }
        }

        // Reached outside plain mode for non-token keys on a slot other than 0, and in plain mode
        // for every key.
        passwordContainer.setPasswordValidity(keyCertInfo, messageKeys[2].toCharArray(), 100);
    }

    @Override
    public void getPassword(TokenDescription tokenDescription, PasswordContainer passwordContainer, boolean b) throws PasswordException {
    }


}
