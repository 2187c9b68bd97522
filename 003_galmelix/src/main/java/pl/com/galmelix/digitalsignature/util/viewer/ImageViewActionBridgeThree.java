/*
 * Forwards every action event to PagedViewPanel.dispatchZoomOut, together with the panel that was
 * fixed when this listener was constructed.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageViewActionBridgeThree implements ActionListener {
    final PagedViewPanel target;

    ImageViewActionBridgeThree(PagedViewPanel panel) {
        this.target = panel;
    }

    public void actionPerformed(ActionEvent e) {
        PagedViewPanel.dispatchZoomOut(target, e);
    }
}
