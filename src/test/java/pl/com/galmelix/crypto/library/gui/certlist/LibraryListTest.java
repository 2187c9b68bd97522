package pl.com.galmelix.crypto.library.gui.certlist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.provider.NamedUri;

/**
 * The PKCS#11 library list (run under xvfb-run): a row is selected by a click, deselected by the next,
 * and Remove takes the selected libraries off the list. Adding and saving stop at ProviderStore's
 * hidden store path (see notes/gui.md).
 */
class LibraryListTest {

    /**
     * Calls each mouse listener directly with one synthetic click (click count 1) at the row's
     * origin, so no real event dispatch or focus is needed.
     */
    private static void click(JPanel row) {
        for (MouseListener l : row.getMouseListeners()) {
            l.mouseClicked(new MouseEvent(row, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        }
    }

    @Test
    void removesTheSelectedLibraryOnly() {
        List<NamedUri> libraries = new ArrayList<>();
        libraries.add(new NamedUri("token", new File("/usr/lib/softhsm/libsofthsm2.so").toURI()));
        LibraryListDialog list = new LibraryListDialog((JFrame) null, false, libraries);
        try {
            // The index follows the order in which the dialog adds its buttons; a reorder makes
            // the cast fail or picks another button.
            Component[] buttons = list.buttonPanel.getComponents();   // confirm, cancel, remove, add
            JButton remove = (JButton) buttons[2];
            JPanel row = (JPanel) list.itemsPanel.getComponent(0);

            click(row);
            click(row);          // deselected again
            // With nothing selected, Remove must leave the one library in place.
            remove.doClick();
            assertEquals(1, libraries.size());

            click(row);
            remove.doClick();
            assertTrue(libraries.isEmpty());
            // The removed library's row leaves the panel as well as the list.
            assertEquals(0, list.itemsPanel.getComponentCount());
        } finally {
            list.dispose();
        }
    }
}
