/*
 * Routes action events, with its owner window, to MainWindow.handleFirstAction; each of the four
 * MainWindow action forwarders targets a different handler.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MainWindowFirstActionListener implements ActionListener {

    final MainWindow owner;

    MainWindowFirstActionListener(MainWindow adaptee) {
        this.owner = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        MainWindow.handleFirstAction(owner, e);
    }
}
