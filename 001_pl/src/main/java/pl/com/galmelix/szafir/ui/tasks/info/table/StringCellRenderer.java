/*
 * Renders a table cell as plain text on a striped background: even rows take the default
 * renderer's background, and odd rows are white.
 */
package pl.com.galmelix.szafir.ui.tasks.info.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer komórek tekstowych tabeli informacji o zadaniu, z tym samym paskowaniem wierszy co
 * pozostałe kolumny.
 */
public class StringCellRenderer extends JLabel implements TableCellRenderer {

    public StringCellRenderer() {
        // Opaque, because a JLabel paints no background otherwise and the stripes would not show.
        this.setOpaque(true);
        this.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // A null value shows as an empty cell.
        setText(value == null ? "" : value.toString());
        if (row % 2 == 0) {
            // Renders the same row and column unselected through the table's default Object
            // renderer and copies only its background; this label's own text is already set.
            Component temp = table.getDefaultRenderer(Object.class).getTableCellRendererComponent(table, "aqq", false,
                    hasFocus, row, column);
            setBackground(temp.getBackground());
        } else {
            setBackground(Color.WHITE);
        }
        return this;
    }
}
