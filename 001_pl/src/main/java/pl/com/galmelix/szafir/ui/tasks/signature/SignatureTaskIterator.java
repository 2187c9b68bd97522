package pl.com.galmelix.szafir.ui.tasks.signature;

import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Iterator po kolejnych obiektach zadania podpisywania.
 * Na każdym kroku wywoływana jest metoda <b>next</b>.
 */
public class SignatureTaskIterator
{
	/**
	 * Zadanie podpisywania.
	 */
	private SignatureTask task = null;

	/**
     * Indeks na liście obiektów zdania.
	 */
	private int objectIndex = -1;

	/**
	 * Null until the first next() call.
	 */
	private SignatureTaskObject taskObject = null;

	public SignatureTaskIterator(SignatureTask task)
	{
		ParameterValidator.assertNotNull("task", task); //$NON-NLS-1$
		this.task = task;
    }

    /**
     * Bieżący obiekt zadania.
     */
    public SignatureTaskObject getTaskObject()
    {
        return taskObject;
    }


	/**
	 * Przechodzi do następnego obiektu zadania.
     * @return true - nastepny element stanowi obiekt wykonania
     *         false - zakończono przetwarzanie
	 */
	public boolean next()
	{
        // The first call returns true and reads index 0 when the task has any objects.
        if (objectIndex < 0 && task.getObjectCount() > 0)
        {
            objectIndex = 0;
            taskObject = task.getObject(objectIndex);
            return true;
        }
        else
            if (objectIndex < (task.getObjectCount() - 1))
            {
                objectIndex++;
                taskObject = task.getObject(objectIndex);
                return true;
            }

        return false;
	}

    public int getObjectCount()
    {
        return task.getObjectCount();
    }


    /**
     * Returns -1 before the first next() call.
     */
    public int getObjectIndex()
    {
        return objectIndex;
    } 
}
