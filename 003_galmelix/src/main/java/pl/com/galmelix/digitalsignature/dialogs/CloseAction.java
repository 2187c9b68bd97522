/*
 * Hands each action event to the static TextDialog.handleClose, together with the dialog this
 * listener was created for.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseAction implements ActionListener {
	CloseAction (TextDialog dlg) {
		myDialog = dlg;
	}
	public void actionPerformed (ActionEvent e) {
		TextDialog.handleClose(myDialog, e);
	}
	final TextDialog myDialog;
}
