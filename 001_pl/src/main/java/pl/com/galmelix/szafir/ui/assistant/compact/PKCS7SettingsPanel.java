/*
 * A settings tab of the signature-verification assistant that edits one PKCS#7 signature's
 * verification options: the detached data file, the time source used to verify it, a chosen user
 * time, and whether the signature should be time-stamped. The constructor checks that the
 * signature type is PKCS#7, builds the Swing components and fills them from the
 * VerificationTaskObjectSignature. It then offers only the time sources the signature can supply.
 * The user's edits stay in the components and in the userTime field. They reach the shared
 * signature object only when updateObjectSignature is called, except for a data file chosen with
 * the button, which is stored at once.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.ProfileView;
import pl.com.galmelix.szafir.config.TechComponentPropertiesView;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.TimeSource;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.SzafirDateTimeDialog;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.szafir.ui.tasks.TaskHelper;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.util.DateTimeHelper;

/**
 * Zakładka asystenta z ustawieniami podpisu PKCS#7.
 */
public class PKCS7SettingsPanel extends AbstractSettingsPanel {

  /** {@code Logger} dla tej klasy. */
  private static final Logger logger = Logger
      .getLogger(PKCS7SettingsPanel.class.getName());

  /** Model listy źródeł czasu. */
  private DefaultComboBoxModel timeSourceModel = null;

  /** Wybrany przez użytkownika czas. */
  private Date userTime = null;

  /** Przycisk wskazania danych do podpisu. */
  private JButton dataForSigButton;

  /** Pole tekstowe z nazwą danych do podpisu. */
  private JTextField dataForSigTextField;

  /** Kontener wskazania danych do podpisu. */
  private JPanel dataPanel;

  /** Kontener opcji formatu PKCS#7. */
  private JPanel pkcs7FormatPanel;
  
  /** Informacje o podpisie. */
  private JLabel signatureInfoLabel;

  /** Kontener informacji o podpisie. */
  private JPanel signatureInfoPanel;

  /** Przewijacz informacji o podpisie. */
  private JScrollPane signatureInfoScrollPane;

  /** Lista wyboru źródła czasu. */
  private JComboBox timeSourceComboBox;

  /** Kontener listy źródła czasu. */
  private JPanel timeSourcePanel;

  /** Pole wyboru oznakowania podpisu czasem. */
  private JCheckBox timestampCheckBox;

  /** Przycisk zmiany czasu wybranego przez użytkownika. */
  private JButton userTimeButton;

  /** Pole z czasem wybranym przez użytkownika. */
  private JTextField userTimeTextField;

  /**
   * Tworzy obiekt {@code PKCS7SettingsPanel}.
   * 
   * @param objectSignature obiekt podpisu.
   * @param buttonStateListenerMap mapa słuchaczy stanu przycisków.
   */
  public PKCS7SettingsPanel(final VerificationTaskObjectSignature objectSignature, final Map buttonStateListenerMap) {
    // The superclass keeps the signature object and the listener map; getObjectSignature and
    // changeButtonState later read them.
    super(objectSignature, buttonStateListenerMap);
    SignatureType signatureType = objectSignature.getSignature().getSignatureType();
    // Any type whose isPKCS7 is false is rejected before a component exists, so a wrong caller
    // gets an exception and no half-built panel.
    if (!signatureType.isPKCS7()) {
      throw new IllegalArgumentException("SignatureType is " + signatureType.name());
    }
    
    // This order matters: initComponents creates the panels and their TitledBorders, and
    // setRes2Component casts those borders and sets their text, so running it first would fail on
    // null fields.
    initComponents();
    setRes2Component();
    
    SignatureWrapper signature = objectSignature.getSignature();
    signatureInfoLabel.setText(CryptoHelper.getSignatureHTMLInfo(signature, INFO_WIDTH));
    
    // When the signed content is embedded in the signature there is nothing to point to, so the
    // file controls are disabled; with detached data, any file already chosen is shown by its
    // toString form.
    if (TaskHelper.isDataInside(signature)) {
      dataForSigTextField.setEnabled(false);
      dataForSigButton.setEnabled(false);
    } else {
      dataForSigTextField.setEnabled(true);
      dataForSigButton.setEnabled(true);
      if (objectSignature.getDataForSign() != null) {
        dataForSigTextField.setText(objectSignature.getDataForSign().toString());
      }
    }
    
    // Entries are added in a fixed order. TIMESTAMP comes first and SIGNING_TIME last, and each
    // appears only when the signature carries that time; for example, a signature with a signing
    // time but no time stamp gives SYSTEM_TIME, USER_TIME, SIGNING_TIME.
    timeSourceModel = new DefaultComboBoxModel();
    
    // Both the time-stamp object and its time must be non-null. The combo box handler relies on
    // this when it dereferences getSignatureTimeStamp() for the TIMESTAMP choice.
    if (signature.getSignatureTimeStamp() != null && signature.getSignatureTimeStamp().getTimeStampTime() != null) {
      timeSourceModel.addElement(TimeSource.TIMESTAMP);
    }
    
    timeSourceModel.addElement(TimeSource.SYSTEM_TIME);
    timeSourceModel.addElement(TimeSource.USER_TIME);

    if (signature.getSigningTime() != null) {
      timeSourceModel.addElement(TimeSource.SIGNING_TIME);
    }
    
    // Replaces the placeholder string model set in initComponents; DefaultComboBoxModel selects
    // its first added element, so that entry is the default.
    timeSourceComboBox.setModel(timeSourceModel);
    
    // Selects the entry equal to the stored time source. If it is missing, for example a stored
    // TIMESTAMP on a signature without a time stamp, or a null source, the first entry stays
    // selected.
    for (int i = 0; i < timeSourceComboBox.getModel().getSize(); i++) {
      TimeSource timeSource = (TimeSource)timeSourceComboBox.getModel().getElementAt(i);
      if (timeSource.equals(objectSignature.getTimeSource())) {
        timeSourceComboBox.setSelectedIndex(i);
        break;
      }
    }

    // A selection change above fires the item listener, which may already have set userTime; this
    // line resets it to the stored value before the handler is run again below.
    userTime = objectSignature.getUserTime();

    
    timestampCheckBox.setSelected(objectSignature.isTimeStampingProcess());
    // For signatures that are already time-stamped the checkbox only shows the stored state and
    // can't be changed.
    if (signatureType == SignatureType.PKCS7_T || signatureType == SignatureType.CAdES_T) {
      timestampCheckBox.setEnabled(false);
    }
    
    // Called directly with a null event because setSelectedIndex fires no event when the stored
    // source is already the first entry. This syncs the user-time field and button with the
    // selection; the handler never reads its argument.
    timeSourceComboBoxItemStateChanged(null);
    
    // With embedded data, the whole data panel is replaced by one centred grey label of preferred
    // size 275x23; the text field and button stay as fields but are no longer shown.
    if (TaskHelper.isDataInside(objectSignature.getSignature())) {
      dataPanel.removeAll();
      dataPanel.setLayout(new GridLayout(1, 1));
      JLabel label = new JLabel();
      label.setText("<html><font color='gray'>" + ResourceManager.getString(AbstractSettingsPanel.class, "dataInside") + "</font></html>");
      label.setHorizontalAlignment(JLabel.CENTER);
      label.setPreferredSize(new java.awt.Dimension(275, 23));
      dataPanel.add(label);
    }
    
    // With no usable provider in the active profile, time-stamping is disabled; this runs after
    // the PKCS7_T/CAdES_T check and never re-enables the box.
    ProfileView profile = ConfigManager.getInstance().getActiveProfileView();
    TechComponentPropertiesView prop = profile.getTechComponentProperties();
    if(prop.getProviderCompleteCount() <= 0) {
      timestampCheckBox.setEnabled(false);
    }
  }
  
  /**
   * Ustawia lokalizację w poszczególnych komponentach panelu.
   */
  private void setRes2Component() {
    // Button texts use global resource keys, while panel titles use keys scoped to this class or
    // to AbstractSettingsPanel, so titles shared by all assistant tabs come from one place.
    dataForSigButton.setText(ResourceManager.getString("button.indicate"));
    userTimeButton.setText(ResourceManager.getString("button.edit"));
    timestampCheckBox.setText(ResourceManager.getString(PKCS7SettingsPanel.class, "timestampCheckBox"));
    ((TitledBorder)signatureInfoPanel.getBorder()).setTitle(ResourceManager.getString(
        AbstractSettingsPanel.class, "signatureInfoPanel"));
    ((TitledBorder)dataPanel.getBorder()).setTitle(ResourceManager.getString(
        AbstractSettingsPanel.class, "dataPanel"));
    ((TitledBorder)timeSourcePanel.getBorder()).setTitle(ResourceManager.getString(
        AbstractSettingsPanel.class, "timeSourcePanel"));
    ((TitledBorder)pkcs7FormatPanel.getBorder()).setTitle(ResourceManager.getString(
        PKCS7SettingsPanel.class, "formatPanel"));
  }

  /**
   * Copies the panel state into the signature object. The target type depends only on the
   * checkbox: checked gives PKCS7_T and unchecked gives PKCS7, whatever the original type was.
   */
  @Override
  public void updateObjectSignature() {
    VerificationTaskObjectSignature objectSignature = getObjectSignature();    
    objectSignature.setTimeSource((TimeSource) timeSourceComboBox.getSelectedItem());
    // userTime is null when SYSTEM_TIME is selected, because the combo box handler clears it in
    // that case.
    objectSignature.setUserTime(userTime);
    if (timestampCheckBox.isSelected()) {
      objectSignature.setTargetSignatureType(SignatureType.PKCS7_T);
    } else {
      objectSignature.setTargetSignatureType(SignatureType.PKCS7);
    }
  }

  /**
   * Inicjalizuje komponenty formularza.
   */
  private void initComponents() {
  
    // All components are created before any layout or listener refers to them.
    signatureInfoPanel = new JPanel();
    signatureInfoScrollPane = new JScrollPane();
    signatureInfoLabel = new JLabel();
    dataPanel = new JPanel();
    dataForSigTextField = new JTextField();
    dataForSigButton = new JButton();
    timeSourcePanel = new JPanel();
    timeSourceComboBox = new JComboBox();
    userTimeTextField = new JTextField();
    userTimeButton = new JButton();
    pkcs7FormatPanel = new JPanel();
    timestampCheckBox = new JCheckBox();
  
    // Minimum and preferred size are both fixed at 295x375, so the assistant lays the tab out at
    // least that large.
    setMinimumSize(new java.awt.Dimension(295, 375));
    setPreferredSize(new java.awt.Dimension(295, 375));
  
    // The titles passed here are defaults; setRes2Component replaces them with localized text, and
    // it relies on each border being a TitledBorder.
    signatureInfoPanel.setBorder(BorderFactory.createTitledBorder(null,
        "Informacje o podpisie",
        TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION,
        new Font("Arial", Font.PLAIN, 11)));
  
    signatureInfoScrollPane.setBorder(null);
    signatureInfoLabel.setFont(new Font("Arial", Font.PLAIN, 11));
    signatureInfoLabel.setHorizontalAlignment(SwingConstants.LEFT);
    signatureInfoLabel.setText("Info");
    signatureInfoLabel.setVerticalAlignment(SwingConstants.TOP);
    signatureInfoLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
    // The HTML info label sits in a borderless scroll pane, so long signature details scroll
    // instead of stretching the tab.
    signatureInfoScrollPane.setViewportView(signatureInfoLabel);
  
    GroupLayout signatureInfoPanelLayout = new GroupLayout(signatureInfoPanel);
    signatureInfoPanel.setLayout(signatureInfoPanelLayout);
    // The info panel prefers 263 px width and 156 px height and can grow without limit; it is the
    // only part of the tab that takes extra vertical space.
    signatureInfoPanelLayout.setHorizontalGroup(signatureInfoPanelLayout.
        createParallelGroup(GroupLayout.Alignment.LEADING).
        addComponent(signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE,
        263, Short.MAX_VALUE));
    signatureInfoPanelLayout.setVerticalGroup(signatureInfoPanelLayout.
        createParallelGroup(GroupLayout.Alignment.LEADING).
        addComponent(signatureInfoScrollPane,
        GroupLayout.DEFAULT_SIZE, 156, Short.MAX_VALUE));
  
    dataPanel.setBorder(BorderFactory.createTitledBorder(null,
        "Podpisane dane",
        TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION,
        new Font("Arial", Font.PLAIN, 11)));
  
    // The data text field is read-only; its text changes only through the button handler or the
    // constructor.
    dataForSigTextField.setEditable(false);
    dataForSigTextField.setFont(new Font("Arial", Font.PLAIN, 11));
  
    dataForSigButton.setFont(new Font("Arial", Font.PLAIN, 11));
    dataForSigButton.setText("Wska\u017c");
    dataForSigButton.addActionListener(new ActionListener() {
  
        @Override
      public void actionPerformed(ActionEvent evt) {
        dataForSigButtonActionPerformed(evt);
      }
    });
  
    GroupLayout dataPanelLayout = new GroupLayout(dataPanel);
    dataPanel.setLayout(dataPanelLayout);
    // Horizontal run: a 10 px gap, the text field (preferred 182 px, growing), a 6 px gap, then
    // the button at its natural width.
    dataPanelLayout.setHorizontalGroup(dataPanelLayout.
        createParallelGroup(GroupLayout.Alignment.LEADING).
        addGroup(GroupLayout.Alignment.TRAILING, dataPanelLayout.
        createSequentialGroup().
        addGap(10, 10, 10).
        addComponent(dataForSigTextField, GroupLayout.DEFAULT_SIZE,
        182, Short.MAX_VALUE).
        addGap(6, 6, 6).
        addComponent(dataForSigButton)));
    dataPanelLayout.setVerticalGroup(dataPanelLayout.
        createParallelGroup(GroupLayout.Alignment.LEADING).
        addGroup(dataPanelLayout.
        createParallelGroup(GroupLayout.Alignment.BASELINE).
        addComponent(dataForSigButton).
        addComponent(dataForSigTextField,
        GroupLayout.PREFERRED_SIZE,
        GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE)));
  
    timeSourcePanel.setBorder(BorderFactory.createTitledBorder(null,
        "\u0179r\u00f3d\u0142o czasu do weryfikacji",
        TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION,
        new Font("Arial", Font.PLAIN, 11)));
  
    timeSourceComboBox.setFont(new Font("Arial", Font.PLAIN, 11));
    // Placeholder strings only. The item listener is attached after this line, so this model never
    // reaches the handler, which casts the selection to TimeSource.
    timeSourceComboBox.setModel(new DefaultComboBoxModel(new String[]{
          "Item 1",
          "Item 2",
          "Item 3",
          "Item 4"
        }));
    // Swing fires both a deselect and a select event per change. The handler reads the current
    // selection and not the event, so each run gives the same result.
    timeSourceComboBox.addItemListener(new ItemListener() {
  
        @Override
      public void itemStateChanged(ItemEvent evt) {
        timeSourceComboBoxItemStateChanged(evt);
      }
    });
  
    // Like the data field, the time field is read-only; the user changes the time only through the
    // button's dialog.
    userTimeTextField.setEditable(false);
    userTimeTextField.setFont(new Font("Arial", Font.PLAIN, 11));
  
    userTimeButton.setFont(new Font("Arial", Font.PLAIN, 11));
    userTimeButton.setText("Zmie\u0144");
    userTimeButton.addActionListener(new ActionListener() {
  
        @Override
      public void actionPerformed(ActionEvent evt) {
        userTimeButtonActionPerformed(evt);
      }
    });
  
    GroupLayout timeSourcePanelLayout = new GroupLayout(timeSourcePanel);
    timeSourcePanel.setLayout(timeSourcePanelLayout);
    // The user-time row (field growing from 180 px, a 6 px gap, the button) and the combo box
    // (preferred 243 px) share one column between 10 px margins.
    timeSourcePanelLayout.setHorizontalGroup(timeSourcePanelLayout.
        createParallelGroup(GroupLayout.Alignment.LEADING).
        addGroup(timeSourcePanelLayout.
        createSequentialGroup().
        addGap(10, 10, 10).
        addGroup(timeSourcePanelLayout.
        createParallelGroup(GroupLayout.Alignment.LEADING).
        addGroup(GroupLayout.Alignment.TRAILING,
        timeSourcePanelLayout.
        createSequentialGroup().
        addComponent(userTimeTextField,
        GroupLayout.DEFAULT_SIZE,
        180, Short.MAX_VALUE).
        addGap(6, 6, 6).
        addComponent(userTimeButton)).
        addComponent(timeSourceComboBox, 0, 243, Short.MAX_VALUE)).
        addGap(10, 10, 10)));
    // The combo box sits above the user-time row, with a 6 px gap; the field and button share a
    // baseline.
    timeSourcePanelLayout.setVerticalGroup(timeSourcePanelLayout.
        createParallelGroup(GroupLayout.Alignment.LEADING).
        addGroup(timeSourcePanelLayout.
        createSequentialGroup().
        addComponent(timeSourceComboBox,
        GroupLayout.PREFERRED_SIZE,
        GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE).
        addGap(6, 6, 6).
        addGroup(timeSourcePanelLayout.
        createParallelGroup(GroupLayout.Alignment.BASELINE).
        addComponent(userTimeButton).
        addComponent(userTimeTextField,
        GroupLayout.PREFERRED_SIZE,
        GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE))));
  
    pkcs7FormatPanel.setBorder(BorderFactory.createTitledBorder(null,
        "Opcje PKCS#7",
        TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION,
        new Font("Arial", Font.PLAIN, 11)));
  
    timestampCheckBox.setFont(new Font("Arial", Font.PLAIN, 11));
    timestampCheckBox.setText("Oznakuj czasem");
    timestampCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    // The checkbox handler is empty; the checked state is read only in updateObjectSignature.
    timestampCheckBox.addItemListener(new ItemListener() {
  
        @Override
      public void itemStateChanged(ItemEvent evt) {
        timestampCheckBoxItemStateChanged(evt);
      }
    });
  
    GroupLayout pkcs7FormatPanelLayout = new GroupLayout(pkcs7FormatPanel);
    pkcs7FormatPanel.setLayout(pkcs7FormatPanelLayout);
    pkcs7FormatPanelLayout.setHorizontalGroup(pkcs7FormatPanelLayout.
        createParallelGroup(GroupLayout.Alignment.LEADING).
        addGroup(pkcs7FormatPanelLayout.
        createSequentialGroup().
        addContainerGap().
        addComponent(timestampCheckBox, GroupLayout.DEFAULT_SIZE,
        243, Short.MAX_VALUE).
        addContainerGap()));
    pkcs7FormatPanelLayout.setVerticalGroup(pkcs7FormatPanelLayout.
        createParallelGroup(GroupLayout.Alignment.LEADING).
        addComponent(timestampCheckBox));
  
    // The four panels stack top to bottom as info, data, time source and format. Only the info
    // panel may stretch vertically; the others keep their preferred height.
    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setHorizontalGroup(layout.
        createParallelGroup(GroupLayout.Alignment.LEADING).
        addGroup(GroupLayout.Alignment.TRAILING, layout.
        createSequentialGroup().
        addContainerGap().
        addGroup(layout.
        createParallelGroup(GroupLayout.Alignment.TRAILING).
        addComponent(signatureInfoPanel, GroupLayout.Alignment.LEADING,
        GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
        Short.MAX_VALUE).
        addComponent(pkcs7FormatPanel, GroupLayout.DEFAULT_SIZE,
        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
        addComponent(timeSourcePanel, GroupLayout.Alignment.LEADING,
        GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
        Short.MAX_VALUE).
        addComponent(dataPanel, GroupLayout.Alignment.LEADING,
        GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
        Short.MAX_VALUE)).
        addContainerGap()));
    layout.setVerticalGroup(layout.
        createParallelGroup(GroupLayout.Alignment.LEADING).
        addGroup(GroupLayout.Alignment.TRAILING, layout.
        createSequentialGroup().
        addContainerGap().
        addComponent(signatureInfoPanel, GroupLayout.DEFAULT_SIZE,
        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
        addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
        addComponent(dataPanel, GroupLayout.PREFERRED_SIZE,
        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
        addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
        addComponent(timeSourcePanel, GroupLayout.PREFERRED_SIZE,
        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
        addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
        addComponent(pkcs7FormatPanel, GroupLayout.PREFERRED_SIZE,
        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
        addContainerGap()));
  }

  /**
   * Obsługa zdarzenia kliknięcia przycisku wskazania danych.
   * 
   * @param evt informacje o zdarzeniu.
   */
  private void dataForSigButtonActionPerformed(ActionEvent evt) {
    // Opens a single-file selection dialog under the "assistant.dataPanel" key; the selection is
    // read right after setVisible returns.
    OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(OpenFileDialog.MODE_SINGLE_SELECTION, "assistant.dataPanel", null);

    dialog.setVisible(true);

    File f = dialog.getSelectedFile();
    if (f != null) {
      try {
        // Stores both the resource identifier and the hash of the file. Any exception, for example
        // while reading the file to hash it, is logged, and the text field and button state stay
        // unchanged.
        getObjectSignature().setDataForSign(ResourceIdentifier.toResource(f), CryptoHelper.getHash(f));
        dataForSigTextField.setText(getObjectSignature().getDataForSign().toString());
        // Lets the listeners registered with the superclass update the assistant's buttons, since
        // the chosen data may change what the user can do next.
        changeButtonState();
      } catch (Exception ex) {
        logger.log(Level.SEVERE, "Problem ze wskazaniem danych.", ex);
      }
    }
  }

  /**
   * Obsługa zdarzenia kliknięcia przycisku zmiany czasu.
   * 
   * @param evt informacje o zdarzeniu.
   */
  private void userTimeButtonActionPerformed(ActionEvent evt) {
    Date tmpTime;
    try {
      // The dialog opens at the time shown in the field, using the same pattern the panel writes.
      // If the text is empty or can't be parsed, it starts at the current time.
      tmpTime = DateTimeHelper.toDate(userTimeTextField.getText(), "yyyy-MM-dd HH:mm:ss");
    } catch(Exception ex) {
      tmpTime = new Date();
    }
    
    SzafirDateTimeDialog dialog = DialogFactory.getDateTimeDialog(tmpTime);
    dialog.setVisible(true);
    
    // A null result means no time was chosen, and the previous time and text are kept.
    tmpTime = dialog.getDateTime();
    if (tmpTime != null) {
      userTimeTextField.setText(DateTimeHelper.toString(tmpTime, "yyyy-MM-dd HH:mm:ss"));
      // The new time is kept only in this panel until updateObjectSignature runs. Reselecting
      // USER_TIME reloads the stored value and drops an unsaved edit.
      userTime = tmpTime;
    } 
  }

  /**
   * Obsługa zmiany wyboru na liście źródła czasu do weryfikacji.
   * 
   * @param evt informacje o zdarzeniu.
   */
  private void timeSourceComboBoxItemStateChanged(ItemEvent evt) {
    // The event is unused and may be null, as it is in the constructor's direct call.
    TimeSource timeSource = (TimeSource)timeSourceComboBox.getSelectedItem();
    
    // System time needs no value, so both controls are disabled and userTime becomes null; the
    // text field is then cleared below.
    if (timeSource.equals(TimeSource.SYSTEM_TIME)) {
      userTimeTextField.setEnabled(false);
      userTimeButton.setEnabled(false);
      userTime = null;
    } else {
      userTimeTextField.setEnabled(true);
      
      // Only USER_TIME can be edited; for the other sources the field shows a time taken from the
      // signature and the button stays disabled.
      if (timeSource.equals(TimeSource.USER_TIME)) {
        userTime = getObjectSignature().getUserTime();
        userTimeButton.setEnabled(true);
      } else if (timeSource.equals(TimeSource.SIGNING_TIME)) {
        userTime = getObjectSignature().getSignature().getSigningTime();
        userTimeButton.setEnabled(false);
      } else if (timeSource.equals(TimeSource.TIMESTAMP)) {
        // getSignatureTimeStamp() is non-null here because the constructor adds TIMESTAMP only
        // when both it and its time exist.
        userTime = getObjectSignature().getSignature().getSignatureTimeStamp().getTimeStampTime();
        userTimeButton.setEnabled(false);
      }
      
      // Any non-system source with no time yet, such as USER_TIME with no stored user time, falls
      // back to the current time, so the field is never blank for it.
      if (userTime == null) {
        userTime = new Date();
      }      
    }
    
    // userTime can be null here only after SYSTEM_TIME was chosen, so only that case clears the
    // field.
    if (userTime != null) {
      userTimeTextField.setText(DateTimeHelper.toString(userTime, "yyyy-MM-dd HH:mm:ss"));
    } else {
      userTimeTextField.setText(null);
    }
  }

  /**
   * Obsługa zdarzenia zaznaczenia/odznaczenia pola oznakowania czasem.
   * 
   * @param evt informacje o zdarzeniu.
   */
  private void timestampCheckBoxItemStateChanged(ItemEvent evt) {
  }
}
