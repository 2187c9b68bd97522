package pl.com.galmelix.util.swing;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableColumn;

/**
 * Swing helpers.
 */
public final class SwingHelper {

	private SwingHelper() {
	}

	/** Fixes the column's width: preferred, minimum and maximum alike. */
	public static void setWidth(TableColumn column, int width) {
		column.setMinWidth(width);
		column.setMaxWidth(width);
		column.setPreferredWidth(width);
		column.setWidth(width);
	}

	/** Fixes the width of the table's column at {@code columnIndex}. */
	public static void setWidth(JTable table, int columnIndex, int width) {
		setWidth(table.getColumnModel().getColumn(columnIndex), width);
	}

	/** The colour as HTML writes it: {@code #rrggbb}. */
	public static String getHTMLColor(Color color) {
		// Two lower-case hex digits per channel, with alpha dropped: red 255, green 165, blue 0
		// gives "#ffa500".
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}

	/** Expands every node of the tree. */
	public static void showAllNodes(JTree tree) {
		// getRowCount() grows as rows expand, so the loop also reaches the children it has just
		// made visible.
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
	}
}
