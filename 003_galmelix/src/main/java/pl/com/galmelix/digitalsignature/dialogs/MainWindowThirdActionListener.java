/*
 * Routes action events, with its owner window, to MainWindow.handleThirdAction; the sibling
 * forwarders call the other three numbered handlers.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MainWindowThirdActionListener implements ActionListener {

    final MainWindow owner;

    MainWindowThirdActionListener(MainWindow adaptee) {
        this.owner = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        MainWindow.handleThirdAction(owner, e);
    }
}
