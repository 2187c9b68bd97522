/*
 * Asks for a key password, labelled with the key's basic subject. It uses a Swing password box
 * when a display exists, and the system console otherwise. If no character array comes back
 * (Cancel, a closed dialog, no console), it throws a cancellation; otherwise the typed password
 * goes into the container.
 */
package pl.com.galmelix.crypto.library;

import java.awt.GraphicsEnvironment;
import java.io.Console;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;

/**
 * Asks the user for a key's password when the caller gave none: in a password box, or on the
 * console when there is no display. No answer cancels the entry.
 */
public class DefaultPasswordHandler implements IPasswordHandler {

    @Override
    public void getPassword(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer, boolean reset)
            throws PasswordException {
        String prompt = keyCertInfo.getBasicSubject();
        char[] password = null;
        if (!GraphicsEnvironment.isHeadless()) {
            JPasswordField field = new JPasswordField(20);
            // The subject serves as both message and title; reset switches the icon from question
            // to warning.
            int answer = JOptionPane.showConfirmDialog(null, new Object[] { prompt, field }, prompt,
                    JOptionPane.OK_CANCEL_OPTION, reset ? JOptionPane.WARNING_MESSAGE : JOptionPane.QUESTION_MESSAGE);
            if (answer == JOptionPane.OK_OPTION) {
                password = field.getPassword();
            }
        } else {
            Console console = System.console();
            if (console != null) {
                password = console.readPassword("%s: ", prompt);
            }
        }
        // Only a missing answer cancels. An empty field or an empty console line gives an empty
        // array, and that is passed on as the password.
        if (password == null) {
            throw new PasswordException(null, PasswordContainer.CANCELLED);
        }
        passwordContainer.setPasswordValidity(keyCertInfo, password, 1);
    }
}
