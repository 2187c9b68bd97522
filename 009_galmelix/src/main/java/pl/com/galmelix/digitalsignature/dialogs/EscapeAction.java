/*
 * Wraps dispose() of one JDialog as a Swing Action, so a key binding can close that window.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

/** Klawisz ESC: zamyka okno dialogowe. */
class EscapeAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Stored but not read here; actionPerformed disposes only the separate JDialog argument.
	 */
	final EscapeDialog owner;
	private final JDialog dialog;

	EscapeAction(EscapeDialog owner, JDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}
