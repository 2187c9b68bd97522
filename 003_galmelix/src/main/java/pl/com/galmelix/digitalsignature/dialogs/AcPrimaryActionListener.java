/*
 * Routes every action event to handlePrimaryAction on the Settings object it was built with,
 * adding no logic of its own.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AcPrimaryActionListener implements ActionListener {

	AcPrimaryActionListener (Settings settings) {
		super();
		mySource = settings;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		mySource.handlePrimaryAction (e);
	}

	final Settings mySource;
}
