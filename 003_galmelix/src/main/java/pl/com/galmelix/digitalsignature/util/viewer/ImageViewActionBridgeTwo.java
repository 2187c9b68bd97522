package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageViewActionBridgeTwo implements ActionListener {
    final ImageViewPanel target;

    ImageViewActionBridgeTwo(ImageViewPanel panel) {
        this.target = panel;
    }

    public void actionPerformed(ActionEvent e) {
        ImageViewPanel.triggerTwo(target, e);
    }
}
