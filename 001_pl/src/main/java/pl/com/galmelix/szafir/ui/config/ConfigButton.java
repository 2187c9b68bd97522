/*
 * A radio button that also stores a title string and an extra icon, both null until set. The code
 * here only keeps these values and does not draw them.
 */
package pl.com.galmelix.szafir.ui.config;

import javax.swing.Icon;
import javax.swing.JRadioButton;

public class ConfigButton extends JRadioButton {
    private String title=null;
    private Icon extraIcon=null;

    public String getTitle() {
        return title;
    }

    public Icon getExtraIcon() {
        return extraIcon;
    }

    public void setTitle(String title) {
        this.title=title;
    }

    public void setExtraIcon(Icon extraIcon) {
        this.extraIcon=extraIcon;
    }
}
