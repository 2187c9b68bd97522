package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageViewActionBridgeOne implements ActionListener {
    final ImageViewPanel target;

    ImageViewActionBridgeOne(ImageViewPanel panel) {
        this.target = panel;
    }

    public void actionPerformed(ActionEvent e) {
        ImageViewPanel.triggerOne(target, e);
    }
}
