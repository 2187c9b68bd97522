/*
 * Delivers action events, with the owning SettingsPanel, to SettingsPanel.handleAction; change
 * events for the panel go through the two change listeners.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsPanelActionListener implements ActionListener {

    final SettingsPanel owner;

    SettingsPanelActionListener(SettingsPanel adaptee) {
        this.owner = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        SettingsPanel.handleAction(owner, e);
    }
}
