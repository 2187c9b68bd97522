/*
 * A Runnable that shows a CertificateDialog owned by a fresh, never-shown JFrame.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.JFrame;

class DialogLauncher implements Runnable {

    public void run() {
        new CertificateDialog(new JFrame(), true, null, false).setVisible(true);
    }
}
