/*
 * Forwards every action event to PagedViewPanel.dispatchSkipForward, together with the panel that
 * was fixed when this listener was constructed.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PagedViewSkipForwardBridge implements ActionListener {
    final PagedViewPanel target;

    PagedViewSkipForwardBridge(PagedViewPanel panel) {
        this.target = panel;
    }

    public void actionPerformed(ActionEvent e) {
        PagedViewPanel.dispatchSkipForward(target, e);
    }
}
