package pl.com.galmelix.szafir.ui.dialogs.basic;

import java.awt.KeyboardFocusManager;
import java.awt.Window;

import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Tworzy proste okna dialogowe programu (komunikat, "proszę czekać").
 */
public class BasicDialogFactory {

    private BasicDialogFactory() {
    }

    /**
     * Okno, nad którym pokazywane są dialogi: aktywne okno programu.
     */
    static Window getOwner() {
        // May be null when no window of this program is active, so callers can get a null owner.
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    }

    public static MessageDialog getMessageDialog(String title, String message) {
        return new MessageDialog(getOwner(), title, message);
    }

    /**
     * Pokazuje komunikat (modalnie) z tytułem "Komunikat".
     */
    public static void showMessageDialog(String message) {
        // Shown over the currently active window; the title comes from the common resources.
        getMessageDialog(ResourceManager.getString("label.communique"), message).setVisible(true);
    }

    public static PleaseWaitDialog getPleaseWaitDialog(String title, String message) {
        return new PleaseWaitDialog(getOwner(), title, message);
    }
}
