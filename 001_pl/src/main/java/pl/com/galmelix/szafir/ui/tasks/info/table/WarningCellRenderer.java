/*
 * Draws a warning icon centred in the cell when the value is Boolean true, and never shows text.
 * For the last column it sets the foreground red on the model's active details row and blue
 * elsewhere, and black in every other column. Alternate rows get their background the same way as
 * OutputDataCellRenderer.
 */
package pl.com.galmelix.szafir.ui.tasks.info.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import pl.com.galmelix.szafir.resources.ResourceManager;

public class WarningCellRenderer extends JLabel implements TableCellRenderer {
	
	/**
	 * Loaded once when the class initialises and shared by every instance.
	 */
	private static final Icon WARNING_ICON = ResourceManager.getImageByRelativePath("icon-warning16.png");
	
	public WarningCellRenderer() {
		super.setOpaque(true);
		super.setHorizontalAlignment(CENTER);
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// A null, non-Boolean or false value clears the icon, and both branches clear the text so
		// the reused label never shows stale content.
		if (value != null && value instanceof Boolean && ((Boolean)value).booleanValue()) {
			super.setText(null);
			super.setIcon(WARNING_ICON);
		} else {
			super.setText(null);
			super.setIcon(null);
		}
		
		// The table's model must be an AbstractTaskInfoTableModel or the cast throws, and the view
		// row is compared directly with getDetailsRowActive.
		if (column == table.getColumnCount() - 1) {
			AbstractTaskInfoTableModel tableModel = (AbstractTaskInfoTableModel) table.getModel();
			if (row == tableModel.getDetailsRowActive()) {
				setForeground(Color.RED);
			} else {
				setForeground(Color.BLUE);
			}
		} else {
			setForeground(Color.BLACK);
		}
		
		// Even rows borrow the default renderer's unselected background, and odd rows are white.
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
