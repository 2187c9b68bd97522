/*
 * Routes action events, with its owner window, to MainWindow.handleSecondAction; the sibling
 * forwarders call the other three numbered handlers.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MainWindowSecondActionListener implements ActionListener {

    final MainWindow owner;

    MainWindowSecondActionListener(MainWindow adaptee) {
        this.owner = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        MainWindow.handleSecondAction(owner, e);
    }
}
