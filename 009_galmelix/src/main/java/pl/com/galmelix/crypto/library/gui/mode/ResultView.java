/*
 * One left-aligned row panel with an icon label followed by a text label; callers fetch the labels
 * to set the state icon or restyle the text.
 */
package pl.com.galmelix.crypto.library.gui.mode;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** Wiersz listy kroków operacji: ikona stanu i opis kroku. */
public class ResultView extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JLabel iconLabel = new JLabel();
	private final JLabel textLabel;
	/**
	 * Keeps the text the row was built with, even if the text label is later changed through
	 * getTextLabel.
	 */
	private final String actionText;

	public ResultView(String actionText) {
		super(new FlowLayout(FlowLayout.LEFT));
		this.actionText = actionText;
		this.textLabel = new JLabel(actionText);
		// Transparent, so the background of the containing list shows through each row.
		setOpaque(false);
		add(iconLabel);
		add(textLabel);
	}

	public JLabel getIconLabel() {
		return iconLabel;
	}

	public JLabel getTextLabel() {
		return textLabel;
	}

	public String getActionText() {
		return actionText;
	}
}
