package pl.com.galmelix.szafir.tasks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.szafir.earchiwum.EArchiwumFile;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.tasks.timestamping.TimestampingTaskHelper;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

/**
 * Implementacja zadania dla znakowania czasem.
 * 
 */
public class TimestampingTask extends AbstractTask {
	private static final ImageIcon ICON_TASK = ResourceManager.getImage("pl/com/galmelix/szafir/resources/images/tasks/icon-task-type-timestamping16.png");

	// ---------------------------------------------------------------
	// Dane zadania
	// ---------------------------------------------------------------

	private DataType dataType = DataType.FILES;
	private List<TimestampingTaskObject> objectList = new ArrayList<TimestampingTaskObject>();

	// ---------------------------------------------------------------

	/**
	 * Pobranie nazwy typu zadania.
	 * 
	 * @return Nazwa
	 */
	@Override
	public String getName() {
		return ResourceManager.getString(TimestampingTask.class, "name");
	}

	/**
	 * Pobranie ikony typu zadania.
	 * 
	 * @return Ikona typu zadania
	 */
	@Override
	public ImageIcon getIcon() {
		return ICON_TASK;
	}

	// ---------------------------------------------------------------

	/**
	 * Pobranie typu danych zadania.
	 * 
	 * @return Typ danych zadania
	 */
	public DataType getDataType() {
		return this.dataType;
	}

	/**
	 * Ustawienie typu danych zadania.
	 * 
	 * @param dataType
	 *            Typ danych zadania
	 */
	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	// ---------------------------------------------------------------

	/**
	 * Pobranie liczby obiektów zadania.
	 * 
	 * @return Liczba obiektów zadania.
	 */
	public int getObjectCount() {
		return this.objectList.size();
	}

	/**
	 * Dodanie nowego obiektu zadania.
	 * 
	 * @param object
	 *            Obiekt zadania
	 */
	public void addObject(TimestampingTaskObject object) {
		this.objectList.add(object);
	}

	/**
	 * Pobranie obiektu zadania o zadanym indeksie.
	 * 
	 * @param index
	 *            Indeks obiektu zadania
	 * @return Obiekt zadania
	 */
	public TimestampingTaskObject getObject(int index) {
		return this.objectList.get(index);
	}

	/**
	 * Pobranie tablicy obiektów zadania.<br/>
	 * Obiekty można modyfikować przez odwołanie się do elementów tablicy,
	 * sama tablica jest kopią listy.
	 * 
	 * @return Tablica obiektów zadania
	 */
	public TimestampingTaskObject[] getObjectArray() {
		return this.objectList.toArray(new TimestampingTaskObject[this.objectList.size()]);
	}

	/**
	 * Usunięcie wszystkich obiektów zadania.
	 */
	public void removeAllObjects() {
		this.objectList.clear();
	}

	/**
	 * Usunięcie obiektu z listy o zadanym indeksie.
	 * 
	 * @param index
	 *            Indeks obiektu do usunięcia
	 */
	public void removeObject(int index) {
		this.objectList.remove(index);
	}

	// ---------------------------------------------------------------
	// Wykonanie
	// ---------------------------------------------------------------

	@Override
	public boolean beforeRun(CertificateInfoWrapperFactory certificateInfoWrapperFactory) throws Exception {
		boolean result = false;

		/*
		 * Sprawdzanie listy obiektów zadania. Jeśli na liście znajdują się
		 * katalogi, to listę obiektów zadania należy przekształcić tak, aby
		 * zawierała jedynie pliki.
		 */

		// W pętli przechodzę po wszystkich obiektach zadania sprawdzając, czy
		// żaden z nich nie jest katalogiem.
		boolean hasDirectory = false;
		// Stops scanning at the first directory, since one is enough to force the rebuild below.
		for (int i = 0; !hasDirectory && i < this.getObjectCount(); i++) {
			TimestampingTaskObject object = this.getObject(i);
			if (object.getSource().isDirectory()) {
				hasDirectory = true;
			}
		}

		// Jeśli lista obiektów posiada katalogi, to lista zostanie zastąpiona
		// listą plików.
		if (hasDirectory) {
			List<TimestampingTaskObject> newObjectList = new ArrayList<TimestampingTaskObject>();

			// Lista tworzona jest na nowo zamiast modyfikacji w miejscu.
			for (int i = 0; i < this.getObjectCount(); i++) {
				TimestampingTaskObject object = this.getObject(i);
				if (object.getSource().isDirectory()) {
					// Jeśli obiekt na źródłowej liście jest katalogem, to jego
					// zawartość zostanie zastąpiona obiektami, z których każdy
					// będzie zawierał pojedynczy plik.

					// Pobranie listy plików źródła
					File dir = object.getSource().toFile();
					// listFiles returns null if the directory cannot be read, and then the
					// directory adds no objects.
					File[] fileList = dir.listFiles();

					// Dodanie (obiektów dla) plików (czyli plików z
					// katalogu-źródła) do nowej listy.
					for (int q = 0; fileList != null && q < fileList.length; q++) {
						// Only direct children that are files are taken; subdirectories are
						// skipped, not walked into.
						if (!fileList[q].isDirectory()) {
							ResourceIdentifier source = ResourceIdentifier.toResource(fileList[q]);
							ResourceIdentifier target = (ResourceIdentifier) source.clone();
							// The target is the source name with ".tst" appended, e.g. "a.pdf"
							// becomes "a.pdf.tst" in the same location.
							target.setName(source.getName() + ".tst");
							// Each file is read once here to compute its hash, so a large
							// directory makes this step slow.
							byte[] hash = CryptoHelper.getHash(source.toFile());
							TimestampingTaskObject newObject = new TimestampingTaskObject(source, target, hash);

							// Dodanie pliku
							newObjectList.add(newObject);
						}
					}
				} else {
					// Jeśli obiekt nie jest katalogiem, to jest plikiem i
					// po prostu przenoszony jest do listy, która zastąpi
					// obecną.
					newObjectList.add(object);
				}
			}

			// Podmianka list (zastąpienie listy obiektów nową, przekształconą
			// listą)
			this.objectList = newObjectList;
			// Returns true only when the list was replaced; an all-file list leaves it untouched
			// and returns false.
			result = hasDirectory;
		}

		return result;
	}

	@Override
	public void afterRun(CertificateInfoWrapperFactory certificateInfoWrapperFactory) {
		// An interrupted run keeps its status; otherwise one ERROR object marks the whole task
		// incorrect, and no objects at all counts as correct.
		if (!TaskStatus.EXECUTE_INTERRUPTED.equals(this.getStatus())) {
			boolean error = false;

			// Sprawdzanie, czy któryś z obiektów zakończył się błędem. Jeśli
			// tak, to całe zadanie oznaczane jest jako niepoprawne.
			for (int i = 0; !error && i < this.getObjectCount(); i++) {
				if (this.getObject(i).getStatus().equals(TimestampingTOStatus.ERROR)) {
					error = true;
				}
			}

			if (error) {
				// Zadanie nie powiodło się.
				this.setStatus(TaskStatus.EXECUTE_INCORRECTLY);
			} else {
				// Zadanie powiodło się.
				this.setStatus(TaskStatus.EXECUTE_CORRECTLY);
			}
		}
	}

	@Override
	public void clearStatus() {
		// Czyszczenie statusu zadania
		this.setStatus(TaskStatus.READY);

		// Czyszczenie statusu obiektów zadania
		for (int i = 0; i < this.getObjectCount(); i++) {
			this.getObject(i).setStatus(TimestampingTOStatus.NONE, TimestampingTaskHelper.getStatusDescription(TimestampingTOStatus.NONE));
		}
	}

	/**
	 * Uaktualnia statusy zadania i jego obiektów.
	 */
	@Override
	public void updateStatus() {
		// Pobranie przedstawień zadania i obiektów zadania bazowych na
		// statusach

		this.setStatus(TaskStatus.valueOf(this.getStatus().intValue()));

		for (int i = 0; i < this.getObjectCount(); i++) {
			TimestampingTaskObject object = this.getObject(i);
			// Replaces each status with its shared constant from valueOf, so later identity and
			// equals checks on the constants hold; an unknown stored code throws.
			object.setStatus(TimestampingTOStatus.valueOf(object.getStatus().intValue()), object.getStatusDescription());
		}

	}

	@Override
	public boolean isCompleteData() {
		int fileCount = 0;

		for (int i = 0; i < this.getObjectCount(); i++) {
			TimestampingTaskObject object = this.getObject(i);
			// Directories are not counted, so a task holding only directories reports incomplete
			// data.
			if (object.getSource().isFile() || object.getSource().isURI()) {
				fileCount++;
			}
		}

		if (fileCount > 0) {
			return true;
		} else {
			return false;
		}
	}

	// ---------------------------------------------------------------
	// Wyświetlane na ekranie
	// ---------------------------------------------------------------

	/**
	 * Konwersja do przedstawienia zadania na drzewie.
	 * 
	 * @return Węzeł drzewa zadania
	 */
	@Override
	public DefaultMutableTreeNode toTreeNode() {
		DefaultMutableTreeNode result = new DefaultMutableTreeNode(this);

		return result;
	}

	// ---------------------------------------------------------------
	// Akcje
	// ---------------------------------------------------------------

	/**
	 * Generuję zadanie zawierające tyle samo obiektów, z wyzerowanymi
	 * statusami.
	 * 
	 * @return Definicja zadania
	 */
	@Override
	public AbstractTask toTaskDefinition() {
		// The copy keeps the UID and data type but resets the task to READY; objects are copied
		// through toDefinition, which clears their statuses.
		TimestampingTask result = new TimestampingTask();
		result.setUID(this.getUID());
		result.setStatus(TaskStatus.READY);

		result.dataType = this.dataType;

		for (int i = 0; i < this.objectList.size(); i++) {
			TimestampingTaskObject taskObject = this.objectList.get(i);
			result.objectList.add(taskObject.toDefinition());
		}

		return result;
	}

	@Override
	public TaskObjectStatistics getStatistics() {
		TaskObjectStatistics result = new TaskObjectStatistics();

		for (int i = 0; i < this.objectList.size(); i++) {
			TimestampingTaskObject taskObject = this.objectList.get(i);
			result.inc(taskObject.getStatus());
		}

		return result;
	}

	@Override
	public List<EArchiwumFile> getEArchiwumFileList() {
		// Always throws; callers must not request the archive file list from this task type.
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
