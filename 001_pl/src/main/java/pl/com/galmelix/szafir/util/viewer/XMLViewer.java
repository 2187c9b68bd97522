/*
 * Shows a whole file as read-only UTF-8 text in a scrollable monospaced area. show can also
 * display text that did not come from a file.
 */
package pl.com.galmelix.szafir.util.viewer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Podgląd dokumentu tekstowego (XML, tekst) jako tekstu tylko do odczytu.
 */
public class XMLViewer extends AbstractViewer {

    private final JTextArea textArea = new JTextArea();

    public XMLViewer(boolean smallMode) {
        super(smallMode);
        setLayout(new BorderLayout());
        textArea.setEditable(false);
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, isSmallMode() ? 11 : 12));
        add(new JScrollPane(textArea), BorderLayout.CENTER);
    }

    @Override
    public void open(File file) throws Exception {
        // Loads the entire file into memory. Byte sequences that are not valid UTF-8 are replaced
        // rather than rejected.
        show(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Pokazuje podany tekst.
     */
    public void show(String text) {
        textArea.setText(text);
        // Moves the caret to the start so the view opens at the top.
        textArea.setCaretPosition(0);
    }

    @Override
    public void close() {
        textArea.setText("");
    }

    @Override
    public void resize() {
        revalidate();
    }
}
