package pl.com.galmelix.szafir.tasks;

/**
 * Interfejs dla klas, które obsługują zdarzenia pojawienia się/usunięcia zadań
 * na/z listy zadań oraz zmiany stanu przycisku uruchomienia zadania.
 */
public interface ITaskListChangeListener {

    // ----
    // ---- Metody publiczne ----
    // ----
    
    /**
     * Zdarzenie - zmiana listy zadań.
     * 
     * @param tasks
     *            aktualna lista zadań
     */
    public void taskListChange(AbstractTask[] tasks);

    /**
     * Zmiana stanu przycisku 'uruchom'.
     * 
     * @param isBlock
     *            <code>true</code> - blokada przycisku uruchomienia zadania
     *            <code>false</code> - przycisk uruchomienia zadania jest odblokowany
     */
    public void buttonStateChange(boolean isBlock);
}
