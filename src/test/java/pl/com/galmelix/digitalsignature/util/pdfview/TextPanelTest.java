/*
 * Writes a small UTF-8 file into a JUnit temporary folder. It then checks that TextPanel puts the
 * exact text, line break included, into its text area, whether the file is given as a path string
 * to loadText or as a File to loadFile.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The text viewer shows a text file's content. */
class TextPanelTest {

    @Test
    void opensATextFile(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("a.txt");
        // The Polish letters take more than one byte each in UTF-8, so the assertion also checks
        // that the bytes come back as the same characters.
        Files.write(file, "zażółć\nline 2".getBytes(StandardCharsets.UTF_8));
        TextPanel panel = new TextPanel(false);
        panel.loadText(file.toString());
        assertEquals("zażółć\nline 2", TextPanel.getTextArea(panel).getText());
    }

    @Test
    void opensATextFileGivenAsAFileOutsideTheWorkingFolder(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("b.txt");
        Files.write(file, "line 1\nline 2".getBytes(StandardCharsets.UTF_8));
        TextPanel panel = new TextPanel(false);
        panel.loadFile(file.toFile());
        assertEquals("line 1\nline 2", TextPanel.getTextArea(panel).getText());
    }
}
