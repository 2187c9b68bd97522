package pl.com.galmelix.szafir.tasks;

/**
 * Interfejs dla odbiorców zdarzeń uruchomienia i zakończenia zadania.
 * 
 */
public interface ITaskEventListener {

    /**
     * Metoda wywoływana przed uruchomieniem zadania.
     * 
     * @param abstractTask
     *            zadanie, które zostanie uruchomione
     */
    public void startTask(AbstractTask abstractTask);

    /**
     * Metoda wywoływana po zakończeniu zadania.
     * 
     * @param abstractTask
     *            zadanie, które zostało/może zostać zakończone
     */
    public void endTask(AbstractTask abstractTask);
}
