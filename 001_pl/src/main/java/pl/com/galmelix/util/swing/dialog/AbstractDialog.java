package pl.com.galmelix.util.swing.dialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Base of the program's dialogs: closing on Escape, and placing the dialog on the screen or over
 * its frame.
 */
public abstract class AbstractDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public AbstractDialog(Frame parent, boolean modal) {
		super(parent, modal);
	}

	public AbstractDialog(Frame parent, boolean modal, String title) {
		super(parent, title, modal);
	}

	/** Escape, pressed anywhere in the dialog, disposes it. */
	protected void addEscapeAction() {
		JRootPane root = getRootPane();
		// Binding on the root pane for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT catches Escape whichever
		// child has the focus.
		root.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		root.getActionMap().put("escape", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent event) {
				// dispose() closes the dialog without calling windowClosing listeners or the
				// default close operation.
				dispose();
			}
		});
	}

	/** Centres the dialog on the screen. */
	public void setLocationByScreen() {
		setLocationRelativeTo(null);
	}

	/** Centres the dialog over the frame (on the screen when the frame is null). */
	public void setLocationByFrame(Frame frame) {
		setLocationRelativeTo(frame);
	}

	/** Centres the dialog over its owner (on the screen when it has none). */
	public void setLocationByOwner() {
		setLocationRelativeTo(getOwner());
	}

	/** Sizes the dialog to its content and centres it over its owner. */
	public void packAndCenterByFrame() {
		// pack() must come first, because centring uses the dialog's current size.
		pack();
		setLocationByOwner();
	}
}
