/*
 * Shows a certificate's description from CertificateDescriptions.formatData in a scrolling,
 * top-aligned label, with a single OK button below it; the button's listener is given this dialog,
 * and as the default button it also answers Enter.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import pl.com.galmelix.digitalsignature.util.CertificateData;
import pl.com.galmelix.digitalsignature.util.CertificateDescriptions;

/**
 * Shows a certificate's details (type, subject, issuer, serial number, validity, as
 * {@link CertificateDescriptions#formatData} writes them) until it is closed.
 */
public class KeyPanel extends EscapeDialog {

	private static final long serialVersionUID = 1L;

	public KeyPanel(JDialog parent, boolean modal, CertificateData certificate) {
		super(parent, modal);
		JLabel details = new JLabel(CertificateDescriptions.formatData(certificate));
		details.setVerticalAlignment(JLabel.TOP);
		details.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		// The label is the look and feel's own OK text, so it follows the installed locale.
		JButton closeButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
		closeButton.addActionListener(new KeyPanelActionListener(this));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(closeButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(details), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(closeButton);
		bindEscapeKey();
		// Sizing to the preferred size comes before placement; with no parent, the dialog is
		// centered on the screen instead.
		pack();
		if (parent != null) {
			centerOn(parent);
		} else {
			centerOnScreen();
		}
	}

	/**
	 * Ignores the event and disposes the given dialog, releasing its window resources.
	 */
	static void handleAction(KeyPanel panel, ActionEvent e) {
		panel.dispose();
	}
}
