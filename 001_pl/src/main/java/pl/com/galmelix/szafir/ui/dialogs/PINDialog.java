/*
 * A Swing dialog that asks for a key PIN, shows the certificate the PIN unlocks, and lets the user
 * keep the PIN as persistent with a limit method and a limit value. The constructor first builds
 * the widgets in initComponents, then replaces their default texts with resource strings in
 * setRes2Component, then fills in the certificate data and adjusts the controls depending on
 * whether the certificate is locked. The accept and cancel handlers copy the form state into the
 * pin, persistentPIN, limitMethod and limitCount fields and dispose the window. Callers read those
 * four values through the getters once the dialog has closed.
 */
package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public class PINDialog extends AbstractDialog {

	/**
	 * Limit-method codes. Codes 0 to 2 equal the positions of the combo box entries, because the
	 * accept handler stores getSelectedIndex() directly as the method. PM_INDEFINITE (-1) is
	 * reported when no persistent PIN was requested or the dialog was cancelled.
	 */
	public static final int PM_INDEFINITE = -1;
	public static final int PM_TIME_LIMIT = 0;
	public static final int PM_COUNT_LIMIT = 1;
	public static final int PM_NO_LIMITS = 2;

	private JLabel pinLabel, certInfoLabel, certIcon, messageLabel;
	private JPasswordField pinField;
	private JPanel persistentPINPanel, buttonPanel, certInfoPanel, pinPanel, messagePanel, bottomPanel;
	private JScrollPane certInfoScrollPane;
	private JButton acceptButton, cancelButton, detailsButton;
	private JCheckBox persistentPINCheckBox;
	private JComboBox limitMethodComboBox;
	private JSpinner limitCountSpinner;
	/**
	 * Results read by the getters. The initial values stay in place if the window is closed
	 * without pressing a button: pin null, not persistent, PM_INDEFINITE, count 0.
	 */
	private KeyCertInfo certInfo = null;
	private char[] pin = null;
	private boolean persistentPIN = false;
	private int limitMethod = PM_INDEFINITE;
	private int limitCount = 0;

	// Creates new form PINDialog
	public PINDialog(java.awt.Frame parent, boolean modal, String title, String okBtnName,
									 String cancelBtnName, KeyCertInfo certInfo, boolean msgVisible)
	{
		super(parent, modal, title);

		// Certyfikat
		this.certInfo = certInfo;

		// Must run before anything else touches the widget fields, which are all null until it
		// creates them.
		initComponents();

		// Overwrites the hard-coded texts set in initComponents. This includes the window title,
		// so the title passed to super is replaced by the resource title.
		setRes2Component();

		// The caller's button names replace the "OK"/"Anuluj" defaults; setRes2Component does not
		// set button texts.
		acceptButton.setText(okBtnName);
		cancelButton.setText(cancelBtnName);

		addEscapeAction();

		HelpUtil.addHelpAction(this);

		// Makes Enter inside the PIN field trigger acceptButton.
		getRootPane().setDefaultButton(acceptButton);

		// Ustawienie danych certyfikatu
		CertificateInfoWrapperFactory certificateInfoWrapperFactory = new CertificateInfoWrapperFactory();
		// If building the HTML fails, the exception is only printed and certInfoLabel keeps its
		// placeholder text "CertInfoLabel".
		try
		{
			// Unlocked certificates are described through a wrapper built by the factory; locked
			// ones use the separate lock description.
			if (!certInfo.isLocked())
			{
				certInfoLabel.setText(CryptoHelper.getCertHTMLInfo(certificateInfoWrapperFactory.createCertificateInfoWrapper(certInfo, false), 370, true, true, false));
			}
			else
			{
				certInfoLabel.setText(CryptoHelper.getLockCertHTMLInfo(certInfo, 370, true, true, false));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		// The red message text is always filled in by setRes2Component; this only decides whether
		// it is shown.
		messageLabel.setVisible(msgVisible);

		if (!certInfo.isLocked())
		{
			// Ustawienie ikony i podpowiedzi certyfikatu
			certIcon.setIcon(CryptoHelper.getIconForCertificate(certInfo.getCertificateType(),
					certInfo.getCertUsage(), CryptoHelper.CertIconSize.Normal));
			certIcon.setToolTipText(CryptoHelper.getHintForCertificate(certInfo.getCertificateType()));
			// Tworzenie modelu ograniczen dla comboBox
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			// Entries are added in the order of PM_TIME_LIMIT, PM_COUNT_LIMIT and PM_NO_LIMITS, so
			// their indices match those codes.
			model.addElement(ResourceManager.getString(PINDialog.class, "ComboBox.model.0"));
			model.addElement(ResourceManager.getString(PINDialog.class, "ComboBox.model.1"));
			// Certyfikat kwalifikowany nie moze miec trwalego PIN-u bez ograniczen
			if (certInfo.getCertificateType() != SupportedCertificateType.QUALIFIED )
				model.addElement(ResourceManager.getString(PINDialog.class, "ComboBox.model.2"));
			// For a QUALIFIED certificate the model has only two entries, so index 2 (no limits)
			// cannot be selected.
			limitMethodComboBox.setModel(model);
			// Tworzenie modelu limitu czasu
			limitCountSpinner.setModel(new SpinnerNumberModel(15, 1, 24*60, 1));

		}
		else
		{
			// Ustawienie ikony i podpowiedzi "zablokowany certyfikat"
			certIcon.setIcon(CryptoHelper.getIconForCertificate(SupportedCertificateType.LOCKED,
					null, CryptoHelper.CertIconSize.Normal));
			certIcon.setToolTipText(CryptoHelper.getHintForCertificate(SupportedCertificateType.LOCKED));

			// ustawiam wyłączenie mozliwosci ustawienia permanentne pin'u
			persistentPINPanel.setEnabled(false);
			persistentPINCheckBox.setEnabled(false);
			limitMethodComboBox.setEnabled(false);
			limitCountSpinner.setEnabled(false);
			detailsButton.setEnabled(false);
		}

		// Packs only after the certificate HTML, texts and icon are set, so the window size fits
		// the final content.
		packAndCenterByFrame();
	}
	
	
	/**
	 * Relies on initComponents having given certInfoPanel and persistentPINPanel titled borders.
	 * The casts fail if it is called earlier or if those borders change type.
	 */
	private void setRes2Component()
	{
		// Ustawiam teksty z pliku properties
		this.setTitle(ResourceManager.getString(PINDialog.class, "title"));
		pinLabel.setText(ResourceManager.getString(PINDialog.class, "pin.label") + ": ");

		((TitledBorder)certInfoPanel.getBorder()).setTitle(ResourceManager.getString("label.certificate"));
		((TitledBorder)persistentPINPanel.getBorder()).setTitle(ResourceManager.getString(PINDialog.class, "persistentPINPanel.title"));
		detailsButton.setText(ResourceManager.getString("button.details"));
		persistentPINCheckBox.setText(ResourceManager.getString(PINDialog.class, "persistentPINCheckBox.label"));

		// The text is wrapped in HTML so the JLabel can render it centered and in red.
		messageLabel.setText("<html><div align='center'><font color='red'>" + 
				ResourceManager.getString(PINDialog.class, "msg") + "</font><br></div></html>"); 
	}

	/**
	 * Creates every widget, wires each listener to its handler method, and arranges everything
	 * with GroupLayout. The Polish texts and the qualified-certificate icon set here are defaults
	 * that the constructor later replaces.
	 */
	private void initComponents()
	{
		certInfoPanel = new JPanel();
		certIcon = new JLabel();
		certInfoScrollPane = new JScrollPane();
		certInfoLabel = new JLabel();
		detailsButton = new JButton();
		persistentPINPanel = new JPanel();
		persistentPINCheckBox = new JCheckBox();
		limitMethodComboBox = new JComboBox();
		limitCountSpinner = new JSpinner();
		messagePanel = new JPanel();
		messageLabel = new JLabel();
		pinPanel = new JPanel();
		pinLabel = new JLabel();
		pinField = new JPasswordField();
		bottomPanel = new JPanel();
		buttonPanel = new JPanel();
		acceptButton = new JButton();
		cancelButton = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("PIN do klucza");
		setResizable(false);
		// When the window appears, focus goes to the PIN field (see formComponentShown).
		addComponentListener(new java.awt.event.ComponentAdapter()
		{
			@Override
            public void componentShown(java.awt.event.ComponentEvent evt)
			{
				formComponentShown(evt);
			}
		});

		certInfoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Certyfikat"));
		// Placeholder icon; the constructor sets the real icon in both of its branches.
		certIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-certyficateQualified_32.png")));

		certInfoLabel.setText("CertInfoLabel");
		certInfoLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		certInfoLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
		certInfoScrollPane.setViewportView(certInfoLabel);

		// The details button uses a font one point smaller than the default; the spinner below
		// uses one a point larger.
		detailsButton.setFont(detailsButton.getFont().deriveFont(detailsButton.getFont().getSize()-1f));
		detailsButton.setText("Szczegóły");
		detailsButton.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				detailsButtonActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout certInfoPanelLayout = new javax.swing.GroupLayout(certInfoPanel);
		certInfoPanel.setLayout(certInfoPanelLayout);
		// Horizontally, the scroll pane spans the panel width. Below it, the icon sits on the left
		// and the details button is pushed to the right by a stretchable gap.
		certInfoPanelLayout.setHorizontalGroup(
			certInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, certInfoPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(certInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
					.addComponent(certInfoScrollPane, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 409, Short.MAX_VALUE)
					.addGroup(certInfoPanelLayout.createSequentialGroup()
						.addComponent(certIcon)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 316, Short.MAX_VALUE)
						.addComponent(detailsButton))
				)
				.addContainerGap())
		);
		certInfoPanelLayout.setVerticalGroup(
			certInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, certInfoPanelLayout.createSequentialGroup()
				.addComponent(certInfoScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 96, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(certInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(certIcon)
					.addComponent(detailsButton)
				)
			)
		);

		persistentPINPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Trwały PIN"));
		persistentPINCheckBox.setText("Włącz");
		persistentPINCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		persistentPINCheckBox.addItemListener(new java.awt.event.ItemListener()
		{
			@Override
            public void itemStateChanged(java.awt.event.ItemEvent evt)
			{
				persistentPINCheckBoxItemStateChanged(evt);
			}
		});

		// The combo box and the spinner start disabled. Only persistentPINCheckBoxItemStateChanged
		// turns them on, after the box is ticked.
		limitMethodComboBox.setEnabled(false);
		limitMethodComboBox.addItemListener(new java.awt.event.ItemListener()
		{
			@Override
            public void itemStateChanged(java.awt.event.ItemEvent evt)
			{
				limitMethodComboBoxItemStateChanged(evt);
			}
		});

		limitCountSpinner.setFont(limitCountSpinner.getFont().deriveFont(limitCountSpinner.getFont().getSize()+1f));
		limitCountSpinner.setEnabled(false);
		limitCountSpinner.addChangeListener(new javax.swing.event.ChangeListener()
		{
			@Override
            public void stateChanged(javax.swing.event.ChangeEvent evt)
			{
				limitCountSpinnerStateChanged(evt);
			}
		});

		javax.swing.GroupLayout persistentPINPanelLayout = new javax.swing.GroupLayout(persistentPINPanel);
		persistentPINPanel.setLayout(persistentPINPanelLayout);
		persistentPINPanelLayout.setHorizontalGroup(
			persistentPINPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(persistentPINPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(persistentPINCheckBox)
				.addGap(16, 16, 16)
				.addComponent(limitMethodComboBox, 0, 242, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(limitCountSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, 91, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);
		persistentPINPanelLayout.setVerticalGroup(
			persistentPINPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(persistentPINPanelLayout.createSequentialGroup()
				.addGroup(persistentPINPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(persistentPINCheckBox)
					.addComponent(limitMethodComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(limitCountSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		));

		messageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		messageLabel.setText("<html><div align='center'><font color='red'>Wprowadzono niepoprawny PIN!!!</font><br></div></html>");

		messagePanel.add(messageLabel);

		pinLabel.setText("Wprowadź PIN do klucza ");

		pinPanel.add(pinLabel);

		// The panel keeps JPanel's default FlowLayout, which uses preferred sizes, so this fixes
		// the field at 100x20.
		pinField.setMinimumSize(new java.awt.Dimension(100, 20));
		pinField.setPreferredSize(new java.awt.Dimension(100, 20));
		pinPanel.add(pinField);

		acceptButton.setText("OK");
		acceptButton.setPreferredSize(new java.awt.Dimension(75, 23));
		acceptButton.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				acceptButtonActionPerformed(evt);
			}
		});

		buttonPanel.add(acceptButton);

		cancelButton.setText("Anuluj");
		cancelButton.setPreferredSize(new java.awt.Dimension(75, 23));
		cancelButton.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				cancelButtonActionPerformed(evt);
			}
		});

		buttonPanel.add(cancelButton);

		javax.swing.GroupLayout bottomPanelLayout = new javax.swing.GroupLayout(bottomPanel);
		bottomPanel.setLayout(bottomPanelLayout);
		bottomPanelLayout.setHorizontalGroup(
			bottomPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(bottomPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(buttonPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 437, Short.MAX_VALUE)
				.addContainerGap())
		);
		bottomPanelLayout.setVerticalGroup(
			bottomPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(bottomPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(buttonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// The panels are stacked vertically: certificate, message, PIN, persistent PIN, then
		// buttons. The only stretchable vertical gap is the one after the message panel.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(certInfoPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(messagePanel, javax.swing.GroupLayout.DEFAULT_SIZE, 449, Short.MAX_VALUE)
					.addComponent(pinPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 449, Short.MAX_VALUE)
					.addComponent(persistentPINPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(bottomPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(certInfoPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(messagePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(pinPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(persistentPINPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(bottomPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
		);

		pack();
	}

	// Zdarzenie pokazania sie okna
	private void formComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentShown
		// Lets the user type the PIN right away without clicking into the field.
		pinField.requestFocus();
	}//GEN-LAST:event_formComponentShown

	// Zdarzenie nacisniecia przycisku "szczegóły"
	private void detailsButtonActionPerformed(ActionEvent evt)
	{//GEN-FIRST:event_detailsButtonActionPerformed
		DialogFactory.showCertificateInfoDialog(certInfo);
	}//GEN-LAST:event_detailsButtonActionPerformed

	/**
	 * Does nothing; the spinner value is read only when the accept button is pressed.
	 */
	private void limitCountSpinnerStateChanged(javax.swing.event.ChangeEvent evt)
	{//GEN-FIRST:event_limitCountSpinnerStateChanged
	}//GEN-LAST:event_limitCountSpinnerStateChanged

	// Zmiana sposobu ograniczenia trwalego PIN-u
	private void limitMethodComboBoxItemStateChanged(ItemEvent evt)
	{//GEN-FIRST:event_limitMethodComboBoxItemStateChanged
		// Each switch of method installs a fresh model, which resets the value. Index 0 (time)
		// gives default 15 in the range 1 to 1440; index 1 (count) gives default 10 in the range 1
		// to 100000. Index 2 leaves the previous model, for example still holding 15. ItemListener
		// fires for both the deselected and the selected item, so the model is rebuilt twice per
		// change, ending with the model for the new selection.
		switch (limitMethodComboBox.getSelectedIndex())
		{
			case 0: 
				limitCountSpinner.setModel(new javax.swing.SpinnerNumberModel(15, 1, 24*60, 1));
				break;
			case 1: 
				limitCountSpinner.setModel(new javax.swing.SpinnerNumberModel(10, 1, 100000, 1));
				break;
		}
		// Same enabling rule as in the checkbox handler: the spinner is editable only with a
		// persistent PIN and a method other than no limits.
		limitCountSpinner.setEnabled(persistentPINCheckBox.isSelected() &&
																 (limitMethodComboBox.getSelectedIndex() != 2));
	}//GEN-LAST:event_limitMethodComboBoxItemStateChanged

	private void persistentPINCheckBoxItemStateChanged(java.awt.event.ItemEvent evt)
	{//GEN-FIRST:event_persistentPINCheckBoxItemStateChanged
		// Unticking disables both controls but keeps their current selection and value.
		limitMethodComboBox.setEnabled(persistentPINCheckBox.isSelected());
		limitCountSpinner.setEnabled(persistentPINCheckBox.isSelected() &&
																 (limitMethodComboBox.getSelectedIndex() != 2));
	}//GEN-LAST:event_persistentPINCheckBoxItemStateChanged

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_cancelButtonActionPerformed
		// Cancel resets every result. A null PIN is how callers can tell a cancel from an accept
		// with an empty field, which yields a zero-length array instead.
		pin = null;
		persistentPIN = false;
		limitMethod = PINDialog.PM_INDEFINITE;
		limitCount = 0;
		dispose();
	}//GEN-LAST:event_cancelButtonActionPerformed

	private void acceptButtonActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_acceptButtonActionPerformed
		// getPassword never returns null, so an accepted empty field gives a char array of length
		// 0.
		pin = pinField.getPassword();
		persistentPIN = persistentPINCheckBox.isSelected();
		if (persistentPIN)
		{
			// The combo box index is stored directly as the PM_* code. For example, choosing the
			// second entry gives 1, which is PM_COUNT_LIMIT.
			limitMethod = limitMethodComboBox.getSelectedIndex();
			try
			{
				// SpinnerNumberModel built from ints holds Integer values. If the cast fails, the
				// count falls back to 1. With no limits selected, this still stores whatever value
				// the disabled spinner last held.
				limitCount = ((Integer) limitCountSpinner.getValue()).intValue();
			}
			catch (Exception ex)
			{
				limitCount = 1;
			}
		}
		else
		{
			// Without a persistent PIN, any combo box or spinner settings are ignored.
			limitMethod = PINDialog.PM_INDEFINITE;
			limitCount = 0;
		}
		dispose();
	}//GEN-LAST:event_acceptButtonActionPerformed

	// Zwracanie PIN
	public char[] getPIN()
	{
		return pin;
	}

	public boolean isPersistentPIN()
	{
			return persistentPIN;
	}

	/**
	 * Returns one of PM_INDEFINITE, PM_TIME_LIMIT, PM_COUNT_LIMIT or PM_NO_LIMITS.
	 */
	public int getLimitMethod()
	{
			return limitMethod;
	}

	/**
	 * Meaningful only when isPersistentPIN() is true; otherwise it is 0.
	 */
	public int getLimitCount()
	{
			return limitCount;
	}
}
