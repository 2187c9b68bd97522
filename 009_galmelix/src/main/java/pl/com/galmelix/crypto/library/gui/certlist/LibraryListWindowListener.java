/*
 * Closing the window disposes the LibraryListDialog held in the field, whatever the event's
 * source, so this listener belongs on that same dialog.
 */
package pl.com.galmelix.crypto.library.gui.certlist;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Zamknięcie okna listy bibliotek: bez zapisu zmian. */
class LibraryListWindowListener extends WindowAdapter {
    final LibraryListDialog dialog;

    LibraryListWindowListener(LibraryListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.dispose();
    }
}
