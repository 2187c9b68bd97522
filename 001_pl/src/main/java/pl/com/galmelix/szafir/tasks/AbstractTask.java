package pl.com.galmelix.szafir.tasks;

import java.io.Serializable;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.szafir.earchiwum.EArchiwumFile;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.UID;

/**
 * Base of all tasks. Each task gets a fresh UID and starts in READY. Subclasses supply the tree
 * display, the run hooks and the status handling.
 */
public abstract class AbstractTask implements Serializable {

    /**
     * This builds RESOURCES_ROOT + "images/tasks/", which is not under IMAGES_ROOT ("image/");
     * icons must sit under the "images" folder.
     */
    protected static final String ICON_PATH =
            ResourceManager.RESOURCES_ROOT + "images/tasks/";
    /**
     * A UID is generated for every new instance; deserialization restores the stored one, and
     * setUID lets subclasses rebuild a task with its earlier identity.
     */
    private String uid = UID.generate();
    private TaskStatus status = TaskStatus.READY;

    public String getUID() {
        return uid;
    }
    
    protected void setUID(String uid) {
        this.uid = uid;
    }
    
    public TaskStatus getStatus() {
        return status;
    }

    public void setStatus(TaskStatus status) {
        this.status = status;
    }

    /**
     * Informacja o zadaniu wykorzystywana w drzewie.
     * 
     * @return nazwa zadania
     */
    public abstract String getName();

    /**
     * Informacja o zadaniu wykorzystywana w drzewie.
     * 
     * @return ikona
     */
    public abstract Icon getIcon();

    /**
     * Pobranie wêz³a reprezentuj¹cego zadanie w drzewie.
     * 
     * @return wêze³ odpowiadaj¹cy zadaniu
     */
    public abstract DefaultMutableTreeNode toTreeNode();

    /**
     * Metoda wywo³ywana przed wykonaniem zadania.
     * 
     * @param factory fabryka wrapperów certyfikatów
     * @return <CODE>true</CODE> je¿eli mo¿na rozpocz¹æ wykonywanie zadania,
     *         inaczej <CODE>false</CODE>
     */
    public abstract boolean beforeRun(CertificateInfoWrapperFactory factory) throws Exception;

    /**
     * Metoda wywo³ywana po wykonaniu zadania.
     * 
     * @param factory fabryka wrapperów certyfikatów
     */
    public abstract void afterRun(CertificateInfoWrapperFactory factory);

    /**
     * Czyszczenie statusu zadania i obiektów zadania.
     */
    public abstract void clearStatus();

    /**
     * Uaktualnianie statusu zadania na podstawie statusów obiektów zadania.
     */
    public abstract void updateStatus();

    /**
     * Zwraca obiekt definicji zadania zawieraj¹cy wszystkie dane niezbêdne
     * do jego ponownego stworzenia.
     * 
     * @return zadanie
     */
    public abstract AbstractTask toTaskDefinition();

    /**
     * Gives counts of the task objects per status, used in summaries.
     */
    public abstract TaskObjectStatistics getStatistics();

    /**
     * Returns list of EArchiwumFile or empty list
     * @return returns list of EArchiwumFile or empty list
     */
    public abstract List<EArchiwumFile> getEArchiwumFileList();
    
    /**
     * Metoda powinna dokonywaæ walidacji danych zadania (czy zadanie jest
     * kompletne).
     * 
     * @return true w przypadku kompletnego zadania, inaczej false
     */
    public abstract boolean isCompleteData();    

}
