/*
 * Shows a modal dialog with centred text and an OK button that disposes it. When a positive time
 * is set, each setVisible(true) starts a one-shot Swing timer that disposes the dialog after that
 * many milliseconds.
 */
package pl.com.galmelix.szafir.ui.dialogs.basic;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Modalne okno z komunikatem i przyciskiem OK; po {@link #setTime(int)} zamyka się samo po
 * podanym czasie.
 */
public class MessageDialog extends JDialog {

    /**
     * Milliseconds; 0 or any negative value means the dialog never closes by itself.
     */
    private int time = 0;

    public MessageDialog(Window owner, String title, String message) {
        // Application-modal: blocks input to every other window of the application until closed.
        super(owner, title, ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JLabel label = new JLabel(message, SwingConstants.CENTER);
        label.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JButton okButton = new JButton(ResourceManager.getString("button.ok"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(okButton);
        getContentPane().add(label, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Czas (ms), po którym okno zamyka się samo; 0 - nie zamyka się samo.
     */
    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public void setVisible(boolean visible) {
        // The timer must start before super.setVisible, because for a modal dialog that call
        // blocks until the dialog closes. The timer fires on the event thread, which keeps
        // dispatching during the modal wait.
        if (visible && time > 0) {
            Timer timer = new Timer(time, new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    dispose();
                }
            });
            // Fires once; a repeating timer would call dispose again each period.
            timer.setRepeats(false);
            timer.start();
        }
        if (visible) {
            // Re-centred on each show, because the owner may have moved since construction.
            setLocationRelativeTo(getOwner());
        }
        super.setVisible(visible);
    }
}
