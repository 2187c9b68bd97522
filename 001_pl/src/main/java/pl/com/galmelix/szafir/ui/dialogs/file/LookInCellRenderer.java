/*
 * Draws each folder entry of the look-in combo box with the system icon and display name from
 * FileManager, indented by the number of ancestors the folder has.
 */
package pl.com.galmelix.szafir.ui.dialogs.file;

import java.awt.Component;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import pl.com.galmelix.szafir.util.FileManager;

/**
 * Renderer listy "Szukaj w": folder z ikoną i nazwą systemową, wcięty według głębokości
 * w drzewie katalogów.
 */
public class LookInCellRenderer extends DefaultListCellRenderer {

    private static final int INDENT = 10;

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof File) {
            File file = (File) value;
            FileManager fileManager = FileManager.getInstance();
            String name = fileManager.getSystemDisplayName(file);
            // An empty or missing display name falls back to the full path.
            label.setText((name == null || name.length() == 0) ? file.getPath() : name);
            label.setIcon(fileManager.getSystemIcon(file));
            int depth = 0;
            // Wcięcie tylko na liście rozwiniętej (index >= 0), nie w polu kombi.
            if (index >= 0) {
                // Depth counts ancestors by walking getParentDirectory until it returns null; a
                // folder with two ancestors gets depth 2 and a left inset of 20 pixels.
                File parent = fileManager.getParentDirectory(file);
                while (parent != null) {
                    depth++;
                    parent = fileManager.getParentDirectory(parent);
                }
            }
            // The border is set on every file row, so a root, or the closed combo field with depth
            // 0, gets a zero left inset.
            label.setBorder(BorderFactory.createEmptyBorder(1, depth * INDENT, 1, 1));
        }
        return label;
    }
}
