/*
 * Relays each action event, with the stored ImagePanel, to the static ImagePanel.dispatchAction
 * handler.
 */
package pl.com.galmelix.filehash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListener implements ActionListener {
	final ImagePanel panel;
	
	PanelActionListener(ImagePanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		ImagePanel.dispatchAction(panel, e);		
	}

}
