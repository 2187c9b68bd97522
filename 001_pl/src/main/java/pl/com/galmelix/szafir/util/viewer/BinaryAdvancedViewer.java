/*
 * Shows the start of a file, at most MAX_BYTES (256 KiB), as a read-only hex dump with one row per
 * 16 bytes. open builds the whole text at once and close clears it.
 */
package pl.com.galmelix.szafir.util.viewer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Podgląd binarny dokumentu: przesunięcie, bajty szesnastkowo i znaki (druk "hex dump").
 * Pokazywane jest najwyżej {@link #MAX_BYTES} bajtów.
 */
public class BinaryAdvancedViewer extends AbstractViewer {

    /** Największa liczba pokazywanych bajtów. */
    public static final int MAX_BYTES = 256 * 1024;

    private final JTextArea textArea = new JTextArea();
    /** Czy pokazywać kolumnę znaków obok bajtów. */
    private final boolean showChars;

    public BinaryAdvancedViewer(boolean smallMode) {
        this(smallMode, true);
    }

    public BinaryAdvancedViewer(boolean smallMode, boolean showChars) {
        super(smallMode);
        this.showChars = showChars;
        setLayout(new BorderLayout());
        textArea.setEditable(false);
        // The monospaced font keeps hex and character columns aligned; its size is 11 in small
        // mode and 12 otherwise.
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, isSmallMode() ? 11 : 12));
        add(new JScrollPane(textArea), BorderLayout.CENTER);
    }

    @Override
    public void open(File file) throws Exception {
        // The int cast cannot overflow because the size is capped at MAX_BYTES first.
        byte[] buffer = new byte[(int) Math.min(file.length(), MAX_BYTES)];
        InputStream is = new FileInputStream(file);
        int read = 0;
        try {
            int len;
            // read may return fewer bytes than requested. The loop stops when the buffer is full
            // or the stream ends, leaving the count actually loaded in read.
            while (read < buffer.length && (len = is.read(buffer, read, buffer.length - read)) > 0) {
                read += len;
            }
        } finally {
            is.close();
        }
        StringBuilder text = new StringBuilder();
        // A 20-byte file gives two rows: 00000000 with 16 bytes, then 00000010 with 4 bytes and 12
        // three-space gaps, so the character column still lines up.
        for (int offset = 0; offset < read; offset += 16) {
            text.append(String.format("%08X  ", offset));
            StringBuilder chars = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                if (offset + i < read) {
                    int b = buffer[offset + i] & 0xFF;
                    text.append(String.format("%02X ", b));
                    // Only printable ASCII from 0x20 to 0x7E is shown as itself; every other byte
                    // appears as a dot.
                    chars.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
                } else {
                    text.append("   ");
                }
            }
            if (showChars) {
                text.append(' ').append(chars);
            }
            text.append('\n');
        }
        textArea.setText(text.toString());
        // Scrolls back to the start after the text is replaced.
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
