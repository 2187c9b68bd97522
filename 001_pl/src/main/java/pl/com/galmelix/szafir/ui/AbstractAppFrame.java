/*
 * Base class for application windows. The constructor installs the application icon in five sizes,
 * 16 to 64 pixels, so the platform can pick a fitting one. Subclasses may call addEscapeAction to
 * have the Escape key dispose the frame, and setLocationByScreen to center it on screen.
 */
package pl.com.galmelix.szafir.ui;

import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import pl.com.galmelix.szafir.resources.ResourceManager;

public abstract class AbstractAppFrame extends JFrame {

    protected AbstractAppFrame() {
        // set application icon
        java.util.List<Image> icons = new ArrayList<Image>();
        // Each image is loaded by its relative name through ResourceManager.
        icons.add(ResourceManager.getImageByRelativePath("icon-application16.png").getImage());
        icons.add(ResourceManager.getImageByRelativePath("icon-application24.png").getImage());
        icons.add(ResourceManager.getImageByRelativePath("icon-application32.png").getImage());
        icons.add(ResourceManager.getImageByRelativePath("icon-application48.png").getImage());
        icons.add(ResourceManager.getImageByRelativePath("icon-application64.png").getImage());
        this.setIconImages(icons);
    }

    protected void addEscapeAction() {
        JRootPane rootPaneTmp = getRootPane();

        // This map fires while focus is on any component inside the frame, unless the focused
        // component handles Escape itself.
        InputMap iMap = rootPaneTmp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // The "escape" key name links this input map entry to the action registered below.
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");

        ActionMap aMap = rootPaneTmp.getActionMap();
        aMap.put("escape", new EscapeAction(this));
    }

    public void setLocationByScreen() {
        // A null argument centers the window on the screen.
        setLocationRelativeTo(null);
    }

    /**
     * Disposes the given frame, releasing its native resources instead of only hiding it.
     */
    private class EscapeAction extends AbstractAction {

        private static final long serialVersionUID = -7634100579469410929L;
        private Frame frame = null;

        public EscapeAction(Frame frame) {
            this.frame = frame;
        }

        public void actionPerformed(ActionEvent actionEvent) {
            frame.dispose();
        }
    }
}
