/*
 * Forwards every action event to PagedViewPanel.dispatchFitToPage, together with the panel that
 * was fixed when this listener was constructed.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageViewActionBridgeOne implements ActionListener {
    final PagedViewPanel target;

    ImageViewActionBridgeOne(PagedViewPanel panel) {
        this.target = panel;
    }

    public void actionPerformed(ActionEvent e) {
        PagedViewPanel.dispatchFitToPage(target, e);
    }
}
