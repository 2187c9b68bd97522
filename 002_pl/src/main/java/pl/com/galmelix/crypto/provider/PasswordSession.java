/*
 * Holds one session's state for a PasswordContainer: the password, kept only in XOR-scrambled form
 * under the container's key, plus a reference count, last-use time, certificate info and token
 * description. Every public accessor is synchronized on the instance, so each single read or write
 * is consistent across threads. The scrambled array starts out null and is filled by setPassword
 * with a non-null password, which getPassword relies on.
 */
package pl.com.galmelix.crypto.provider;

import java.util.Date;

import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class PasswordSession {
    /**
     * Fixed for the session's life; it supplies the scramble key on every set and get.
     */
    final PasswordContainer container;
    private TokenDescription tokenDescription;
    private int[] scrambled;
    private Date lastUsed;
    private int refCount;
    private KeyCertInfo certInfo;

    public PasswordSession(PasswordContainer container) {
        this.container = container;
        certInfo = null;
        tokenDescription = null;
        scrambled = null;
        refCount = 0;
        lastUsed = null;
    }

    public synchronized int getRefCount() {
        return refCount;
    }

    public synchronized void setRefCount(int refCount) {
        this.refCount = refCount;
    }

    public synchronized void decrementRefCount() {
        // There is no lower bound, so the count can go negative.
        refCount--;
    }

    public synchronized KeyCertInfo getCertInfo() {
        return certInfo;
    }

    public synchronized void setCertInfo(KeyCertInfo certInfo) {
        this.certInfo = certInfo;
    }

    public synchronized char[] getPassword() {
        // Rebuilds a new plain char array on each call with the key fetched now, so the caller
        // owns the result.
        return unscramble(scrambled, PasswordContainer.getScrambleKey(container));
    }

    public synchronized void setPassword(char[] password) {
        if (password == null) {
            if (scrambled != null) {
                for (int i = 0; i < scrambled.length; i++) {
                    // Overwrites every element before the reference is dropped, so the old
                    // scrambled values do not stay in the array.
                    scrambled[i] = 0xFFFF;
                }
                scrambled = null;
            }
            return;
        }

        scrambled = scramble(password, PasswordContainer.getScrambleKey(container));
    }

    public synchronized Date getLastUsed() {
        return lastUsed;
    }

    public synchronized void setLastUsed(Date lastUsed) {
        this.lastUsed = lastUsed;
    }

    private int[] scramble(char[] password, char[] salt) {
        // Each char is XORed with the key, cycling through the key; a 5-char password with a
        // 2-char key uses key positions 0,1,0,1,0.
        int[] scrambled = new int[password.length];
        int k = 0;
        for (int i = 0; i < password.length; i++) {
            scrambled[i] = password[i] ^ salt[k++];
            if (k >= salt.length) {
                k = 0;
            }
        }
        return scrambled;
    }

    private char[] unscramble(int[] scrambled, char[] salt) {
        // XOR is its own inverse, so the same key restores the original: 'A' (65) ^ 3 = 66, and 66
        // ^ 3 = 65.
        char[] unscrambled = new char[scrambled.length];
        int k = 0;
        for (int i = 0; i < scrambled.length; i++) {
            unscrambled[i] = (char) (scrambled[i] ^ salt[k++]);
            if (k >= salt.length) {
                k = 0;
            }
        }
        return unscrambled;
    }

    public synchronized void setTokenDescription(TokenDescription tokenDescription) {
        this.tokenDescription = tokenDescription;
    }

    public synchronized TokenDescription getTokenDescription() {
        return tokenDescription;
    }
}
