package pl.com.galmelix.crypto.library.gui.certlist;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Zamknięcie okna dodawania biblioteki: tak jak anulowanie (wynik pozostaje CANCELED). */
class AddLibraryWindowListener extends WindowAdapter {
    final AddLibraryDialog dialog;

    AddLibraryWindowListener(AddLibraryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // No result is set here, so closing reports whatever the dialog already holds.
        dialog.dispose();
    }
}
