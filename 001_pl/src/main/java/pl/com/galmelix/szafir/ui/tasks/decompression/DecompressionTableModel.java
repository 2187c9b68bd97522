package pl.com.galmelix.szafir.ui.tasks.decompression;

import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import pl.com.galmelix.szafir.util.AbstractFileTableModel;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.d.primitives.BooleanBox;

/**
 * Table model dialogu zadania rozpakowania.
 */
public class DecompressionTableModel extends AbstractFileTableModel {
  // nazwy kolumn
  private String[] columnNames = null;
  // lista folderow
  private ArrayList folderList = null;

  // konstruktor
  public DecompressionTableModel(String dataSourceLabel, String dataTargetLabel) {
    ParameterValidator.assertNotNull("dataSourceLabel", dataSourceLabel);
    ParameterValidator.assertNotNull("dataTargetLabel", dataTargetLabel);

    // Column 0 holds the selection checkbox and has a single-space header; the table's column
    // count follows this array's length of three.
    this.columnNames = new String[]{" ", dataSourceLabel, dataTargetLabel};
    folderList = new ArrayList();
  }

  /**
   * Dodaje plik lub folder do listy zasobow.
   * @param source identyfikator katalogu lub pliku zrodlowego.
   * @param target identyfikator katalogu lub pliku docelowego.
   */
  public void addElement(ResourceIdentifier source, ResourceIdentifier target) {
    // Source and target must be the same kind of resource, both directories or both files, or the
    // pair is rejected.
    if (source.getType() != target.getType()) {
      throw new IllegalArgumentException();
    }

    // jesli element jest katalogiem, dokadaj go do listy folderów, o ile nie
    // istnieje; jesli element jest plikiem, dodaj plik do któregos z folderów z listy,
    // pamiêtajac, ¿e dla tego samego pliku mog¹ wystêpowaæ ró¿ne pliki docelowe.
    if (source.isDirectory()) {
      // A directory is added only once per source folder; a repeated add of the same source does
      // nothing, even with a different target.
      boolean flag = true;
      for (int i=0; flag && i<this.folderList.size(); i++) {
        DataFolder dataFolder = (DataFolder)this.folderList.get(i);
        if (dataFolder.getSourceFolder().equals(source)) {
          flag = false;
        }
      }

      if (flag) {
        DataFolder folder = new DataFolder(source, target);
        this.folderList.add(folder);
      }
    }
    else {
      DataFolder folder = null;
      for (int i=0; folder==null && i<this.folderList.size(); i++) {
        DataFolder dataFolder = (DataFolder)this.folderList.get(i);
        // Files join an existing group by comparing the group's absolute path with the file's path,
        // which is its parent folder's absolute path.
        if (dataFolder.getSourceFolder().getAbsolutePath().equals(source.getPath())) {
          folder = dataFolder;
        }
      }

      // When no group matches, a new group keyed on the parents of source and target is created.
      if (folder == null) {
        folder = new DataFolder(source.getParent(), target.getParent());
        this.folderList.add(folder);
      }
      // Duplicate source and target pairs are dropped inside the group, while one source with
      // different targets gives separate rows.
      folder.addFile(source, target);
    }
  }

  /**
   * Zwraca element wskazany parametrami.
   * @param rowIndex indeks wiersza.
   * @param columnIndex indeks kolumny.
   * @return Element wskazany parametrami lub null.
   */
  public Object getElement(int rowIndex, int columnIndex) {
    Object result = null;

    // licznik wierszy
    int idx = -1;
    // Each folder takes one header row followed by one row per file; for example, folders with 2
    // and 3 files map rows 0-2 and 3-6.
    for (int i=0; result==null && i<this.folderList.size(); i++) {
      DataFolder folder = (DataFolder)this.folderList.get(i);
      if (++idx == rowIndex) {
        switch (columnIndex) {
          case 0:
            result = null;
            break;
          case 1:
            result = folder.getSourceFolder();
            break;
          case 2:
            result = folder.getTargetFolder();
            break;
        }
      }
      else if (idx+folder.size() < rowIndex) {
        idx += folder.size();
      }
      else {
        // Also reached for a folder with no files, where the loop runs zero times and the scan
        // moves on to the next folder.
        for (int fileIndex=0; result==null && fileIndex<folder.size(); fileIndex++) {
          if (++idx == rowIndex) {
            switch (columnIndex) {
              case 0:
                result = folder.getSelected(fileIndex);
                break;
              case 1:
                result = folder.getSourceFile(fileIndex);
                break;
              case 2:
                result = folder.getTargetFile(fileIndex);
                break;
            }
          }
        }
      }
    }

    // Null when the row is out of range or the column is not 0 to 2; a folder header row in column
    // 0 is also null, as it has no checkbox.
    return result;
  }

  /**
   * Zwraca liczbe wierszedw.
   * @return Liczba wierszedw.
   */
  public int getRowCount() {
    int count = 0;

    for (int i=0; i<this.folderList.size(); i++) {
      DataFolder folder = (DataFolder)this.folderList.get(i);
      // One row for the folder header plus one row per file in it.
      count += folder.size()+1;
    }

    return count;
  }

  /**
   * Zwraca liczba kolumn.
   * @return Liczba kolumn.
   */
  public int getColumnCount() {
    return this.columnNames.length;
  }

  /**
   * Zwraca nazwê kolumny o wskazanym indeksie.
   * @param idx indeks kolumny.
   * @return Nazwê kolumny o wskazanym indeksie.
   */
  public String getColumnName(int idx) {
    return this.columnNames[idx];
  }

  /**
   * Zwraca wartosc komorki tabeli.
   * @param rowIndex indeks wiersza.
   * @param columnIndex indeks kolumny.
   * @return Wartosc komorki tabeli.
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    Object result;

    // Column 0 shows an empty label on folder header rows and a checkbox with the selection state
    // on file rows.
    if (columnIndex == 0) {
      // dla kolumny 0 zwróc checkbox
      Object value = (BooleanBox)this.getElement(rowIndex, columnIndex);
      if (value == null) {
        result = new JLabel();
      }
      else {
        result = new JCheckBox((String)null, ((BooleanBox)value).value);
      }
    }
    else {
      // w pozostalych przypadkach z obiektu zwroc dane w postaci napisu
      ResourceIdentifier ri = (ResourceIdentifier)this.getElement(rowIndex, columnIndex);
      // Columns 1 and 2 assume the row index is in range; a null element here throws a
      // NullPointerException.
      if (ri.isDirectory()) {
        result = this.getFolderLabel(ri);
      }
      else {
        result = this.getFileLabel(ri);
      }
    }

    return result;
  }

  /**
   * Ustawia wartosc komorki.
   * @param aValue
   * @param rowIndex indeks wiersza.
   * @param columnIndex indeks kolumny.
   */
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    // Any call toggles the selection and ignores aValue; header rows have no selection and are
    // left as they are.
    Object value = (BooleanBox)this.getElement(rowIndex, columnIndex);
    if (value != null) {
      BooleanBox booleanObject = (BooleanBox)value;
      booleanObject.value = !booleanObject.value;
    }
  }

  /**
   * Zwraca klase danej kolumny.
   * @param idx indeks kolumny.
   * @return Klase danej kolumny.
   */
  public Class getColumnClass(int idx) {
    // Every cell value is a Swing component, so renderers must draw the component that getValueAt
    // returns.
    return JComponent.class;
  }

  /**
   * Zwraca true, jesli edycja komorki jest dozwolona.
   * @param row indeks wiersza.
   * @param col indeks kolumny.
   * @return true, jesli edycja komorki jest dozwolona.
   */
  public boolean isCellEditable(int row, int col) {
    // No cell is editable through the table, so selection changes reach the model only through
    // direct setValueAt calls.
    return false;
  }

  /**
   * Czys¿czy zawartosc tabeli.
   */
  public void clear() {
    this.folderList.clear();
  }

  /**
   * Usuwa linie o podanym indeksie.
   * @param rowIndex indeks usuwane wiersza.
   */
  public void remove(int rowIndex) {
    int idx = -1;
    for (int i=0; i<this.folderList.size(); i++) {
      DataFolder folder = (DataFolder)this.folderList.get(i);
      // Removing a header row removes the whole folder together with its files.
      if (++idx == rowIndex) {
        this.folderList.remove(i);
        break;
      }
      else if (idx+folder.size() >= rowIndex) {
        for (int fileIndex=0; fileIndex<folder.size(); fileIndex++) {
          if (++idx == rowIndex) {
            folder.removeFile(fileIndex);
            break;
          }
        }
      }
      else {
        idx += folder.size();
      }
    }
  }

  /**
   * Sortuje wiersze.
   */
  public void sort() {
    // sortowanie listy folderów
    while (true) {
      boolean flag = false;

      // A bubble sort over folders by the text of the source folder; it repeats passes until one
      // pass makes no swap.
      for (int i=0; i<this.folderList.size()-1; i++) {
        DataFolder f1 = (DataFolder)this.folderList.get(i);
        DataFolder f2 = (DataFolder)this.folderList.get(i+1);
        String s1 = f1.getSourceFolder().toString();
        String s2 = f2.getSourceFolder().toString();
        if (s1.compareTo(s2) > 0) {
          Object obj = this.folderList.remove(i+1);
          this.folderList.add(i, obj);
          flag = true;
        }
      }

      // Files are ordered only after the folder order is final.
      if (!flag) {
        // porzadkowanie elementów listy folderów
        for (int j=0; j<this.folderList.size(); j++) {
          DataFolder folder = (DataFolder)this.folderList.get(j);
          this.sort(folder);
        }

        break;
      }
    }
  }

  /**
   * Sortuje zawartoc folderu.
   * @param folder folder do posortowania.
   */
  private void sort(DataFolder folder) {
    while (true) {
      boolean flag = false;

      // The three parallel lists are swapped together so that selection, source and target stay
      // aligned on one index.
      for (int i=0; i<folder.sourceFileList.size()-1; i++) {
        ResourceIdentifier r1 = folder.sourceFileList.get(i);
        ResourceIdentifier r2 = folder.sourceFileList.get(i+1);
        String s1 = r1.toString();
        String s2 = r2.toString();
        if (s1.compareTo(s2) > 0) {
          ResourceIdentifier o1 = folder.sourceFileList.remove(i+1);
          ResourceIdentifier o2 = folder.targetFileList.remove(i+1);
          BooleanBox o3 = folder.selectionList.remove(i+1);
          folder.sourceFileList.add(i, o1);
          folder.targetFileList.add(i, o2);
          folder.selectionList.add(i, o3);
          flag = true;
        }
      }

      if (!flag) break;
    }
  }

  /**
   * Usuwa puste foldery z listy folderów.
   */
  public void removeEmptyFolders() {
    for (int i=this.folderList.size()-1; i>=0; i--) {
      DataFolder folder = (DataFolder)this.folderList.get(i);
      // A folder with no file rows left, after removals or when it was added as a bare directory,
      // is dropped.
      if (folder.size() == 0) {
        this.folderList.remove(i);
      }
    }
  }

  // klasa prywatna
  private class DataFolder {
    // foldery
    private ResourceIdentifier sourceFolder = null;
    private ResourceIdentifier targetFolder = null;
    // pliki
    private ArrayList<BooleanBox> selectionList = new ArrayList<BooleanBox>();
    private ArrayList<ResourceIdentifier> sourceFileList = new ArrayList<ResourceIdentifier>();
    private ArrayList<ResourceIdentifier> targetFileList = new ArrayList<ResourceIdentifier>();

    // konstruktor
    public DataFolder(ResourceIdentifier sourceFolder, ResourceIdentifier targetFolder) {
      this.sourceFolder = sourceFolder;
      this.targetFolder = targetFolder;
    }

    /**
     * Dodaje plik do listy plików.
     * @param sourceFile identyfikator pliku zrodlowego.
     * @param targetFile identyfikator pliku docelowego.
     */
    public void addFile(ResourceIdentifier sourceFile, ResourceIdentifier targetFile) {
      boolean flag = true;

      for (int i=0; i<this.sourceFileList.size(); i++) {
        ResourceIdentifier sourceElement = this.sourceFileList.get(i);
        ResourceIdentifier targetElement = this.targetFileList.get(i);
        // A file is skipped only when both its source and its target equal an existing pair.
        if (sourceElement.equals(sourceFile) && targetElement.equals(targetFile)) {
          flag = false;
        }
      }

      if (flag) {
        // A newly added file starts selected.
        this.selectionList.add(new BooleanBox(true));
        this.sourceFileList.add(sourceFile);
        this.targetFileList.add(targetFile);
      }
    }

    /**
     * Usun¹c wskazany plik.
     * @param idx indeks usuwanego pliku.
     */
    public void removeFile(int idx) {
      this.selectionList.remove(idx);
      this.sourceFileList.remove(idx);
      this.targetFileList.remove(idx);
    }

    public ResourceIdentifier getSourceFolder() {
      return this.sourceFolder;
    }

    public void setSourceFolder(ResourceIdentifier sourceFolder) {
      this.sourceFolder = sourceFolder;
    }

    public ResourceIdentifier getTargetFolder() {
      return this.targetFolder;
    }

    public void setTargetFolder(ResourceIdentifier targetFolder) {
      this.targetFolder = targetFolder;
    }

    public BooleanBox getSelected(int idx) {
      return this.selectionList.get(idx);
    }

    public ResourceIdentifier getSourceFile(int idx) {
      return this.sourceFileList.get(idx);
    }

    public void setSourceFile(int idx, ResourceIdentifier sourceFile) {
      this.sourceFileList.set(idx, sourceFile);
    }

    public ResourceIdentifier getTargetFile(int idx) {
      return this.targetFileList.get(idx);
    }

    public void setTargetFile(int idx, ResourceIdentifier targetFile) {
      this.targetFileList.set(idx, targetFile);
    }

    public int size() {
      return this.sourceFileList.size();
    }
  }
}
