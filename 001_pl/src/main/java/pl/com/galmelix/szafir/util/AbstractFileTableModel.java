/*
 * Builds the JLabel cells that table models extending this class show for folders, files and
 * secure container elements, forming a visual tree through left indents of 4, 16 and 28 pixels.
 * Folder labels show the absolute path in bold, file labels show the name with its fragment and an
 * icon picked by file type, and element labels take both text and icon from the caller.
 */
package pl.com.galmelix.szafir.util;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.FileUtil;

/**
 * Klasa abstrakcyjna dla TableModel, opisujacych liste plikow lub elementow pliku; pelni role pomocnicza
 * 
 */
public abstract class AbstractFileTableModel extends AbstractTableModel {

	/** Obramowanie etykiety folderu */
	private static final Border BORDER_4 = BorderFactory.createEmptyBorder(0, 4, 0, 0);

	/** Obramowanie etykiety pliku */
	private static final Border BORDER_16 = BorderFactory.createEmptyBorder(0, 16, 0, 0);

	/** Obramowanie etykiety elementu bezpiecznego kontenera */
	private static final Border BORDER_28 = BorderFactory.createEmptyBorder(0, 28, 0, 0);
	
	protected JLabel getFolderLabel(ResourceIdentifier ri) {
		JLabel result = new JLabel(ri.getAbsolutePath(), ResourceManager.getImage("pl/com/galmelix/szafir/resources/image/dialogs/icon-tree-folder-closed.gif"), SwingConstants.LEFT);
		// Derives a bold copy of the label's current font, keeping its size, so folder rows stand
		// out from the file rows below them.
		result.setFont(result.getFont().deriveFont(Font.BOLD));
		result.setBorder(BORDER_4);
		return result;
	}

	protected JLabel getFileLabel(ResourceIdentifier ri) {
		JLabel result = new JLabel(ri.getNameAndFragment(), getFileIcon(ri), SwingConstants.LEFT);
		result.setBorder(BORDER_16);
		return result;
	}

	protected JLabel getElementLabel(String element, Icon icon) {
		JLabel result = new JLabel(element, icon, SwingConstants.LEFT);
		result.setBorder(BORDER_28);
		return result;
	}

	private Icon getFileIcon(ResourceIdentifier ri) {
		String ext = FileUtil.getExtension(ri.getName());

		Icon result;
		// The extension is compared ignoring case, so a name ending in ".SIG" or ".xades" also
		// gets the signature icon without asking the system for one.
		if ("sig".equalsIgnoreCase(ext) || "XAdES".equalsIgnoreCase(ext)) {
			result = ResourceManager.getImageByRelativePath("tasks/icon-task-type-signature16.png");
		} else {
			try {
				result = FileManager.getInstance().getSystemIcon(ri.toFile());
				// A null system icon or one with zero width or height falls back to the generic
				// 16-pixel file image, and the catch below does the same when the lookup throws.
				if (result == null || result.getIconWidth() == 0 || result.getIconHeight() == 0) {
					result = ResourceManager.getImage("pl/com/galmelix/szafir/resources/image/icon-file16.gif");
				}
			} catch (Exception ex) {
				result = ResourceManager.getImage("pl/com/galmelix/szafir/resources/image/icon-file16.gif");
			}
		}

		return result;
	}
}
