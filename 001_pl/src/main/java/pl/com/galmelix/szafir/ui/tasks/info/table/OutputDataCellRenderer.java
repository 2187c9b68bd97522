/*
 * Draws output-column cells, which hold a ResourceIdentifier. A folder gets a folder icon and bold
 * HTML text; a file gets the icon from TaskInfoModelHelper and is indented under its folder. One
 * label instance is reused for every cell, so each call resets the border, icon, text and
 * background.
 */
package pl.com.galmelix.szafir.ui.tasks.info.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.tasks.TaskInfoModelHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

public class OutputDataCellRenderer extends JLabel implements TableCellRenderer {
	
	private Icon folderIcon = null;
	
	public OutputDataCellRenderer() {
		this.folderIcon = ResourceManager.getImage("pl/com/galmelix/szafir/resources/image/dialogs/icon-tree-folder-closed.gif");
		// Opacity is needed for the per-row background set below to be painted at all.
		this.setOpaque(true);
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The value must be a non-null ResourceIdentifier, matching column 1 of the signature and
		// timestamping models.
		ResourceIdentifier resource = (ResourceIdentifier)value;
		if (resource.isDirectory()) {
			setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			setIcon(folderIcon);
			setText(new StringBuilder("<html><b>").append(resource.toString()).append("</b></html>").toString());
		} else {
			// The 16-pixel left inset indents files under their folder row, and the folder branch
			// resets it to zero because this label is shared.
			setBorder(BorderFactory.createEmptyBorder(0, 16, 0, 0));
			setIcon(TaskInfoModelHelper.getFileIcon(resource));
			setText(resource.getNameAndFragment());
		}
		// Even rows borrow the background the table's default Object renderer gives an unselected
		// cell of that row, and odd rows are white.
		if (row % 2 == 0) {
			Component temp = table.getDefaultRenderer(Object.class).getTableCellRendererComponent(
					table,
					"aqq",
					false,
					hasFocus,
					row,
					column);
			setBackground(temp.getBackground());
		} else {
			setBackground(Color.WHITE);
		}
		return this;
	}
	
}
