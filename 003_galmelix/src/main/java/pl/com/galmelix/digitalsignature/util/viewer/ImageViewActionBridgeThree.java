package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageViewActionBridgeThree implements ActionListener {
    final ImageViewPanel target;

    ImageViewActionBridgeThree(ImageViewPanel panel) {
        this.target = panel;
    }

    public void actionPerformed(ActionEvent e) {
        ImageViewPanel.triggerThree(target, e);
    }
}
