/*
 * Forwards every action event it receives to PagedViewPanel.dispatchSkipForward, together with the
 * owning panel given at construction.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SkipForwardListener
 implements ActionListener {
	final PagedViewPanel owner;
	
	SkipForwardListener(PagedViewPanel object) {
		owner = object;
	}
	
	public void actionPerformed(ActionEvent event) {
		PagedViewPanel.dispatchSkipForward(owner, event);
	}
}
