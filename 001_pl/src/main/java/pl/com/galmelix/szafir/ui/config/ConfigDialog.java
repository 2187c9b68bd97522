/*
 * Swing dialog for editing one configuration profile. It has a name field at the top, a scrolling
 * strip of icon buttons with one button per settings section, a content area (dynamicPanel) that
 * is handed to a shared ConfigMouseListener, and Help, Restore defaults, Save and Cancel buttons
 * at the bottom. The constructor builds the generated form, replaces the strip's buttons with
 * localized ones wired to the listener, loads the profile name, then sizes and centres the dialog.
 * Save checks the name, writes it into the profile and runs the listener's components2params
 * before closing; Cancel closes without writing anything. The caller reads getResult after the
 * dialog closes to learn which of the two happened.
 */
package pl.com.galmelix.szafir.ui.config;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.border.LineBorder;

import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.OSHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

/**
 * ConfigDialog
 * 
 */
public class ConfigDialog extends AbstractDialog {

    /** kolor podswietlenia formatki */
    public static final Color COLOR_1 = new Color(255, 255, 255);

    /** kolor obramowania */
    public static final Color COLOR_2 = new Color(200, 227, 246);

    /** kolor przycisku/wybranego panelu */
    public static final Color COLOR_3 = new Color(190, 217, 236);

    /** identyfikatory do przyciskow */
    static final String PANEL_SIGNATURE = "signature";
    /**
     * Each id becomes a strip button's component name through createButton; the signature id
     * equals the name the generated form gives to signatureButton.
     */
    static final String PANEL_VERIFICATION = "verification";
    static final String PANEL_TIMESTAMPING = "timeStamping";
    static final String PANEL_TECH_COMP = "techComponent";
    static final String PANEL_NET_PARAMS = "netParams";
    static final String PANEL_EARCH = "eArchiwum";
    static final String PANEL_ENCRYPTION = "encryption";

    /**
     * Created in setButtonList and shared by every strip button as its action, change, mouse and
     * motion listener. Save and Restore defaults also delegate to it, so it has to exist before
     * either button can fire; the constructor creates it before the dialog is shown.
     */
    private ConfigMouseListener listener = null;

    /** oryginalny obiekt param */
    private Profile profile = null;

    /**
     * wynik dzialania formatki (ok/anuluj)
     */
    private boolean result = false;

    /**
     * The order of steps matters. initComponents creates every Swing field the later steps use.
     * setButtonList creates the listener that components2params and restore defaults call.
     * params2Components and setRes2Component overwrite the texts set by the generated code.
     * profileDefault is passed on to the listener without a check in this class.
     */
    public ConfigDialog(java.awt.Frame parent, boolean modal, Profile profile, Profile profileDefault) {
        super(parent, modal);
        ParameterValidator.assertNotNull("profile", profile);
        this.profile = profile;
        initComponents();
        setButtonList(profile, profileDefault);
        // The localized captions replace the fixed Polish texts that initComponents set, so this
        // step must come after initComponents.
        setRes2Component();
        addEscapeAction();
        // Help is also reachable through helpButton, which calls HelpUtil.showHelp directly.
        HelpUtil.addHelpAction(this);
        params2Components();//zaladowanie koniguracji
        // Outside Windows the width is forced to 920 while the current height is kept, and this
        // happens before the final packAndCenterByFrame step.
        if (!OSHelper.isWindows()) {
            Dimension size = getSize();
            setSize(920, size.height);
        }
        packAndCenterByFrame();
    }

    /**
     * The title uses a key scoped to this class, while the label and the four buttons use shared
     * keys. The two trailing spaces after the name keep the same gap before the text field as the
     * generated default.
     */
    private void setRes2Component() {
        setTitle(ResourceManager.getString(ConfigDialog.class, "title"));
        nameLabel.setText(ResourceManager.getString("label.name") + "  ");
        saveButton.setText(ResourceManager.getString("button.save"));
        cancelButton.setText(ResourceManager.getString("button.cancel"));
        helpButton.setText(ResourceManager.getString("button.help"));
        restoreDefaultsButton.setText(ResourceManager.getString("button.restoreDefaults"));
    }

    /**
     * ustawia ikony przyciskw z przewijajacym sie panelem
     * 
     * @param profile
     * @param profileDefault
     */
    private void setButtonList(Profile profile, Profile profileDefault) {
        // The listener receives the button group, the content panel and both profiles; the two
        // nulls are passed as they stand. The removeAll that follows drops signatureButton from
        // the generated form, so only the buttons made by createButton remain in the strip.
        this.listener = new ConfigMouseListener(this.buttonGroup1, null, null, this.dynamicPanel, profile, profileDefault);
        //najpierw usuwanie juz istniejacych przyciskow
        this.buttonPanel.removeAll();
        // The order of these calls sets the left-to-right order in the strip's FlowLayout. Only
        // the signature button is created selected, so it is the section the group starts on.
        createButton(PANEL_SIGNATURE, ResourceManager.getString(ConfigDialog.class, "panel.signature"), "icon-signature", true);
        createButton(PANEL_VERIFICATION, ResourceManager.getString(ConfigDialog.class, "panel.verification"), "icon-verification", false);
        createButton(PANEL_TIMESTAMPING, ResourceManager.getString(ConfigDialog.class, "panel.timeStamping"), "icon-timestamping", false);
        createButton(PANEL_ENCRYPTION, ResourceManager.getString(ConfigDialog.class, "panel.encryption"), "icon-encryption", false);
        createButton(PANEL_TECH_COMP, ResourceManager.getString(ConfigDialog.class, "panel.techComponent"), "icon-techComponent", false);
        createButton(PANEL_NET_PARAMS, ResourceManager.getString(ConfigDialog.class, "panel.netParams"), "icon-netparams", false);
        createButton(PANEL_EARCH, ResourceManager.getString(ConfigDialog.class, "panel.eArchiwum"), "icon-earchiwum", false);
        // Called only once all seven buttons are in both the panel and the group.
        this.listener.updateButtons();
    }

    /**
     * Builds one strip button from the section id (name), the localized caption (txt) and a base
     * image name (iconName). The caption goes to the title and to the accessible name, while the
     * button text is set to null.
     */
    private void createButton(String name, String txt, String iconName, boolean isSelected) {
        // Picks the language-specific folder. For a language constant named PL the prefix is
        // config/pl/, so icon-signature resolves to config/pl/icon-signatureA.png, B.png and C.png
        // for the normal, pressed and selected states.
        String prefix = "config/" + ConfigManager.getInstance().getGlobalParams().getActiveLanguage().name().toLowerCase() + "/";
        ConfigButton button = new ConfigButton();
        button.setName(name);
        button.setText(null);
        button.setTitle(txt);
        button.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        button.setIcon(ResourceManager.getImageByRelativePath(prefix + iconName + "A.png"));
        button.setPressedIcon(ResourceManager.getImageByRelativePath(prefix + iconName + "B.png"));
        button.setSelectedIcon(ResourceManager.getImageByRelativePath(prefix + iconName + "C.png"));
        // The extra .jpg image is read straight from config/ without the language folder, so every
        // language uses the same file.
        button.setExtraIcon(ResourceManager.getImageByRelativePath("config/" + iconName + ".jpg"));
        button.setSelected(isSelected);
        button.setBorder(null);
        button.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        button.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        button.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // One listener instance handles all four kinds of event for every button.
        button.addActionListener(this.listener);
        button.addChangeListener(this.listener);
        button.addMouseListener(this.listener);
        button.addMouseMotionListener(this.listener);
        // With the text set to null, the accessible name is how the caption is exposed to
        // assistive tools.
        button.getAccessibleContext().setAccessibleName(txt);
        this.buttonPanel.add(button);
        // Adding the button to the group makes selection exclusive across the strip; adding it
        // only to buttonPanel would let several buttons stay selected.
        this.buttonGroup1.add(button);
    }

    /**
     * Copies the profile name into the field. When the field is read-only, it is blended into
     * toopPanel's background and taken out of focus traversal, so it reads like a label.
     */
    private void params2Components() {
        this.configNameField.setText(this.profile.getName());
        if (!this.configNameField.isEditable()) {
            this.configNameField.setBackground(this.toopPanel.getBackground());
            this.configNameField.setFocusable(false);
        }
    }

    /**
     * Checks the name, then writes back. An empty name turns the label red and returns false
     * before the profile or the listener is touched. Otherwise the colour is reset to black, which
     * clears any earlier red mark, the name is stored, and the listener's components2params runs.
     * The return value tells Save whether it may close.
     */
    private boolean components2params() {
        if (StringUtil.isEmpty(this.configNameField.getText())) {
            this.nameLabel.setForeground(java.awt.Color.RED);
            return false;
        }
        this.nameLabel.setForeground(java.awt.Color.BLACK);
        this.profile.setName(configNameField.getText());
        this.listener.components2params();
        return true;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        toopPanel = new javax.swing.JPanel();
        nameLabel = new javax.swing.JLabel();
        configNameField = new javax.swing.JTextField();
        iconPanel = new javax.swing.JScrollPane();
        buttonPanel = new javax.swing.JPanel();
        signatureButton = new javax.swing.JRadioButton();
        contentPanel = new javax.swing.JPanel();
        dynamicPanel = new javax.swing.JPanel();
        bottomPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        helpButton = new javax.swing.JButton();
        restoreDefaultsButton = new javax.swing.JButton();

        // Closing through the window frame calls neither button handler, so result keeps its
        // initial false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Konfiguracja");
        // This replaces the modality chosen by the constructor's modal argument, so the dialog
        // blocks the whole application whichever value is passed.
        setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
        setResizable(false);

        toopPanel.setBorder(BorderFactory.createEtchedBorder());

        nameLabel.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        nameLabel.setText("Nazwa  ");

        configNameField.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        // These default texts are overwritten in the constructor by params2Components and
        // setRes2Component.
        configNameField.setText("<Konfiguracja domyślna>");

        javax.swing.GroupLayout toopPanelLayout = new javax.swing.GroupLayout(toopPanel);
        toopPanel.setLayout(toopPanelLayout);
        toopPanelLayout.setHorizontalGroup(
            toopPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(toopPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(nameLabel)
                .addGap(4, 4, 4)
                .addComponent(configNameField, javax.swing.GroupLayout.PREFERRED_SIZE, 315, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        toopPanelLayout.setVerticalGroup(
            toopPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(toopPanelLayout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addGroup(toopPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(nameLabel)
                    .addComponent(configNameField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        iconPanel.setBackground(new java.awt.Color(255, 255, 255));
        iconPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // The strip can scroll only vertically: the horizontal scrollbar is set never to show and
        // is then removed.
        iconPanel.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        iconPanel.setAutoscrolls(true);
        iconPanel.setHorizontalScrollBar(null);
        iconPanel.setPreferredSize(new java.awt.Dimension(747, 150));

        buttonPanel.setPreferredSize(new java.awt.Dimension(0, 0));
        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 2, 0));

        signatureButton.setBackground(new java.awt.Color(255, 255, 255));
        signatureButton.setSelected(true);
        signatureButton.setBorder(new LineBorder(new java.awt.Color(0, 51, 204), 1, true));
        signatureButton.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        signatureButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        // This button and its image exist only until setButtonList clears the strip.
        signatureButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/config/pl/icon-signatureA.png"))); // NOI18N
        signatureButton.setName("signature"); // NOI18N
        signatureButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        buttonPanel.add(signatureButton);

        iconPanel.setViewportView(buttonPanel);

        contentPanel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        contentPanel.setPreferredSize(new java.awt.Dimension(790, 350));

        // A 1x1 grid makes whatever single component is put into dynamicPanel fill it completely.
        dynamicPanel.setLayout(new java.awt.GridLayout(1, 1));

        javax.swing.GroupLayout contentPanelLayout = new javax.swing.GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // dynamicPanel keeps a 10-pixel gap on each side and takes the remaining width.
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(dynamicPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 914, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addComponent(dynamicPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE)
                .addGap(11, 11, 11))
        );

        saveButton.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        saveButton.setText("Zapisz");
        saveButton.setMaximumSize(new java.awt.Dimension(100, 23));
        saveButton.setMinimumSize(new java.awt.Dimension(100, 23));
        saveButton.setPreferredSize(new java.awt.Dimension(100, 23));
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        cancelButton.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        cancelButton.setText("Anuluj");
        cancelButton.setMaximumSize(new java.awt.Dimension(100, 23));
        cancelButton.setMinimumSize(new java.awt.Dimension(100, 23));
        cancelButton.setPreferredSize(new java.awt.Dimension(100, 23));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        helpButton.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        helpButton.setText("Pomoc");
        helpButton.setPreferredSize(new java.awt.Dimension(75, 23));
        helpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                helpButtonActionPerformed(evt);
            }
        });

        restoreDefaultsButton.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        restoreDefaultsButton.setText("Przywr\u00f3\u0107 domy\u015blne");
        restoreDefaultsButton.setPreferredSize(new java.awt.Dimension(140, 23));
        restoreDefaultsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restoreDefaultsButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout bottomPanelLayout = new javax.swing.GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        // Help sits at the left, and a stretchable gap pushes Restore defaults, Save and Cancel to
        // the right edge with 6-pixel gaps between them.
        bottomPanelLayout.setHorizontalGroup(
            bottomPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, bottomPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(helpButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 489, Short.MAX_VALUE)
                .addComponent(restoreDefaultsButton, javax.swing.GroupLayout.DEFAULT_SIZE, 164, Short.MAX_VALUE)
                .addGap(6, 6, 6)
                .addComponent(saveButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6)
                .addComponent(cancelButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10))
        );
        bottomPanelLayout.setVerticalGroup(
            bottomPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, bottomPanelLayout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addGroup(bottomPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(helpButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(cancelButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(saveButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(restoreDefaultsButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(11, 11, 11))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The top and bottom bars span the full width, while the icon strip and the content panel
        // share a column inset by 10 pixels on each side.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(toopPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(bottomPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(iconPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 940, Short.MAX_VALUE)
                    .addComponent(contentPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 940, Short.MAX_VALUE))
                .addGap(10, 10, 10))
        );
        // Vertically, iconPanel is pinned at 67 pixels (its minimum and maximum both equal its
        // preferred size), the top and bottom bars keep their preferred heights, and contentPanel
        // can grow into the space that is left.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(toopPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(iconPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 67, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(contentPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 384, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bottomPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    //**************************************************************************************************************
    //funkcje obslugi zdarzen
    //**************************************************************************************************************

    private void restoreDefaultsButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_restoreDefaultsButtonActionPerformed
        // Fully delegated to the listener; the name field is left unchanged.
        this.listener.restoreDefaults();
    }//GEN-LAST:event_restoreDefaultsButtonActionPerformed

    private void helpButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_helpButtonActionPerformed
        HelpUtil.showHelp(this);
    }//GEN-LAST:event_helpButtonActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // The profile is not written on this path, because components2params is never called.
        result = false;
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
        // A failed check keeps the dialog open so the user can correct the name marked in red.
        if (!components2params()) {
            return;
        }
        // result is set before dispose, so a caller resumed when the modal dialog closes already
        // reads true.
        result = true;
        dispose();
    }//GEN-LAST:event_saveButtonActionPerformed

    //**************************************************************************************************************
    //gettery i settery
    //**************************************************************************************************************

    public boolean getResult() {
        // True only after a Save that passed the name check; Cancel and closing the window leave
        // it false.
        return result;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JTextField configNameField;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel dynamicPanel;
    private javax.swing.JButton helpButton;
    private javax.swing.JScrollPane iconPanel;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JButton restoreDefaultsButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JPanel toopPanel;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JRadioButton signatureButton;
    // End of variables declaration//GEN-END:variables

}
