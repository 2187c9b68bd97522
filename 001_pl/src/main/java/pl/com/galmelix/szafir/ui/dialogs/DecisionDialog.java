/*
 * Shows a message with up to two buttons and records whether the accept button was pressed. The
 * constructor wraps the message in navy HTML, hides or labels the buttons depending on which
 * labels are null, then packs the dialog. A caller shows the dialog and, once setVisible returns
 * for a modal dialog, reads isAccept. Closing with the cancel button or the window's close control
 * leaves that flag false.
 */
package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public class DecisionDialog extends AbstractDialog {
	
	/**
	 * Set true only by the accept button; it starts false, so closing the window also reads as a
	 * refusal.
	 */
	private boolean accept = false;
	private JButton acceptButton;
	private JButton cancelButton;
	private JPanel jPanel1;
	private JLabel messageLabel;

	/**
	 * Package-private shorthand that builds the message without the centered div.
	 */
	DecisionDialog(Frame parent, boolean modal, String title, String message,
			String acceptButtonLabel, String cancelButtonLabel) {
		this(parent, modal, title, message, acceptButtonLabel, cancelButtonLabel, false);
	}

	public DecisionDialog(Frame parent, boolean modal, String title,
			String message, String acceptButtonLabel, String cancelButtonLabel,
			boolean alignmentCenter) {

		super(parent, modal);

		initComponents();
		addEscapeAction();
		setTitle(title);
		
		if (alignmentCenter) {
			// The message is inserted into the HTML unescaped, so markup inside it, such as a line
			// break tag, is rendered.
			this.messageLabel.setText("<html><div align='center'><font color='navy'>" + message + "</font></div></html>");
		} else {
			this.messageLabel.setText("<html><font color='navy'>" + message + "</font></html>");
		}
		// A null accept label hides both buttons, whatever the cancel label is, leaving a plain
		// message window.
		if (acceptButtonLabel == null) {
			this.acceptButton.setVisible(false);
			this.cancelButton.setVisible(false);
			// FIXME: Tymczasowe rozwiązanie - to nie zawsze będzie dobrze
			// wychodzić
			setSize(getWidth(), this.messageLabel.getHeight() + 48);
		} else {
			// A null cancel label leaves only the accept button visible.
			if (cancelButtonLabel == null) {
				this.acceptButton.setText(acceptButtonLabel);
				this.cancelButton.setVisible(false);
				// In both labelled cases, Enter triggers accept.
				getRootPane().setDefaultButton(this.acceptButton);
			} else {
				this.acceptButton.setText(acceptButtonLabel);
				this.cancelButton.setText(cancelButtonLabel);
				getRootPane().setDefaultButton(this.acceptButton);
			}
		}
		packAndCenterByFrame();
	}

	private void initComponents() {
		this.messageLabel = new JLabel();
		this.jPanel1 = new JPanel();
		this.acceptButton = new JButton();
		this.cancelButton = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("");
		setResizable(false);

		// Centers the label's content as a block; the centered-div variant also centers each line
		// inside it.
		this.messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.messageLabel.setText("Message");

		this.acceptButton.setText("OK");
		this.acceptButton.setPreferredSize(new Dimension(75, 23));
		this.acceptButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				acceptButtonActionPerformed(evt);
			}
		});
		// jPanel1 keeps JPanel's default FlowLayout, so the buttons sit centered side by side.
		this.jPanel1.add(this.acceptButton);

		// Placeholder text; the constructor either replaces it or hides the button.
		this.cancelButton.setText("Anuluj");
		this.cancelButton.setPreferredSize(new Dimension(75, 23));
		this.cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});
		this.jPanel1.add(this.cancelButton);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(this.messageLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)
					.addComponent(this.jPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE))
				.addContainerGap()));
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(this.messageLabel, GroupLayout.DEFAULT_SIZE, 99, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(this.jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap()));
		pack();
	}

	private void cancelButtonActionPerformed(ActionEvent evt) {
		this.accept = false;
		dispose();
	}

	private void acceptButtonActionPerformed(ActionEvent evt) {
		this.accept = true;
		dispose();
	}

	/**
	 * @return Returns the accept.
	 */
	public boolean isAccept() {
		return this.accept;
	}

}
