/*
 * Shows a dialog for the administrator password kept in ConfigManager's global parameters: whether
 * a password is set, and whether it is required before saving configuration changes or before
 * loading another configuration. The constructor builds the Swing form and replaces its built-in
 * Polish texts with resource strings. It then wires Escape, the close button and Help, fetches the
 * ConfigManager instance, and fills the form through refreshGUI. Set and Change open
 * NewAdminPasswordDialog, and Remove, once the current password verifies, clears the password and
 * both flags; refreshGUI rereads the parameters after each of these. OK ends with
 * configManager.commit(), while Cancel, Escape and window closing end with rollback(), and each
 * then disposes the dialog.
 */
package pl.com.galmelix.szafir.ui.config;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogDisplayer;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

/**
 * Password options form whose labels and buttons all read or change the global parameters of the
 * single configManager field, which stays null until the constructor assigns it.
 */
public class OptionsDialog extends AbstractDialog {

    /**
     * Tworzy formę.
     *
     * @param parent    okno nadrzędne
     * @param modal     czy okno ma być modalne
     */
    public OptionsDialog(
            Frame parent,
            boolean modal) {
        // The configManager field initializer runs right after this super call, so the field is
        // null through initComponents and the setup below until it is assigned further down.
        super(parent, modal);
        // Components must exist before setRes2Component casts the panel border and sets texts, and
        // before refreshGUI touches the labels and buttons.
        this.initComponents();
        this.setRes2Component();
        // ActionMap.put keeps one action per key, so if this call stores an action under "escape",
        // the put below replaces it with the Cancel handler.
        this.addEscapeAction();
        // Escape takes the Cancel path, so the changes made here are rolled back.
        getRootPane().getActionMap().put("escape", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        HelpUtil.addHelpAction(this);

        // Must come before refreshGUI, which dereferences configManager; the password handlers,
        // commit and rollback all work on this same instance.
        configManager = ConfigManager.getInstance();

        refreshGUI();
        // Packing again sizes the dialog for the resource texts from setRes2Component and the
        // yes/no texts from refreshGUI, which may be wider or narrower than the built-in texts
        // measured by the pack in initComponents; resizing is off, so this size stays.
        packAndCenterByFrame();
    }

    /**
     * Replaces the hard-coded Polish captions from initComponents with resource strings; keys
     * scoped to OptionsDialog.class are specific to this dialog, the others are shared button
     * texts.
     */
    private void setRes2Component() {
        // The border cast below only works because initComponents created the panel border as a
        // TitledBorder, so this must run after it; the title gets a space on each side, as the
        // built-in title has.
        this.setTitle(ResourceManager.getString(OptionsDialog.class, "title"));

        ((javax.swing.border.TitledBorder) passwordPanel.getBorder()).setTitle(" " + ResourceManager.getString(OptionsDialog.class, "panel.title") + " ");

        removePassButton.setText(ResourceManager.getString("button.remove"));
        editPassButton.setText(ResourceManager.getString("button.edit"));
        setPassButton.setText(ResourceManager.getString(OptionsDialog.class, "button.set"));

        acceptButton.setText(ResourceManager.getString("button.ok"));
        cancelButton.setText(ResourceManager.getString("button.cancel"));
        helpButton.setText(ResourceManager.getString("button.help"));

        // A colon and space follow each caption, so the yes/no value on the same row reads as its
        // answer.
        jLabel1.setText(ResourceManager.getString(OptionsDialog.class, "label.1") + ": ");
        jLabel2.setText(ResourceManager.getString(OptionsDialog.class, "label.2") + ": ");


    }

    /**
     * Rereads the three password settings from the global parameters on each call and keeps no
     * copy, so it must run again after anything changes them.
     */
    private void refreshGUI() {

        // Yes/No texts come from the shared button resource keys, not from the boolean's own
        // string.
        String yes = ResourceManager.getString("button.yes");
        String no = ResourceManager.getString("button.no");

        if (configManager.getGlobalParams().isPasswordBeforeSaveConfig()) {
            beforeSaveLabel.setText(yes);
        } else {
            beforeSaveLabel.setText(no);
        }

        if (configManager.getGlobalParams().isPasswordBeforeLoadConfig()) {
            beforeLoadLabel.setText(yes);
        } else {
            beforeLoadLabel.setText(no);
        }

        // The enabled states are exact complements: with a password set, Set is disabled and
        // Change and Remove are enabled; with none, only Set is enabled, so Remove is not offered
        // without a password to verify.
        if (configManager.getGlobalParams().isPassword()) {
            setPassButton.setEnabled(false);
            editPassButton.setEnabled(true);
            removePassButton.setEnabled(true);
        } else {
            setPassButton.setEnabled(true);
            editPassButton.setEnabled(false);
            removePassButton.setEnabled(false);
        }

    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        passwordPanel = new JPanel();
        removePassButton = new JButton();
        editPassButton = new JButton();
        setPassButton = new JButton();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        beforeSaveLabel = new JLabel();
        beforeLoadLabel = new JLabel();
        cancelButton = new JButton();
        acceptButton = new JButton();
        helpButton = new JButton();

        // Closing the window takes the Cancel path, so the changes made here are rolled back.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The event passed is null, which the Cancel handler tolerates because it never reads its
        // argument; both DISPOSE_ON_CLOSE and the dispose inside that handler close the window.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                cancelButtonActionPerformed(null);
            }
        });
        // This title and the other Polish texts in this method are overwritten by
        // setRes2Component, so the captions shown at runtime come from the resources.
        setTitle("Opcje");
        // With resizing off, the flexible gaps in both layouts stay at their preferred sizes after
        // packing.
        setResizable(false);

        passwordPanel.setBorder(BorderFactory.createTitledBorder(null, " Hasło administratora ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11)));

        removePassButton.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        removePassButton.setText("Usuń");
        // Each password button prefers 75×23 and the layout adds them at PREFERRED_SIZE, so they
        // neither grow nor shrink.
        removePassButton.setPreferredSize(new Dimension(75, 23));
        removePassButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removePassButtonActionPerformed(evt);
            }
        });

        editPassButton.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        editPassButton.setText("Zmień");
        editPassButton.setPreferredSize(new Dimension(75, 23));
        editPassButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editPassButtonActionPerformed(evt);
            }
        });

        setPassButton.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        setPassButton.setText("Ustaw");
        setPassButton.setPreferredSize(new Dimension(75, 23));
        setPassButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setPassButtonActionPerformed(evt);
            }
        });

        jLabel1.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        jLabel1.setText("Wymagaj podania hasła przed zapisaniem zmian w konfiguracji:");

        jLabel2.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        jLabel2.setText("Wymagaj podania hasła przed załadowaniem innej konfiguracji:");

        beforeSaveLabel.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        beforeSaveLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        beforeSaveLabel.setText("Tak");
        beforeSaveLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

        beforeLoadLabel.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        beforeLoadLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        beforeLoadLabel.setText("Nie");
        beforeLoadLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

        GroupLayout passwordPanelLayout = new GroupLayout(passwordPanel);
        passwordPanel.setLayout(passwordPanelLayout);
        // Horizontally there are 10-pixel margins, and the Set, Change, Remove row is aligned
        // right with 6-pixel gaps. The captions are aligned left, followed by a gap of preferred
        // width 57 and then a right-aligned yes/no column. That column is a non-resizable parallel
        // group, so both value labels get one width.
        passwordPanelLayout.setHorizontalGroup(
            passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(passwordPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, passwordPanelLayout.createSequentialGroup()
                        .addComponent(setPassButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(6, 6, 6)
                        .addComponent(editPassButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(6, 6, 6)
                        .addComponent(removePassButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, passwordPanelLayout.createSequentialGroup()
                        .addGroup(passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel2)
                            .addComponent(jLabel1))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 57, Short.MAX_VALUE)
                        .addGroup(passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(beforeSaveLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(beforeLoadLabel, GroupLayout.DEFAULT_SIZE, 28, Short.MAX_VALUE))))
                .addGap(10, 10, 10))
        );
        // Vertically there are 11-pixel margins at top and bottom, 6 pixels between the two
        // caption rows, and a gap of preferred height 37 above the button row; each row is
        // baseline-aligned.
        passwordPanelLayout.setVerticalGroup(
            passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(passwordPanelLayout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addGroup(passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(beforeSaveLabel))
                .addGap(6, 6, 6)
                .addGroup(passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(beforeLoadLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 37, Short.MAX_VALUE)
                .addGroup(passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(removePassButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(editPassButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(setPassButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(11, 11, 11))
        );

        cancelButton.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        cancelButton.setText("Anuluj");
        // Minimum, preferred and maximum are all 80×23, so OK, Cancel and Help keep one fixed size
        // whatever their translated text.
        cancelButton.setMaximumSize(new Dimension(80, 23));
        cancelButton.setMinimumSize(new Dimension(80, 23));
        cancelButton.setPreferredSize(new Dimension(80, 23));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        acceptButton.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        acceptButton.setText("OK");
        acceptButton.setMaximumSize(new Dimension(80, 23));
        acceptButton.setMinimumSize(new Dimension(80, 23));
        acceptButton.setPreferredSize(new Dimension(80, 23));
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        helpButton.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        helpButton.setText("Pomoc");
        helpButton.setMaximumSize(new Dimension(80, 23));
        helpButton.setMinimumSize(new Dimension(80, 23));
        helpButton.setPreferredSize(new Dimension(80, 23));
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                helpButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Help sits at the left, and OK and Cancel sit at the right after a gap of preferred width
        // 178; the password panel spans the width between the 10-pixel margins.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(passwordPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 178, Short.MAX_VALUE)
                        .addComponent(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(6, 6, 6)
                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(10, 10, 10))
        );
        // The panel keeps its preferred height and is followed by a gap of preferred height 9
        // above the baseline-aligned button row.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addComponent(passwordPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 9, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(11, 11, 11))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void helpButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_helpButtonActionPerformed
        // Passes this dialog to HelpUtil, as the constructor does with addHelpAction.
        HelpUtil.showHelp(this);
    }//GEN-LAST:event_helpButtonActionPerformed

    private void removePassButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removePassButtonActionPerformed

        String password = null;

        // Repeats until the entered password verifies or the prompt returns null, and each wrong
        // entry shows the message before prompting again. For example, a wrong entry then a right
        // one gives two prompts and one message, while a null first result ends at once with no
        // change. verifyPassword runs twice per non-null entry, once for the message and once for
        // the loop test.
        do {
            password = BasicDialogDisplayer.showPasswordDialog();
            if ((password != null) && (!configManager.verifyPassword(password))) {
                BasicDialogFactory.showMessageDialog(ResourceManager.getString(OptionsDialog.class, "msg"));
            }
        } while ((password != null) && (!configManager.verifyPassword(password)));

        // Null here means the prompts ended without a verified password, and nothing changes.
        // Otherwise the password and both require-password flags are cleared together, so no flag
        // stays on without a password. refreshGUI then shows No twice and sets the buttons from
        // what isPassword() now reports.
        if (password != null) {
            configManager.getGlobalParams().setPassword(null);
            configManager.getGlobalParams().setPasswordBeforeSaveConfig(false);
            configManager.getGlobalParams().setPasswordBeforeLoadConfig(false);
            this.refreshGUI();
        }

    }//GEN-LAST:event_removePassButtonActionPerformed

    private void editPassButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editPassButtonActionPerformed
        // Parented to the main frame, not this dialog; modal true makes setVisible block until it
        // closes, so the refreshGUI below sees any settings it changed.
        NewAdminPasswordDialog dialog = new NewAdminPasswordDialog(MainFrameFactory.getMainFrame(), true);
        dialog.setVisible(true);
        this.refreshGUI();
    }//GEN-LAST:event_editPassButtonActionPerformed

    private void setPassButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_setPassButtonActionPerformed
        // Same steps as the Change handler; refreshGUI's choice of which button is enabled is the
        // only difference between the two.
        NewAdminPasswordDialog dialog = new NewAdminPasswordDialog(MainFrameFactory.getMainFrame(), true);
        dialog.setVisible(true);
        this.refreshGUI();
    }//GEN-LAST:event_setPassButtonActionPerformed

    private void acceptButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_acceptButtonActionPerformed
        // commit runs before dispose, so the password changes made in this dialog are committed
        // before the window goes away.
        configManager.commit();
        dispose();
    }//GEN-LAST:event_acceptButtonActionPerformed

    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Cancel, the window's close button and Escape call rollback on the same ConfigManager
        // instance that the password actions modified.
        configManager.rollback();
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed
    // Variables declaration//GEN-BEGIN:variables
    private JButton acceptButton;
    /**
     * Show the yes/no answers that refreshGUI fills in for the load and save flags.
     */
    private JLabel beforeLoadLabel;
    private JLabel beforeSaveLabel;
    private JButton cancelButton;
    private JButton editPassButton;
    private JButton helpButton;
    /**
     * Captions of the save and load rows, given a trailing colon in setRes2Component.
     */
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel passwordPanel;
    private JButton removePassButton;
    private JButton setPassButton;
    // End of variables declaration//GEN-END:variables
    private ConfigManager configManager = null;
}
