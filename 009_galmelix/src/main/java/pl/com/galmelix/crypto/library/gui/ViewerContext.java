package pl.com.galmelix.crypto.library.gui;

import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JButton;

/**
 * The window that hosts a document panel (filehash.ResultPanel): its toolbar is told what the panel shows
 * (the source's name, its file or its bytes), and the panel switches the hex view and the export button.
 * The sign/verify forms (003 BaseKeyDialog) are such windows.
 */
public interface ViewerContext {

	/**
	 * Each of these three setters reports one form of the source the panel shows.
	 */
	void setSourceName(String name);

	void setSourceFile(File file);

	void setSourceData(byte[] data);

	/** The toggle that shows the document as a hex dump. */
	AbstractButton getHexButton();

	/** The button that exports (saves) the document shown. */
	JButton getExportButton();
}
