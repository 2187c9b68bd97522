/*
 * Builds rows for a verification task, which has no output files. Verified objects are grouped by
 * their file's parent folder in path order. Each folder gets a header row, and each object gets
 * its own row followed by its signature tree, added depth-first with a nesting level. The five
 * columns are input, status, export status, a warnings flag and a details link.
 */
package pl.com.galmelix.szafir.ui.tasks.info.table;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import pl.com.galmelix.szafir.earchiwum.ExportStatus;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.VerificationTask;
import pl.com.galmelix.szafir.tasks.VerificationTaskObject;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.szafir.ui.tasks.info.treetable.VerificationTaskInfoModel;
import pl.com.galmelix.szafir.util.ResourceIdentifier;

public class VerificationTaskInfoTableModel extends AbstractTaskInfoTableModel {
	
	public VerificationTaskInfoTableModel(VerificationTask task) {
		// Only input paths are grouped here, so no map of output folders is kept.
		Map<String,Set<VerificationTaskObject>> folderMap = new TreeMap<String,Set<VerificationTaskObject>>();
		
		VerificationTaskObject[] taskObjectArray = task.getObjectArray();
		for (int i = 0; i < taskObjectArray.length; i++) {
			VerificationTaskObject taskObject = taskObjectArray[i];
			String folder = taskObject.getObject().toFile().getParentFile().getAbsolutePath();
			Set<VerificationTaskObject> objectSet = folderMap.get(folder);
			if (objectSet == null) {
				objectSet = new TreeSet<VerificationTaskObject>();
				folderMap.put(folder, objectSet);
			}
			objectSet.add(taskObject);
		}
		
		Iterator<String> iterator = folderMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// The folder and object rows are built from input data alone, without a status.
			InfoDataRow dataRow = new InfoDataRow(new InputDataColumn(ResourceIdentifier.getDirectory(key)));
			rowList.add(dataRow);
			Set<VerificationTaskObject> objectSet = folderMap.get(key);
			Iterator<VerificationTaskObject> objectIterator = objectSet.iterator();
			while (objectIterator.hasNext()) {
				VerificationTaskObject taskObject = objectIterator.next();
				InfoDataRow objectRow = new InfoDataRow(new InputDataColumn(taskObject.getObject()));
				rowList.add(objectRow);
				// Top-level signatures start at level 2, and each nested child adds one: a child
				// of a top-level signature is level 3, its own child level 4.
				addSignatures(taskObject.getObjectSignatureTree(), 2, taskObject);
			}
		}
	}
	
	/**
	 * Rows are added in pre-order, so a signature row appears before its children and these appear
	 * directly beneath it. The raw lists must hold VerificationTaskObjectSignature elements, and
	 * getChilds must not return null.
	 */
	private void addSignatures(List signatureList, int level, VerificationTaskObject taskObject) {
		Iterator iterator = signatureList.iterator();
		while (iterator.hasNext()) {
			VerificationTaskObjectSignature objectSignature = (VerificationTaskObjectSignature) iterator.next();
			// The warnings flag is true only when the verifying result has a non-null, non-empty
			// warnings list.
			List<String> warningsList = objectSignature.getVerifyingResult().getWarningsList();
			InfoDataRow dataRow = new InfoDataRow(
					level,
					new InputDataColumn(objectSignature.getSignature()),
					objectSignature.getStatus().getLabel(),
					taskObject,
					objectSignature,
					warningsList != null && !warningsList.isEmpty());
			rowList.add(dataRow);
			List childs = objectSignature.getChilds();
			if (childs.size() > 0) {
				addSignatures(childs, level + 1, taskObject);
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////////
	// AbstractTaskInfoTableModel
	/////////////////////////////////////////////////////////////////////////////////

	public int getColumnCount() {
		return 5;
	}

	public String getColumnName(int column) {
		// Columns 0 to 2 use keys column.0 to column.2, the details column 4 uses column.3, and
		// the warnings column 3 gets an empty header.
		if (column >= 0 && column <= 2) {
			return ResourceManager.getString(VerificationTaskInfoModel.class, "column." + column);
		} else if (column == 4) {
			return ResourceManager.getString(VerificationTaskInfoModel.class, "column." + 3);
		} else {
			return "";
		}
	}

	public Class getColumnClass(int column) {
		Class result = null;
		switch (column) {
		case 0: result = InputDataColumn.class; break;
		case 1: result = String.class; break;
		case 2: result = String.class; break;
		// The Boolean type matches the value that WarningCellRenderer tests before showing its
		// icon.
		case 3: result = Boolean.class; break;
		case 4: result = String.class; break;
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
		case 1: result = dataRow.getStatus(); break;
		// Only rows with a task object whose export status is not NONE show a label.
		case 2: result = (dataRow.getTaskObject() != null && dataRow.getTaskObject().getExportStatus() != ExportStatus.NONE) ? dataRow.getTaskObject().getExportStatus().getLabel() : null; break;
		case 3: result = dataRow.getWarnings(); break;
		// The details link appears only on signature rows, since these are the only rows built
		// with a status.
		case 4: result = dataRow.getStatus() != null ? "<html><u>" + ResourceManager.getString("button.details") + "...</u></html>" : null; break;
		}
		return result;
	}
	
}
