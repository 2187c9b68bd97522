/*
 * Serializable application-wide settings: the UI language, resolved lazily from the Windows
 * registry or the JVM locale, and an optional configuration password kept only as a SHA-1 hex
 * digest. Two flags say whether that password is required before loading or saving configuration.
 * No password is represented by the digest of the empty string, not by null, so isPassword and
 * verifyPassword compare digests throughout.
 */
package pl.com.galmelix.szafir.config;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.Locale;

import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.OSHelper;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.WinRegistry;

public class GlobalParameters implements Serializable {

    private LanguageCode language = null;
    /**
     * Starts as the digest of "", which is the sentinel for no password set.
     */
    private String password = getSafePassword("");
    private boolean passwordBeforeLoadConfig = false;
    private boolean passwordBeforeSaveConfig = false;

    /**
     * Hashes the candidate the same way setPassword does and compares digests; an empty candidate
     * matches only when no password is set.
     */
    public boolean verifyPassword(String password) {
        if (StringUtil.isEmpty(password)) {
            password = getSafePassword("");
        }
        else {
            password = getSafePassword(password);
        }
        return getCurrentPassword().equals(password);
    }

    public void setPassword(String password) {
        // Clearing the password also clears both prompt flags, since there is nothing left to ask
        // for.
        if (StringUtil.isEmpty(password)) {
            passwordBeforeSaveConfig = false;
            passwordBeforeLoadConfig = false;
            setCurrentPassword(getSafePassword(""));
        }
        else {
            setCurrentPassword(getSafePassword(password));
        }
    }

    public boolean isPassword() {
        return !getSafePassword("").equals(getCurrentPassword());
    }

    public boolean isPasswordBeforeLoadConfig() {
        return passwordBeforeLoadConfig;
    }

    public void setPasswordBeforeLoadConfig(boolean passwordBeforeLoadConfig) {
        this.passwordBeforeLoadConfig = passwordBeforeLoadConfig;
    }

    public boolean isPasswordBeforeSaveConfig() {
        return passwordBeforeSaveConfig;
    }

    public void setPasswordBeforeSaveConfig(boolean passwordBeforeSaveConfig) {
        this.passwordBeforeSaveConfig = passwordBeforeSaveConfig;
    }

    private String getSafePassword(String password) {
        String result = null;

        // null is treated as "", so both hash to the same sentinel.
        if (password == null) {
            password = "";
        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset, so a non-ASCII password digests
            // differently under another default encoding.
            messageDigest.update(password.getBytes());

            result = ByteArrayUtil.toHexString(messageDigest.digest());
        }
        catch (Exception ex) {
            result = null;
        }

        return result;
    }

    private String getCurrentPassword() {
        // Resets an empty stored value to the no-password sentinel before it is used.
        if (StringUtil.isEmpty(password)) {
            password = getSafePassword("");
        }
        return password;
    }

    private void setCurrentPassword(String password) {
        if (StringUtil.isEmpty(password)) {
            this.password = getSafePassword("");
        }
        else {
            this.password = password;
        }
    }

    public LanguageCode getActiveLanguage() {
        // Resolved once and cached; calling setActiveLanguage(null) makes the next call detect the
        // language again.
        if (language == null) {
            if (OSHelper.isWindows()) {
                String lang;
                try {
                    // HKEY_CURRENT_USER first, then HKEY_LOCAL_MACHINE
                    lang = WinRegistry.readString(-2147483647, "Software\\Krajowa Izba Rozliczeniowa S.A.\\SZAFIR", "lang");
                    if (lang == null) {
                        lang = WinRegistry.readString(-2147483646, "Software\\Krajowa Izba Rozliczeniowa S.A.\\SZAFIR", "lang");
                    }
                    // Any non-empty value other than polish or pl selects EN, so DE is never
                    // chosen here.
                    if (!StringUtil.isEmpty(lang)) {
                        if (lang.equalsIgnoreCase("polish") || lang.equalsIgnoreCase("pl")) {
                            language = LanguageCode.PL;
                        } else {
                            language = LanguageCode.EN;
                        }
                    }
                }
                catch (Exception ex) {
                    language = null;
                }
            }
            // Reached when not on Windows, when the registry holds no usable value, or when
            // reading it threw.
            if (language == null) {
                String lang = Locale.getDefault().getLanguage();

                if ("pl".equalsIgnoreCase(lang)) {
                    language = LanguageCode.PL;
                }
                else {
                    language = LanguageCode.EN;
                }
            }
        }
        return language;
    }

    public void setActiveLanguage(LanguageCode language) {
        this.language = language;
    }
}
