/*
 * Passes every action event, with the KeyPanel it was given at construction, to KeyPanel's static
 * handleAction method.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyPanelActionListener implements ActionListener {

    final KeyPanel owner;

    KeyPanelActionListener(KeyPanel adaptee) {
        this.owner = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        KeyPanel.handleAction(owner, e);
    }
}
