/*
 * Forwards every action event it receives to PagedViewPanel.dispatchOnFitPage, together with the
 * owning panel given at construction.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageViewFirstActionListener
 implements ActionListener {
	final PagedViewPanel owner;
	
	ImageViewFirstActionListener(PagedViewPanel object) {
		owner = object;
	}
	
	public void actionPerformed(ActionEvent event) {
		PagedViewPanel.dispatchOnFitPage(owner, event);
	}
}
