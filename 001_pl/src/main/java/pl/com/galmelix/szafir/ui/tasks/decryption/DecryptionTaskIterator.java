package pl.com.galmelix.szafir.ui.tasks.decryption;

import pl.com.galmelix.szafir.tasks.DecryptionTask;
import pl.com.galmelix.szafir.tasks.DecryptionTaskObject;
import pl.com.galmelix.util.ParameterValidator;

public class DecryptionTaskIterator {
	private DecryptionTask task = null;
	private int objectIndex = -1;
	private DecryptionTaskObject taskObject = null;

	public DecryptionTaskIterator(DecryptionTask task) {
		super();
		ParameterValidator.assertNotNull("task", task);
		this.task = task;
	}

	public DecryptionTaskObject getTaskObject() {
		return taskObject;
	}

	/**
	 * The first call moves to index 0 when the task has any objects; a task with no objects
	 * returns false. Later calls stop at the last index and return false without changing the
	 * current object.
	 */
	public boolean next() {

		if (objectIndex < 0 && task.getObjectCount() > 0) { // first time
			objectIndex = 0;
			taskObject = task.getObject(objectIndex);
			return true;
		}
		if (objectIndex < task.getObjectCount() - 1) {
			++objectIndex;
			taskObject = task.getObject(objectIndex);
			return true;
		}
		return false;
	}

	public int getObjectCount() {
		return task.getObjectCount();
	}

	public int getObjectIndex() {
		return objectIndex;
	}
}
