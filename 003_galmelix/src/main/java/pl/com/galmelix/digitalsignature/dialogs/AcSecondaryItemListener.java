/*
 * Passes each item state change, unchanged, to handleSecondaryItem on the Settings object supplied
 * to the constructor.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AcSecondaryItemListener implements ItemListener {
	AcSecondaryItemListener (Settings settings) {
		super();
		mySource = settings;
	}
	@Override
	public void itemStateChanged(ItemEvent e) {
		mySource.handleSecondaryItem (e);
	}
	
	final Settings mySource;
}
