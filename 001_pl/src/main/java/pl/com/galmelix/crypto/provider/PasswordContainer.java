package pl.com.galmelix.crypto.provider;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

/**
 * Holds the passwords of keys and tokens for a number of uses each ({@link PasswordSession},
 * scrambled in memory), and asks its {@link IPasswordHandler} for a password it lacks. A provider
 * whose key refuses the password asks again with {@code reset = true}: the handler is asked anew
 * (the retry); a handler that gives nothing or throws {@link PasswordException} cancels.
 */
public class PasswordContainer {
    /** The entry was cancelled: the handler gave no password. */
    public static final int CANCELLED = 2001;

    /**
     * Shared container, made on the first request with no handler. Later getInstance calls only
     * change its handler or clear it.
     */
    private static PasswordContainer instance;

    private IPasswordHandler passwordHandler;
    /**
     * Entries are keyed by the KeyCertInfo or TokenDescription object itself. A TokenDescription
     * has no equals, so it matches only itself, not a copy.
     */
    private final Map<Object, PasswordSession> sessions = new HashMap<Object, PasswordSession>();
    private final Map<Object, Date> validUntil = new HashMap<Object, Date>();
    private final char[] scrambleKey;

    public PasswordContainer(IPasswordHandler passwordHandler) {
        this.passwordHandler = passwordHandler;
        SecureRandom random = new SecureRandom();
        scrambleKey = new char[16];
        for (int i = 0; i < scrambleKey.length; i++) {
            scrambleKey[i] = (char) random.nextInt(Character.MAX_VALUE);
        }
    }

    public static synchronized PasswordContainer getInstance() {
        if (instance == null) {
            instance = new PasswordContainer(null);
        }
        return instance;
    }

    /**
     * Replaces the handler of the shared instance for every user, null included. With null, any
     * password not held ends in CANCELLED.
     */
    public static synchronized PasswordContainer getInstance(IPasswordHandler passwordHandler) {
        PasswordContainer container = getInstance();
        container.setPasswordHandler(passwordHandler);
        return container;
    }

    /** As {@link #getInstance(IPasswordHandler)}; {@code forget} drops the passwords held so far (a new card). */
    public static synchronized PasswordContainer getInstance(IPasswordHandler passwordHandler, boolean forget) {
        PasswordContainer container = getInstance(passwordHandler);
        if (forget) {
            container.clearAll();
        }
        return container;
    }

    static char[] getScrambleKey(PasswordContainer container) {
        return container.scrambleKey;
    }

    public synchronized void setPasswordHandler(IPasswordHandler passwordHandler) {
        this.passwordHandler = passwordHandler;
    }

    public char[] getPassword(KeyCertInfo keyCertInfo, boolean reset) throws PasswordException {
        return getPassword((Object) keyCertInfo, reset);
    }

    public char[] getPassword(TokenDescription tokenDescription, boolean reset) throws PasswordException {
        return getPassword((Object) tokenDescription, reset);
    }

    /**
     * The handler is asked on reset, when there is no entry, when no uses are left, or when the
     * time limit is reached (now not before it). The lock is held while the handler runs, so it
     * must hand the password back on this same thread; a call from another thread would wait for
     * this one to end.
     */
    private synchronized char[] getPassword(Object key, boolean reset) throws PasswordException {
        PasswordSession session = sessions.get(key);
        Date until = validUntil.get(key);
        if (reset || session == null || session.getRefCount() <= 0 || (until != null && !new Date().before(until))) {
            if (passwordHandler == null) {
                throw new PasswordException(null, CANCELLED);
            }
            // The old entry is dropped first, so a handler that gives nothing ends in CANCELLED
            // rather than reusing the refused or expired password.
            if (reset || (until != null && !new Date().before(until))) {
                setValidity(key, null, null);
            }
            if (key instanceof TokenDescription) {
                passwordHandler.getPassword((TokenDescription) key, this, reset);
            } else {
                passwordHandler.getPassword((KeyCertInfo) key, this, reset);
            }
            // Re-read: the handler's setPasswordValidity put a new session in place.
            session = sessions.get(key);
            if (session == null || session.getRefCount() <= 0) {
                throw new PasswordException(null, CANCELLED);
            }
        }
        // Every return spends one use, so a password given with no count serves once.
        session.decrementRefCount();
        session.setLastUsed(new Date());
        return session.getPassword();
    }

    public void setPasswordValidity(KeyCertInfo keyCertInfo, char[] password, int uses) {
        setValidity(keyCertInfo, password, uses);
    }

    public void setPasswordValidity(TokenDescription tokenDescription, char[] password, Integer uses) {
        setValidity(tokenDescription, password, uses);
    }

    /**
     * A password kept until the given time, for any number of uses; then it is asked again. No
     * password and no time forgets the entry.
     */
    public synchronized void setPasswordValidity(KeyCertInfo keyCertInfo, char[] password, Date until) {
        // Integer.MAX_VALUE uses, so only the time ends it. With no time, the password serves a
        // single use.
        setValidity(keyCertInfo, password, until == null ? null : Integer.valueOf(Integer.MAX_VALUE));
        if (until != null) {
            validUntil.put(keyCertInfo, until);
        }
    }

    /**
     * A password with the number of uses it stays valid for; no password and no count forgets the
     * entry, no password with a count only sets the count (0 makes the next use ask again).
     */
    private synchronized void setValidity(Object key, char[] password, Integer uses) {
        // Any setting drops a time limit; the Date overload puts it back after this call.
        validUntil.remove(key);
        if (password == null) {
            PasswordSession session = sessions.get(key);
            if (uses == null) {
                if (session != null) {
                    session.setPassword(null);
                }
                sessions.remove(key);
            } else if (session != null) {
                // Count only: 0 makes the next getPassword ask the handler.
                session.setRefCount(uses);
            }
            return;
        }
        PasswordSession session = new PasswordSession(this);
        if (key instanceof TokenDescription) {
            session.setTokenDescription((TokenDescription) key);
        }
        session.setPassword(password);
        // A null count means one use.
        session.setRefCount(uses == null ? 1 : uses);
        sessions.put(key, session);
    }

    public void clearPassword(KeyCertInfo keyCertInfo) {
        setValidity(keyCertInfo, null, null);
    }

    public synchronized void clearAll() {
        for (PasswordSession session : sessions.values()) {
            session.setPassword(null);
        }
        sessions.clear();
        validUntil.clear();
    }
}
