/*
 * Passes each item state change, unchanged, to handlePrimaryItem on the Settings object supplied
 * to the constructor.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AcItemListener implements ItemListener {
	AcItemListener (Settings settings) {
		super();
		mySource = settings;
	}
	@Override
	public void itemStateChanged(ItemEvent e) {
		mySource.handlePrimaryItem (e);
	}
	
	final Settings mySource;
}
