/*
 * Forwards every action event it receives to PagedViewPanel.dispatchSkipBackward, together with
 * the owning panel given at construction.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SkipBackwardListener
 implements ActionListener {
	final PagedViewPanel owner;
	
	SkipBackwardListener(PagedViewPanel object) {
		owner = object;
	}
	
	public void actionPerformed(ActionEvent event) {
		PagedViewPanel.dispatchSkipBackward(owner, event);
	}
}
