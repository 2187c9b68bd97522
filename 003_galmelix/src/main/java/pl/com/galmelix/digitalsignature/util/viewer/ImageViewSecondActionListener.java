package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageViewSecondActionListener
 implements ActionListener {
	final ImageViewPanel owner;
	
	ImageViewSecondActionListener(ImageViewPanel object) {
		owner = object;
	}
	
	public void actionPerformed(ActionEvent event) {
		ImageViewPanel.triggerSecond(owner, event);
	}
}
