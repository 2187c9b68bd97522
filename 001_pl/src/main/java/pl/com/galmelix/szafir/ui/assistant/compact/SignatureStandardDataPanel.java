/*
 * Swing panel where the user picks the input data for a signature task and sees, for each row, the
 * input resource and the output resource it will produce. Which data types the combo box offers
 * depends on the task's format and signature mode (taskParamsChange). Choosing a type clears the
 * table and relabels the buttons. Folder, XML and XAdES-signature entries are added to the table
 * directly on the event thread, while multi-file selections go through an AddFilesThread that
 * resolves targets and then sorts and refreshes the table. Hashes returned by the file dialogs are
 * kept by absolute path in fileHashMap, so addObject, which copies the table back into the task,
 * can reuse them instead of hashing each file again.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.DataType;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.szafir.ui.assistant.AssistantHelper;
import pl.com.galmelix.szafir.ui.assistant.signature.SignatureDataPanel;
import pl.com.galmelix.szafir.ui.assistant.signature.SignatureDataTableModel;
import pl.com.galmelix.szafir.ui.dialogs.DecisionDialog;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogRunnerFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.PleaseWaitDialogRunner;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.IFileFilterManager;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFolderDialog;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenXAdESDialog;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenXMLFileDialog;
import pl.com.galmelix.szafir.ui.tasks.TaskHelper;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.PDFFileFilter;
import pl.com.galmelix.szafir.util.PKCS7FileFilter;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.SignatureHelperAdapter;
import pl.com.galmelix.szafir.util.XAdESFileFilter;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ComponentTableCellRenderer;

public class SignatureStandardDataPanel extends AbstractSignatureDataPanel {

	/**
	 * Rebuilt on each relevant task parameter change in taskParamsChange, so it holds only the
	 * types valid for the current format and mode.
	 */
	private DefaultComboBoxModel dataTypeModel = null;
	
	/**
	 * Backing model of dataTable; column 0 holds the input ResourceIdentifier and column 1 the
	 * output one.
	 */
	private SignatureDataTableModel dataTableModel = null;
	
	/**
	 * Maps an absolute file path string to the byte[] hash reported by the file dialogs. putAll
	 * from a later dialog overwrites an earlier hash for the same path. Entries are never removed
	 * here, so hashes of files dropped from the table stay in the map.
	 */
	private Map fileHashMap = new TreeMap();
	
	private final static Logger logger =
			Logger.getLogger(SignatureStandardDataPanel.class.getName());

	/** Creates new form SignatureStandardDataPanel */
	//-------------------------------------------------------------------------
	
	public SignatureStandardDataPanel(
			ISignatureDialogHelper signatureDialogHelper,
			ISignatureDataButtonListener buttonStateListener) {
		
		// initComponents must run first because setRes2Component and initGUI both use the widgets
		// it creates.
		super(signatureDialogHelper, buttonStateListener);
		
		initComponents();
		setRes2Component();
		initGUI();
	}

	//-------------------------------------------------------------------------
	
	private static final String BDL_COLUMN_DATA_IN = "columnDataIN";
	private static final String BDL_COLUMN_DATA_OUT = "columnDataOUT";
	private static final String BDL_FILE_NAME = "fileName";
	//-------------------------------------------------------------------------
	
	private void setRes2Component() {
		// Replaces the literal texts set in initComponents with localized ones. The button texts
		// are replaced again, with the data type appended, whenever the item-state handler runs.
		jLabel3.setText(ResourceManager.getString(SignatureDataPanel.class, "comboBox.label") + ": ");
		addButton.setText(ResourceManager.getString("button.add"));
		removeButton.setText(ResourceManager.getString("button.remove"));
	}
	
	//-------------------------------------------------------------------------
	
	private void initGUI() {

		// Replaces the placeholder DefaultTableModel from initComponents, so its editability flags
		// no longer apply once this method has run.
		String columnDataIN = ResourceManager.getString(SignatureDataPanel.class, BDL_COLUMN_DATA_IN);
		String columnDataOUT = ResourceManager.getString(SignatureDataPanel.class, BDL_COLUMN_DATA_OUT);
		
		dataTableModel = new SignatureDataTableModel(columnDataIN, columnDataOUT);

		ComponentTableCellRenderer componentTableCellRenderer = new ComponentTableCellRenderer();
		componentTableCellRenderer.setDefaultOpaque(true);
		componentTableCellRenderer.setBackgroundWithStripes(true);

		dataTable.setModel(dataTableModel);
		dataTable.setDefaultRenderer(JLabel.class, componentTableCellRenderer);
		dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Becomes true only when the task already carries objects, for example when the panel is
		// reopened for an existing task. A new, empty task leaves the table and the button state
		// untouched.
		boolean isChange = false;
		SignatureTask task = signatureDialogHelper.getSignatureTask();
		SignatureTaskObject[] objectArray = task.getObjectArray();
		
		for (int i = 0; i < objectArray.length; i++) {
			dataTableModel.addElement(objectArray[i].getSource(),
					objectArray[i].getTarget());
			isChange = true;
		}

		if (isChange) {
			// Sorting happens once after all rows are in, not after each addElement.
			dataTableModel.sort();
			dataTable.updateUI();
			changeButtonState(dataTableModel.getRowCount() > 0);
		}

		dataTable.clearSelection();
	}
	
	//-------------------------------------------------------------------------
	
	@Override
	public void taskParamsChange(String param) {

		SignatureTask task = signatureDialogHelper.getSignatureTask();
		
		// A null parameter means a full refresh. Any other parameter name that is not one of the
		// three listed leaves the combo box and the table as they are.
		if (param == null
				|| "counterSignature".equals(param)
				|| "multipleSignature".equals(param)
				|| "envelopedSignature".equals(param)) {

			// Example: a PKCS7 task with multipleSignature set offers only PKCS7_FILE, because the
			// existing signature files are the input. Without that flag it offers plain files or a
			// folder.
			if (task.getFormat().isPKCS7()) {
				
				if (task.isMultipleSignature()) {
					dataTypeModel = new DefaultComboBoxModel(new Object[] {DataType.PKCS7_FILE});
				} else {
					dataTypeModel = new DefaultComboBoxModel(new Object[] {DataType.FILES, DataType.DIRECTORY});
				}
				
			} else if (task.getFormat().isXAdES()) {
				
				// A counter-signature is checked before a multiple signature, so a XAdES task with
				// both flags set offers only XAdES_SIG.
				if (task.isCounterSignature()) {
					dataTypeModel = new DefaultComboBoxModel(new Object[] {DataType.XAdES_SIG});
				} else if (task.isMultipleSignature()) {
					dataTypeModel = new DefaultComboBoxModel(new Object[] {DataType.XAdES_FILE});
				} else {
					dataTypeModel = new DefaultComboBoxModel(new Object[] {DataType.FILES, DataType.DIRECTORY, DataType.XML});
				}

			} else if (task.getFormat().isPADES()) {

				dataTypeModel = new DefaultComboBoxModel(new Object[] {DataType.PDF_FILE, DataType.DIRECTORY});
				
			} else if (task.getFormat().isASIC()) {
				
				dataTypeModel = new DefaultComboBoxModel(new Object[] {DataType.FILES, DataType.DIRECTORY});
				
			} else {
				// The task's format has to be one of PKCS7, XAdES, PAdES or ASiC; any other value
				// stops the panel with an unchecked exception.
				throw new RuntimeException("Format is incorrect");
			}

			dataTypeComboBox.setModel(dataTypeModel);
			// Called directly with a null event so that the task's data type, the cleared table
			// and the button labels match the newly selected first item. As a side effect, any
			// rows the user already added are discarded.
			dataTypeComboBoxItemStateChanged(null);
		}
	}
	
	//-------------------------------------------------------------------------
	
	@Override
	public void addObject() {

		SignatureTask task = signatureDialogHelper.getSignatureTask();
		// The task's object list is rebuilt from scratch on each call, so repeated calls do not
		// duplicate entries.
		task.removeAllObjects();

		// In folder mode only directory rows are turned into task objects, with no hash. Hashing
		// of the folder contents is left to whatever processes the task.
		if (task.getDataType().equals(DataType.DIRECTORY)) {

			for (int i = 0; i < dataTableModel.getRowCount(); i++) {
				ResourceIdentifier source = dataTableModel.getElement(i, 0);
				ResourceIdentifier target = dataTableModel.getElement(i, 1);
				if (source.isDirectory()) {
					task.addObject(new SignatureTaskObject(source, target));
				}
			}
			
		} else {
			// A please-wait runner is posted to the event queue before the loop and posted again
			// after it, because hashing files that are missing from fileHashMap can take a while.
			String title = ResourceManager.getString("label.communique");
			String msg = ResourceManager.getString(SignatureDataPanel.class, "PleaseWaitDialog.msg.2");
			PleaseWaitDialogRunner pleaseWaitDialogRunner = BasicDialogRunnerFactory.getPleaseWaitDialogRunner(title,
					"<html><div align='center'><font color='navy'>" + msg +
					"</font></div></html>");
			EventQueue.invokeLater(pleaseWaitDialogRunner);

			ResourceIdentifier sourceFolder = null;
			ResourceIdentifier targetFolder = null;
			
			for (int i = 0; i < dataTableModel.getRowCount(); i++) {
				
				// Works on clones so that the setPath calls below change the copies and not the
				// elements held by the table model.
				ResourceIdentifier source = (ResourceIdentifier) dataTableModel.getElement(i, 0).clone();
				ResourceIdentifier target = (ResourceIdentifier) dataTableModel.getElement(i, 1).clone();
				
				// A file row takes its folder from the nearest directory row above it. Example:
				// rows [dir /in -> /out, a.txt -> a.sig] give source /in/a.txt and target
				// /out/a.sig. The table therefore has to list a folder row before its file rows.
				if (source.isDirectory()) {
					sourceFolder = source;
					targetFolder = target;
					
				} else {
					source.setPath(sourceFolder.getAbsolutePath());
					target.setPath(targetFolder.getAbsolutePath());
					
					try {
						// Hashes already computed by the file dialog are reused. A file without
						// one is hashed here. If hashing fails, the error is logged and that file
						// is left out of the task while the other files are still added.
						byte[] hash = (byte[]) fileHashMap.get(source.getAbsolutePath());
						if (hash == null) {
							hash = CryptoHelper.getHash(source.toFile());
						}
						task.addObject(new SignatureTaskObject(source, target, hash));
						
					} catch (Exception ex) {
						logger.log(Level.SEVERE, "Problem z obliczeniem hash'a dla pliku: "  + source.toString(), ex);
					}
				}
			}
			
			EventQueue.invokeLater(pleaseWaitDialogRunner);
		}
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
        // Generated layout code: a top bar with the type label, the combo box and the two buttons,
        // and below it a scrollable table. Texts and the table model set here are overwritten
        // later in the constructor.
        jPanel2 = new JPanel();
        jLabel3 = new JLabel();
        dataTypeComboBox = new JComboBox();
        addButton = new JButton();
        removeButton = new JButton();
        jScrollPane1 = new JScrollPane();
        dataTable = new JTable();

        jLabel3.setText("Wska\u017c: ");

        dataTypeComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                dataTypeComboBoxItemStateChanged(evt);
            }
        });

        addButton.setText("Dodaj");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        removeButton.setText("Usu\u0144");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dataTypeComboBox, 0, 564, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(removeButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(removeButton)
                .addComponent(addButton)
                .addComponent(jLabel3)
                .addComponent(dataTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // Placeholder model with two read-only columns. initGUI swaps it for a
        // SignatureDataTableModel, so edits made here have no effect at run time.
        dataTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Dane wej\u015bciowe", "Dane wyj\u015bciowe"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        dataTable.setFocusTraversalPolicyProvider(true);
        dataTable.setGridColor(new Color(224, 224, 224));
        dataTable.setInheritsPopupMenu(true);
        // With a white selection background, a selected row is marked only by its blue text.
        dataTable.setSelectionBackground(new Color(255, 255, 255));
        dataTable.setSelectionForeground(new Color(51, 51, 255));
        dataTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                dataTableMouseClicked(evt);
            }
        });

        jScrollPane1.setViewportView(dataTable);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 774, Short.MAX_VALUE)
                        .addGap(6, 6, 6))
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                )
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 348, Short.MAX_VALUE)
                .addContainerGap())
        );
    }//GEN-END:initComponents

	/**
	 * Does nothing when no row is selected, because getSelectedRow returns -1.
	 */
	private void removeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeButtonActionPerformed
		int selectedRow = dataTable.getSelectedRow();

		if (selectedRow >= 0) {
			dataTableModel.remove(selectedRow);
			
			DataType dataType = (DataType) dataTypeComboBox.getSelectedItem();
			// In file modes, rows are grouped under folder rows (addObject depends on this). After
			// a removal the model is asked to drop folder rows that may now have no files under
			// them. In folder mode every row is itself a folder, so this step is skipped.
			if (!dataType.equals(DataType.DIRECTORY)) {
				dataTableModel.removeEmptyFolders();
			}
			
			dataTable.updateUI();
			changeButtonState(dataTableModel.getRowCount() > 0);
		}
	}//GEN-LAST:event_removeButtonActionPerformed

	/**
	 * Multi-file types hand their work to an AddFilesThread and leave isChange false, so sorting
	 * and the button update for them happen when that thread finishes, not at the end of this
	 * method. Folder, XML and XAdES-signature selections add one row synchronously.
	 */
	private void addButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addButtonActionPerformed

		boolean isChange = false;
		SignatureTask task = signatureDialogHelper.getSignatureTask();
		DataType dataType = (DataType) dataTypeComboBox.getSelectedItem();
		
		if (dataType.equals(DataType.FILES)) {
			OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(OpenFileDialog.MODE_MULTIPLE_SELECTION,
					"assistant.dataPanel", null);
			dialog.setVisible(true);
			File[] fileList = dialog.getSelectedFiles();

			if (fileList != null && fileList.length > 0) {
				// Stores the dialog's hashes before the thread starts, so addObject can find them
				// by absolute path later.
				fileHashMap.putAll(dialog.getFileHashMap());
				AddFilesThread addFilesThread = new AddFilesThread(DataType.FILES, fileList);
				addFilesThread.start();
			}
			
		} else if (dataType.equals(DataType.DIRECTORY)) {
			OpenFolderDialog dialog = FileDialogFactory.getOpenFolderDialog("assistant.dataPanel");
			dialog.setVisible(true);
			File dir = dialog.getSelectedFolder();

			if (dir != null) {
				ResourceIdentifier source = ResourceIdentifier.toResource(dialog.getSelectedFolder());

				// The target is derived from the source, the task's format and flags, and the
				// signature properties of the active profile.
				ResourceIdentifier target = AssistantHelper.getTarget(source,
						task.getFormat(), task.isCounterSignature(),
						task.isMultipleSignature(),
						ConfigManager.getInstance().getActiveProfile().getSignatureProperties());

				dataTableModel.addElement(source, target);
				isChange = true;
			}
			
		} else if (dataType.equals(DataType.XML)) {
			OpenXMLFileDialog dialog = FileDialogFactory.getOpenXMLFileDialog("assistant.dataPanel", null);
			dialog.setVisible(true);
			URI uri = dialog.getSelectedURI();

			if (uri != null) {
				fileHashMap.putAll(dialog.getFileHashMap());
				ResourceIdentifier source = ResourceIdentifier.toResource(uri);

				ResourceIdentifier target = AssistantHelper.getTarget(source,
						task.getFormat(), task.isCounterSignature(),
						task.isMultipleSignature(),
						ConfigManager.getInstance().getActiveProfile().getSignatureProperties());

				// The XML source may point at a fragment inside the document, but the output is a
				// whole file, so the fragment is removed from the target.
				target.setFragment(null);
				dataTableModel.addElement(source, target);
				isChange = true;
			}
			
		} else if (dataType.equals(DataType.XAdES_SIG)) {
			OpenXAdESDialog dialog = FileDialogFactory.getOpenXAdESDialog("assistant.dataPanel", null);
			dialog.setVisible(true);
			URI uri = dialog.getSignatureValueURI();

			if (uri != null) {
				fileHashMap.putAll(dialog.getFileHashMap());
				ResourceIdentifier source = ResourceIdentifier.toResource(uri);
				ResourceIdentifier target;
				
				// A counter-signature is written into the same file, so the target is a copy of
				// the source instead of a new derived path.
				if (task.isCounterSignature()) {
					target = (ResourceIdentifier) source.clone();
				} else {
					target = AssistantHelper.getTarget(source,
							task.getFormat(), task.isCounterSignature(),
							task.isMultipleSignature(), task.isAddingXAdESExtension(),
							task.isEnvelopedSignature(),
							ConfigManager.getInstance().getActiveProfile().getSignatureProperties());
				}

				target.setFragment(null);
				dataTableModel.addElement(source, target);
				
				if (dataType.equals(DataType.XAdES_SIG)) {
					// A read-only target cannot be changed by double-clicking it in
					// dataTableMouseClicked.
					target.setReadonly(true);
				}
				
				isChange = true;
			}

		} else if (dataType.equals(DataType.PKCS7_FILE)) {
			// Passed to PKCS7FileFilter as false, so this chooser is built with PAdES disabled in
			// the filter.
			boolean padesEnabled = false;
			
			OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(OpenFileDialog.MODE_MULTIPLE_SELECTION,
					"assistant.dataPanel", null);
			dialog.setAcceptFilter(new PKCS7FileFilter(padesEnabled),
					ResourceManager.getString(SignatureDataPanel.class, "OpenFileDialog.filter.name.CAdES"));
			dialog.setVisible(true);
			File[] fileList = dialog.getSelectedFiles();
			
			if (fileList != null && fileList.length > 0) {
				fileHashMap.putAll(dialog.getFileHashMap());
				AddFilesThread addFilesThread = new AddFilesThread(DataType.PKCS7_FILE, fileList);
				addFilesThread.start();
			}

		} else if (dataType.equals(DataType.XAdES_FILE)) {
			OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(OpenFileDialog.MODE_MULTIPLE_SELECTION,
					"assistant.dataPanel", null);
			dialog.setAcceptFilter(new XAdESFileFilter(),
					ResourceManager.getString(SignatureDataPanel.class, "OpenFileDialog.filter.name.XAdES"));
			dialog.setVisible(true);
			File[] fileList = dialog.getSelectedFiles();

			if (fileList != null && fileList.length > 0) {
				fileHashMap.putAll(dialog.getFileHashMap());
				AddFilesThread addFilesThread = new AddFilesThread(DataType.XAdES_FILE, fileList);
				addFilesThread.start();
			}

		} else if (dataType.equals(DataType.PDF_FILE)) {
			OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(OpenFileDialog.MODE_MULTIPLE_SELECTION,
					"assistant.dataPanel", null);
			dialog.setAcceptFilter(new PDFFileFilter(),
					ResourceManager.getString(SignatureDataPanel.class, "OpenFileDialog.filter.name.PAdES"));
			// If the dialog's filter manager knows a category for the "pdf" extension, that
			// category becomes the default filter. A negative index means no such category, and
			// the dialog keeps its own default.
			IFileFilterManager fileFilterManager = dialog.getFileFilterManager();
			if (fileFilterManager != null) {
				int categoryIndex = fileFilterManager.getCategoryIndexForExt("pdf");
				System.out.println(categoryIndex);
				if (categoryIndex >= 0) {
					dialog.setDefaultFilterIndex(categoryIndex);
				}
			}
			
			dialog.setVisible(true);
			File[] fileList = dialog.getSelectedFiles();
			
			if (fileList != null && fileList.length > 0) {
				fileHashMap.putAll(dialog.getFileHashMap());
				AddFilesThread addFilesThread = new AddFilesThread(DataType.PDF_FILE, fileList);
				addFilesThread.start();
			}

		} else {
			throw new RuntimeException("Format is incorrect.");
		}

		if (isChange) {
			dataTableModel.sort();
			dataTable.updateUI();
			changeButtonState(dataTableModel.getRowCount() > 0);
		}

		dataTable.clearSelection();
	}//GEN-LAST:event_addButtonActionPerformed

	/**
	 * The event argument is ignored, so the method can also be called with null. JComboBox fires
	 * an item event both for the deselected and the selected item, so one user change can run this
	 * twice. The second run just clears the already empty table again.
	 */
	private void dataTypeComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_dataTypeComboBoxItemStateChanged
		SignatureTask task = signatureDialogHelper.getSignatureTask();
		DataType dataType = (DataType) dataTypeComboBox.getSelectedItem();
		// Any change of type discards the rows chosen so far, because rows of one type do not fit
		// another.
		task.setDataType(dataType);
		
		dataTableModel.clear();
		dataTable.updateUI();
		
		String label = dataType.getLabel();
		// Labels that begin with a format or file-type name keep their capital letter. Other
		// labels get their first letter lowercased, so a label "Directory" becomes "directory"
		// after the button text.
		if(!label.startsWith("CAdES") && !label.startsWith("XAdES") && !label.startsWith("PDF")) {
			label = Character.toLowerCase(label.charAt(0)) + label.substring(1);
		}
		addButton.setText(ResourceManager.getString("button.add") + " " + label);
		removeButton.setText(ResourceManager.getString("button.remove") + " " + label);
	}//GEN-LAST:event_dataTypeComboBoxItemStateChanged

	private void dataTableMouseClicked(MouseEvent evt) {//GEN-FIRST:event_dataTableMouseClicked
		// Only a double click in the output column (index 1) is handled; any other click returns
		// at once.
		if (!(evt.getClickCount() == 2 && dataTable.getSelectedColumn() == 1)) {
			return;
		}

		int[] selectedRows = dataTable.getSelectedRows();

		ResourceIdentifier ri = dataTableModel.
				getElement(selectedRows[0], 1);

		// Read-only targets, such as counter-signature files or signatures that embed their data,
		// cannot be renamed or moved here.
		if (ri.isReadonly()) {
			return;
		}

		if (ri.isDirectory()) {
			// The folder chooser opens at the current target folder. Cancelling leaves the target
			// path unchanged.
			OpenFolderDialog dialog = FileDialogFactory.getOpenFolderDialog(ri.toFile(),
					"assistant.dataPanel");
			dialog.setVisible(true);
			File folder = dialog.getSelectedFolder();

			if (folder != null) {
				dataTableModel.getElement(selectedRows[0], 1).setAbsolutePath(folder.getAbsolutePath());
			}

		} else {
			// For a file target only the name is edited and its folder is kept. An empty or null
			// answer keeps the old name.
			String fileNameLabel = ResourceManager.getString(SignatureDataPanel.class, BDL_FILE_NAME);
			String oldName = dataTableModel.getElement(selectedRows[0], 1).getName();

			String newName = DialogFactory.showInputDialog(fileNameLabel + ":", fileNameLabel, oldName);

			if (!StringUtil.isEmpty(newName)) {
				dataTableModel.getElement(selectedRows[0], 1).setName(newName);
			}
		}
	}//GEN-LAST:event_dataTableMouseClicked
	//-------------------------------------------------------------------------

	// Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addButton;
    private JTable dataTable;
    private JComboBox dataTypeComboBox;
    private JLabel jLabel3;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JButton removeButton;
    // End of variables declaration//GEN-END:variables

	private class AddFilesThread extends Thread {

		/**
		 * Set on the event thread by the runnable that shows the wait dialog, and read again by
		 * the runnable that disposes it.
		 */
		private JDialog dialog = null;

		private DataType dataType = null;

		private File[] fileList = null;

		/**
		 * Both arguments must be non-null. An empty array is accepted and only causes the final
		 * refresh.
		 */
		public AddFilesThread(DataType dataType, File[] fileList) {
			ParameterValidator.assertNotNull("dataType", dataType);
			ParameterValidator.assertNotNull("fileList", fileList);

			this.dataType = dataType;
			this.fileList = fileList;
		}

		@Override
		public void run() {

			// The buttons stay disabled until the last runnable of run re-enables them, so a
			// second add or a removal cannot run while rows are still being added.
			addButton.setEnabled(false);
			removeButton.setEnabled(false);

			SignatureTask task = signatureDialogHelper.getSignatureTask();

			// The wait dialog is used only for large selections: 150 files show it, exactly 100 do
			// not. The same test at the end decides whether it has to be disposed.
			if (fileList.length > 100) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						String title = ResourceManager.getString("label.communique");
						String msg = ResourceManager.getString(SignatureDataPanel.class, "PleaseWaitDialog.msg.1");
						dialog = BasicDialogFactory.getPleaseWaitDialog(title,
								"<html><div align='center'><font color='navy'>" + msg +
								"</font></div></html>");

						dialog.setVisible(true);
					}
				});
			}

			// For plain files, each row is added through invokeAndWait, so the table model is
			// changed on the event thread. A failure there is logged, and the loop goes on with
			// the next file.
			if (DataType.FILES.equals(dataType)) {
				for (int i = 0; i < fileList.length; i++) {
					final ResourceIdentifier source = ResourceIdentifier.toResource(fileList[i]);

					final ResourceIdentifier target = AssistantHelper.getTarget(source,
							task.getFormat(), task.isCounterSignature(),
							task.isMultipleSignature(),
							ConfigManager.getInstance().getActiveProfile().getSignatureProperties());

					try {
						EventQueue.invokeAndWait(new Runnable() {
							public void run() {
								SignatureStandardDataPanel.this.dataTableModel.addElement(source, target);
							}
						});
					} catch (Exception ex) {
						logger.log(Level.SEVERE, "Cannot add file to the table: " + source.toString(), ex);
					}
				}

			} else if (DataType.PKCS7_FILE.equals(dataType) ||
					DataType.XAdES_FILE.equals(dataType)) {
				// For existing signature files, only the first signature in each file is
				// considered. A file whose signatures cannot be read, or that has none, is skipped
				// without any message.
				for (int i = 0; i < fileList.length; i++) {
					ResourceIdentifier ri = ResourceIdentifier.toResource(fileList[i]);

					SignatureWrapper[] signatureList;
					try {
						signatureList = SignatureHelperAdapter.getSignature(ri.toURI());
					} catch (Exception ex) {
						signatureList = null;
					}

					if (signatureList != null && signatureList.length > 0) {
						SignatureWrapper signatureWrapper = signatureList[0];

						// When the signed data is embedded, the signature file is both input and
						// output and is marked read-only. A PAdES signature instead gets a derived
						// target, computed as a PKCS7 multiple signature with no
						// counter-signature.
						if (TaskHelper.isDataInside(signatureWrapper)) {
							ResourceIdentifier source;
							ResourceIdentifier target;

							ri.setReadonly(true);
							

							if (!signatureWrapper.isPAdES()) {
								source = ri;
								target = ri;
							} else {
								source = ri;
								target = AssistantHelper.getTarget(source, SignatureType.PKCS7,
										false, true,
										ConfigManager.getInstance().getActiveProfile().getSignatureProperties());
							}

							SignatureStandardDataPanel.this.dataTableModel.addElement(source, target);
							

						} else {
							ResourceIdentifier source = null;
							ResourceIdentifier target = null;
							

							// For detached data, the first reference's data key is taken as a file
							// name in the signature's own folder. Example: /docs/a.xml with data
							// key a.pdf is paired with /docs/a.pdf if that file exists.
							List<ReferenceWrapper> referenceWrapperList = signatureWrapper.getReferenceWrappers();

							if (referenceWrapperList != null && !referenceWrapperList.isEmpty()) {
								String dataKey = referenceWrapperList.get(0).getDataKey();

								if (StringUtil.isNotEmpty(dataKey)) {
									File tmpFile = new File(ri.toFile().
											getParentFile(), dataKey);

									if (tmpFile.exists()) {
										source = ResourceIdentifier.toResource(tmpFile);
										target = ri;
									}
								}
							}

							if (source != null && target != null) {
								SignatureStandardDataPanel.this.dataTableModel.addElement(source, target);
							} else {

								// When the data file cannot be found, the user is asked whether to
								// point to it. If they accept, a single-file chooser picks the
								// input, and the signature file stays the target. Declining or
								// cancelling skips this signature.
								String title = ResourceManager.getString(
										SignatureDataPanel.class,
										"DecisionDialog.title");
								String msg = MessageFormat.format(ResourceManager.
										getString(SignatureDataPanel.class,
										"DecisionDialog.msg"),
										fileList[i].getName());
								String ok = ResourceManager.getString("button.ok");
								String cancel = ResourceManager.getString("button.cancel");

								DecisionDialog decisionDialog = DialogFactory.
										getDecisionDialog(title, msg, ok, cancel, true);
								decisionDialog.setVisible(true);

								if (decisionDialog.isAccept()) {
									OpenFileDialog dataFileDialog = FileDialogFactory.
											getOpenFileDialog(OpenFileDialog.MODE_SINGLE_SELECTION,
											"assistant.dataPanel",
											null);
									dataFileDialog.setVisible(true);

									File dataFile = dataFileDialog.getSelectedFile();

									if (dataFile != null) {
										source = ResourceIdentifier.toResource(dataFile);
										target = ri;
										SignatureStandardDataPanel.this.dataTableModel.addElement(source, target);
									}
								}
							}
						}
					}
				}

			} else if (DataType.PDF_FILE.equals(dataType)) {
				// PDF files are handled like plain files, with targets derived from the task's own
				// format and flags.
				for (int i = 0; i < fileList.length; i++) {
					
					ResourceIdentifier source = ResourceIdentifier.toResource(fileList[i]);

					ResourceIdentifier target = AssistantHelper.getTarget(source,
							task.getFormat(), task.isCounterSignature(),
							task.isMultipleSignature(),
							ConfigManager.getInstance().getActiveProfile().getSignatureProperties());

					SignatureStandardDataPanel.this.dataTableModel.addElement(source, target);
				}

			}

			// Queued after the runnable that created the dialog, so on the event thread the dialog
			// field is already set when dispose runs.
			if (fileList.length > 100) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						dialog.dispose();
						dialog = null;
					}
				});
			}

			// Final step on the event thread: sort once, repaint, update the caller's button state
			// from the row count, and re-enable add and remove.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					SignatureStandardDataPanel.this.dataTableModel.sort();
					SignatureStandardDataPanel.this.dataTable.updateUI();
					SignatureStandardDataPanel.this.changeButtonState(
							SignatureStandardDataPanel.this.dataTableModel.getRowCount() > 0);

					addButton.setEnabled(true);
					removeButton.setEnabled(true);
				}
			});
		}
	}
}
