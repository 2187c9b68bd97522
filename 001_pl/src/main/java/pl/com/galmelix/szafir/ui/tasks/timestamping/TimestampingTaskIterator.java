package pl.com.galmelix.szafir.ui.tasks.timestamping;

import pl.com.galmelix.szafir.tasks.TimestampingTask;
import pl.com.galmelix.szafir.tasks.TimestampingTaskObject;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Iterator po obiektach zadania znakowania czasem.
 */
public class TimestampingTaskIterator {
  
  /** Zadanie znakowania czasem. */
  private TimestampingTask task = null;
  
  /** Indeks przetwarzanego obiektu. */
  private int objectIndex = -1;
  
  /** Bieżący obiekt. */
  private TimestampingTaskObject taskObject = null;
  
  /**
   * Tworzy nową instancję <tt>TimestampingTaskIterator</tt>.
   * 
   * @param task
   *     zadanie znakowania czasem.
   */
  public TimestampingTaskIterator(TimestampingTask task) {
    
    // The task is required; the object count is read from it on every call, so changes to the task
    // are seen.
    ParameterValidator.assertNotNull("task", task);
    
    this.task = task;
  }

  // -----------------------------------------------------------------------------------------
  
  /**
   * Zwraca aktulny obiekt zadania.
   * 
   * @return
   *     obiekt zadania.
   */
  public TimestampingTaskObject getTaskObject() {
    return taskObject;
  }
  
  /**
   * Przechodzi do kolejnego obiektu zadania. Wywołanie tej metody spowoduje
   * ustawienie aktualnego obiektu <tt>taskObject</tt>.
   * 
   * @return
   *     <tt>true</tt> - kolejny obiekt istnieje i referencja <tt>taskObject</tt> została
   *     prawidłowo ustawiona; <tt>false</tt> - osiągnięto koniec zadania. 
   */
  public boolean next() {
    
    // A negative index means next has not been called yet; the first call moves to index 0
    // and returns true only when the task has at least one object.
    if (objectIndex < 0 && task.getObjectCount() > 0) {
      
      objectIndex = 0;
      taskObject = task.getObject(objectIndex);
      
      return true;
      
    } else if (objectIndex < (task.getObjectCount() - 1)) {
      
      objectIndex++;
      taskObject = task.getObject(objectIndex);
      
      return true;
    }
    
    return false;
  }
  
  /**
   * Zwraca całkowitą liczbę obiektów.
   * @return
   *     liczba obiektów.
   */
  public int getObjectCount() {
    return task.getObjectCount();
  }
  
  /**
   * Zwraca indeks aktualnie przetwarzanego obiektu. Jest o jeden mniej niż jego
   * numer (czyli dla pierwszego obiektu jest 0).
   * @return
   *     indeks obiektu.
   */
  public int getObjectIndex() {
    // Before the first call to next this is -1 and getTaskObject returns null.
    return objectIndex;
  }
}
