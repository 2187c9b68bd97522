/*
 * Forwards every action event it receives to PagedViewPanel.dispatchOnFitViewport, together with
 * the owning panel supplied at construction.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageViewSecondActionListener
 implements ActionListener {
	final PagedViewPanel owner;
	
	ImageViewSecondActionListener(PagedViewPanel object) {
		owner = object;
	}
	
	public void actionPerformed(ActionEvent event) {
		PagedViewPanel.dispatchOnFitViewport(owner, event);
	}
}
