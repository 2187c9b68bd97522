/*
 * Creates the application's file dialogs, each modal and owned by the main frame from
 * MainFrameFactory. The open, XML, XAdES and save dialogs receive the shared FileFilterManager
 * instance, so their file lists and filter combos use its categories. Folder dialogs are returned
 * without a filter manager. Callers get a configured dialog but must show it themselves.
 */
package pl.com.galmelix.szafir.ui.dialogs.file;

import java.io.File;

import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.util.FileFilterManager;

public class FileDialogFactory {

	/**
	 * The private constructor means the class is used only through its static methods.
	 */
	private FileDialogFactory() {}
	
	public static OpenFileDialog getOpenFileDialog(int mode, String id, File folder) {
		OpenFileDialog dialog = new OpenFileDialog(MainFrameFactory.getMainFrame(), true, mode, id, folder);
		dialog.setFileFilterManager(FileFilterManager.getInstance());
		return dialog;
	}
	
	public static OpenFileDialog getOpenFileDialog(int mode, String id, File folder, boolean hashEnabled) {
		OpenFileDialog dialog = new OpenFileDialog(MainFrameFactory.getMainFrame(), true, mode, id, folder, hashEnabled);
		dialog.setFileFilterManager(FileFilterManager.getInstance());
		return dialog;
	}
	
	public static OpenXMLFileDialog getOpenXMLFileDialog(String id, File folder) {
		OpenXMLFileDialog dialog = new OpenXMLFileDialog(MainFrameFactory.getMainFrame(), true, id, folder);
		dialog.setFileFilterManager(FileFilterManager.getInstance());
		return dialog;		
	}

	public static OpenXAdESDialog getOpenXAdESDialog(String id, File folder) {
		OpenXAdESDialog dialog = new OpenXAdESDialog(MainFrameFactory.getMainFrame(), true, id, folder);
		dialog.setFileFilterManager(FileFilterManager.getInstance());
		return dialog;		
	}
	
	public static OpenFolderDialog getOpenFolderDialog(File directory, String id) {
		return new OpenFolderDialog(MainFrameFactory.getMainFrame(), true, id, directory);
	}
	
	/**
	 * Passes null as the starting directory.
	 */
	public static OpenFolderDialog getOpenFolderDialog(String id) {
		return new OpenFolderDialog(MainFrameFactory.getMainFrame(), true, id, null);
	}
	
	public static SaveFileDialog getSaveFileDialog(String id, File folder, String fileName) {
		SaveFileDialog dialog = new SaveFileDialog(MainFrameFactory.getMainFrame(), true, id, folder, fileName);
		dialog.setFileFilterManager(FileFilterManager.getInstance());
		return dialog;
	}
}
