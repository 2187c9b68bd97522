package pl.com.galmelix.util.swing;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.filechooser.FileSystemView;

/**
 * Renders list elements that are files by their name (or the name the system shows) and the
 * system's icon.
 */
public class FileListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	private final boolean useSystemDisplayName;

	/**
	 * The view is fetched once per renderer, not per cell.
	 */
	private final FileSystemView fileSystemView = FileSystemView.getFileSystemView();

	/** @param useSystemDisplayName true shows the name the system displays for the file */
	public FileListCellRenderer(boolean useSystemDisplayName) {
		this.useSystemDisplayName = useSystemDisplayName;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		// The base class sets the selection colours and focus; the text and icon are replaced
		// afterwards.
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof File) {
			File file = (File) value;
			// The system display name can be null or empty, and then the file name is used
			// instead.
			String name = useSystemDisplayName ? fileSystemView.getSystemDisplayName(file) : null;
			if (name == null || name.length() == 0) {
				// A root such as "/" or "C:\" has an empty name, so its path is shown.
				name = file.getName().length() > 0 ? file.getName() : file.getPath();
			}
			label.setText(name);
			label.setIcon(fileSystemView.getSystemIcon(file));
			// The tooltip gives the absolute path, even when the label shows a display name.
			label.setToolTipText(file.getAbsolutePath());
		}
		return label;
	}
}
