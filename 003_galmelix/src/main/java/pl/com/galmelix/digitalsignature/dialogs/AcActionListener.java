/*
 * Forwards every action event it receives, unchanged, to handleAction on the Settings instance
 * given at construction.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AcActionListener implements ActionListener {
	AcActionListener (Settings settings) {
		super();
		mySource = settings;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		mySource.handleAction (e);
	}
	final Settings mySource;
}
