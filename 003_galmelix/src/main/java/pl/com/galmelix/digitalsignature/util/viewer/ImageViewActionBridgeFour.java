package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageViewActionBridgeFour implements ActionListener {
    final ImageViewPanel target;

    ImageViewActionBridgeFour(ImageViewPanel panel) {
        this.target = panel;
    }

    public void actionPerformed(ActionEvent e) {
        ImageViewPanel.triggerFour(target, e);
    }
}
