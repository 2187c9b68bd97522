/*
 * When run, builds a MainWindow on a new, unowned JFrame with fixed constructor arguments and
 * shows it.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.JFrame;

class MainWindowLauncher implements Runnable {

    public void run() {
        new MainWindow(
                new JFrame(),
                true,
                null, false, true).setVisible(true);
    }
}
