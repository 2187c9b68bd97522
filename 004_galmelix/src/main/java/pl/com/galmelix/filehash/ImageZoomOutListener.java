/*
 * Forwards each action event unchanged to the owning ImagePanel's zoomOutAction, which holds all
 * the zoom logic.
 */
package pl.com.galmelix.filehash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageZoomOutListener implements ActionListener {
	
	final ImagePanel parent;	

	ImageZoomOutListener(ImagePanel p) { parent = p; }

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		parent.zoomOutAction(actionEvent);
	}
}
