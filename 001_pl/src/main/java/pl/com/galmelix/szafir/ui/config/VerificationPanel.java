/*
 * Edits a profile's verification settings with three check boxes (trusted lists, omitting the
 * Polish list, OCSP before CRL). A non-default profile also gets a box that makes it inherit the
 * default profile's settings. params2Components copies the stored values into the boxes, reading
 * from the default profile while inheriting. components2params writes the boxes back only when the
 * profile does not inherit. The inherit box's listener stores its state in the profile at once and
 * refreshes the view, and restoreDefaults resets either the values or the inherit flag and then
 * refreshes.
 */
package pl.com.galmelix.szafir.ui.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.config.VerificationProperties;
import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Ustawienia weryfikacji profilu: korzystanie z list zaufanych (TSL), pomijanie polskiej listy,
 * pierwszeństwo OCSP przed CRL. Profil niedomyślny może używać ustawień profilu domyślnego.
 */
public class VerificationPanel extends AbstractConfigPanel {

    /**
     * Visible only for a non-default profile; each change is saved to the profile straight away by
     * its listener, not by components2params.
     */
    private final JCheckBox useDefaultCheckBox = new JCheckBox();
    private final JCheckBox useTSLCheckBox = new JCheckBox();
    /**
     * Enabled only while useTSLCheckBox is both enabled and selected, so it is greyed out when
     * trusted lists are off or the settings are inherited.
     */
    private final JCheckBox omitTSLforPolandCheckBox = new JCheckBox();
    private final JCheckBox useOCSPoverCRLCheckBox = new JCheckBox();

    public VerificationPanel(Profile profile, Profile defaultProfile) {
        super(profile, defaultProfile);
        initComponents();
        // Fills the components built by initComponents, so it must run after it.
        params2Components();
    }

    private void initComponents() {
        setLayout(new GridBagLayout());
        useDefaultCheckBox.setText(ResourceManager.getString(AbstractConfigPanel.class, "useDefaultCheckBox"));
        useDefaultCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Stores the flag before refreshing so params2Components reads the new inheritance
                // state; without the refresh the boxes would keep showing values from the previous
                // source.
                profile.getVerificationProperties().setUseDefaultConfig(useDefaultCheckBox.isSelected());
                params2Components();
            }
        });
        useTSLCheckBox.setText(ResourceManager.getString(VerificationPanel.class, "useTSLCheckBox"));
        useTSLCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Also checks isEnabled, because params2Components triggers this listener through
                // setSelected while the trusted-list box is disabled during inheritance.
                omitTSLforPolandCheckBox.setEnabled(useTSLCheckBox.isEnabled() && useTSLCheckBox.isSelected());
            }
        });
        omitTSLforPolandCheckBox.setText(ResourceManager.getString(VerificationPanel.class, "omitTSLforPolandCheckBox"));
        useOCSPoverCRLCheckBox.setText(ResourceManager.getString(VerificationPanel.class, "useOCSPoverCRLCheckBox"));

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.insets = new Insets(4, 8, 4, 8);
        add(useDefaultCheckBox, c);
        add(useTSLCheckBox, c);
        // The larger left inset (28 against 8) indents the sub-option under the trusted-list box.
        c.insets = new Insets(4, 28, 4, 8);
        add(omitTSLforPolandCheckBox, c);
        c.insets = new Insets(4, 8, 4, 8);
        add(useOCSPoverCRLCheckBox, c);
        // An empty panel with weighty 1 takes the spare height, keeping the boxes packed at the
        // top.
        c.weighty = 1;
        add(new JPanel(), c);
    }

    private void params2Components() {
        VerificationProperties prop = profile.getVerificationProperties();
        // Only a non-default profile can inherit; for the default profile the stored flag is
        // ignored. Example: a non-default profile with the flag set shows the default profile's
        // values with all three boxes disabled.
        boolean inherit = !profile.isDefaultProfile() && prop.isUseDefaultConfig();
        VerificationProperties shown = inherit ? defaultProfile.getVerificationProperties() : prop;
        useDefaultCheckBox.setVisible(!profile.isDefaultProfile());
        useDefaultCheckBox.setSelected(inherit);
        useTSLCheckBox.setSelected(shown.isUseTSL());
        omitTSLforPolandCheckBox.setSelected(shown.isOmitTSLforPoland());
        useOCSPoverCRLCheckBox.setSelected(shown.isUseOCSPoverCRL());
        useTSLCheckBox.setEnabled(!inherit);
        omitTSLforPolandCheckBox.setEnabled(!inherit && shown.isUseTSL());
        useOCSPoverCRLCheckBox.setEnabled(!inherit);
    }

    @Override
    public void components2params() {
        VerificationProperties prop = profile.getVerificationProperties();
        // While inheriting, the disabled boxes show the default profile's values, so writing them
        // would copy those into this profile; returning keeps its own values unchanged.
        if (!profile.isDefaultProfile() && prop.isUseDefaultConfig()) {
            return;
        }
        prop.setUseTSL(useTSLCheckBox.isSelected());
        prop.setOmitTSLforPoland(omitTSLforPolandCheckBox.isSelected());
        prop.setUseOCSPoverCRL(useOCSPoverCRLCheckBox.isSelected());
    }

    @Override
    public void restoreDefaults() {
        Profile startProfile = ConfigManager.getStartDefaultProfile();
        if (profile.isDefaultProfile()) {
            // The default profile takes the start-up profile's verification properties, while any
            // other profile only switches to inheriting and keeps its own values underneath.
            profile.setVerificationProperties(startProfile.getVerificationProperties());
        } else {
            profile.getVerificationProperties().setUseDefaultConfig(true);
        }
        params2Components();
    }
}
