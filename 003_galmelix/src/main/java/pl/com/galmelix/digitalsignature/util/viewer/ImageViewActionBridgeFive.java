/*
 * Forwards every action event to PagedViewPanel.dispatchFirstPage, together with the panel that
 * was fixed when this listener was constructed.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageViewActionBridgeFive implements ActionListener {
    final PagedViewPanel target;

    ImageViewActionBridgeFive(PagedViewPanel panel) {
        this.target = panel;
    }

    public void actionPerformed(ActionEvent e) {
        PagedViewPanel.dispatchFirstPage(target, e);
    }
}
