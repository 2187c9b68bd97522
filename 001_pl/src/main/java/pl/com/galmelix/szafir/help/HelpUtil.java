/*
 * Static helpers that open the shared HelpFrame on a help ID and bind F1 in a dialog to a help
 * action. The Class and Object overloads reduce to a fully qualified class name, so each ends in
 * showHelp(String).
 */
package pl.com.galmelix.szafir.help;

import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import pl.com.galmelix.szafir.HelpFrame;
import pl.com.galmelix.szafir.MainFrameFactory;

public class HelpUtil {

    private HelpUtil() {
    }

    public static void showHelp() {
        // The cast selects the String overload, because a bare null would match both String and
        // Class and the call would not compile.
        showHelp((String)null);
    }

    public static void showHelp(String id) {
        System.out.println(new StringBuilder("HELP ID : ").append(id).toString());
        HelpFrame helpFrame = HelpFrame.getInstance();
        helpFrame.showHelp(id);
        // Positions the frame relative to the main frame, then shows it and restores it from a
        // minimized state.
        helpFrame.setLocationRelativeTo(MainFrameFactory.getMainFrame());
        helpFrame.setVisible(true);
        helpFrame.setState(Frame.NORMAL);
    }

    public static void showHelp(Class clazz) {
        showHelp(clazz.getName());
    }

    public static void showHelp(Object obj) {
        showHelp(obj.getClass());
    }

    public static void addHelpAction(JDialog dialog, Action action) {
        JRootPane rootPane = dialog.getRootPane();

        // This input map fires while any component inside the dialog has focus, not only the root
        // pane.
        InputMap iMap      = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // The modifier 00 is zero, meaning plain F1 with no modifier keys; "F1" is the action-map
        // key that links this stroke to the action below.
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 00), "F1");

        ActionMap aMap = rootPane.getActionMap();

        aMap.put("F1", action);
    }

    public static void addHelpAction(JDialog dialog, String helpID) {
        addHelpAction(dialog, new HelpKeyAction(helpID));
    }

    public static void addHelpAction(JDialog dialog, Class clazz) {
        addHelpAction(dialog, clazz.getName());
    }

    public static void addHelpAction(JDialog dialog) {
        // With no ID given, the dialog's own runtime class name serves as the help ID.
        addHelpAction(dialog, dialog.getClass().getName());
    }
}
