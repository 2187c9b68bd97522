/*
 * Forwards action events, with its ToolPanel, to ToolPanel.handleAction;
 * ToolPanelAltActionListener sends them to handleAltAction instead.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolPanelActionListener implements ActionListener {

    final ToolPanel owner;

    ToolPanelActionListener(ToolPanel adaptee) {
        this.owner = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        ToolPanel.handleAction(owner, e);
    }
}
