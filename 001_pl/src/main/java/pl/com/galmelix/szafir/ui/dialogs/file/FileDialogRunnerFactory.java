/*
 * Creates SaveFileDialogRunner instances from an id, a starting folder and a file name.
 */
package pl.com.galmelix.szafir.ui.dialogs.file;

import java.io.File;

public class FileDialogRunnerFactory {

	private FileDialogRunnerFactory() {}
	
	public static SaveFileDialogRunner getSaveFileDialogRunner(String id, File folder, String fileName) {
		return new SaveFileDialogRunner(id, folder, fileName);
	}
}
