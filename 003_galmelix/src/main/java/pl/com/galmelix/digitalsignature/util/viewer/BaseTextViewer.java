/*
 * Shows text in a white, padded JLabel inside a scroll pane that fills the panel, and leaves it to
 * subclasses to turn the input into the label's text. loadText passes a string through decodeText,
 * and displayBytes passes a byte array through formatBytes. Both replace the whole label text, and
 * any exception from a subclass hook reaches the caller.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import pl.com.galmelix.filehash.FileViewPanel;

public abstract class BaseTextViewer extends FileViewPanel {
    private static final long serialVersionUID = 1L;
    private final static String fontName = ("").intern();
    JLabel label = null;

    /**
     * Create the panel.
     */
    public BaseTextViewer(boolean bezWygasu) {
        super(bezWygasu);
        // buildUi must run in the constructor because loadText and displayBytes use label, which
        // stays null until buildUi creates it.
        buildUi();
    }

    private void buildUi() {
        setLayout(new GridLayout(1, 1));
        label = new JLabel();
        label.setOpaque(true);
        label.setBackground(Color.WHITE);
        label.setFont(new Font(fontName, Font.PLAIN, 12));
        label.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(label);
        add(scrollPane);
    }

    @Override
    public void loadText(String text) throws Exception {
        text = decodeText(text);
        label.setText(text);
    }

    public void displayBytes(byte[] bytes) throws Exception {
        String text = formatBytes(bytes);
        label.setText(text);
    }

    @Override
    public void clear() {
    }

    @Override
    public void refresh() {
    }

    protected abstract String decodeText(String text) throws Exception;

    protected abstract String formatBytes(byte[] bytes) throws Exception;
}
