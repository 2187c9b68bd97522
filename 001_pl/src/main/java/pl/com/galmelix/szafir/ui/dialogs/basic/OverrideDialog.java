/*
 * Asks whether an existing file may be overwritten and records which answer button was pressed.
 * The constructor builds a label showing the file name and a row of buttons, each made by
 * createButton. Pressing a button stores its RESULT_ constant in result and disposes the dialog.
 * Because the dialog is application-modal, setVisible(true) blocks until it closes, so getResult
 * is read afterwards.
 */
package pl.com.galmelix.szafir.ui.dialogs.basic;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import pl.com.galmelix.szafir.resources.KeysOfButtons;
import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Pytanie o nadpisanie istniejącego pliku. Wynik ({@link #getResult()}):
 * {@link #RESULT_YES}, {@link #RESULT_YES_TO_ALL}, {@link #RESULT_NO}, {@link #RESULT_NO_TO_ALL};
 * {@link #RESULT_NONE} gdy okno zamknięto bez wyboru.
 */
public class OverrideDialog extends JDialog {

    public static final int RESULT_NONE = 0;
    public static final int RESULT_YES = 1;
    public static final int RESULT_YES_TO_ALL = 2;
    public static final int RESULT_NO = 3;
    public static final int RESULT_NO_TO_ALL = 4;

    /** Tylko przyciski "Tak" i "Nie". */
    public static final int MODE_SINGLE = 1;
    /** Także przyciski "dla wszystkich". */
    public static final int MODE_MULTIPLE = 2;

    /**
     * Stays RESULT_NONE when the window is closed with its frame button, because DISPOSE_ON_CLOSE
     * disposes the dialog without touching it.
     */
    private int result = RESULT_NONE;

    public OverrideDialog(Window owner, String fileName, int mode) {
        super(owner, ResourceManager.getString(OverrideDialog.class, "title"), ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JLabel label = new JLabel(MessageFormat.format(
                ResourceManager.getString(OverrideDialog.class, "question"), fileName), SwingConstants.CENTER);
        label.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(createButton(KeysOfButtons.YES, RESULT_YES));
        // Any mode of MODE_MULTIPLE or higher adds the to-all buttons, giving the order Yes, Yes
        // to all, No, No to all; MODE_SINGLE or lower leaves only Yes and No.
        if (mode >= MODE_MULTIPLE) {
            buttons.add(createButton(KeysOfButtons.YES_TO_ALL, RESULT_YES_TO_ALL));
        }
        buttons.add(createButton(KeysOfButtons.NO, RESULT_NO));
        if (mode >= MODE_MULTIPLE) {
            buttons.add(createButton(KeysOfButtons.NO_TO_ALL, RESULT_NO_TO_ALL));
        }
        getContentPane().add(label, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    private JButton createButton(String key, final int buttonResult) {
        JButton button = new JButton(ResourceManager.getString(key));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The result is stored before dispose, which ends the modal wait, so the caller
                // already sees it when setVisible returns.
                result = buttonResult;
                dispose();
            }
        });
        return button;
    }

    public int getResult() {
        return result;
    }
}
