package pl.com.galmelix.crypto.library.gui.certlist;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/** Kliknięcie odnośnika w oknie dodawania biblioteki: pokazuje jego treść w oknie o tytule tego dialogu. */
class LibraryLinkMouseListener extends MouseAdapter {
    final AddLibraryDialog dialog;

    LibraryLinkMouseListener(AddLibraryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // The cast assumes this listener sits only on JLabel components; any other source throws
        // ClassCastException.
        JOptionPane.showMessageDialog(dialog, ((JLabel) e.getSource()).getText(),
                AddLibraryDialog.getLibraryDialogTitle(), JOptionPane.INFORMATION_MESSAGE);
    }
}
