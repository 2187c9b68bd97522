/*
 * Shows the profile names held by the ConfigManager singleton in a single-selection list and lets
 * the user add, edit, remove or activate a profile. The constructor builds the Swing layout,
 * replaces the built-in Polish texts with resource strings, wires escape and help actions,
 * installs a ConfigListCellRenderer and fills the list from the manager. Each changing action
 * first passes ConfigHelper.verifyPassword, then changes the manager, calls commit, writes a
 * console message and refills the list. An add or edit cancelled in ConfigDialog calls rollback
 * instead. Applying a profile or accepting an edit starts a CheckConfigThread.
 */
package pl.com.galmelix.szafir.ui.config;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.console.ConsoleWriterHelper;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

/**
 * Dialog umozliwai wybor aktywnego profilu konfiguracyjnego
 */
public class ConfigListDialog extends AbstractDialog {

    /**
     * Assigned from the singleton in the constructor before showList runs; showList and every
     * handler read it, so it must be set before the first refill.
     */
    private ConfigManager configManager = null;
    private static final Logger logger = Logger.getLogger(ConfigListDialog.class.getName());

    /**
     * Konstruktor
     */
    public ConfigListDialog(Frame parent, boolean modal) {
        super(parent, modal);
        // Must come first, because setRes2Component, the renderer setup and showList all use the
        // components created here; any earlier call would hit null fields.
        initComponents();
        // Overwrites the title and button texts set in initComponents with strings from
        // ResourceManager.
        setRes2Component();
        addEscapeAction();
        HelpUtil.addHelpAction(this);
        // Installed before showList, which casts the list's renderer to ConfigListCellRenderer;
        // with the default renderer that cast would throw ClassCastException.
        configList.setCellRenderer(new ConfigListCellRenderer());
        this.configManager = ConfigManager.getInstance();
        showList();
        packAndCenterByFrame();
    }

    /**
     * Wczytuje komunikaty z plikow, tlumaczy
     */
    private void setRes2Component() {
        setTitle(ResourceManager.getString(ConfigListDialog.class, "title"));
        addButton.setText(ResourceManager.getString("button.add"));
        removeButton.setText(ResourceManager.getString("button.remove"));
        editButton.setText(ResourceManager.getString("button.edit"));
        helpButton.setText(ResourceManager.getString("button.help"));
        cancelButton.setText(ResourceManager.getString("button.cancel"));
        optionsButton.setText(ResourceManager.getString("button.options"));
        acceptButton.setText(ResourceManager.getString("button.apply"));
    }

    /**
     * Umieszcza informacje nt profli na komponencie (liscie) 
     */
    private void showList() {
        this.configList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // List positions equal manager indices: the selected index is passed straight to
        // getProfile, removeProfile and editProfile, so the model must be filled in the order the
        // names are returned.
        String[] profileList = configManager.getProfileNames();
        DefaultListModel listModel = new DefaultListModel();
        for (int i = 0; i < profileList.length; i++) {
            listModel.addElement(profileList[i]);
        }
        ((ConfigListCellRenderer)configList.getCellRenderer()).setActiveIndex(configManager.getActiveProfileIndex());
        this.configList.setModel(listModel);
        // Preselects the active profile, so pressing apply without changing the selection finds
        // idx equal to the active index and changes nothing.
        this.configList.setSelectedIndex(configManager.getActiveProfileIndex());
    }

    /**
     * Inicjuje komponenty
     */
    private void initComponents() {
        this.jPanel1 = new JPanel();
        this.addButton = new JButton();
        this.removeButton = new JButton();
        this.editButton = new JButton();
        this.optionsButton = new JButton();
        this.jPanel2 = new JPanel();
        this.helpButton = new JButton();
        this.cancelButton = new JButton();
        this.acceptButton = new JButton();
        this.jSeparator1 = new JSeparator();
        this.jScrollPane1 = new JScrollPane();
        this.configList = new JList();
        // Closing by the window frame disposes the dialog exactly like the cancel button, without
        // touching the manager.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // This title and the button texts below are overwritten by setRes2Component right after
        // this method returns.
        setTitle("Dost\u0119pne konfiguracje");
        setResizable(false);
        this.addButton.setFont(new Font("Arial", Font.PLAIN, 11));
        this.addButton.setText("Dodaj");
        // Minimum, maximum and preferred are all 80x23, but the GroupLayout sizes given to
        // addComponent below override these values.
        this.addButton.setMaximumSize(new Dimension(80, 23));
        this.addButton.setMinimumSize(new Dimension(80, 23));
        this.addButton.setPreferredSize(new Dimension(80, 23));
        // Each button listener only forwards to the matching private handler further down.
        this.addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });
        this.removeButton.setFont(new Font("Arial", Font.PLAIN, 11));
        this.removeButton.setText("Usu\u0144");
        this.removeButton.setMaximumSize(new Dimension(80, 23));
        this.removeButton.setMinimumSize(new Dimension(80, 23));
        this.removeButton.setPreferredSize(new Dimension(80, 23));
        this.removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });
        this.editButton.setFont(new Font("Arial", Font.PLAIN, 11));
        this.editButton.setText("Zmie\u0144");
        this.editButton.setMaximumSize(new Dimension(80, 23));
        this.editButton.setMinimumSize(new Dimension(80, 23));
        this.editButton.setPreferredSize(new Dimension(80, 23));
        this.editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });
        this.optionsButton.setFont(new Font("Arial", Font.PLAIN, 11));
        this.optionsButton.setText("Opcje");
        this.optionsButton.setMaximumSize(new Dimension(80, 23));
        this.optionsButton.setMinimumSize(new Dimension(80, 23));
        this.optionsButton.setPreferredSize(new Dimension(80, 23));
        this.optionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                optionsButtonActionPerformed(evt);
            }
        });
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        this.jPanel1.setLayout(jPanel1Layout);
        // Horizontal: addButton gets preferred width 110, overriding its own 80, and the other
        // three have maximum Short.MAX_VALUE, so they stretch to the same column width; the result
        // is four 110-pixel buttons between 10-pixel margins.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(this.addButton, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                    .addComponent(this.removeButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(this.editButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(this.optionsButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                )
                .addGap(10, 10, 10))
        );
        // Vertical: add, remove and edit are stacked from an 11-pixel top gap with 6-pixel
        // spacing; the stretchable gap, preferred 123, pushes optionsButton to the bottom of the
        // panel.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addComponent(this.addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6)
                .addComponent(this.removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6)
                .addComponent(this.editButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 123, Short.MAX_VALUE)
                .addComponent(this.optionsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        this.helpButton.setFont(new Font("Arial", Font.PLAIN, 11));
        this.helpButton.setText("Pomoc");
        this.helpButton.setMaximumSize(new Dimension(80, 23));
        this.helpButton.setMinimumSize(new Dimension(80, 23));
        this.helpButton.setPreferredSize(new Dimension(80, 23));
        this.helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                helpButtonActionPerformed(evt);
            }
        });
        this.cancelButton.setFont(new Font("Arial", Font.PLAIN, 11));
        this.cancelButton.setText("Anuluj");
        // Cancel and apply are 100 pixels wide, wider than the 80 of the other buttons.
        this.cancelButton.setMaximumSize(new Dimension(100, 23));
        this.cancelButton.setMinimumSize(new Dimension(100, 23));
        this.cancelButton.setPreferredSize(new Dimension(100, 23));
        this.cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        this.acceptButton.setFont(new Font("Arial", Font.PLAIN, 11));
        this.acceptButton.setText("Zastosuj");
        this.acceptButton.setMaximumSize(new Dimension(100, 23));
        this.acceptButton.setMinimumSize(new Dimension(100, 23));
        this.acceptButton.setPreferredSize(new Dimension(100, 23));
        this.acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        this.jPanel2.setLayout(jPanel2Layout);
        // The separator spans the row (preferred 580); helpButton sits on the left and a
        // stretchable gap, preferred 294, pushes apply and cancel to the right edge.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(this.jSeparator1, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(this.helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 294, Short.MAX_VALUE)
                        .addComponent(this.acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(10, 10, 10))
        );
        // The sequence is trailing-aligned so the button row stays at the bottom; BASELINE aligns
        // the text of the three buttons.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(this.jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(this.helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.acceptButton, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                .addGap(11, 11, 11))
        );
        this.configList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.jScrollPane1.setViewportView(this.configList);
        // The list's scroll pane takes the remaining width on the left, jPanel1 keeps its
        // preferred width on the right, and jPanel2 spans the full width below both.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(this.jScrollPane1)
                .addGap(6, 6, 6)
                .addComponent(this.jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addComponent(this.jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The scroll pane starts 11 pixels down with preferred height 227 and may grow; jPanel1
        // shares that row and stretches to its height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(11, 11, 11)
                        .addComponent(this.jScrollPane1, GroupLayout.DEFAULT_SIZE, 227, Short.MAX_VALUE)
                )
                .addComponent(this.jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(6, 6, 6)
                .addComponent(this.jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        // Sizes the window for the built-in texts; the constructor later calls
        // packAndCenterByFrame after the translated texts and the list are set.
        pack();
    }

    /** 
     * When the "Pomoc" button pressed.
     */
    private void helpButtonActionPerformed(ActionEvent evt) {
        HelpUtil.showHelp(this);
    }

    /** 
     * When the "Opcje" button pressed.
     */
    private void optionsButtonActionPerformed(ActionEvent evt) {
        // The options dialog is modal and parented to the main frame, so setVisible blocks until
        // it is closed.
        OptionsDialog dialog = new OptionsDialog(MainFrameFactory.getMainFrame(), true);
        dialog.setVisible(true);
    }

    /** 
     * When the "Usun" button pressed.
     */
    private void removeButtonActionPerformed(ActionEvent evt) {
        // getSelectedIndex returns -1 when nothing is selected.
        int idx = configList.getSelectedIndex();
        // idx > 0 rules out both -1 and index 0, so the first profile can never be removed here;
        // thanks to short-circuiting, the password is asked only for a valid index. With three
        // profiles, selecting index 0 does nothing and selecting index 2 removes it.
        if (idx > 0 && ConfigHelper.verifyPassword(ConfigHelper.MODE_PASSWORD_BEFORE_SAVE_CONFIG)) {
            configManager.removeProfile(idx);
            configManager.commit();
            ConsoleWriterHelper.getInstance().write(ResourceManager.getString(ConfigListDialog.class, "console.msg.103"));
            // The refill also moves the selection back to the active profile.
            showList();
        }
    }

    /** 
     * When the "Anuluj" button pressed.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        // Nothing is committed or rolled back here; the other handlers already commit or roll back
        // each change before returning.
        dispose();
    }

    /**
     * When the "Zastosuj" button pressed.
     */
    private void acceptButtonActionPerformed(ActionEvent evt) {
        int idx = configList.getSelectedIndex();
        // The password is asked only when a profile other than the active one is selected;
        // otherwise the profile is left as it is.
        if (idx >= 0 && idx != configManager.getActiveProfileIndex() 
            && ConfigHelper.verifyPassword(ConfigHelper.MODE_PASSWORD_BEFORE_LOAD_CONFIG)) {
            // The Profile object is fetched by the list index and handed to the manager as the new
            // active profile.
            configManager.setActiveProfile(configManager.getProfile(idx));
            configManager.commit();
            ConsoleWriterHelper.getInstance().write(ResourceManager.getString(ConfigListDialog.class, "console.msg.101"));
        }
        // Closing and the check thread happen on every press, even when nothing changed or the
        // password was refused.
        dispose();
        new CheckConfigThread().start();
    }

    /**
     * Listener for the "Zmien" button.
     */
    private void editButtonActionPerformed(ActionEvent evt) {
        // Any Throwable from the dialog or the manager is logged at SEVERE and swallowed, leaving
        // this dialog open.
        try {
            int idx = configList.getSelectedIndex();
            if (idx != -1 && ConfigHelper.verifyPassword(ConfigHelper.MODE_PASSWORD_BEFORE_SAVE_CONFIG)) {
                // The stored profile object itself is handed to ConfigDialog, together with the
                // default profile, and the same object is later passed to editProfile.
                Profile profile = configManager.getProfile(idx);
                ConfigDialog dialog = new ConfigDialog(MainFrameFactory.getMainFrame(), true, profile, configManager.getDefaultProfile());
                // ConfigDialog is modal, so getResult is read only after the user has closed it.
                dialog.setVisible(true);
                if (dialog.getResult()) {
                    configManager.editProfile(idx, profile);
                    configManager.commit();
                    ConsoleWriterHelper.getInstance().write(ResourceManager.getString(ConfigListDialog.class, "console.msg.102"));
                    showList();
                    // showList selected the active profile, so the edited one is selected again by
                    // matching uid. Example: editing index 2 while index 0 is active; showList
                    // selects 0, then the loop finds the uid at 2 and selects it.
                    for (int i = 0; i < configManager.getProfileCount(); i++) {
                        if (profile.getUid().equals(configManager.getProfile(i).getUid())) {
                            configList.setSelectedIndex(i);
                            break;
                        }
                    }
                    new CheckConfigThread().start();
                } else {
                    // On cancel, rollback is asked to discard uncommitted changes in the manager.
                    configManager.rollback();
                }
                // Disposed only after getResult has been read.
                dialog.dispose();
            }
        } catch (Throwable th) {
            logger.log(Level.SEVERE, "", th);
        }
    }

    /** 
     * When "Dodaj" button pressed.
     */
    private void addButtonActionPerformed(ActionEvent evt) {
        try {
            if (ConfigHelper.verifyPassword(ConfigHelper.MODE_PASSWORD_BEFORE_SAVE_CONFIG)) {
                // A fresh profile reaches the manager only if the dialog is accepted; on cancel it
                // is dropped and rollback is called.
                Profile profile = new Profile();
                ConfigDialog dialog = new ConfigDialog(MainFrameFactory.getMainFrame(), true, profile, configManager.getDefaultProfile());
                dialog.setVisible(true);
                if (dialog.getResult()) {
                    configManager.addProfile(profile);
                    configManager.commit();
                    ConsoleWriterHelper.getInstance().write(ResourceManager.getString(ConfigListDialog.class, "console.msg.102"));
                    // The refill selects the active profile, not the one just added.
                    showList();
                } else {
                    configManager.rollback();
                }
              dialog.dispose();
            }
        } catch (Throwable th) {
            logger.log(Level.SEVERE, "", th);
        }
    }

    /**
     * All component fields are created in initComponents and stay null until it runs.
     */
    private JButton addButton;
    private JButton removeButton;
    private JButton editButton;
    private JButton optionsButton;
    private JButton helpButton;
    private JButton cancelButton;
    private JButton acceptButton;
    private JSeparator jSeparator1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JList configList;
}
