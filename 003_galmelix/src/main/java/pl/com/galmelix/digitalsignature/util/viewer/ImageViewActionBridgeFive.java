package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageViewActionBridgeFive implements ActionListener {
    final ImageViewPanel target;

    ImageViewActionBridgeFive(ImageViewPanel panel) {
        this.target = panel;
    }

    public void actionPerformed(ActionEvent e) {
        ImageViewPanel.triggerFive(target, e);
    }
}
