/*
 * Swing action that opens the help window for its stored help ID by calling HelpUtil.showHelp when
 * fired, for example from an F1 key binding.
 */
package pl.com.galmelix.szafir.help;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class HelpKeyAction extends AbstractAction {

    private String helpID = null;

    public HelpKeyAction(String helpID) {
        this.helpID = helpID;
    }

    /**
     * The ID becomes the fully qualified class name, so a null class throws NullPointerException
     * here.
     */
    public HelpKeyAction(Class clazz) {
        this.helpID = clazz.getName();
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        HelpUtil.showHelp(helpID);
    }

    public String getHelpID() {
        return helpID;
    }

    public void setHelpID(String helpID) {
        this.helpID = helpID;
    }

    public void setHelpID(Class clazz) {
        this.helpID = clazz.getName();
    }
}
