/*
 * Decides whether a configuration load or save may proceed, asking for the configuration password
 * when the global flags selected by the mode require it.
 */
package pl.com.galmelix.szafir.ui.config;

import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogDisplayer;

/**
 * ConfigHelper
 */
public class ConfigHelper {

    public static final int MODE_PASSWORD_BEFORE_LOAD_OR_SAVE_CONFIG = 0;
    public static final int MODE_PASSWORD_BEFORE_SAVE_CONFIG = 1;
    public static final int MODE_PASSWORD_BEFORE_LOAD_CONFIG = 2;

    private ConfigHelper() {
        //helper constructor
    }

    /**
     * Returns true without prompting when the flags chosen by mode are off or no password is
     * defined. Otherwise it keeps prompting: a wrong entry shows the dialog again, a correct one
     * returns true, and a null from the dialog ends the loop with false. Any other mode value
     * keeps spr true, so only isPassword decides.
     */
    public static boolean verifyPassword(int mode) {
        boolean result = false;
        ConfigManager cm = ConfigManager.getInstance();

        boolean spr = true;//true - sprawdza haslo, false - nie sprawdza hasla
        switch (mode) {
        case MODE_PASSWORD_BEFORE_LOAD_OR_SAVE_CONFIG:
            // Mode 0 prompts if either the load flag or the save flag is set.
            spr = cm.getGlobalParams().isPasswordBeforeLoadConfig() || cm.getGlobalParams().isPasswordBeforeSaveConfig();
            break;
        case MODE_PASSWORD_BEFORE_SAVE_CONFIG:
            spr = cm.getGlobalParams().isPasswordBeforeSaveConfig();
            break;
        case MODE_PASSWORD_BEFORE_LOAD_CONFIG:
            spr = cm.getGlobalParams().isPasswordBeforeLoadConfig();
            break;
        default:
            break;
        }

        if (spr && cm.getGlobalParams().isPassword()) {
            String password;
            do {
                password = BasicDialogDisplayer.showPasswordDialog();
                if (password != null && cm.verifyPassword(password)) {
                    result = true;
                }
            } while (password != null && !result);
        } else {
            //nie sprawdza hasla (nie zdefiniowano lub nie uznaje)
            result = true;
        }
        return result;
    }
}
