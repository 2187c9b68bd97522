/*
 * Backs a read-only two-column Swing table of source and target resources, grouped by folder. Data
 * lives in a list of DataFolder entries, and each entry gives one row for the folder itself
 * followed by one row per file, so row numbers are computed by walking that list in order.
 * addElement fills the list, and getRowCount, getElement and getValueAt read it row by row.
 * remove, sort and removeEmptyFolders reorder or prune it.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;

import pl.com.galmelix.szafir.util.AbstractFileTableModel;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.util.ParameterValidator;

public class EncryptDataTableModel extends AbstractFileTableModel {

    /**
     * Column headers taken from the constructor arguments: index 0 is the source column and index
     * 1 the target column.
     */
    private String []columnNames = null;
    /**
     * Ordered DataFolder entries; their order is the row order shown in the table.
     */
    private ArrayList folderList = null;

    public EncryptDataTableModel (String dataSourceLabel, String dataTargetLabel) {

        ParameterValidator.assertNotNull("dataSourceLabel", dataSourceLabel); //$NON-NLS-1$
        ParameterValidator.assertNotNull("dataTargetLabel", dataTargetLabel); //$NON-NLS-1$
        columnNames = new String[]{dataSourceLabel, dataTargetLabel};
        folderList = new ArrayList();
    }

    public void addElement (ResourceIdentifier source, ResourceIdentifier target) {

        // A source and target of different types are rejected, so a folder is never paired with a
        // file.
        if (source.getType() != target.getType()) {
            throw new IllegalArgumentException();
        }

        // A folder is added only once: if an entry with an equal source folder exists, the call
        // changes nothing, even when the target differs.
        if (source.isDirectory()) {
            boolean flag=true;
            for (int i=0; flag && i<folderList.size(); i++) {
                DataFolder dataFolder = (DataFolder)folderList.get(i);
                if (dataFolder.getSourceFolder().equals(source)) {
                    flag = false;
                }
            }
            if (flag) {
                DataFolder folder = new DataFolder(source, target);
                folderList.add(folder);
            }
        } else {
            DataFolder folder = null;
            // Looks for an entry whose source folder's absolute path equals this file's path; when
            // none matches, a new entry built from the parents of the source and target is
            // appended and receives the file.
            for (int i=0; folder==null && i<folderList.size(); i++) {
                DataFolder dataFolder = (DataFolder)folderList.get(i);
                if (dataFolder.getSourceFolder().getAbsolutePath().equals(source.getPath())) {
                    folder = dataFolder;
                }
            }
            if (folder == null) {
                folder = new DataFolder(source.getParent(), target.getParent());
                folderList.add(folder);
            }
            folder.addFile(source, target);
        }
    }

    /**
     * Maps a flat row number to a resource: a folder row yields the folder and a file row yields
     * that file, with column 0 giving the source and any other column the target. With folder A
     * holding two files and folder B one, rows are A, A0, A1, B, B0; for row 4, A's folder row is
     * 0, its files are skipped at once (idx becomes 2), B's folder row is 3, and the inner loop
     * reaches 4 at B's file 0. A row past the end returns null.
     */
    public ResourceIdentifier getElement (int rowIndex, int columnIndex) {

        ResourceIdentifier result = null;
        int idx = -1;
        for (int i=0; result==null && i<folderList.size(); i++) {
            DataFolder folder = (DataFolder) folderList.get(i);
            if (++idx == rowIndex) {
                if (columnIndex == 0) {
                    result = folder.getSourceFolder();
                } else {
                    result = folder.getTargetFolder();
                }
            } else {
                // When even the folder's last file lies before the wanted row, all its file rows
                // are skipped in one step.
                if (idx + folder.size() < rowIndex) {
                    idx += folder.size();
                } else {
                    for (int q=0; result==null && q < folder.size(); q++) {
                        if (++idx == rowIndex) {
                            if(columnIndex == 0) {
                                result = folder.getSourceFile(q);
                            } else {
                                result = folder.getTargetFile(q);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Liczba wierszy w modelu.
     * @return liczba wierszy
     */
    public int getRowCount() {
        // Each entry counts its own folder row plus one row per file, so two folders with 2 and 0
        // files give 4 rows.
        int count = 0;
        for(int i = 0; i < folderList.size(); i++) {
            DataFolder folder = (DataFolder) folderList.get(i);
            count+=folder.size()+1;
        }

        return count;
    }
    /**
     * Liczba kolumn.
     * @return liczba kolumn
     */
    public int getColumnCount() {
        return columnNames.length;
    }
    /**
     * Nazwa kolumny.
     * @param idx numer kolumny
     * @return nazwa kolumny
     */
    public String getColumnName(int idx) {
        return columnNames[idx];
    }
    /**
     * Zawartość danej komórki.
     * @param rowIndex numer wiersza
     * @param columnIndex numer kolumny
     * @return element tabeli
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        JComponent result;
        ResourceIdentifier ri = getElement(rowIndex, columnIndex);

        // Folders and files get different labels from helpers of the base model.
        if (ri.isDirectory()) {
            result = getFolderLabel(ri);
        } else {
            result = getFileLabel(ri);
        }

        return result;
    }
    /**
     * Typ elementu w danej kolumnie.
     * @param idx numer kolumny
     * @return klasa obsługująca element
     */
    public Class getColumnClass(int idx) {
        // Every cell value is the JLabel built in getValueAt, whatever the column.
        return JLabel.class;
    }
    /**
     * Informuje, czy dana komórka jest edytowalna.
     * @param row numer wiersza
     * @param col numer kolumny
     * @return <code>true</code> jeśli edytowalna, w przeciwnym wypadku <code>false</code>
     */
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    /**
    * Kasuje zawartość tabeli.
    */
   public void clear() {
       folderList.clear();
    }
    /**
     * Usuwa element (plik lub katalog) w danym wierszu.
     * @param rowIndex numer wiersza
     */
    public void remove(int rowIndex) {
        // A folder row removes the entry together with all its files, while a file row removes
        // only that file pair. A row number past the end matches nothing and removes nothing.
        int idx = -1;
        for (int i=0; i<folderList.size(); i++) {
            DataFolder folder = (DataFolder)folderList.get(i);
            if (++idx == rowIndex) {
                folderList.remove(i);
                break;
            } else {
                // This folder's files are searched only when the wanted row falls among them.
                // After a file is removed, the outer loop keeps going, but idx is already past the
                // row, so nothing else matches.
                if (idx + folder.size() >= rowIndex) {
                    for (int q=0; q < folder.size(); q++) {
                        if (++idx == rowIndex) {
                            folder.removeFile(q);
                            break;
                        }
                    }
                } else {
                    idx += folder.size();
                }
            }
        }
    }

    /**
     * Sortuje komórki tabeli.
     */
    public void sort() {

        boolean flag;

        // Repeats passes over neighbouring entries until a pass makes no swap. Folders are ordered
        // by the string form of their source folder with String.compareTo, so the order is
        // case-sensitive and by character code.
        while(true) {

            flag = false;

            for (int i=0; i<folderList.size()-1; i++) {

                DataFolder f1 = (DataFolder)folderList.get(i);
                DataFolder f2 = (DataFolder)folderList.get(i+1);
                String s1 = f1.getSourceFolder().toString();
                String s2 = f2.getSourceFolder().toString();
                if (s1.compareTo(s2) > 0) {
                    Object obj = folderList.remove(i+1);
                    folderList.add(i, obj);
                    flag = true;
                }
            }

            if(flag) continue;

            break;
        }

        // Once the folders are in order, the files inside each folder are sorted too.
        for (int i=0; i<folderList.size(); i++) {
            DataFolder folder = (DataFolder)folderList.get(i);
            sort(folder);
        }
    }

    /**
     * Sorts one folder's files by the string form of the source file with the same repeated
     * neighbour swaps, moving the target list in step so each target keeps its source's index.
     */
    private void sort(DataFolder folder) {

        boolean flag;

        while(true) {

            flag = false;

            for (int i=0; i<folder.sourceFileList.size()-1; i++) {

                ResourceIdentifier r1 = (ResourceIdentifier)folder.sourceFileList.get(i);
                ResourceIdentifier r2 = (ResourceIdentifier)folder.sourceFileList.get(i+1);
                String s1 = r1.toString();
                String s2 = r2.toString();
                if (s1.compareTo(s2) > 0) {
                    Object o1 = folder.sourceFileList.remove(i+1);
                    Object o2 = folder.targetFileList.remove(i+1);
                    folder.sourceFileList.add(i, o1);
                    folder.targetFileList.add(i, o2);
                    flag = true;
                }
            }

            if(flag) continue;

            break;

        }
    }

    public void removeEmptyFolders () {
        // Walks from the end so that removing an entry does not shift the entries still to be
        // checked.
        for (int i=folderList.size()-1; i>=0; i--) {
            DataFolder folder = (DataFolder)folderList.get(i);
            if (folder.size() == 0) {
                folderList.remove(i);
            }
        }
    }

   /**
    * Holds one folder row: the source and target folders plus parallel file lists, where index i
    * of both lists is one file pair and size() is the number of pairs.
    */
   private class DataFolder {

        private ResourceIdentifier sourceFolder = null;
        private ResourceIdentifier targetFolder = null;
        private ArrayList sourceFileList = new ArrayList();
        private ArrayList targetFileList = new ArrayList();

        public DataFolder(ResourceIdentifier sourceFolder, ResourceIdentifier targetFolder) {
            this.sourceFolder = sourceFolder;
            this.targetFolder = targetFolder;
        }
        public void addFile(ResourceIdentifier sourceFile, ResourceIdentifier targetFile) {

            boolean flag=true;
            // A pair is skipped only when both its source and its target equal an existing pair;
            // the same source with another target is added as a new pair.
            for (int i=0; i<sourceFileList.size(); i++) {
                ResourceIdentifier sourceElement = (ResourceIdentifier)sourceFileList.get(i);
                ResourceIdentifier targetElement = (ResourceIdentifier)targetFileList.get(i);
                if (sourceElement.equals(sourceFile) && targetElement.equals(targetFile)) {
                    flag = false;
                }
            }

            if (flag) {
                sourceFileList.add(sourceFile);
                targetFileList.add(targetFile);
            }
        }
        public void removeFile (int idx) {
            // Both lists lose the same index so the pairing stays aligned.
            sourceFileList.remove(idx);
            targetFileList.remove(idx);
        }
        public ResourceIdentifier getSourceFolder() {
            return sourceFolder;
        }
        public void setSourceFolder(ResourceIdentifier source) {
            sourceFolder = source;
        }
        public ResourceIdentifier getTargetFolder() {
            return targetFolder;
        }
        public void setTargetFolder(ResourceIdentifier target) {
            this.targetFolder = target;
        }
        public ResourceIdentifier getSourceFile(int idx) {
            return (ResourceIdentifier)sourceFileList.get(idx);
        }
        public void setSourceFile(int idx, ResourceIdentifier sourceFile) {
            sourceFileList.set(idx, sourceFile);
        }
        public ResourceIdentifier getTargetFile(int idx) {
            return (ResourceIdentifier)targetFileList.get(idx);
        }
        public void setTargetFile(int idx, ResourceIdentifier targetFile) {
            targetFileList.set(idx, targetFile);
        }
        public int size() {
            return sourceFileList.size();
        }
    }
}
