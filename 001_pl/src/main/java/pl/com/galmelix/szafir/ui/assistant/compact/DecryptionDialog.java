/*
 * Modal Swing dialog that gathers files to decrypt as input/output pairs in a two-column table
 * and, on confirm, hands them to a decryption task run by TaskManager. The constructor builds the
 * widgets, applies localized text, wires the Escape and help keys, then adopts the supplied task
 * or creates one before installing the real table model. Files chosen with Add are turned into
 * source/target pairs on a background thread and appended to the model on the event queue.
 * Double-clicking an output cell renames a target file or picks another target folder. Confirming
 * turns each file row into a DecryptionTaskObject, queues the task and closes the dialog.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.help.HelpKeyAction;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.DecryptionTask;
import pl.com.galmelix.szafir.tasks.DecryptionTaskObject;
import pl.com.galmelix.szafir.tasks.TaskManager;
import pl.com.galmelix.szafir.ui.assistant.AssistantHelper;
import pl.com.galmelix.szafir.ui.assistant.signature.SignatureDataPanel;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogRunnerFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.PleaseWaitDialogRunner;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFolderDialog;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.UIHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ComponentTableCellRenderer;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

@SuppressWarnings("javadoc")
public class DecryptionDialog extends AbstractDialog {

	/**
	 * Receives the objects built in addObjects; fixed once in the constructor and exposed through
	 * getEncryptTask.
	 */
	private DecryptionTask task = null;

	/**
	 * Replaces the placeholder DefaultTableModel from initComponents; column 0 holds source
	 * resources and column 1 their targets. It stays null until initGUI runs.
	 */
	private EncryptDataTableModel dataTableModel = null;

	private HelpKeyAction helpAction = null;

	/**
	 * These bundle keys are looked up against SignatureDataPanel, so the column headers, file-name
	 * prompt and wait messages share that panel's texts.
	 */
	private static final String BDL_COLUMN_DATA_IN = "columnDataIN";

	private static final String BDL_COLUMN_DATA_OUT = "columnDataOUT";

	private static final String BDL_FILE_NAME = "fileName";

	/** Creates new form DecryptionDialog */
	public DecryptionDialog(Frame parent) {
		// Passing a null task makes the two-argument constructor create a fresh DecryptionTask.
		this(parent, null);
	}

	/** Creates new form DecryptionDialog */
	public DecryptionDialog(Frame parent, DecryptionTask taskWrapper) {
		super(parent, true);

		// initComponents must run first: setRes2Component casts dataPanel's border to TitledBorder
		// and sets button texts, and initGUI replaces the table model, so both would hit null
		// fields otherwise.
		initComponents();
		setRes2Component();

		addEscapeAction();
		helpAction = new HelpKeyAction(getClass());
		HelpUtil.addHelpAction(this, helpAction);

		// A caller-supplied task is reused as is, so objects it already holds are only cleared
		// when addObjects runs.
		if (taskWrapper == null) {
			task = new DecryptionTask();
		} else {
			task = taskWrapper;
		}

		initGUI();
		// Packing after initGUI sizes the window with the final table model and renderer in place.
		packAndCenterByFrame();
	}

	/**
	 * Overwrites the hard-coded Polish texts from initComponents. The data panel title and the
	 * add/remove labels come from EncryptionDialog's bundle, and the window title and bottom
	 * buttons come from this class or the shared bundle.
	 */
	private void setRes2Component() {

		this.setTitle(ResourceManager.getString(DecryptionDialog.class, "title"));
		((TitledBorder) dataPanel.getBorder()).setTitle(" " + ResourceManager.getString(EncryptionDialog.class, "dataPanel.border.title"));

		addButton.setText(ResourceManager.getString(EncryptionDialog.class, "button.add"));
		removeButton.setText(ResourceManager.getString(EncryptionDialog.class, "button.remove"));

		helpButton.setText(ResourceManager.getString("button.help"));
		cancelButton.setText(ResourceManager.getString("button.cancel"));
		finishButton.setText(ResourceManager.getString("button.decrypt"));

		// Applied after the title is set, on the same border object that initComponents created.
		UIHelper.setFontBold((TitledBorder) dataPanel.getBorder());

	}

	// Zmiana wyglądu tabeli danych w której wyświetlane są pliki
	private void initGUI() {

		// Header texts are resolved before the model is built because EncryptDataTableModel
		// receives them through its constructor.
		final String columnDataIN = ResourceManager.getString(SignatureDataPanel.class, BDL_COLUMN_DATA_IN);
		final String columnDataOUT = ResourceManager.getString(SignatureDataPanel.class, BDL_COLUMN_DATA_OUT);

		dataTableModel = new EncryptDataTableModel(columnDataIN, columnDataOUT);

		ComponentTableCellRenderer componentTableCellRenderer = new ComponentTableCellRenderer();
		componentTableCellRenderer.setDefaultOpaque(true);
		componentTableCellRenderer.setBackgroundWithStripes(true);

		dataTable.setModel(dataTableModel);
		// JTable uses a class-keyed renderer only for columns whose model reports JLabel.class as
		// column class; other columns keep the default renderers.
		dataTable.setDefaultRenderer(JLabel.class, componentTableCellRenderer);

		// Single selection matches the handlers, which read only one row: removeButton uses
		// getSelectedRow and the double-click handler uses the first selected row.
		dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		ConfigManager configManager = ConfigManager.getInstance();
		String[] profileList = configManager.getProfileNames();

		DefaultComboBoxModel configComboBoxModel = new DefaultComboBoxModel();

		for (int i = 0; i < profileList.length; i++) {
			configComboBoxModel.addElement(profileList[i]);
		}
	}

	/**
	 * Builds and lays out every widget with placeholder Polish labels and fixed Arial 11 fonts.
	 * The table model set here is a temporary empty one that initGUI replaces.
	 */
	private void initComponents() {
		// GEN-BEGIN:initComponents
		formatButtonGroup = new ButtonGroup();
		finishButtonGroup = new ButtonGroup();
		dataPanel = new JPanel();
		addButton = new JButton();
		removeButton = new JButton();
		contentPanel = new JPanel();
		dataTableScrollPane = new JScrollPane();
		dataTable = new JTable();
		bottomPanel = new JPanel();
		cancelButton = new JButton();
		helpButton = new JButton();
		finishButton = new JButton();
		jSeparator1 = new JSeparator();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);
		dataPanel.setBorder(BorderFactory
				.createTitledBorder(null, " Dane ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(
						"Arial", Font.PLAIN, 11)));
		dataPanel.setFont(new Font("Arial", Font.PLAIN, 11));
		addButton.setFont(new Font("Arial", Font.PLAIN, 11));
		addButton.setText("Dodaj");
		addButton.setMaximumSize(new Dimension(120, 23));
		addButton.setMinimumSize(new Dimension(100, 23));
		addButton.setPreferredSize(new Dimension(120, 23));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addButtonActionPerformed(evt);
			}
		});

		removeButton.setFont(new Font("Arial", Font.PLAIN, 11));
		removeButton.setText("Usuń");
		removeButton.setMaximumSize(new Dimension(136, 23));
		removeButton.setMinimumSize(new Dimension(136, 23));
		removeButton.setPreferredSize(new Dimension(136, 23));
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				removeButtonActionPerformed(evt);
			}
		});

		contentPanel.setLayout(new GridLayout(1, 1));

		dataTable.setFont(new Font("Arial", Font.PLAIN, 11));
		// Two read-only columns keep the table non-editable; renaming goes through the
		// double-click dialogs instead.
		dataTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] { "Dane wej\u015bciowe", "Dane wyj\u015bciowe" }) {
			boolean[] canEdit = new boolean[] { false, false };

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit[columnIndex];
			}
		});
		dataTable.setFocusTraversalPolicyProvider(true);
		dataTable.setGridColor(new Color(224, 224, 224));
		dataTable.setInheritsPopupMenu(true);
		// With a white selection background, a selected row is shown only by its blue text.
		dataTable.setSelectionBackground(new Color(255, 255, 255));
		dataTable.setSelectionForeground(new Color(51, 51, 255));
		dataTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				dataTableMouseClicked(evt);
			}
		});

		dataTableScrollPane.setViewportView(dataTable);

		contentPanel.add(dataTableScrollPane);

		GroupLayout dataPanelLayout = new GroupLayout(dataPanel);
		dataPanel.setLayout(dataPanelLayout);
		// The content panel stretches with the dialog. The add and remove buttons stay 142 px
		// wide, pinned to the left and right edges with a flexible gap between them.
		dataPanelLayout.setHorizontalGroup(dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				dataPanelLayout
						.createSequentialGroup()
						.addGap(10, 10, 10)
						.addGroup(
								dataPanelLayout
										.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, 756, Short.MAX_VALUE)
										.addGroup(
												dataPanelLayout.createSequentialGroup().addComponent(addButton, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.addComponent(removeButton, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE)))
						.addGap(10, 10, 10)));
		dataPanelLayout.setVerticalGroup(dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				dataPanelLayout
						.createSequentialGroup()
						.addGroup(
								dataPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(removeButton, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(6, 6, 6)
						.addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, 466, Short.MAX_VALUE).addGap(11, 11, 11)));

		cancelButton.setFont(new Font("Arial", Font.PLAIN, 11));
		cancelButton.setText("Anuluj");
		cancelButton.setMaximumSize(new Dimension(100, 23));
		cancelButton.setMinimumSize(new Dimension(100, 23));
		cancelButton.setPreferredSize(new Dimension(100, 23));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		helpButton.setFont(new Font("Arial", Font.PLAIN, 11));
		helpButton.setText("Pomoc");
		helpButton.setMaximumSize(new Dimension(80, 23));
		helpButton.setMinimumSize(new Dimension(80, 23));
		helpButton.setPreferredSize(new Dimension(80, 23));
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				helpButtonActionPerformed(evt);
			}
		});

		finishButton.setFont(new Font("Arial", Font.PLAIN, 11));
		finishButton.setText("Zakończ");
		// Starts disabled; the add, remove and background-thread code enable it only while the
		// table has at least one row.
		finishButton.setEnabled(false);
		finishButton.setMaximumSize(new Dimension(100, 23));
		finishButton.setMinimumSize(new Dimension(100, 23));
		finishButton.setPreferredSize(new Dimension(100, 23));
		finishButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				finishButtonActionPerformed(evt);
			}
		});

		GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
		bottomPanel.setLayout(bottomPanelLayout);
		bottomPanelLayout.setHorizontalGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				bottomPanelLayout
						.createSequentialGroup()
						.addGap(10, 10, 10)
						.addGroup(
								bottomPanelLayout
										.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(
												bottomPanelLayout
														.createSequentialGroup()
														.addComponent(helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 494, Short.MAX_VALUE)
														.addComponent(finishButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE).addGap(6, 6, 6)
														.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE)).addGap(10, 10, 10)));
		bottomPanelLayout.setVerticalGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				GroupLayout.Alignment.TRAILING,
				bottomPanelLayout
						.createSequentialGroup()
						.addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(
								bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(finishButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(11,
								11, 11)));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(bottomPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(
						layout.createSequentialGroup().addGap(6, 6, 6)
								.addComponent(dataPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGap(6, 6, 6)));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup().addContainerGap()
						.addComponent(dataPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

		// Packs once here and again in the constructor after the localized texts and the model are
		// applied.
		pack();
	}// GEN-END:initComponents

	/**
	 * addObjects has to finish before addTaskAndRun so the task holds the table's current rows.
	 * The dialog is disposed right after the task is handed to TaskManager.
	 */
	private void finishButtonActionPerformed(ActionEvent evt) {
		addObjects();

		TaskManager taskManager = TaskManager.getInstance();
		taskManager.addTaskAndRun(task);
		dispose();

	}

	private void helpButtonActionPerformed(ActionEvent evt) {

		HelpUtil.showHelp(this);

	}

	private void cancelButtonActionPerformed(ActionEvent evt) {
		dispose();
	}

	private void addButtonActionPerformed(ActionEvent evt) {
		boolean isChange = false;

		// Opens a multiple-selection file chooser under the "assistant.decrypt.dataPanel" key and
		// blocks until the user closes it.
		OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(OpenFileDialog.MODE_MULTIPLE_SELECTION, "assistant.decrypt.dataPanel", null, false);
		dialog.setVisible(true);

		File[] fileList = dialog.getSelectedFiles();

		// A null or empty result, such as a cancelled chooser, leaves the table unchanged.
		// Otherwise Finish is disabled until the thread's final runnable sets it again from the
		// new row count.
		if ((fileList != null) && (fileList.length > 0)) {
			AddFilesThread addFilesThread = new AddFilesThread(fileList);
			finishButton.setEnabled(false);
			addFilesThread.start();
		}

		if (isChange) {
			dataTableModel.sort();

			dataTable.updateUI();

			finishButton.setEnabled(dataTableModel.getRowCount() > 0);
		}

		// Clears any selection so a later Remove cannot act on a row chosen before the add.
		dataTable.clearSelection();
	}

	private void removeButtonActionPerformed(ActionEvent evt) {
		int selectedRow = dataTable.getSelectedRow();

		// getSelectedRow returns -1 when nothing is selected, so the click is then a no-op.
		if (selectedRow >= 0) {
			dataTableModel.remove(selectedRow);
			dataTableModel.removeEmptyFolders();
			dataTable.updateUI();

			// Removing the last row disables Finish again, so an empty task cannot be started.
			finishButton.setEnabled(dataTableModel.getRowCount() > 0);
		}
	}

	private void dataTableMouseClicked(MouseEvent evt) {
		// Only double clicks in the output column act. Under single selection, the first selected
		// row is the row that was clicked.
		if ((evt.getClickCount() == 2) && (dataTable.getSelectedColumn() == 1)) {

			int[] selectedRows = dataTable.getSelectedRows();

			ResourceIdentifier ri = dataTableModel.getElement(selectedRows[0], 1);
			// Read-only targets ignore the double click entirely.
			if ( ! ri.isReadonly() ) {
				// Folder rows open a folder chooser that starts at the current target path. File
				// rows open a text prompt prefilled with the current target name.
				if (ri.isDirectory()) {
					OpenFolderDialog dialog = FileDialogFactory.getOpenFolderDialog(ri.toFile(), "assistant.dataPanel");

					dialog.setVisible(true);

					final File folder = dialog.getSelectedFolder();

					// A null folder, as from a cancelled chooser, keeps the previous target path.
					if (folder != null) {
						dataTableModel.getElement(selectedRows[0], 1).setAbsolutePath(folder.getAbsolutePath());
					}
				} else {
					String fileNameLabel = ResourceManager.getString(SignatureDataPanel.class, BDL_FILE_NAME);

					String oldName = dataTableModel.getElement(selectedRows[0], 1).getName();

					String newName = DialogFactory.showInputDialog(fileNameLabel + ":",
							fileNameLabel, oldName);

					// A null or empty answer keeps the old name, so a target name can never be
					// blanked.
					if (!StringUtil.isEmpty(newName)) {
						dataTableModel.getElement(selectedRows[0], 1).setName(newName);
					}
				}
			}
		}
	}

	/**
	 * Metoda wywoływana po kliknęciu na przycisk: 'Zakończ'.
	 */
	private void addObjects() {
		// Clears objects from an earlier call or from a supplied task, so each row is added
		// exactly once.
		task.removeAllObjects();

		final String title = ResourceManager.getString("label.communique");
		final String msg = ResourceManager.getString(SignatureDataPanel.class, "PleaseWaitDialog.msg.2");

		PleaseWaitDialogRunner pleaseWaitDialogRunner = BasicDialogRunnerFactory.getPleaseWaitDialogRunner(title,
				"<html><div align='center'><font color='navy'>" + msg + "</font></div></html>");

		// The wait-dialog runner is posted to the event queue rather than run here, because this
		// method itself runs on the event thread from the Finish handler.
		EventQueue.invokeLater(pleaseWaitDialogRunner);

		// These hold the most recent folder row seen. A file row takes its paths from the folder
		// row above it, so the loop depends on the model's order. For example, rows (folder A,
		// folder B) then (file f, file g) give f the path of A and g the path of B, and yield one
		// DecryptionTaskObject.
		ResourceIdentifier sourceFolder = null;
		ResourceIdentifier targetFolder = null;

		for (int i = 0; i < dataTableModel.getRowCount(); i++) {
			ResourceIdentifier source = dataTableModel.getElement(i, 0);
			ResourceIdentifier target = dataTableModel.getElement(i, 1);

			// Folder rows only update the current folders and produce no task object themselves.
			if (source.isDirectory()) {
				sourceFolder = source;
				targetFolder = target;
			} else {
				
				source.setPath(sourceFolder.getAbsolutePath());
				target.setPath(targetFolder.getAbsolutePath());

				task.addObject(new DecryptionTaskObject(source, target));
			}
		}

		EventQueue.invokeLater(pleaseWaitDialogRunner);

	}

	/**
	 * Lets code outside the dialog override the row-count rule that normally drives the Finish
	 * button.
	 */
	public void setFinishButtonEnabled(boolean value) {
		finishButton.setEnabled(value);
	}

	/**
	 * Returns the constructor's task; after Finish it holds one object per file row.
	 */
	public DecryptionTask getEncryptTask() {
		return task;
	}

	/**
	 * Resolves the chosen files into source/target pairs off the event thread, then publishes them
	 * to the model on the event queue.
	 */
	private class AddFilesThread extends Thread {

		/**
		 * Written and read only inside runnables posted to the event queue. Queue order guarantees
		 * it is created before the disposing runnable reads it.
		 */
		private JDialog dialog = null;

		private File[] fileList = null;

		public AddFilesThread(File[] fileList) {
			// A null array is rejected here; the Add handler passes only non-empty arrays.
			ParameterValidator.assertNotNull("fileList", fileList);

			this.fileList = fileList;
		}

		public void run() {

			// Disabling Add and Remove stops overlapping edits while pairs are built; the final
			// runnable re-enables both.
			addButton.setEnabled(false);
			removeButton.setEnabled(false);

			// A wait dialog appears only for more than 100 files; for example, 101 files show it
			// and 100 do not.
			if (fileList.length > 100) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						final String title = ResourceManager.getString("label.communique");
						final String msg = ResourceManager.getString(SignatureDataPanel.class, "PleaseWaitDialog.msg.1");

						dialog = BasicDialogFactory.getPleaseWaitDialog(title, "<html><div align='center'><font color='navy'>" + msg + "</font></div></html>");
						dialog.setVisible(true);
					}
				});
			}

			// Pairs are gathered into a local array first so the model is touched only once, on
			// the event thread.
			final ResourceIdentifier[][] pairs = new ResourceIdentifier[fileList.length][];
			for (int i = 0; i < fileList.length; i++) {
				ResourceIdentifier source = ResourceIdentifier.toResource(fileList[i]);
				// Each target is derived from its source by AssistantHelper, so a folder source
				// gets a matching target before any user edits.
				ResourceIdentifier target = AssistantHelper.getTargetForDecrypt(source);
				pairs[i] = new ResourceIdentifier[] { source, target };
			}

			// Uses the same threshold, so disposal is queued only when a dialog was created, and
			// it runs after the creating runnable.
			if (fileList.length > 100) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						dialog.dispose();
						dialog = null;
					}
				});
			}

			// All pairs are appended before sorting, so sort runs once per batch. Finish then
			// follows the new row count.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < pairs.length; i++) {
						dataTableModel.addElement(pairs[i][0], pairs[i][1]);
					}

					dataTableModel.sort();
					dataTable.updateUI();

					finishButton.setEnabled(dataTableModel.getRowCount() > 0);
					addButton.setEnabled(true);
					removeButton.setEnabled(true);
				}
			});
		}
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private ButtonGroup formatButtonGroup;

	private ButtonGroup finishButtonGroup;

	private JPanel dataPanel;

	private JButton addButton;

	private JButton removeButton;

	private JPanel contentPanel;

	private JScrollPane dataTableScrollPane;

	private JTable dataTable;

	private JPanel bottomPanel;

	private JButton cancelButton;

	private JButton helpButton;

	private JButton finishButton;

	private JSeparator jSeparator1;

	// End of variables declaration//GEN-END:variables

}
