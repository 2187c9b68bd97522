/*
 * Shows file cells as a name and the system icon, on the label the default table renderer already
 * styled.
 */
package pl.com.galmelix.util.swing;

import java.awt.Component;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders table cells holding files by their name and the system's icon.
 */
public class FileTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final FileSystemView fileSystemView = FileSystemView.getFileSystemView();

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof File) {
			File file = (File) value;
			// A filesystem root such as "/" has an empty name, so the full path is shown instead.
			label.setText(file.getName().length() > 0 ? file.getName() : file.getPath());
			label.setIcon(fileSystemView.getSystemIcon(file));
		} else {
			// One label is reused for every cell, so other values must drop the icon a file cell
			// set.
			label.setIcon(null);
		}
		return label;
	}
}
