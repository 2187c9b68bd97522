/*
 * Supplies a password for a key through the PasswordContainer and counts how often it is asked.
 * Each KeyCertInfo request raises the per-instance counter, prints the reset flag to standard
 * output, and picks one of two decoded message keys as the password depending on check mode and
 * slot. On the third request it throws after the password has already been set.
 */
package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class AttemptLimitPasswordHandler implements IPasswordHandler {
    /**
     * Counts KeyCertInfo requests on this instance and is never reset, so one handler carries its
     * count across every key it serves.
     */
    int attempts = 0;
    private static final String[] messageKeys;

    static {
        // decodes the message keys; the second part is decoded with another key
        String[] strings = new String[4];
        int index = 0;
        String encoded = "";
        int prime = encoded.length();
        char value = 14;
        int counter = -1;
        int limit = 7;
        int state = -1;
        // Each pass cuts a segment of value chars after counter, then reads the char just past
        // that segment as the next segment's length, so the text is a chain of length-prefixed
        // parts.
        while (prime > 0) {
            String segment = encoded.substring(++counter, counter + value);
            char[] array = segment.toCharArray();
            int length = array.length;
            int index1 = 0;
            do {
                int mask;
                switch (index1 % 7) {
                    case 0:
                        mask = 62;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 121;
                        break;
                    default:
                        mask = 6;
                        break;
                }
                // Each char is XORed with limit XOR a mask picked by its position mod 7; at
                // position 0 with limit 7 this is 7 ^ 62 = 57.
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
            // state is -1 for the first part and 0 for the second, so the loop stops after the
            // second part instead of switching keys again.
            if (state == 0) {
                break;
            }
            encoded = "";
            prime = encoded.length();
            value = 28;
            counter = -1;
            limit = 125;
            state = 0;
        }
        messageKeys = strings;
    }


    @Override
    public void getPassword(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer, boolean reset) throws PasswordException {
        boolean checkMode = KeyCertInfo.isCheckMode();
        // Counted before any password is set, so the third call still sets one and then throws.
        ++this.attempts;
        System.out.println(messageKeys[0] + reset);

        // Slot 0 under check mode gets key 3; any other slot or mode gets key 1, both with
        // validity 100.
        if (checkMode && keyCertInfo.getSlotID() == 0L) {
            passwordContainer.setPasswordValidity(keyCertInfo, messageKeys[3].toCharArray(), 100);
        } else {
            passwordContainer.setPasswordValidity(keyCertInfo, messageKeys[1].toCharArray(), 100);
        }

        // Only an exact match throws: calls 1 and 2 return, call 3 throws code 3001, and calls 4
        // onward return because the count has passed 3.
        if (this.attempts == 3) {
            throw new PasswordException(MessageManager.getMessage(messageKeys[2]), 3001);
        }

    }

    @Override
    public void getPassword(TokenDescription tokenDescription, PasswordContainer passwordContainer, boolean b) throws PasswordException {
    }

    @Override
    public void setMaxPasswordCount(int maxCount) {
    }
}
