/*
 * Starts the interactive encryption of a task taken from a task list. execute accepts only
 * EncryptionTask objects with complete data: it clears their status, tells the listener the task
 * has started and selects it. Then, on the event thread, it may let the user pick certificates and
 * hands the task to a new EncryptionTaskDialog. The returned boolean is true when the task was
 * skipped and false when the dialog takes over.
 */
package pl.com.galmelix.szafir.ui.tasks.encryption;

import java.awt.EventQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.EncryptionTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.ui.assistant.compact.EncryptionDialog;
import pl.com.galmelix.szafir.ui.console.ConsoleWriterHelper;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskExecutor;

/**
 * Klasa reprezentująca wykonawcę zadań szyfrowania.
 */
public class EncryptionTaskExecutor extends AbstractTaskExecutor {

	private static final Logger logger = Logger.getLogger(EncryptionTaskExecutor.class.getName());

	/**
	 * Replaced by the task that EncryptionDialog returns when certificates had to be chosen first.
	 */
	private EncryptionTask task;

	/**
	 * Konstruktor.
	 *
	 * Przekazuje otrzymany obiekt do klasy bazowej i na tym kończy swoją prace.
	 *
	 * @param listener
	 *            ITaskEventListener - reagowanie na rozpoczecie i zakończenie
	 *            zadania.
	 */
	public EncryptionTaskExecutor(ITaskEventListener listener) {
		super(listener);

		task = null;
	}

	/**
	 * Wykonanie zadania.
	 *
	 * @param taskObject
	 *            AbstractTask - zadanie.
	 * @return boolean - wyznacza zachowanie sie dalszego wykonywania zadań na
	 *         liście.
	 */
	public boolean execute(AbstractTask taskObject) {
		if (taskObject instanceof EncryptionTask) {
			task = (EncryptionTask)taskObject;

			// Incomplete tasks are skipped with a console message naming the task, and true is
			// returned.
			if (!task.isCompleteData()) {
				ConsoleWriterHelper.getInstance().write(
					task.getName() + " - " + ResourceManager.getString(
						AbstractTaskExecutor.class, "msg"));
				return true;
			}

			task.clearStatus();

			getTaskEventListener().startTask(task);

			selectObject(task);

			EventQueue.invokeLater(new Runnable() {
					public void run() {
						// With no certificates, the user chooses them first in EncryptionDialog,
						// and its resulting task replaces the field before the progress dialog
						// runs.
						if (task.getCertificateList() == null ||
							task.getCertificateList().isEmpty()) {
							final EncryptionDialog dialog = new EncryptionDialog(
								MainFrameFactory.getMainFrame(), task);
							dialog.setVisible(true);

							task = dialog.getEncryptTask();
						}

						EncryptionTaskDialog dialog = new EncryptionTaskDialog(
							MainFrameFactory.getMainFrame());
						dialog.execute(task, getTaskEventListener());
					}
				}
			);

			return false;
		} else {
			// Any other task type is only logged, and true is returned.
			logger.log(Level.CONFIG, "Bledny typ zadania.");
		}

		return true;
	}

}
