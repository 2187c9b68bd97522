/*
 * Forwards every action event to PagedViewPanel.dispatchZoomIn, together with the panel that was
 * fixed when this listener was constructed.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageViewActionBridgeFour implements ActionListener {
    final PagedViewPanel target;

    ImageViewActionBridgeFour(PagedViewPanel panel) {
        this.target = panel;
    }

    public void actionPerformed(ActionEvent e) {
        PagedViewPanel.dispatchZoomIn(target, e);
    }
}
