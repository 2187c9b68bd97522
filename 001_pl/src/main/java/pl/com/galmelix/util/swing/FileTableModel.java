/*
 * Lists files in a read-only table: addFiles appends and clear empties, each notifying listeners
 * so the table redraws. Values are computed from the file on every getValueAt call, so size and
 * date reflect the disk when the cell is painted.
 */
package pl.com.galmelix.util.swing;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import pl.com.galmelix.files.SizeFormat;
import pl.com.galmelix.util.DateTimeHelper;

/**
 * A read-only table of files: name (the file itself, for a file renderer), size (empty for
 * folders) and time of the last change.
 */
public class FileTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final String[] columnNames;

	private final List<File> files = new ArrayList<File>();

	public FileTableModel(String nameLabel, String sizeLabel, String dateLabel) {
		columnNames = new String[] {nameLabel, sizeLabel, dateLabel};
	}

	public void clear() {
		files.clear();
		fireTableDataChanged();
	}

	public void addFiles(File[] newFiles) {
		if (newFiles != null) {
			for (File file : newFiles) {
				files.add(file);
			}
			// A null array is ignored without firing.
			fireTableDataChanged();
		}
	}

	public int getRowCount() {
		return files.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Class<?> getColumnClass(int column) {
		// Column 0 reports File so a table picks a renderer registered for File, such as a file
		// renderer.
		return column == 0 ? File.class : String.class;
	}

	public Object getValueAt(int row, int column) {
		File file = files.get(row);
		switch (column) {
		case 0:
			return file;
		case 1:
			// Folders get an empty size instead of the length File reports for them.
			return file.isDirectory() ? "" : SizeFormat.formatSize(file.length());
		default:
			return DateTimeHelper.toString(new Date(file.lastModified()), DateTimeHelper.DEFAULT_PATTERN);
		}
	}
}
