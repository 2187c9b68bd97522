/*
 * Routes every action event to handleSecondaryAction on the Settings object it was built with,
 * adding no logic of its own.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AcSecondaryActionListener implements ActionListener {

	AcSecondaryActionListener (Settings settings) {
		super();
		mySource = settings;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		mySource.handleSecondaryAction (e);
	}

	final Settings mySource;
}
