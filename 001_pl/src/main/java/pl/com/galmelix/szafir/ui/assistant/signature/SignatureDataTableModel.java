/*
 * Builds a two-column, read-only table model of source and target resource pairs grouped by
 * folder: each group takes one header row for its folder, followed by one row per file pair it
 * holds. addElement fills folderList, either making a group for a directory or, for a file,
 * finding or creating the group whose source folder matches the file's path. getElement,
 * getRowCount and remove each walk the same flattened row layout, so any change to that layout
 * must be made in all three. getValueAt turns the identifier found for a cell into a folder or
 * file label, and sort and removeEmptyFolders reorder or prune the groups in place; none of these
 * methods fires table events itself.
 */
package pl.com.galmelix.szafir.ui.assistant.signature;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;

import pl.com.galmelix.szafir.util.AbstractFileTableModel;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.util.ParameterValidator;

public class SignatureDataTableModel extends AbstractFileTableModel {
	
	/**
	 * Always two header texts, source label first and target label second, so getColumnCount
	 * returns 2.
	 */
	private String[] columnNames = null;
	/**
	 * DataFolder groups in display order; row positions are recomputed from this list on every
	 * call, never cached.
	 */
	private ArrayList folderList = null;
	
	public SignatureDataTableModel(String dataSourceLabel, String dataTargetLabel) {
		ParameterValidator.assertNotNull("dataSourceLabel", dataSourceLabel);
		ParameterValidator.assertNotNull("dataTargetLabel", dataTargetLabel);
		columnNames = new String[]{dataSourceLabel, dataTargetLabel};
		folderList = new ArrayList();
	}

   /**
    * dodaje element o podanych źródłowej i docelowej nazwie. Elementy
    * dodawane powinny być najpierw foldery a póżniej ich zawartość.
    *
    */
   public void addElement(ResourceIdentifier source, ResourceIdentifier target){
   	   // A pair whose two getType values differ throws IllegalArgumentException before anything is
   	   // added.
   	   if(source.getType() != target.getType())
   	   	   throw new IllegalArgumentException();
   	   
   	   // folder
   	   if(source.isDirectory()){
   	   	   // A directory adds a group only when no existing group has an equal source folder, so
   	   	   // adding the same folder twice still gives one header row; the target is not compared
   	   	   // here.
   	   	   boolean isNew = true;

   	   	   // The loop stops as soon as a match clears isNew.
   	   	   for(int i = 0; isNew == true && i < folderList.size(); i++){
   	   	       DataFolder dataFolder = (DataFolder)folderList.get(i);
   	   	       if(dataFolder.getSourceFolder().equals(source)){
   	   	       	   // wybranego folderu już ma na liście
   	   	       	   isNew = false;
   	   	       }
   	   	   }
   	   	   
   	   	   if(isNew == true){
   	   	       DataFolder folder = new DataFolder(source, target);
   	   	       folderList.add(folder);
   	   	   }
   	   // plik   	   
   	   }else{
   	   	   	// A file joins the first group whose source folder's absolute path equals the file's
   	   	   	// getPath() string, compared as exact strings.
   	   	   	DataFolder folder = null;
   	   	   	// szukam folderu na liście na podstawie ścieżki elementu
   	   	   	for(int i = 0; folder == null && i < folderList.size(); i++){
   	   	   	    DataFolder dataFolder = (DataFolder)folderList.get(i);
   	   	   	    if(dataFolder.getSourceFolder().getAbsolutePath().equals(source.getPath())){
   	   	   	    	folder = dataFolder;
   	   	   	    }
   	   	   	}

   	   	   	// No matching group yet, so one is made from the parents of source and target; this
   	   	   	// lets files be added before, or without, their folder.
   	   	   	if(folder == null){
   	   	   		// jeszcze nie ma zawartości tego folderu na liście
   	   	    	ResourceIdentifier sourceParent = source.getParent();
   	   	    	ResourceIdentifier targetParent = target.getParent();
   	   	    	// Each parent takes the readonly flag of the first file pair that creates its
   	   	    	// group.
   	   	    	sourceParent.setReadonly(source.isReadonly());
   	   	    	targetParent.setReadonly(target.isReadonly());
   	   	    	folder = new DataFolder(sourceParent, targetParent);
   	   	    	folderList.add(folder);
   	   	   	} 
   	   	   	
   	   	    // DataFolder.addFile skips a pair already present, so repeated adds of the same file
   	   	    // do not duplicate rows.
   	   	    folder.addFile(source, target);  	   	   
   	   }
   }
   
   /**
    * zwraca ResourceIdentifier znajdujący sie na liscie na podanym indeksie.
    * Indeks powiniem zawierać się w tablicy
    *
    * ----------------------------------
    * | Nazwa żródłowa | Nazwa docelowa  |
    * ----------------------------------
    * |<folder 1>      | <folder 1>      | (0)
    * |     <plik 1>   |     <plik 1>    | (1)
    * |     <plik 2>   |     <plik 2>    | (2)
    * |     <plik 3>   |     <plik 3>    | (3)
    * |     ......     |     .......     | 
    * |<folder 2>      | <folder 2>      | (4)
    * |     <plik 1>   |     <plik 1>    | .
    * |     <plik 2>   |     <plik 2>    | .
    * |     ......     |     .......     | .
    * |......          |......           | .
    * |<folder N>      | <folder N>      | 
    * |.....           |.....            | 
    * |               
    * ----------------------------------
    *
    * -----------------------
    * | kolumna | kolumna   | 
    * | 0       | 1         |
    * -----------------------              
    * |         |           |
    *  
    */
   public ResourceIdentifier getElement(int rowIndex, int columnIndex){
   	   ResourceIdentifier result = null;
       
       // idx counts the rows already passed and starts at -1, so the first header becomes row 0
       // after the pre-increment. Example with group A (2 files) and B (1 file): A=0, A.f0=1,
       // A.f1=2, B=3, B.f0=4. For rowIndex 4, A's header sets idx to 0; 0+2 < 4, so idx jumps to
       // 2. B's header sets idx to 3; 3+1 is not below 4, so the inner loop raises idx to 4 at
       // fileIndex 0 and returns B's file 0.
       int idx = -1;
       for(int i = 0; result == null && i < folderList.size(); i++){
           DataFolder folder = (DataFolder)folderList.get(i);
           
           if(++idx == rowIndex){
               // Any column other than 0 selects the target side.
               if(columnIndex == 0)
                  result = folder.getSourceFolder();
               else
                  result = folder.getTargetFolder();
           }else if(idx+folder.size() < rowIndex){
               idx += folder.size();
           }else{
           	   // element jest w tym folderze, na pozycji (rowIndex-idx-1)
           	   for(int fileIndex = 0; result == null && fileIndex < folder.size(); fileIndex++){
           	   	   if(++idx == rowIndex){
           	   	   	   if(columnIndex == 0)
           	   	   	   	   result = folder.getSourceFile(fileIndex);
           	   	   	   else
           	   	   	   	   result = folder.getTargetFile(fileIndex);
           	   	   }
           	   }
           }
       }
       // The result stays null for a negative rowIndex or one at or beyond getRowCount().
       return result;
   }
   
    public int getRowCount() {
        // Each group adds its header row plus one row per file, so groups of 2 and 1 files give 3
        // + 2 = 5 rows.
        int count = 0;
        for(int i = 0; i < folderList.size(); i++){
            DataFolder folder = (DataFolder)(folderList.get(i)); 
            count += (folder.size() + 1);
        }
        
        return count;
    }
    public int getColumnCount() {
        return columnNames.length;
    }
    
    public String getColumnName(int idx) {
        return columnNames[idx];
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
        JComponent result = null;
        // rowIndex must be within 0..getRowCount()-1, because getElement returns null outside that
        // range and the null is dereferenced next.
        ResourceIdentifier ri = getElement(rowIndex, columnIndex);
        if(ri.isDirectory())
            result = getFolderLabel(ri);
        else
            result = getFileLabel(ri);
        return result;
    }
    
    public Class getColumnClass(int idx) {
       return JLabel.class;
    }
    /**
     * Przeslanianie funkcji - komorki nie edytowalne.
     */
    public boolean isCellEditable(int row, int col) {
      return false;
    }
   
   public void clear(){
   	   // Only the group list is emptied; column names stay as set in the constructor.
   	   folderList.clear();
   }
   
   public void remove(int rowIndex){
   	   // Uses the same row walk as getElement, so with A (2 files) and B (1 file), rowIndex 0
   	   // drops A and both its files, while rowIndex 2 drops only A's second file. An index that
   	   // matches no row changes nothing.
   	   int idx = -1;
   	   for(int i = 0; i < folderList.size(); i++){
   	       DataFolder folder = (DataFolder)(folderList.get(i));
           // A header row removes the whole group, files included, and ends the walk.
           if(++idx == rowIndex){
               folderList.remove(i);
               break;
           }else if(idx+folder.size() >= rowIndex){
           	   // element jest w tym folderze, na pozycji (rowIndex-idx-1)
           	   for(int fileIndex = 0; fileIndex < folder.size(); fileIndex++){
           	   	   // A file row removes just that source and target pair from its group.
           	   	   if(++idx == rowIndex){
           	   	   	   folder.removeFile(fileIndex);
           	   	   	   break;
           	   	   }
           	   }
           }else{
           	   // Skipping a group's files keeps idx aligned with the next group's header row.
           	   idx += folder.size();
           }
   	   }
   }
   
   /**
    * sortuje daną tabelę po nazwie źródłowych plików i folderów alfabetycznie.
    */
   public void sort(){
   	   // Bubble sort of the groups by the toString of their source folders, using String.compareTo
   	   // (case-sensitive, by char value). Passes repeat until one makes no swap, and a swap moves
   	   // element i+1 in front of element i.
   	   boolean unsorted = true;
   	   while(unsorted){
   	       unsorted = false;
   	   	   // najpierw foldery
   	       for(int i = 0; i < folderList.size()-1 ; i++){
   	       	   DataFolder f1 = (DataFolder)folderList.get(i);
   	       	   DataFolder f2 = (DataFolder)folderList.get(i+1);
   	       	   String s1 = f1.getSourceFolder().toString();
   	       	   String s2 = f2.getSourceFolder().toString();
   	       	   if(s1.compareTo(s2) > 0){
   	       	   	   Object obj = folderList.remove(i+1);
   	       	   	   folderList.add(i, obj);
   	       	   	   unsorted = true;
   	       	   }
   	       }
   	   } 
   	   // pojedyncze foldery sort's
   	   for(int index = 0; index < folderList.size(); index++){
   	   	   // Files in each group are then sorted separately; because whole groups move, each
   	   	   // header stays directly above its own files.
   	   	   DataFolder folder = (DataFolder)folderList.get(index);
   	   	   sort(folder);
   	   }
   }
   /**  
    * sortowanie pojedynczego folderu
    *
    */
   private void sort(DataFolder folder){
   	   
   	   boolean unsorted = true;
   	   while(unsorted){
       	   unsorted = false;
   	       // Same bubble sort over the source file names only; target names do not affect the
   	       // order.
   	       for(int i = 0; i < folder.sourceFileList.size()-1; i++){
   	       	   ResourceIdentifier first = (ResourceIdentifier)folder.sourceFileList.get(i);
   	       	   ResourceIdentifier second = (ResourceIdentifier)folder.sourceFileList.get(i+1);
   	       	   String s1 = first.toString();
   	       	   String s2 = second.toString();
   	       	   if(s1.compareTo(s2) > 0){
   	       	   	   Object sourceFile = folder.sourceFileList.remove(i+1);
   	       	   	   // Each swap is repeated on targetFileList at the same index, so every source
   	       	   	   // stays paired with its target.
   	       	   	   Object targetFile = folder.targetFileList.remove(i+1);
   	       	   	   folder.sourceFileList.add(i, sourceFile);
   	       	   	   folder.targetFileList.add(i, targetFile);
   	       	   	   unsorted = true;
   	       	   }
   	       }
   	   }
   	   
   }
   
   public void removeEmptyFolders(){
   	   // The loop runs backwards so that removing index i does not shift the entries still to be
   	   // checked.
   	   for(int i = folderList.size()-1; i >= 0 ; i--){
   	   	   DataFolder folder = (DataFolder)folderList.get(i);
   	   	   if(folder.size() == 0){
   	   	   	   // nie ma zadnych plików w tym folderze - usuwam go
   	   	   	   folderList.remove(i);
   	   	   }
   	   }
   }
   
   /**
    * One folder pair plus two parallel file lists: index k in sourceFileList pairs with index k in
    * targetFileList, so every add, remove or reorder must change both lists at the same index.
    */
   private class DataFolder {
       private ResourceIdentifier sourceFolder = null;
       private ResourceIdentifier targetFolder = null;
       private ArrayList sourceFileList = new ArrayList();
       private ArrayList targetFileList = new ArrayList();
       
       public DataFolder(ResourceIdentifier sourceFolder, ResourceIdentifier targetFolder){
       	   this.sourceFolder = sourceFolder;
       	   this.targetFolder = targetFolder;
       }
       
       public void addFile(ResourceIdentifier sourceFile, ResourceIdentifier targetFile){
       	   		// A pair counts as a duplicate only when both its source and target equal an
       	   		// existing pair at the same index; the same source with a different target is
       	   		// added as a new row.
       	   		boolean isNew = true;
       	   		
       	   		for(int i = 0; i < sourceFileList.size(); i++){
       	   			ResourceIdentifier sourceElement = (ResourceIdentifier)sourceFileList.get(i);
       	   			ResourceIdentifier targetElement = (ResourceIdentifier)targetFileList.get(i);
           	   		// czy zaznaczony plik nie był dopiero co dodany?
           	   		if(sourceElement.equals(sourceFile) && targetElement.equals(targetFile)){
       	   				isNew = false;
       	   				break;
       	   			}
       	   		}
       	   		
       	   		if(isNew == true){
       	   		    sourceFileList.add(sourceFile);
       	   		    targetFileList.add(targetFile);
       	   		}
       	   }
       
       /**
        * idx must be within 0..size()-1, otherwise ArrayList throws IndexOutOfBoundsException.
        */
       public void removeFile(int idx){
       	   sourceFileList.remove(idx);
       	   targetFileList.remove(idx);
       }
       
       public ResourceIdentifier getSourceFolder() {
         return sourceFolder;
       }
       public void setSourceFolder(ResourceIdentifier sourceFolder) {
         this.sourceFolder = sourceFolder;
       }
       public ResourceIdentifier getTargetFolder() {
         return targetFolder;
       }
       public void setTargetFolder(ResourceIdentifier targetFolder) {
         this.targetFolder = targetFolder;
       }
       
       public ResourceIdentifier getSourceFile(int idx){
       	   return (ResourceIdentifier)sourceFileList.get(idx);
       }
       
       public void setSourceFile(int idx, ResourceIdentifier sourceFile){
       	   sourceFileList.set(idx, sourceFile);
       }
       
       public ResourceIdentifier getTargetFile(int idx){
       	   return (ResourceIdentifier)targetFileList.get(idx);
       }
       
       public void setTargetFile(int idx, ResourceIdentifier targetFile){
       	   targetFileList.set(idx, targetFile);
       }
       
       /**
        * Counts file pairs only, not the folder header row, which is why getRowCount adds 1 per
        * group.
        */
       public int size(){
       	   return sourceFileList.size();
       }
       
   }


}
