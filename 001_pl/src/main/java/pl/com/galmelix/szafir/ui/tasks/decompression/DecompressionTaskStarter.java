/*
 * Builds a decompression task from the targets of a finished decryption task on this background
 * thread, then hands it to dialogs on the Swing event thread. Each decrypted target file is
 * checked with CommonUtils.getKirZipEntryName, and only files that yield an entry name become
 * decompression objects, with the entry name used as the target's name. Any failure for one object
 * is logged and that object is left out, so the remaining files are still processed. Decompression
 * runs only if the first dialog returns a non-null task with complete data.
 */
package pl.com.galmelix.szafir.ui.tasks.decompression;

import java.awt.EventQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.tasks.DecryptionTask;
import pl.com.galmelix.szafir.tasks.DecryptionTaskObject;
import pl.com.galmelix.szafir.tasks.extra.DecompressionTask;
import pl.com.galmelix.szafir.tasks.extra.DecompressionTaskObject;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Przygotowuje zadanie dekompresji plików powstałych w wyniku deszyfrowania
 * i uruchamia je.
 *
 */
public class DecompressionTaskStarter extends Thread {
	private DecryptionTask decryptionTask = null;
	private DecompressionTask task = null;
	private static final Logger logger =
		Logger.getLogger(DecompressionTaskStarter.class.getName());

	/**
	 * @param decryptionTask
	 */
	public DecompressionTaskStarter(DecryptionTask decryptionTask) {
		ParameterValidator.assertNotNull("decryptionTask", decryptionTask);
		this.decryptionTask = decryptionTask;
		// The task starts empty and is filled in run(); the event-thread runnable later reads it
		// and may replace it.
		this.task = new DecompressionTask();
	}

	/**
	 * 
	 *
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		for (int i = 0; i < decryptionTask.getObjectCount(); i++) {
			try {
				DecryptionTaskObject decryptionTaskObject = decryptionTask.getObject(i);
				ResourceIdentifier zipFile = decryptionTaskObject.getTarget();
				// A null entry name means the file is not treated as a compressed archive and gets
				// no decompression object.
				String zipEntryName = CommonUtils.getKirZipEntryName(zipFile.toFile());
				if (zipEntryName != null) {
					ResourceIdentifier source = zipFile;
					// The target starts as a clone of the source identifier, and only its name is
					// set, so it stays in the same location as the archive.
					ResourceIdentifier target = (ResourceIdentifier) source.clone();
					target.setName(zipEntryName);
					task.addObject(new DecompressionTaskObject(source, target));
				}
			} catch (Exception ex) {
				logger.log(Level.WARNING, null, ex);
			}
		}
		// Queued only after the loop ends, so the dialog receives the full list of objects.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				DecompressionDialog dlg = new DecompressionDialog(
						MainFrameFactory.getMainFrame(),
						task);
				dlg.setVisible(true);
				// The dialog may hand back a different task or null; only a non-null task with
				// complete data goes on to execution.
				task = dlg.getDecompressionTask();
				if (task != null && task.isCompleteData()) {
					DecompressionTaskDialog taskDlg = new DecompressionTaskDialog(
							MainFrameFactory.getMainFrame());
					taskDlg.execute(task, null);
				}
			}
		});
	}
}
