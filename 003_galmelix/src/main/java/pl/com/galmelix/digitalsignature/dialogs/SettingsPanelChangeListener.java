/*
 * Passes each change event, with its SettingsPanel, to SettingsPanel.handleEvent, the same handler
 * SettingsPanelStateListener calls.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SettingsPanelChangeListener implements ChangeListener {

    final SettingsPanel owner;

    SettingsPanelChangeListener(SettingsPanel adaptee) {
        this.owner = adaptee;
    }

    public void stateChanged(ChangeEvent e) {
        SettingsPanel.handleEvent(owner, e);
    }
}
