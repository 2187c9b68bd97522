/*
 * Runs a decryption task from the UI. It checks that the task is a DecryptionTask with complete
 * data, clears its status, reports the start to the listener and selects it. It then opens a
 * decryption dialog on the Swing event thread, handing it the task and the same listener.
 */
package pl.com.galmelix.szafir.ui.tasks.decryption;

import java.awt.EventQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.DecryptionTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.ui.console.ConsoleWriterHelper;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskExecutor;

public class DecryptionTaskExecutor extends AbstractTaskExecutor {
	private static final Logger logger = Logger.getLogger(DecryptionTaskExecutor.class.getName());
	private DecryptionTask task = null;

	public DecryptionTaskExecutor(ITaskEventListener tel) {
		super(tel);
	}

	@Override
	public boolean execute(AbstractTask taskObject) {
		if (taskObject instanceof DecryptionTask) {
			task = (DecryptionTask) taskObject;
			// Incomplete data only writes a console message and returns true, the same value as a
			// wrong task type; false comes only after the dialog is scheduled.
			if (!task.isCompleteData()) {
				ConsoleWriterHelper.getInstance().write(task.getName() + " - " + ResourceManager.getString(AbstractTaskExecutor.class,"msg"));
				return true;
			}
			task.clearStatus();
			getTaskEventListener().startTask(task);
			selectObject(task);

			// The dialog is created later on the event dispatch thread, so execute returns before
			// it runs.
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					DecryptionTaskDialog d = new DecryptionTaskDialog(MainFrameFactory.getMainFrame());
					d.execute(task, getTaskEventListener());
				}
			});
			return false;
		}
		logger.log(Level.CONFIG, "Bledny typ zadania.");
		return true;
	}

	
}
