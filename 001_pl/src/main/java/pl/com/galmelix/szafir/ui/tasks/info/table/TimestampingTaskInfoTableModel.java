/*
 * Builds table rows for a timestamping task, using the same folder grouping as the signature
 * model. Objects are bucketed by their source's parent path, and each folder gets a header row
 * with the input folder and the output folder of the first object seen. Object rows follow in
 * TreeSet order. There are four columns (input, output, status, details link) and no export
 * column.
 */
package pl.com.galmelix.szafir.ui.tasks.info.table;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.TimestampingTask;
import pl.com.galmelix.szafir.tasks.TimestampingTaskObject;
import pl.com.galmelix.szafir.ui.tasks.info.treetable.SignatureTaskInfoModel;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

public class TimestampingTaskInfoTableModel extends AbstractTaskInfoTableModel {
	
	public TimestampingTaskInfoTableModel(TimestampingTask task) {
		// WARNING: Assuming that all input objects form files.
		TreeMap<String, TreeSet<TimestampingTaskObject>> folderMap = new TreeMap<String, TreeSet<TimestampingTaskObject>>();
		// The first object seen in each folder fixes that folder's output directory; for example,
		// /a/x.pdf to /o1/x.tsr followed by /a/y.pdf to /o2/y.tsr records /o1.
		TreeMap<String, ResourceIdentifier> folderOutputMap = new TreeMap<String, ResourceIdentifier>();
		TimestampingTaskObject[] taskObjectArray = task.getObjectArray();
		for (int i = 0; i < taskObjectArray.length; i++) {
			TimestampingTaskObject taskObject = taskObjectArray[i];
			String folder = taskObject.getSource().toFile().getParentFile().getAbsolutePath();
			TreeSet<TimestampingTaskObject> objectSet = folderMap.get(folder);
			if (objectSet == null) {
				// A TreeSet sorts objects by natural ordering and keeps only one of any that
				// compare equal.
				objectSet = new TreeSet<TimestampingTaskObject>();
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
			// The folder row uses the two-argument constructor, so it carries no status or task
			// object.
			InfoDataRow dataRow = new InfoDataRow(
					new InputDataColumn(ResourceIdentifier.getDirectory(key)),
					folderOutputMap.get(key));
			rowList.add(dataRow);
			TreeSet<TimestampingTaskObject> objectSet = folderMap.get(key);
			Iterator<TimestampingTaskObject> objectIterator = objectSet.iterator();
			while (objectIterator.hasNext()) {
				TimestampingTaskObject taskObject = objectIterator.next();
				// Object rows add a status label and the task object, which getValueAt reads back
				// through getStatus.
				InfoDataRow objectRow = new InfoDataRow(
						new InputDataColumn(taskObject.getSource()),
						taskObject.getTarget(),
						taskObject.getStatus().getLabel(),
						taskObject);
				rowList.add(objectRow);
			}
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	// AbstractTaskInfoTableModel
	/////////////////////////////////////////////////////////////////////////////////

	public int getColumnCount() {
		// This count must stay equal to the cases 0 to 3 in getColumnClass and getValueAt.
		return 4;
	}

	public String getColumnName(int column) {
		// Headers are looked up in SignatureTaskInfoModel's resources under keys "column.0" to
		// "column.3".
		return ResourceManager.getString(SignatureTaskInfoModel.class, "column." + column);
	}

	public Class getColumnClass(int column) {
		Class result = null;
		switch (column) {
		case 0: result = InputDataColumn.class; break;
		case 1: result = ResourceIdentifier.class; break;
		case 2: result = String.class; break;
		case 3: result = String.class; break;
		}
		return result;
	}

	public int getRowCount() {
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
		// The details link appears only on rows with a status.
		case 3: result = dataRow.getStatus() != null ? "<html><u>" + ResourceManager.getString("button.details") + "...</u></html>" : null; break;
		}
		return result;
	}
	
}
