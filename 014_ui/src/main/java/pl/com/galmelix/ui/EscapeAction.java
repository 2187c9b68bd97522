package pl.com.galmelix.ui;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The action bound to the ESC key of a dialog: closes the window it was built for.
 */
public class EscapeAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final Window window;
    private final Object source;

    public EscapeAction(Window window, Object source) {
        this.window = window;
        this.source = source;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Hides the window, then dispose frees its native resources; the window can still be shown
        // again later with setVisible(true).
        window.setVisible(false);
        window.dispose();
    }
}
