/*
 * Flattens a signature task into table rows grouped by folder. Objects are bucketed by the
 * absolute path of their source file's parent, and the TreeMap orders the folders by that path
 * string. Each folder adds a header row holding the input folder and an output folder, followed by
 * one row per object in TreeSet order. The rows feed five columns: input, output, status, export
 * status and a details link.
 */
package pl.com.galmelix.szafir.ui.tasks.info.table;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

import pl.com.galmelix.szafir.earchiwum.ExportStatus;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.szafir.ui.tasks.info.treetable.SignatureTaskInfoModel;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

public class SignatureTaskInfoTableModel extends AbstractTaskInfoTableModel {

	public SignatureTaskInfoTableModel(SignatureTask task) {
		// WARNING: Assuming that all input objects form files.
		TreeMap<String, TreeSet<SignatureTaskObject>> folderMap = new TreeMap<String, TreeSet<SignatureTaskObject>>();
		// Holds the output folder taken from the first object seen in each source folder, and
		// later objects never replace it. For example, /a/x.pdf to /o1/x.sig followed by /a/y.pdf
		// to /o2/y.sig maps /a to /o1.
		TreeMap<String, ResourceIdentifier> folderOutputMap = new TreeMap<String, ResourceIdentifier>();
		SignatureTaskObject[] taskObjectArray = task.getObjectArray();
		for (int i = 0; i < taskObjectArray.length; i++) {
			SignatureTaskObject taskObject = taskObjectArray[i];
			String folder = taskObject.getSource().toFile().getParentFile().getAbsolutePath();
			TreeSet<SignatureTaskObject> objectSet = folderMap.get(folder);
			if (objectSet == null) {
				// TreeSet orders objects by their natural ordering, and an object that compares
				// equal to one already added is kept only once.
				objectSet = new TreeSet<SignatureTaskObject>();
				folderMap.put(folder, objectSet);
				folderOutputMap.put(
						folder,
						ResourceIdentifier.toResource(taskObject.getTarget().toFile().getParentFile()));
			}
			objectSet.add(taskObject);
		}
		Iterator<String> iterator = folderMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// The folder row uses the two-argument InfoDataRow constructor, while the object rows
			// below also pass a status label and the task object.
			InfoDataRow dataRow = new InfoDataRow(
					new InputDataColumn(ResourceIdentifier.getDirectory(key)),
					folderOutputMap.get(key));
			rowList.add(dataRow);
			TreeSet<SignatureTaskObject> objectSet = folderMap.get(key);
			Iterator<SignatureTaskObject> objectIterator = objectSet.iterator();
			while (objectIterator.hasNext()) {
				SignatureTaskObject taskObject = objectIterator.next();
				// taskObject fills two separate constructor parameters, and getTaskObject later
				// reads it back for the export column.
				InfoDataRow objectRow = new InfoDataRow(
						new InputDataColumn(taskObject.getSource()),
						taskObject.getTarget(),
						taskObject.getStatus().getLabel(),
						taskObject,
						taskObject);
				rowList.add(objectRow);
			}
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	// AbstractTaskInfoTableModel
	/////////////////////////////////////////////////////////////////////////////////

	public int getColumnCount() {
		// This count must agree with the cases 0 to 4 in getColumnClass and getValueAt.
		return 5;
	}

	public String getColumnName(int column) {
		// Headers come from SignatureTaskInfoModel's resources under the keys "column.0" to
		// "column.4".
		return ResourceManager.getString(SignatureTaskInfoModel.class, "column." + column);
	}

	public Class getColumnClass(int column) {
		Class result = null;
		switch (column) {
		case 0: result = InputDataColumn.class; break;
		case 1: result = ResourceIdentifier.class; break;
		case 2: result = String.class; break;
		case 3: result = String.class; break;
		case 4: result = String.class; break;
		}
		return result;
	}

	public int getRowCount() {
		// With a null list the table is treated as empty rather than failing.
		if (this.rowList != null) {
			return this.rowList.size();
		} else {
			return 0;
		}
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Object result = null;
		InfoDataRow dataRow = rowList.get(rowIndex);
		switch (columnIndex) {
		case 0: result = dataRow.getInputData(); break;
		case 1: result = dataRow.getOutputData(); break;
		case 2: result = dataRow.getStatus(); break;
		// The export label appears only on rows that have a task object whose export status is not
		// NONE; every other row shows an empty cell.
		case 3: result = (dataRow.getTaskObject() != null && dataRow.getTaskObject().getExportStatus() != ExportStatus.NONE) ? dataRow.getTaskObject().getExportStatus().getLabel() : null; break;
		// The underlined details link appears only on rows with a status, and a renderer elsewhere
		// can colour it.
		case 4: result = dataRow.getStatus() != null ? "<html><u>" + ResourceManager.getString("button.details") + "...</u></html>" : null; break;
		}
		return result;
	}
}
