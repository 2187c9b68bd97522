/*
 * Forwards action events, with the owning ToolPanel, to ToolPanel.handleAltAction rather than the
 * handleAction used by ToolPanelActionListener.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolPanelAltActionListener implements ActionListener {

    final ToolPanel owner;

    ToolPanelAltActionListener(ToolPanel adaptee) {
        this.owner = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        ToolPanel.handleAltAction(owner, e);
    }
}
