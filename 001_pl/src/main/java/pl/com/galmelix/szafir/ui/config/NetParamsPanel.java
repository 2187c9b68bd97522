/*
 * Edits a profile's network settings: whether proxies are used, the host, port, user, password and
 * non-proxy hosts for HTTP and HTTPS, and how often to check for a new version. params2Components
 * copies values from the profile into the controls, and components2params writes them back. A
 * non-default profile may instead inherit the default profile's settings; the default's values are
 * then shown with the controls disabled, and nothing is written. The useDefault checkbox changes
 * the profile's flag at once and redraws the panel, while updateEnabled derives the proxy fields'
 * enabled state from the proxy checkbox.
 */
package pl.com.galmelix.szafir.ui.config;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import pl.com.galmelix.szafir.config.CheckNewVersionType;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.NetProperties;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.config.ProxyProperties;
import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Ustawienia sieci profilu: serwery pośredniczące HTTP i HTTPS oraz częstość sprawdzania nowej
 * wersji programu. Profil niedomyślny może używać ustawień profilu domyślnego.
 */
public class NetParamsPanel extends AbstractConfigPanel {

    /**
     * Fixed order of the version-check choices; a combo box index is an index into this array,
     * both when showing values in params2Components and when saving them in components2params.
     */
    private static final CheckNewVersionType[] CHECK_TYPES = {
        CheckNewVersionType.DAY, CheckNewVersionType.WEEK, CheckNewVersionType.MONTH, CheckNewVersionType.NONE
    };

    private final JCheckBox useDefaultCheckBox = new JCheckBox();
    private final JCheckBox proxyEnabledCheckBox = new JCheckBox();
    private final ProxyFields httpFields = new ProxyFields();
    private final ProxyFields httpsFields = new ProxyFields();
    private final JComboBox checkNewVersionComboBox = new JComboBox();

    public NetParamsPanel(Profile profile, Profile defaultProfile) {
        super(profile, defaultProfile);
        initComponents();
        params2Components();
    }

    private void initComponents() {
        setLayout(new GridBagLayout());
        useDefaultCheckBox.setText(ResourceManager.getString(AbstractConfigPanel.class, "useDefaultCheckBox"));
        useDefaultCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // The inherit flag is written to the profile immediately, not on save, and the
                // panel is redrawn from whichever profile now supplies the values.
                profile.getNetProperties().setUseDefaultConfig(useDefaultCheckBox.isSelected());
                params2Components();
            }
        });
        proxyEnabledCheckBox.setText(ResourceManager.getString(NetParamsPanel.class, "proxyEnabledCheckBox"));
        proxyEnabledCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                updateEnabled();
            }
        });
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        for (int i = 0; i < CHECK_TYPES.length; i++) {
            // The combo shows only the labels, so a selection is mapped back to a type through its
            // position in CHECK_TYPES.
            model.addElement(CHECK_TYPES[i].getLabel());
        }
        checkNewVersionComboBox.setModel(model);

        GridBagConstraints c = new GridBagConstraints();
        // gridx 0 with the default relative gridy stacks every added component in its own row of a
        // single column.
        c.gridx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1;
        c.insets = new Insets(4, 8, 4, 8);
        add(useDefaultCheckBox, c);
        add(proxyEnabledCheckBox, c);
        add(httpFields.createPanel(ResourceManager.getString(NetParamsPanel.class, "httpPanel.title")), c);
        add(httpsFields.createPanel(ResourceManager.getString(NetParamsPanel.class, "httpsPanel.title")), c);
        JPanel versionPanel = new JPanel(new GridBagLayout());
        versionPanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString(NetParamsPanel.class, "checkNewVersion.title")));
        versionPanel.add(checkNewVersionComboBox);
        add(versionPanel, c);
        // An empty filler panel with weighty 1 takes all the spare height, keeping the sections at
        // the top.
        c.weighty = 1;
        add(new JPanel(), c);
    }

    private void params2Components() {
        NetProperties prop = profile.getNetProperties();
        // Inheriting applies only to a non-default profile whose flag is set; the default profile
        // ignores the flag and also hides the checkbox.
        boolean inherit = !profile.isDefaultProfile() && prop.isUseDefaultConfig();
        NetProperties shown = inherit ? defaultProfile.getNetProperties() : prop;
        useDefaultCheckBox.setVisible(!profile.isDefaultProfile());
        useDefaultCheckBox.setSelected(inherit);
        proxyEnabledCheckBox.setSelected(shown.isProxyEnabled());
        httpFields.show(shown.getHTTPProxy());
        httpsFields.show(shown.getHTTPSProxy());
        // The saved type is matched by intValue. A null type, or one not in CHECK_TYPES, selects
        // index 0, the DAY entry; for example, WEEK gives index 1.
        CheckNewVersionType type = shown.getCheckNewVersionType();
        int index = 0;
        for (int i = 0; type != null && i < CHECK_TYPES.length; i++) {
            if (CHECK_TYPES[i].intValue() == type.intValue()) {
                index = i;
            }
        }
        checkNewVersionComboBox.setSelectedIndex(index);
        // Disabling comes before updateEnabled, which reads the proxy checkbox's enabled state to
        // decide whether the host fields can be edited.
        proxyEnabledCheckBox.setEnabled(!inherit);
        checkNewVersionComboBox.setEnabled(!inherit);
        updateEnabled();
    }

    private void updateEnabled() {
        // Fields are editable only when proxies are switched on and the panel is not inheriting.
        // For example, an inheriting profile whose default has proxies on shows the default's
        // values in disabled fields.
        boolean editable = proxyEnabledCheckBox.isEnabled() && proxyEnabledCheckBox.isSelected();
        httpFields.setEnabled(editable);
        httpsFields.setEnabled(editable);
    }

    @Override
    public void components2params() {
        NetProperties prop = profile.getNetProperties();
        // While inheriting, nothing is written, so the default profile's values shown in the
        // controls never get copied into this profile.
        if (!profile.isDefaultProfile() && prop.isUseDefaultConfig()) {
            return;
        }
        prop.setProxyEnabled(proxyEnabledCheckBox.isSelected());
        // Text fields are stored trimmed, except the password, which is stored exactly as typed.
        prop.setHTTPProxy(httpFields.toProxyProperties());
        prop.setHTTPSProxy(httpsFields.toProxyProperties());
        // Math.max maps a missing selection, index -1, to the first type.
        prop.setCheckNewVersionType(CHECK_TYPES[Math.max(0, checkNewVersionComboBox.getSelectedIndex())]);
    }

    @Override
    public void restoreDefaults() {
        // The default profile takes the start profile's network settings; any other profile is
        // switched back to inheriting, which keeps its own values in the profile but stops showing
        // them.
        Profile startProfile = ConfigManager.getStartDefaultProfile();
        if (profile.isDefaultProfile()) {
            profile.setNetProperties(startProfile.getNetProperties());
        } else {
            profile.getNetProperties().setUseDefaultConfig(true);
        }
        params2Components();
    }

    /** Pola jednego serwera pośredniczącego. */
    private static class ProxyFields {
        /**
         * The five text fields of one proxy; one instance serves HTTP and another serves HTTPS.
         */
        private final JTextField hostTextField = new JTextField(20);
        private final JTextField portTextField = new JTextField(6);
        private final JTextField userTextField = new JTextField(12);
        private final JPasswordField passwordField = new JPasswordField(12);
        private final JTextField nonProxyHostsTextField = new JTextField(20);

        JPanel createPanel(String title) {
            JPanel panel = new JPanel(new GridBagLayout());
            panel.setBorder(BorderFactory.createTitledBorder(title));
            // Rows 0 and 1 hold the host/port and user/password pairs; row 2 puts the non-proxy
            // hosts field across the remaining three columns.
            addRow(panel, 0, ResourceManager.getString(NetParamsPanel.class, "host.label"), hostTextField,
                    ResourceManager.getString(NetParamsPanel.class, "port.label"), portTextField);
            addRow(panel, 1, ResourceManager.getString(NetParamsPanel.class, "user.label"), userTextField,
                    ResourceManager.getString(NetParamsPanel.class, "password.label"), passwordField);
            GridBagConstraints c = new GridBagConstraints();
            c.insets = new Insets(2, 4, 2, 4);
            c.anchor = GridBagConstraints.WEST;
            c.gridy = 2;
            panel.add(new JLabel(ResourceManager.getString(NetParamsPanel.class, "nonProxyHosts.label")), c);
            c.gridwidth = 3;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            panel.add(nonProxyHostsTextField, c);
            return panel;
        }

        /**
         * Adds a label, a stretching field, a second label and a second field to one grid row.
         * Cells go left to right because gridx stays relative, and only the first field gets extra
         * width, since the second keeps weightx 0.
         */
        private static void addRow(JPanel panel, int row, String label1, Component field1, String label2,
                Component field2) {
            GridBagConstraints c = new GridBagConstraints();
            c.insets = new Insets(2, 4, 2, 4);
            c.anchor = GridBagConstraints.WEST;
            c.gridy = row;
            panel.add(new JLabel(label1), c);
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            panel.add(field1, c);
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            panel.add(new JLabel(label2), c);
            c.fill = GridBagConstraints.HORIZONTAL;
            panel.add(field2, c);
        }

        void show(ProxyProperties prop) {
            hostTextField.setText(prop.getProxyHost());
            portTextField.setText(prop.getProxyPort());
            userTextField.setText(prop.getProxyUser());
            passwordField.setText(prop.getProxyPassword());
            nonProxyHostsTextField.setText(prop.getNonProxyHosts());
        }

        void setEnabled(boolean enabled) {
            hostTextField.setEnabled(enabled);
            portTextField.setEnabled(enabled);
            userTextField.setEnabled(enabled);
            passwordField.setEnabled(enabled);
            nonProxyHostsTextField.setEnabled(enabled);
        }

        /**
         * Builds a new ProxyProperties from the current text with no parsing or checks; an empty
         * port field gives an empty string.
         */
        ProxyProperties toProxyProperties() {
            ProxyProperties prop = new ProxyProperties();
            prop.setProxyHost(hostTextField.getText().trim());
            prop.setProxyPort(portTextField.getText().trim());
            prop.setProxyUser(userTextField.getText().trim());
            prop.setProxyPassword(new String(passwordField.getPassword()));
            prop.setNonProxyHosts(nonProxyHostsTextField.getText().trim());
            return prop;
        }
    }
}
