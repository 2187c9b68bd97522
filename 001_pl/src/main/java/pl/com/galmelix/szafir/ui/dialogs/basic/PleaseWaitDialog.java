/*
 * Shows a modeless window with a message and an indeterminate progress bar while other work goes
 * on, without blocking whoever shows it.
 */
package pl.com.galmelix.szafir.ui.dialogs.basic;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * Niemodalne okno "proszę czekać" z komunikatem; zamyka je ten, kto je pokazał.
 */
public class PleaseWaitDialog extends JDialog {

    public PleaseWaitDialog(Window owner, String title, String message) {
        super(owner, title, ModalityType.MODELESS);
        // The user cannot close this window; whoever showed it has to dispose it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        JLabel label = new JLabel(message, SwingConstants.CENTER);
        label.setBorder(BorderFactory.createEmptyBorder(12, 12, 8, 12));
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        progressBar.setBorder(BorderFactory.createEmptyBorder(0, 12, 12, 12));
        getContentPane().add(label, BorderLayout.CENTER);
        getContentPane().add(progressBar, BorderLayout.SOUTH);
        pack();
        // Keeps the packed height but widens the window to at least 320 pixels, so a short message
        // still gets a usable bar.
        setSize(Math.max(getWidth(), 320), getHeight());
        setLocationRelativeTo(owner);
    }
}
