/*
 * Opens a small text file in ViewerPanel and waits until its active viewer is the panel's first
 * child. It then checks that showMessage leaves a single JLabel with the given text in its place.
 */
package pl.com.galmelix.szafir.util.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The document preview panel of the task dialogs. */
class ViewerPanelTest {

    @TempDir
    Path dir;

    @Test
    void aMessageReplacesTheShownDocumentAndStays() throws Exception {
        File file = dir.resolve("note.txt").toFile();
        Files.writeString(file.toPath(), "text of the document");
        ViewerPanel panel = new ViewerPanel(false, false);
        panel.open(file);
        // The viewer is put in place later than open returns, so this polls at most 100 times at
        // 100 ms, about ten seconds, until the active viewer is child 0.
        for (int i = 0; i < 100 && (panel.getComponentCount() == 0 || panel.getComponent(0) != panel.getActiveViewer()); i++) {
            Thread.sleep(100);
        }
        assertTrue(panel.getActiveViewer() != null && panel.getComponent(0) == panel.getActiveViewer());

        panel.showMessage("The file has changed");
        // An empty task run on the Swing event thread returns only after anything showMessage
        // queued there has run, so the checks see its result.
        EventQueue.invokeAndWait(() -> { });

        assertEquals(1, panel.getComponentCount());
        assertEquals("The file has changed", ((JLabel) panel.getComponent(0)).getText());
    }
}
