/*
 * Forwards every action event to PagedViewPanel.dispatchFitToViewport, together with the panel
 * that was fixed when this listener was constructed.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageViewActionBridgeTwo implements ActionListener {
    final PagedViewPanel target;

    ImageViewActionBridgeTwo(PagedViewPanel panel) {
        this.target = panel;
    }

    public void actionPerformed(ActionEvent e) {
        PagedViewPanel.dispatchFitToViewport(target, e);
    }
}
