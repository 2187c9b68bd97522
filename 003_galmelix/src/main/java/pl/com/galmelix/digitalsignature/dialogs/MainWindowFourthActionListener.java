/*
 * Routes action events, with its owner window, to MainWindow.handleFourthAction; the three sibling
 * forwarders call the first, second and third handlers.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MainWindowFourthActionListener implements ActionListener {

    final MainWindow owner;

    MainWindowFourthActionListener(MainWindow adaptee) {
        this.owner = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        MainWindow.handleFourthAction(owner, e);
    }
}
