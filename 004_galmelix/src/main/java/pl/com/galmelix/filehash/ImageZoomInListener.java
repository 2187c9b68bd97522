/*
 * Forwards each action event unchanged to the owning ImagePanel's zoomInAction, which holds all
 * the zoom logic.
 */
package pl.com.galmelix.filehash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageZoomInListener implements ActionListener {
	
	final ImagePanel parent;	

	ImageZoomInListener(ImagePanel p) { parent = p; }

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		parent.zoomInAction(actionEvent);
	}
}
