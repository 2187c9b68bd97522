package pl.com.galmelix.szafir.ui.tasks.decompression;

import pl.com.galmelix.szafir.tasks.extra.DecompressionTask;
import pl.com.galmelix.szafir.tasks.extra.DecompressionTaskObject;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Iterator obiektów zadania dekompresji.
 *
 */
public class DecompressionTaskIterator {
	/**
	 * Zadanie dekompresji.
	 */
	private DecompressionTask task = null;
	/**
	 * Indeks bieżącego obiektu.
	 */
	private int objectIndex = -1;
	/**
	 * Bieżący obiekt zadania.
	 */
	private DecompressionTaskObject taskObject = null;

	/**
	 * Konstruktor. Przygotowuje wykonanie zadania.
	 * 
	 * @param task
	 */
	public DecompressionTaskIterator(DecompressionTask task) {
		ParameterValidator.assertNotNull("task", task);
		this.task = task;
	}

	/**
	 * @return bieżący obiekt zadania
	 */
	public DecompressionTaskObject getTaskObject() {
		return taskObject;
	}

	/**
	 * Przesuwa iterator do kolejnego elementu.
	 * 
	 * @return zwraca wartość true, jeśli bieżącym elementem jest kolejny element.
	 * 		Jeśli bieżącym elementem jest ostatni element kolekcji, zwracana jest
	 * 		wartość false.
	 */
	public boolean next() {
		// The index starts at -1, so the first call moves to object 0 and returns true
		// when the task has any objects; an empty task returns false.
		if (objectIndex < 0 && task.getObjectCount() > 0) { 
			objectIndex = 0;
			taskObject = task.getObject(objectIndex);
			return true;
		} else if (objectIndex < task.getObjectCount() - 1) {
			objectIndex++;
			taskObject = task.getObject(objectIndex);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The count is read from the task on every call, so objects added after construction are
	 * included.
	 */
	public int getObjectCount() {
		return task.getObjectCount();
	}
	
	/**
	 * Zwraca indeks aktualnego obiektu zadania.
	 * 
	 * @return indeks aktualnego obiektu zadania
	 */
	public int getObjectIndex() {
		return this.objectIndex;
	}
}
