package pl.com.galmelix.szafir.ui.tasks.info.table;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.DecryptionTask;
import pl.com.galmelix.szafir.tasks.DecryptionTaskObject;
import pl.com.galmelix.szafir.ui.tasks.info.treetable.SignatureTaskInfoModel;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

/**
 * <p>Modele tabeli z informacjami dla obiektów zadania
 * odszyfrowania.</p>
 * 
 * <p>Obiekty zostan¹ zgrupowane wg. folderu, w którym siê znajduj¹.</p>
 */
public class DecryptionTaskInfoTableModel extends AbstractTaskInfoTableModel {

    /**
     * Tworzy model na podstawie zadania odszyfrowania
     */
    public DecryptionTaskInfoTableModel(DecryptionTask task) {
        super();

		// ¯eby pogrupowaæ obiekty wg. folderów w jakich wystêpuj¹, definiujê tabelê mapuj¹c¹, gdzie
        // kluczami s¹ nazwy folderów a wartoœciami s¹ kolekcje obiektów zawartych w tym folderze
        TreeMap<String,TreeSet<DecryptionTaskObject>> folderMap = new TreeMap<String,TreeSet<DecryptionTaskObject>>();
        // równie¿ potrzebna konkordancja miêdzy katalogami Ÿród³owymi, a docelowymi
        TreeMap<String,ResourceIdentifier> folderOutputMap = new TreeMap<String,ResourceIdentifier>();

		// Wype³niam obie tabele - pierwsz¹ obiektami pogrupowanymi wg katalogu, w jakim
		// siê znajduj¹, drug¹ katalogami docelowymi odpowiadaj¹cymi tym katalogom
        DecryptionTaskObject[] taskObjectArray = task.getObjectArray();
        // Groups objects by the absolute path of the source's parent folder; the TreeMap keeps
        // folders sorted by that path text.
        for(int i=0; i<taskObjectArray.length; i++) {
    		DecryptionTaskObject taskObject = taskObjectArray[i];
            String folder = taskObject.getSource().toFile().getParentFile().getAbsolutePath();
            TreeSet<DecryptionTaskObject> objectSet = folderMap.get(folder);
            // The target folder is taken from the first object met in each source folder; later
            // objects in that folder do not change it.
            if (objectSet == null) {
                objectSet = new TreeSet<DecryptionTaskObject>();
                folderMap.put(folder, objectSet);
                folderOutputMap.put(folder, ResourceIdentifier.toResource(taskObject.getTarget().toFile().getParentFile()));
            }
            // The TreeSet orders objects by their natural ordering and drops any object that
            // compares equal to one already held.
            objectSet.add(taskObject);
        }

		// Nastêpnie dla ka¿dego folderu dodajê wiersz folderu i wiersze jego obiektów
        Iterator<String> iterator = folderMap.keySet().iterator();
        while(iterator.hasNext()) {
            String key = iterator.next();
		    // Nowy wiersz modelu mo¿e reprezentowaæ folder lub plik. W tym przypadku dodajê folder wraz z folderem docelowym
            InfoDataRow dataRow = new InfoDataRow(new InputDataColumn(ResourceIdentifier.getDirectory(key)), folderOutputMap.get(key));
            this.rowList.add(dataRow);
            // Poni¿ej dodajê wiersze obiektów z tego folderu
            TreeSet<DecryptionTaskObject> objectSet = folderMap.get(key);
            Iterator<DecryptionTaskObject> objectIterator = objectSet.iterator();
            while(objectIterator.hasNext()) {
            	DecryptionTaskObject taskObject = objectIterator.next();
	            // Object rows are level 1 and keep the task object as the details object; a null
	            // status here would throw.
	            InfoDataRow dataRow1 = new InfoDataRow(new InputDataColumn(taskObject.getSource()), taskObject.getTarget(), taskObject.getStatus().getLabel(), taskObject);
	            this.rowList.add(dataRow1);
            };
        }
    }

    /**
	 * Zwraca wartoœæ <code>4</code>.
	 */
	   @Override
	   public int getColumnCount() {
        // Columns are input, output, status and the details link, matching the switch in
        // getValueAt.
        return 4;
    }

    /** Zwraca nazwê kolumna o podanym numerze. */
       @Override
       public String getColumnName(int column) {
        return ResourceManager.getString(SignatureTaskInfoModel.class, "column." + column); //$NON-NLS-1$
    }

    /** Zwraca klasê kolumny o podanym numerze. */
       @Override
       public Class getColumnClass(int column) {
    	    // Any column outside 0 to 3 yields null.
    	    Class result = null;
    	    switch (column) {
            case 0:
            case 1:
            case 2:
            case 3: {
        	if (column == 0) {
        	    result = InputDataColumn.class; 
        	} else if (column == 1) {
        	    result = ResourceIdentifier.class;
        	} else if ((column == 2) || (column == 3)) {
        	    result = String.class;
        	}
        }
	    }    	 
	    return result;
    }

    /** Zwraca liczbê wierszy modelu. */
       @Override
       public int getRowCount() {
        // Guards the call made by the DefaultTableModel constructor, which runs before rowList is
        // initialised.
        if (this.rowList != null) {
            return this.rowList.size();
        } else {
            return 0;
        }
    }

    /** Zawsze zwraca wartoœæ <b>false</b>. */
       @Override
       public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Zwraca wartoœæ komórki o podanych parametrach. 
     * Typ wartoœci mo¿emy odczytaæ, wywo³uj¹c metodê 
     * getColumnClass(int), z odpowiednim parametrem.
     */
       @Override
       public Object getValueAt(int rowIndex, int columnIndex) {
        Object value = null;
        InfoDataRow dataRow = this.rowList.get(rowIndex);
        switch(columnIndex) {
            case 0:
                value = dataRow.getInputData();
                break;
            case 1:
                value = dataRow.getOutputData();
                break;
            case 2:
                value = dataRow.getStatus();
                break;
            case 3:
                // Kolumna zawieraj¹ca link do szczegó³ów.
                // Jeœli 'status' w danym wierszu nie jest ustawiony (null), komórka jest
				// pozostawiona pusta. W przeciwnym razie wyœwietlam link "szczegó³y".
        		if (dataRow.getStatus() != null) {
	        		StringBuilder sb = new StringBuilder();
	        		sb.append("<html><u>"); //$NON-NLS-1$
	        		sb.append(ResourceManager.getString("button.details")); //$NON-NLS-1$
	        		sb.append("...</u></html>"); //$NON-NLS-1$
	        		value = sb.toString();
        		}
            	break;
            default:
                break;
        }
        return value;
    }

}
