/*
 * Forwards each action event it receives to CertTablePanel's static handleAction, together with
 * the panel it was built for.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CertTablePanelActionListener implements ActionListener {

    final CertTablePanel owner;

    CertTablePanelActionListener(CertTablePanel adaptee) {
        this.owner = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        CertTablePanel.handleAction(owner, e);
    }
}
