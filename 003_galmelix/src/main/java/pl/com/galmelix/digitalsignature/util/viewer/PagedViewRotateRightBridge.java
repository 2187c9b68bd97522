/*
 * Forwards every action event to PagedViewPanel.dispatchRotateRight, together with the panel that
 * was fixed when this listener was constructed.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PagedViewRotateRightBridge implements ActionListener {
    final PagedViewPanel target;

    PagedViewRotateRightBridge(PagedViewPanel panel) {
        this.target = panel;
    }

    public void actionPerformed(ActionEvent e) {
        PagedViewPanel.dispatchRotateRight(target, e);
    }
}
