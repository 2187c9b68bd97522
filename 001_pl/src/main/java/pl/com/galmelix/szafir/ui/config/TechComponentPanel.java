/*
 * Shows a profile's crypto providers as a list of check-box rows and lets the user add, edit,
 * remove and tick them, or, for a profile that is not the default one, fall back to the default
 * profile's list. The constructor builds the widgets, replaces their texts with resource strings,
 * then calls params2Components to copy the profile state into them. Every handler writes straight
 * into the profile's TechComponentProperties and then calls params2Components again to rebuild the
 * list and the enabled state of the buttons. Because edits reach the profile at once,
 * components2params has nothing to copy back. The profile and defaultProfile fields come from
 * AbstractConfigPanel.
 */
package pl.com.galmelix.szafir.ui.config;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.config.TechComponentProperties;
import pl.com.galmelix.szafir.config.cryptoproviders.AbstractCryptoProvider;
import pl.com.galmelix.szafir.config.cryptoproviders.AbstractPKCS11CryptoProvider;
import pl.com.galmelix.szafir.config.cryptoproviders.PKCS12CryptoProvider;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTableAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;

/**
 * Represents panel "Crypto Providers"
 */
public class TechComponentPanel extends AbstractConfigPanel {

    /**
     * One model instance is reused by every refresh: setProviderList clears and refills it rather
     * than creating a new one.
     */
    private DefaultListModel listModel = new DefaultListModel();
    // Variables declaration - do not modify
    private static final Logger logger = Logger.getLogger(TechComponentPanel.class.getName());
    private JButton addButton;
    private JPanel buttonPanel;
    private JButton editButton;
    private JList providerList;
    private JPanel providerListPanel;
    private JScrollPane providerListScrollPane;
    private JButton removeButton;
    private JCheckBox useDefaultCheckBox;

    // End of variables declaration

    public TechComponentPanel(Profile profile, Profile defaultProfile) {
        super(profile, defaultProfile);
        // initComponents must run first, since the setup calls that follow dereference the widget
        // fields it creates.
        initComponents();
        setRes2Component();
        params2Components();
        // Installed last, after params2Components has already put provider objects into the model,
        // because this renderer casts every row value to AbstractCryptoProvider.
        providerList.setCellRenderer(new ProviderListCellRenderer());
    }

    /**
     * Overwrites the texts that initComponents sets literally, so it has to be called after
     * initComponents or the literals would stay.
     */
    private void setRes2Component() {
        useDefaultCheckBox.setText(
            ResourceManager.getString(AbstractConfigPanel.class, "useDefaultCheckBox"));
        addButton.setText(ResourceManager.getString("button.add"));
        removeButton.setText(ResourceManager.getString("button.remove"));
        editButton.setText(ResourceManager.getString("button.edit"));
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        useDefaultCheckBox = new JCheckBox();
        providerListPanel = new JPanel();
        providerListScrollPane = new JScrollPane();
        providerList = new JList();
        buttonPanel = new JPanel();
        editButton = new JButton();
        removeButton = new JButton();
        addButton = new JButton();

        useDefaultCheckBox.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        useDefaultCheckBox.setSelected(true);
        useDefaultCheckBox.setText("U\u017cywaj domy\u015blnej konfiguracji");
        useDefaultCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        useDefaultCheckBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                useDefaultCheckBoxItemStateChanged(evt);
            }
        });

        providerList.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        // Placeholder model only; params2Components in the constructor swaps it for listModel
        // before the panel is shown.
        providerList.setModel(new AbstractListModel() {

            String[] strings = {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};

            public int getSize() {
                return strings.length;
            }

            public Object getElementAt(int i) {
                return strings[i];
            }
        });
        // With single selection, edit and remove act on at most one row, although the remove
        // handler is written to cope with several.
        providerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        providerList.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                providerListMouseClicked(evt);
            }
        });
        providerListScrollPane.setViewportView(providerList);

        GroupLayout providerListPanelLayout = new GroupLayout(providerListPanel);
        providerListPanel.setLayout(providerListPanelLayout);
        providerListPanelLayout.setHorizontalGroup(providerListPanelLayout.createParallelGroup(
            GroupLayout.Alignment.LEADING).addComponent(providerListScrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 554, Short.MAX_VALUE));
        providerListPanelLayout.setVerticalGroup(providerListPanelLayout.createParallelGroup(
            GroupLayout.Alignment.LEADING).addGroup(providerListPanelLayout.createSequentialGroup().addGap(11, 11, 11).addComponent(providerListScrollPane, GroupLayout.DEFAULT_SIZE, 257, Short.MAX_VALUE)));

        editButton.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        editButton.setText("Zmie\u0144");
        editButton.setMaximumSize(new Dimension(100, 23));
        editButton.setMinimumSize(new Dimension(80, 23));
        editButton.setPreferredSize(new Dimension(100, 23));
        editButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });

        removeButton.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        removeButton.setText("Usu\u0144");
        removeButton.setMaximumSize(new Dimension(100, 23));
        removeButton.setMinimumSize(new Dimension(80, 23));
        removeButton.setPreferredSize(new Dimension(100, 23));
        removeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        addButton.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        addButton.setText("Dodaj");
        addButton.setMaximumSize(new Dimension(100, 23));
        addButton.setMinimumSize(new Dimension(80, 23));
        addButton.setPreferredSize(new Dimension(100, 23));
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(buttonPanelLayout.createParallelGroup(
            GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,
            buttonPanelLayout.createSequentialGroup().addContainerGap(232, Short.MAX_VALUE).addComponent(addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(6,
            6, 6).addComponent(removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(6, 6, 6).addComponent(editButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(10,
            10, 10)));
        buttonPanelLayout.setVerticalGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            GroupLayout.Alignment.TRAILING,
            buttonPanelLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(buttonPanelLayout.createParallelGroup(
            GroupLayout.Alignment.BASELINE).addComponent(editButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(
            addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(11, 11, 11)));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            layout.createSequentialGroup().addComponent(useDefaultCheckBox).addContainerGap()).addComponent(
            buttonPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(providerListPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            layout.createSequentialGroup().addComponent(useDefaultCheckBox).addGap(6, 6, 6).addComponent(
            providerListPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
            buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
    }//GEN-END:initComponents

    private void providerListMouseClicked(MouseEvent evt) {//GEN-FIRST:event_providerListMouseClicked
        try {
            // A disabled list means a non-default profile is showing the default profile's
            // providers, which must not be toggled from here.
            if (providerList.isEnabled()) {
                // x is in list coordinates, so the 4 to 16 band below matches the check box at the
                // left edge of each rendered row: a click at x = 10 toggles the provider, a click
                // at x = 20 only selects the row.
                int x = evt.getX();
                evt.getY();
                // a click on the check box area toggles the provider
                if (x >= 4 && x <= 16) {
                    // The list's own mouse handling selects the row under the pointer on press,
                    // before this click handler runs, so the selected value is the row that was
                    // clicked.
                    AbstractCryptoProvider provider =
                        (AbstractCryptoProvider) providerList.getSelectedValue();
                    // The flag is changed on the provider object held in the model, which is the
                    // same object the profile's properties returned in setProviderList, so no
                    // separate write back is done.
                    provider.setSelected(!provider.isSelected());
                    // Forces the list to render the rows again so the check box shows the new
                    // state.
                    providerList.updateUI();
                }
            }
        } catch (Throwable th) {
            // Any failure is logged and swallowed so it does not escape into the Swing event
            // thread.
            logger.log(Level.SEVERE, "", th);
        }
    }//GEN-LAST:event_providerListMouseClicked

    private void editButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editButtonActionPerformed
        try {
            // The list index is used as the profile's provider index; this matches because the
            // edit button is only enabled while the list shows the profile's own providers.
            int idx = providerList.getSelectedIndex();
            if (idx >= 0) {
                AbstractCryptoProvider selectedProvider = profile.getTechComponentProperties().getProvider(
                    idx);
                // Passing the current provider makes the dialog open pre-filled with it.
                ProviderDialog dialog =
                    new ProviderDialog(MainFrameFactory.getMainFrame(), true, selectedProvider);
                dialog.setVisible(true);

                // The result is read as soon as setVisible returns, so this relies on the dialog
                // blocking until it is closed; a null result leaves the profile unchanged.
                AbstractCryptoProvider provider = dialog.getResult();
                if (provider != null) {
                    // The edited provider replaces the old one at the same position, which keeps
                    // the list order.
                    profile.getTechComponentProperties().setProvider(idx, provider);
                    params2Components();
                }
            }
        } catch (Throwable th) {
            logger.log(Level.SEVERE, "", th);
        }
    }//GEN-LAST:event_editButtonActionPerformed

    private void addButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addButtonActionPerformed
        try {
            // A null provider asks the dialog to start from an empty form and create a new entry.
            ProviderDialog dialog =
                new ProviderDialog(MainFrameFactory.getMainFrame(), true, null);
            dialog.setVisible(true);
            AbstractCryptoProvider provider = dialog.getResult();
            if (provider != null) {
                // The new provider is appended, and params2Components rebuilds the list so it
                // shows up at the end.
                profile.getTechComponentProperties().addProvider(provider);
                params2Components();
            }
        } catch (Throwable th) {
            logger.log(Level.SEVERE, "", th);
        }
    }//GEN-LAST:event_addButtonActionPerformed

    private void removeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeButtonActionPerformed
        try {
            TechComponentProperties properties = profile.getTechComponentProperties();
            int[] idx = providerList.getSelectedIndices();
            // Removing from the highest index down keeps the lower indices valid: for selected
            // rows 1 and 3, row 3 is removed first, so row 1 still points at the same provider.
            for (int i = idx.length - 1; i >= 0; i--) {
                properties.removeProvider(idx[i]);
            }
            // Rebuilds the list even when nothing was selected, which is harmless.
            params2Components();
        } catch (Throwable th) {
            logger.log(Level.SEVERE, "", th);
        }
    }//GEN-LAST:event_removeButtonActionPerformed

    private void useDefaultCheckBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_useDefaultCheckBoxItemStateChanged
        // params2Components below calls setSelected on this same box, but a button model fires an
        // item event only when its state actually changes, so this handler is not re-entered.
        profile.getTechComponentProperties().setUseDefaultConfig(useDefaultCheckBox.isSelected());
        params2Components();
    }//GEN-LAST:event_useDefaultCheckBoxItemStateChanged

    private void params2Components() {
        TechComponentProperties prop = profile.getTechComponentProperties();
        // The default profile has no fallback of its own, so the check box is hidden and its own
        // list stays editable.
        if (profile.isDefaultProfile()) {
            useDefaultCheckBox.setVisible(false);
            providerList.setEnabled(true);
            providerList.setBackground(Color.WHITE);
            setProviderList(prop);
            addButton.setEnabled(true);
            removeButton.setEnabled(true);
            editButton.setEnabled(true);
        } else {
            useDefaultCheckBox.setVisible(true);
            if (prop.isUseDefaultConfig()) {
                useDefaultCheckBox.setSelected(true);
                providerList.setEnabled(false);
                // The panel background on a disabled list marks it as read-only.
                providerList.setBackground(providerListPanel.getBackground());
                // Shows the default profile's providers in place of this profile's own list, which
                // stays stored but hidden.
                setProviderList(defaultProfile.getTechComponentProperties());
                addButton.setEnabled(false);
                removeButton.setEnabled(false);
                editButton.setEnabled(false);
            } else {
                useDefaultCheckBox.setSelected(false);
                providerList.setEnabled(true);
                providerList.setBackground(Color.WHITE);
                setProviderList(prop);
                addButton.setEnabled(true);
                removeButton.setEnabled(true);
                editButton.setEnabled(true);
            }
        }
    }

    private void setProviderList(TechComponentProperties prop) {
        // Clearing first avoids duplicates when the same properties are loaded again after an add,
        // edit or remove.
        listModel.clear();
        for (int i = 0; i < prop.getProviderCount(); i++) {
            listModel.addElement(prop.getProvider(i));
        }
        // Re-setting the same model is harmless and also replaces the placeholder model on the
        // first call.
        providerList.setModel(listModel);
    }

    /**
     * Left empty because every handler has already written its change into the profile.
     */
    public void components2params() {
    }

    public void restoreDefaults() {
        // The start default profile supplies the values that the default profile itself is reset
        // to.
        Profile startProfile = ConfigManager.getStartDefaultProfile();

        if (profile.isDefaultProfile()) {
            // Only the default profile gets its provider list replaced.
            profile.setTechComponentProperties(startProfile.getTechComponentProperties());
        } else {
            // Other profiles just switch back to the default list; their own providers are left in
            // place.
            profile.getTechComponentProperties().setUseDefaultConfig(true);
        }
        params2Components();
    }

    /**
     * A single check box instance draws every row: each call overwrites its colours, text, tick
     * and enabled state, so nothing from the previous row is left over.
     */
    private class ProviderListCellRenderer extends JCheckBox implements ListCellRenderer {

        public ProviderListCellRenderer() {
            // Must be opaque, or the selection and background colours set per row would not be
            // painted.
            setOpaque(true);
            setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        }

        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {

            AbstractCryptoProvider provider = (AbstractCryptoProvider) value;

            // Uses the list's own colours so a selected row looks like a selected row in a plain
            // list.
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            setText(toHTML(provider));
            // The tick reflects the provider's selected flag, which the click handler toggles.
            setSelected(provider.isSelected());
            setHorizontalAlignment(LEFT);
            setVerticalAlignment(TOP);

            // enable/disable provider
            if (!profile.isDefaultProfile()
                && profile.getTechComponentProperties().isUseDefaultConfig()) {
                // Mirrors the disabled list in params2Components, so the rows of a borrowed
                // default list are drawn greyed out.
                setEnabled(false);
            } else {
                setEnabled(true);
            }

            return this;
        }

        private String toHTML(AbstractCryptoProvider provider) {
            HTMLBuilder builder = new HTMLBuilder();

            // Builds a two-row table 470 wide: the first row holds the provider's type and name,
            // the second holds the file names that back it.
            builder.openTABLE(new HTMLTableAttributes("470", null));
            builder.openTR();

            builder.openTD();
            // The non-breaking spaces keep the dash between type and name from collapsing in the
            // HTML rendering.
            builder.addText(provider.getDisplayType() + "&nbsp;&nbsp;-" + "&nbsp;&nbsp;" + provider.getDisplayName(),
                            new HTMLTextAttributes(true));
            builder.closeTD();

            builder.closeTR();
            builder.openTR();

            builder.openTD();
            // A PKCS11 provider shows only the name of its library file, and the row stays empty
            // while no library is set; any provider that is neither PKCS11 nor PKCS12 gets an
            // empty second row.
            if (provider instanceof AbstractPKCS11CryptoProvider) {
                AbstractPKCS11CryptoProvider p11 = (AbstractPKCS11CryptoProvider) provider;
                if (p11.getLibraryFile() != null) {
                    builder.addText(p11.getLibraryFile().getName());
                }
            } else if (provider instanceof PKCS12CryptoProvider) {
                PKCS12CryptoProvider p12 = (PKCS12CryptoProvider) provider;
                StringBuilder buffer = new StringBuilder();
                for (int i = 0; i < p12.getCertFileCount(); i++) {
                    File f = p12.getCertFile(i);
                    // A separator goes before every name except the first, so certificate files
                    // a.p12 and b.p12 give "a.p12, b.p12".
                    if (i > 0) {
                        buffer.append(", ");
                    }
                    buffer.append(f.getName());
                }
                // With no certificate files the buffer stays empty and an empty text is added.
                builder.addText(buffer.toString());
            }
            builder.closeTD();

            builder.closeTR();
            builder.closeTABLE();

            return builder.toHTMLString();
        }
    }
}
