/*
 * Waits for the scroll pane's first resize, when its viewport has a real size, before choosing how
 * the image is first shown.
 */
package pl.com.galmelix.filehash;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * Po pierwszej zmianie rozmiaru widoku pokazuje obraz lub dopasowuje go do widoku, po czym się wyrejestrowuje.
 */
class ImageResizeListener implements ComponentListener {
final ImagePanel parent;

ImageResizeListener(ImagePanel parent) {
	this.parent = parent;
}

public void componentHidden(ComponentEvent p1) {}

public void componentMoved(ComponentEvent p1) {}

public void componentShown(ComponentEvent p1) {}

public void componentResized(ComponentEvent p1) {
	Dimension size = parent.scrollPane.getViewport().getSize();
	// Fits when either side is larger than the viewport, e.g. a 1200-wide icon in an 800-wide
	// viewport; an icon exactly viewport-sized is shown as is.
	if (parent.imageIcon.getIconWidth() > size.getWidth() || parent.imageIcon.getIconHeight() > size.getHeight()) {
		parent.fitToWindowAction(null);
		// Removal in both branches makes this choice run only once.
		parent.scrollPane.removeComponentListener(this);
	} else {
		parent.imageLabel.setIcon(parent.imageIcon);
		parent.scrollPane.removeComponentListener(this);
	}
}
}
