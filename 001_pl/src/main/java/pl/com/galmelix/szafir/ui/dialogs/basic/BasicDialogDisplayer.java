package pl.com.galmelix.szafir.ui.dialogs.basic;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Pokazuje proste okna z pytaniem i zwraca odpowiedź.
 */
public class BasicDialogDisplayer {

    private BasicDialogDisplayer() {
    }

    /**
     * Pyta o hasło administratora.
     *
     * @return hasło lub <code>null</code>, gdy użytkownik zrezygnował
     */
    public static String showPasswordDialog() {
        // The password field is put in the option pane next to the label.
        JPasswordField field = new JPasswordField(20);
        int option = JOptionPane.showConfirmDialog(BasicDialogFactory.getOwner(),
                new Object[] {ResourceManager.getString(BasicDialogDisplayer.class, "password.label"), field},
                ResourceManager.getString(BasicDialogDisplayer.class, "password.title"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Only OK returns a value, possibly an empty string; cancel or closing the window returns
        // null.
        if (option == JOptionPane.OK_OPTION) {
            return new String(field.getPassword());
        }
        return null;
    }
}
