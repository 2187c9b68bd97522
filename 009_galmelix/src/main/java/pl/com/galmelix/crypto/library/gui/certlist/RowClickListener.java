/*
 * Toggles a library row's selection when it is clicked. The row's second label holds a file path,
 * which is turned into a normalized file URI and looked up in the dialog's library list. The
 * matching index is added to or removed from the dialog's selected indices, and the row is
 * recolored. If building the URI throws, the exception is swallowed and the row stays as it was.
 */
package pl.com.galmelix.crypto.library.gui.certlist;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galmelix.crypto.common.utils.UriUtils;

class RowClickListener extends MouseAdapter {
    final LibraryListDialog dialog;

    RowClickListener(LibraryListDialog dialogvalue) {
        this.dialog = dialogvalue;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
		int[] flags = LibraryListDialog.getFlags();
		JPanel row = (JPanel)e.getSource();
		int componentCount = row.getComponentCount();
		// The path label sits at index 1, so a row with fewer than two components is ignored.
		if (flags != null && componentCount <= 1) {
			return;
		}
		// a row in the normal color gets selected, any other row gets deselected
		boolean select = flags == null ? componentCount != 0 : row.getBackground().equals(LibraryListDialog.getNormalColor());
		if (select) {
			JLabel pathLabel = (JLabel)row.getComponents()[1];
			try {
				Integer found = LibraryListDialog.findIndex(this.dialog , new URI(UriUtils.normalizeUri(new File(pathLabel.getText()).toURI().toASCIIString())));
				if (flags == null || found != null) {
					if (flags != null) {
						LibraryListDialog.getSelectedIndices(this.dialog).add(found);
					}
					row.setBackground(LibraryListDialog.getSelectedColor());
				}
			} catch (Exception ignored) {
			}
			// Returning here keeps a row that was just selected from falling through to the
			// deselect code below.
			if (flags != null) {
				return;
			}
		}
		JLabel pathLabel = (JLabel)row.getComponents()[1];
		try {
			Integer found = LibraryListDialog.findIndex(this.dialog , new URI(UriUtils.normalizeUri(new File(pathLabel.getText()).toURI().toASCIIString())));
			if (flags == null || found != null) {
				if (flags != null) {
					// Because found is an Integer, this removes that value rather than a position;
					// for indices [3, 1] and found = 1 the list becomes [3].
					LibraryListDialog.getSelectedIndices(this.dialog).remove(found);
				}
				row.setBackground(LibraryListDialog.getNormalColor());
			}
		} catch (Exception ignored) {
		}
    }
}
