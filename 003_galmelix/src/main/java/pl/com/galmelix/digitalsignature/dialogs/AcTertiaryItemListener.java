/*
 * Passes each item state change, unchanged, to handleTertiaryItem on the Settings object supplied
 * to the constructor.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AcTertiaryItemListener implements ItemListener {
	AcTertiaryItemListener (Settings settings) {
		super();
		mySource = settings;
	}
	@Override
	public void itemStateChanged(ItemEvent e) {
		mySource.handleTertiaryItem (e);
	}
	
	final Settings mySource;
}
