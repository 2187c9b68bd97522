package pl.com.galmelix.szafir.ui.tasks.encryption;

import pl.com.galmelix.szafir.tasks.EncryptionTask;
import pl.com.galmelix.szafir.tasks.EncryptionTaskObject;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Forward-only cursor over the task's objects, starting before the first one.
 */
public class EncryptionTaskIterator {

    private EncryptionTask task = null;
    private int objectIndex = -1;
    private EncryptionTaskObject taskObject = null;

    public EncryptionTaskIterator(EncryptionTask task) {
        ParameterValidator.assertNotNull("task", task); //$NON-NLS-1$
        this.task = task;
    }

    public EncryptionTaskObject getTaskObject() {
        return this.taskObject;
    }

    /**
     * Przemieszcza iterator na kolejny obiekt do przetworzenia. Jeœli iterator
     * wskazuje ju¿ na ostatni obiekt, nie zostanie przemieszczony, a metoda
     * zwróci false.
     */
    public boolean next() {
    	// The first call selects index 0 when the task has any objects; a task with no objects
    	// returns false.
    	if (this.objectIndex < 0 && this.task.getObjectCount() > 0) {
    		this.objectIndex = 0;
            this.taskObject = this.task.getObject(this.objectIndex);
    		return true;
    	} else 	if (this.objectIndex < (this.task.getObjectCount() - 1)) {
        	this.objectIndex++;
    		this.taskObject = this.task.getObject(this.objectIndex);
    		return true;
    	} else {
    		return false;
    	}
    }

	/**
	 * Zwraca iloœæ obiektów do zaszyfrowania.
	 */
    public int getObjectCount() {
    	return this.task.getObjectCount();
    }

	/**
	 * Zwraca indeks obiektu, który jest aktualnie przetwarzany. Jeœli zwrócona
	 * wartoœæ jest mniejsza od 0, oznacza to, ¿e przetwarzanie jeszcze siê nie
	 * rozpoczê³o (tzn. metoda next() nie by³a jeszcze wywo³ywana).
	 */
    public int getObjectIndex() {
    	return this.objectIndex;
    }

}
