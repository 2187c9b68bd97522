/*
 * Shows a dialog that lets the user pick one certificate from the list passed to the constructor,
 * and hands the choice back through getKeyCertInfo once the dialog has been disposed. The
 * constructor builds the Swing components, then replaces their texts with resource strings, then
 * loads the list into the combo box. It then calls the selection handler once by hand so that the
 * description, icon and buttons match the first entry. Each later change of selection runs the
 * same handler. Accept stores the selected entry and disposes the dialog; cancel clears the result
 * and disposes it.
 */
package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.basic.PleaseWaitDialog;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

/**
 * This class implement a dialog to select encryption certificate.
 * 
 */
public class EncryptionKeyCertDialog extends AbstractDialog implements KeyCertDialogMode {

	/**
	 * Only read in the constructor to fill the combo box model; a null list makes construction
	 * fail at the iteration.
	 */
	private List<CertificateInfoWrapper> certList = null;

	private PleaseWaitDialog pleaseWaitDialog = null;
	private DecisionDialog messageDialog = null;

	/**
	 * Stays null unless Accept is pressed, so cancelling or closing the window leaves the caller
	 * with null.
	 */
	private CertificateInfoWrapper certResult = null;

	private Logger logger = null;

	/**
	 * Creates new form EncryptionKeyCertDialog
	 */
	public EncryptionKeyCertDialog(Frame parent, boolean modal, List<CertificateInfoWrapper> certList, Logger logger) {
		super(parent, modal);
		this.certList = certList;
		this.logger = logger;

		initComponents();

		setRes2Component();

		// Clears the details widgets before any certificate is loaded, so an empty list leaves
		// them blank.
		certForSigLabel.setText(null);
		certForSigIcon.setIcon(null);
		certForSigIcon.setToolTipText(null);
		certForSigButton.setEnabled(false);

		addEscapeAction();
		HelpUtil.addHelpAction(this);

		CertComboBoxCellRenderer renderer = new CertComboBoxCellRenderer();
		certForSigComboBox.setRenderer(renderer);

		// DefaultComboBoxModel selects the first element added, so with a non-empty list the first
		// certificate starts out selected; an empty list gives no selection.
		DefaultComboBoxModel modelForSig = new DefaultComboBoxModel();
		for (Iterator<CertificateInfoWrapper> iterator = certList.iterator(); iterator.hasNext();) {
			CertificateInfoWrapper certInfo = iterator.next();
			modelForSig.addElement(certInfo);
		}
		certForSigComboBox.setModel(modelForSig);

		// Pressing Enter anywhere in the dialog triggers Accept.
		getRootPane().setDefaultButton(acceptButton);

		certForSigMsgLabel.setText(null);
		// Runs the selection handler directly so the display matches the initial selection; the
		// handler never reads its event, so null is accepted.
		certForSigComboBoxItemStateChanged(null);

		packAndCenterByFrame();

	}

	/**
	 * Must run after initComponents: it dereferences the components and casts the panel border to
	 * TitledBorder, which only holds because initComponents installs a titled border. The literal
	 * texts set in initComponents are overwritten here.
	 */
	private void setRes2Component() {
		setTitle(ResourceManager.getString(EncryptionKeyCertDialog.class, "title"));

		((TitledBorder) certForSigPanel.getBorder()).setTitle(ResourceManager.getString(EncryptionKeyCertDialog.class,
				"certPanel"));

		acceptButton.setText(ResourceManager.getString("button.select"));
		cancelButton.setText(ResourceManager.getString("button.cancel"));

		certForSigButton.setText(ResourceManager.getString("button.details"));

	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		certForSigPanel = new JPanel();
		certForSigComboBox = new JComboBox();
		certForSigIcon = new JLabel();
		certForSigButton = new JButton();
		certForSigScrollPane = new JScrollPane();
		certForSigLabel = new JLabel();
		certForSigMsgLabel = new JLabel();
		buttonPanel = new JPanel();
		acceptButton = new JButton();
		cancelButton = new JButton();

		// Closing from the title bar disposes the dialog without setting certResult, so it reads
		// as a cancel.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Certyfikaty");
		setResizable(false);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowOpened(java.awt.event.WindowEvent evt) {
				formWindowOpened(evt);
			}
		});

		certForSigPanel.setBorder(BorderFactory.createTitledBorder("Certyfikat do podpisania danych"));

		// JComboBox sends a DESELECTED and a SELECTED event for each change, so the handler runs
		// twice. Both runs read the current selection rather than the event, so they give the same
		// result.
		certForSigComboBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				certForSigComboBoxItemStateChanged(evt);
			}
		});

		certForSigIcon.setIcon(new ImageIcon(getClass().getResource(
				"/pl/com/galmelix/szafir/resources/image/icon-certyficateQualified_32.png"))); // NOI18N

		// Makes the button font one point smaller than its default, for example 12 becomes 11.
		certForSigButton.setFont(certForSigButton.getFont().deriveFont(certForSigButton.getFont().getSize() - 1f));
		certForSigButton.setText("Szczegóły");
		certForSigButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				certForSigButtonActionPerformed(evt);
			}
		});

		certForSigLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		certForSigScrollPane.setViewportView(certForSigLabel);

		// OR-ing in Font.BOLD keeps any existing style bits such as italic.
		certForSigMsgLabel.setFont(certForSigMsgLabel.getFont().deriveFont(
				certForSigMsgLabel.getFont().getStyle() | Font.BOLD));
		certForSigMsgLabel.setForeground(new Color(255, 0, 0));
		certForSigMsgLabel.setHorizontalAlignment(SwingConstants.CENTER);
		certForSigMsgLabel.setText("MSG");

		// The combo box and scroll pane share a column of preferred width 588 that can grow. Below
		// them one row holds the icon, a fixed 72-pixel gap, the stretchable message label and the
		// details button, aligned on their baseline.
		GroupLayout certForSigPanelLayout = new GroupLayout(certForSigPanel);
		certForSigPanel.setLayout(certForSigPanelLayout);
		certForSigPanelLayout.setHorizontalGroup(certForSigPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						certForSigPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										certForSigPanelLayout
												.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(certForSigScrollPane, GroupLayout.Alignment.TRAILING,
														GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE)
												.addComponent(certForSigComboBox, GroupLayout.Alignment.TRAILING, 0,
														588, Short.MAX_VALUE)
												.addGroup(
														certForSigPanelLayout
																.createSequentialGroup()
																.addComponent(certForSigIcon)
																.addGap(72, 72, 72)
																.addComponent(certForSigMsgLabel,
																		GroupLayout.DEFAULT_SIZE, 411, Short.MAX_VALUE)
																.addPreferredGap(ComponentPlacement.RELATED)
																.addComponent(certForSigButton))).addContainerGap()));
		certForSigPanelLayout.setVerticalGroup(certForSigPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						certForSigPanelLayout
								.createSequentialGroup()
								.addComponent(certForSigComboBox, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(certForSigScrollPane, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(
										certForSigPanelLayout
												.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(certForSigIcon).addComponent(certForSigButton)
												.addComponent(certForSigMsgLabel))));

		// Starts disabled; the handler call at the end of the constructor enables it through
		// setAcceptButtonEnabled.
		acceptButton.setText("Wybierz");
		acceptButton.setEnabled(false);
		// Minimum, preferred and maximum sizes are all pinned to 80x23, so both buttons stay the
		// same size in the button panel's flow.
		acceptButton.setMaximumSize(new java.awt.Dimension(80, 23));
		acceptButton.setMinimumSize(new java.awt.Dimension(80, 23));
		acceptButton.setPreferredSize(new java.awt.Dimension(80, 23));
		acceptButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				acceptButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(acceptButton);

		cancelButton.setText("Anuluj");
		cancelButton.setMaximumSize(new java.awt.Dimension(80, 23));
		cancelButton.setMinimumSize(new java.awt.Dimension(80, 23));
		cancelButton.setPreferredSize(new java.awt.Dimension(80, 23));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(cancelButton);

		// The button panel and the certificate panel share one column. Vertical slack goes into
		// the gap between them, and the button panel keeps a 6-pixel bottom margin.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(buttonPanel, GroupLayout.Alignment.TRAILING,
														GroupLayout.DEFAULT_SIZE, 628, Short.MAX_VALUE)
												.addComponent(certForSigPanel, GroupLayout.DEFAULT_SIZE,
														GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addContainerGap()));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(certForSigPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE).addGap(6, 6, 6)));

		pack();
	}

	/**
	 * The details button is enabled only when the selection is non-null and unlocked, so certInfo
	 * here is a usable certificate.
	 */
	private void certForSigButtonActionPerformed(java.awt.event.ActionEvent evt) {
		CertificateInfoWrapper certInfo = (CertificateInfoWrapper) certForSigComboBox.getSelectedItem();

		DialogFactory.showCertificateInfoDialog(certInfo);
	}

	private void formWindowOpened(java.awt.event.WindowEvent evt) {

	}

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Cleared explicitly so a cancel always reports null, whatever was stored before.
		this.certResult = null;
		this.dispose();
	}

	/**
	 * The combo box selection decides the display. With no selection, all detail widgets are
	 * blanked. A locked certificate gets the generic LOCKED icon and hint, and its details button
	 * is disabled. Any other certificate gets an icon picked by its type and usage, and the
	 * details button is enabled.
	 */
	private void certForSigComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {
		CertificateInfoWrapper certInfo = (CertificateInfoWrapper) certForSigComboBox.getSelectedItem();
		if (certInfo != null) {
			certForSigLabel.setText(CryptoHelper.getCertHTMLInfo(certInfo, 560));
			// Locked entries are still shown and can still be accepted; only the details view is
			// blocked.
			if (certInfo.isLocked()) {
				certForSigIcon.setIcon(CryptoHelper.getIconForCertificate(SupportedCertificateType.LOCKED, null,
						CryptoHelper.CertIconSize.Normal));
				certForSigIcon.setToolTipText(CryptoHelper
						.getHintForCertificate(SupportedCertificateType.LOCKED));
				certForSigButton.setEnabled(false);
				certForSigMsgLabel.setText(null);
			} else {
				certForSigIcon.setIcon(CryptoHelper.getIconForCertificate(certInfo.getCertType(),
						certInfo.getCertUsage(), CryptoHelper.CertIconSize.Normal));
				certForSigIcon.setToolTipText(CryptoHelper.getHintForCertificate(certInfo
						.getCertType()));
				certForSigButton.setEnabled(true);
			}
		} else {
			certForSigLabel.setText(null);
			certForSigIcon.setIcon(null);
			certForSigIcon.setToolTipText(null);
			certForSigButton.setEnabled(false);
			certForSigMsgLabel.setText(null);
		}
		// Runs on every path, including no selection, because setAcceptButtonEnabled enables
		// Accept unconditionally.
		setAcceptButtonEnabled();
	}

	private void acceptButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// With an empty list there is no selected item, so certResult stays null, the same as a
		// cancel.
		certResult = (CertificateInfoWrapper) certForSigComboBox.getSelectedItem();
		this.dispose();
	}

	private void setAcceptButtonEnabled() {
		acceptButton.setEnabled(true);
	}

	/**
	 * Meant to be read after the dialog closes; null means nothing was accepted.
	 */
	public CertificateInfoWrapper getKeyCertInfo() {
		return certResult;
	}

	private JButton acceptButton;
	private JPanel buttonPanel;
	private JButton cancelButton;
	private JButton certForSigButton;
	private JComboBox certForSigComboBox;
	private JLabel certForSigIcon;
	private JLabel certForSigLabel;
	private JLabel certForSigMsgLabel;
	private JPanel certForSigPanel;
	private JScrollPane certForSigScrollPane;

}
