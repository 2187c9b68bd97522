package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageViewFirstActionListener
 implements ActionListener {
	final ImageViewPanel owner;
	
	ImageViewFirstActionListener(ImageViewPanel object) {
		owner = object;
	}
	
	public void actionPerformed(ActionEvent event) {
		ImageViewPanel.triggerFirst(owner, event);
	}
}
