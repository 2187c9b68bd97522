/*
 * Fallback viewer that reads nothing from the file: it shows a message and a button that opens the
 * file in another application. open() only remembers the file for the button and hides the button
 * for files with the "sig" extension, showing it otherwise.
 */
package pl.com.galmelix.szafir.util.viewer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.FileManager;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;

/**
* UnknownDocumentViewer.
*/
public class UnknownDocumentViewer extends AbstractViewer {
	private File file = null;
	private JButton openButton;
	private JLabel messageLabel;

/**
 * Constructor.
 */
	public UnknownDocumentViewer(boolean smallMode) {
		super(smallMode);
		initComponents();
	}

	private void initComponents() {
		setLayout(new BorderLayout());

		messageLabel = new JLabel();
		// Keeps the font's style and makes it one point larger.
		messageLabel.setFont(messageLabel.getFont().deriveFont(messageLabel.getFont().getStyle(), messageLabel.getFont().getSize() + 1));
		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		messageLabel.setText("<html><div align='center'><b>" + ResourceManager.getString(UnknownDocumentViewer.class, "msg") + "</b></div></html>");
		add(messageLabel, BorderLayout.CENTER);

		// openButton is added to bottomPanel, which sits at the bottom, so changing the
		// button's visibility shows or hides it on screen.
		JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		openButton = new JButton();
		openButton.setText(ResourceManager.getString(UnknownDocumentViewer.class, "button"));
		openButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				openButtonActionPerformed(evt);
			}
		});
		bottomPanel.add(openButton);
		add(bottomPanel, BorderLayout.PAGE_END);
	}

	/**
	 * Hands the file stored by the latest open() to FileManager; any failure is printed to
	 * standard error and otherwise ignored, so the panel stays as it is.
	 */
	private void openButtonActionPerformed(ActionEvent evt) {
		try {
			FileManager.openOtherApp(file);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void open(File file) throws Exception {
		ParameterValidator.assertNotNull("file", file);
		this.file = file;

		String ext = FileUtil.getExtension(file);
		// The extension match ignores case, so "SIG" also hides the button; visibility is set
		// again on every open, so an earlier file does not leave the button hidden.
		if ("sig".equalsIgnoreCase(ext)) {
			openButton.setVisible(false);
		}
		else {
			openButton.setVisible(true);
		}
	}

	public void close() {}

	public void resize() {}
}
