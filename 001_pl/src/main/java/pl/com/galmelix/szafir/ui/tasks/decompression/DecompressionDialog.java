/*
 * Shows a modal dialog that lists the source and target of each object in a DecompressionTask,
 * lets the user tick rows and change targets, and on confirmation hands the task to the
 * TaskManager to run. The constructor builds the widgets, applies localized texts, then fills a
 * DecompressionTableModel from the task's objects. That table model is the state the dialog
 * shares: the mouse handler edits it and addObjects reads it back. Clicking column 0 flips a row's
 * BooleanBox, and a double click in column 2 opens a folder chooser or a rename prompt for the
 * target. The finish button rebuilds the task's object list from the ticked file rows, starts the
 * task and closes the dialog, while cancel only closes it.
 */
package pl.com.galmelix.szafir.ui.tasks.decompression;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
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
import javax.swing.JComponent;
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
import pl.com.galmelix.szafir.tasks.TaskManager;
import pl.com.galmelix.szafir.tasks.extra.DecompressionTask;
import pl.com.galmelix.szafir.tasks.extra.DecompressionTaskObject;
import pl.com.galmelix.szafir.ui.assistant.compact.EncryptionDialog;
import pl.com.galmelix.szafir.ui.assistant.signature.SignatureDataPanel;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogRunnerFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.PleaseWaitDialogRunner;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFolderDialog;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.UIHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.d.primitives.BooleanBox;
import pl.com.galmelix.util.swing.ComponentTableCellRenderer;
import pl.com.galmelix.util.swing.SwingHelper;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public class DecompressionDialog extends AbstractDialog {
	private static final String BDL_COLUMN_DATA_IN = "columnDataIN";
	private static final String BDL_COLUMN_DATA_OUT = "columnDataOUT";
	private static final String BDL_FILE_NAME = "fileName";

	/**
	 * initGUI reads this task to fill the table, and addObjects empties and refills it when the
	 * user finishes.
	 */
	private DecompressionTask task = null;

	/**
	 * Built in initGUI, replacing the placeholder model from initComponents; the casts elsewhere
	 * expect a BooleanBox in column 0 and ResourceIdentifier values in columns 1 and 2.
	 */
	private DecompressionTableModel dataTableModel = null;

	private HelpKeyAction helpAction = null;

	/**
	 * Order matters: initComponents must create the panels and buttons before setRes2Component
	 * retitles them, and initGUI installs the real model over the placeholder one. Packing comes
	 * last so the size reflects the final content. A null task is rejected by ParameterValidator
	 * before any widget is built.
	 */
	public DecompressionDialog(Frame parent, DecompressionTask taskWrapper) {
		super(parent, true);

		ParameterValidator.assertNotNull("taskWrapper", taskWrapper);

		task = taskWrapper;

		initComponents();
		setRes2Component();
		addEscapeAction();

		helpAction = new HelpKeyAction(getClass());
		HelpUtil.addHelpAction(this, helpAction);

		initGUI();

		packAndCenterByFrame();
	}

	/**
	 * Replaces the hard-coded Polish texts from initComponents with resource-bundle strings; the
	 * cast relies on dataPanel having been given a titled border there.
	 */
	private void setRes2Component() {
		setTitle(ResourceManager.getString(DecompressionDialog.class, "title"));
		((TitledBorder) dataPanel.getBorder()).setTitle(" " + ResourceManager.getString(
				EncryptionDialog.class, "dataPanel.border.title"));
		helpButton.setText(ResourceManager.getString("button.help"));
		cancelButton.setText(ResourceManager.getString("button.cancel"));
		finishButton.setText(ResourceManager.getString("button.decompression"));

		UIHelper.setFontBold((TitledBorder) dataPanel.getBorder());
	}

	private void initGUI() {
		// Column headers come from the SignatureDataPanel bundle rather than this dialog's own
		// keys.
		String columnDataIN = ResourceManager.getString(SignatureDataPanel.class, BDL_COLUMN_DATA_IN);
		String columnDataOUT = ResourceManager.getString(SignatureDataPanel.class, BDL_COLUMN_DATA_OUT);
		dataTableModel = new DecompressionTableModel(columnDataIN, columnDataOUT);

		// One row per task object, in task order; with zero objects the table stays empty and
		// finishing adds nothing to the task.
		for (int i = 0; i < task.getObjectCount(); i++) {
			DecompressionTaskObject object = task.getObject(i);
			dataTableModel.addElement(object.getSource(), object.getTarget());
		}

		ComponentTableCellRenderer componentTableCellRenderer = new ComponentTableCellRenderer();
		componentTableCellRenderer.setDefaultOpaque(true);
		componentTableCellRenderer.setBackgroundWithStripes(true);

		dataTable.setModel(dataTableModel);
		dataTable.setDefaultRenderer(JComponent.class, componentTableCellRenderer);
		// Single selection is what makes selectedRows[0] in dataTableMouseClicked the only
		// selected row.
		dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		SwingHelper.setWidth(dataTable, 0, 32);

		ConfigManager configManager = ConfigManager.getInstance();
		String[] profileList = configManager.getProfileNames();
		DefaultComboBoxModel configComboBoxModel = new DefaultComboBoxModel();
		for (int i = 0; i < profileList.length; i++) {
			configComboBoxModel.addElement(profileList[i]);
		}
	}

	private void initComponents() {
		formatButtonGroup = new ButtonGroup();
		finishButtonGroup = new ButtonGroup();
		dataPanel = new JPanel();
		jScrollPane1 = new JScrollPane();
		dataTable = new JTable();
		bottomPanel = new JPanel();
		cancelButton = new JButton();
		helpButton = new JButton();
		finishButton = new JButton();
		jSeparator1 = new JSeparator();

		// Closing the window disposes it without touching the task, the same as the cancel button.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);
		dataPanel.setBorder(BorderFactory.createTitledBorder(" Dane "));
		// Placeholder model with two read-only columns, shown only until initGUI replaces it with
		// the DecompressionTableModel.
		dataTable.setModel(new DefaultTableModel(
				new Object[][] { },
				new String[] { "Dane wej\u015bciowe", "Dane wyj\u015bciowe" }
				) {
			boolean[] canEdit = new boolean[] { false, false };

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit[columnIndex];
			}
		});
		dataTable.setFocusTraversalPolicyProvider(true);
		dataTable.setGridColor(new Color(224, 224, 224));
		dataTable.setInheritsPopupMenu(true);
		dataTable.setSelectionBackground(new Color(255, 255, 255));
		dataTable.setSelectionForeground(new Color(51, 51, 255));
		// All table clicks go to dataTableMouseClicked, which handles both ticking and target
		// editing.
		dataTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				dataTableMouseClicked(evt);
			}
		});

		jScrollPane1.setViewportView(dataTable);

		GroupLayout dataPanelLayout = new GroupLayout(dataPanel);
		dataPanel.setLayout(dataPanelLayout);
		dataPanelLayout.setHorizontalGroup(
			dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(dataPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 748, Short.MAX_VALUE)
					.addContainerGap())
		);
		dataPanelLayout.setVerticalGroup(
			dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, dataPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 562, Short.MAX_VALUE)
					.addContainerGap())
		);

		cancelButton.setText("Anuluj");
		cancelButton.setMaximumSize(new Dimension(100, 23));
		cancelButton.setMinimumSize(new Dimension(100, 23));
		cancelButton.setPreferredSize(new Dimension(100, 23));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		helpButton.setText("Pomoc");
		helpButton.setMaximumSize(new Dimension(80, 23));
		helpButton.setMinimumSize(new Dimension(80, 23));
		helpButton.setPreferredSize(new Dimension(80, 23));
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				helpButtonActionPerformed(evt);
			}
		});

		finishButton.setText("Zako\u0144cz");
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
		bottomPanelLayout.setHorizontalGroup(
			bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(bottomPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(bottomPanelLayout.createSequentialGroup()
							.addComponent(helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 502, Short.MAX_VALUE)
							.addComponent(finishButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 788, Short.MAX_VALUE))
					.addContainerGap())
		);
		bottomPanelLayout.setVerticalGroup(
			bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, bottomPanelLayout.createSequentialGroup()
					.addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(finishButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap())
		);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(bottomPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(layout.createSequentialGroup()
					.addGap(6, 6, 6)
					.addComponent(dataPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGap(6, 6, 6))
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(dataPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);

		pack();
	}

	/**
	 * The task's objects must be rebuilt from the table before TaskManager runs it; otherwise it
	 * would run with the list loaded in the constructor, ignoring ticks and edits. The dialog
	 * closes only after the task has been handed over.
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

	/**
	 * Leaves the task's object list exactly as it was passed in.
	 */
	private void cancelButtonActionPerformed(ActionEvent evt) {
		dispose();
	}

	/**
	 * Reacts to the column the table reports as selected, so the click must also have selected
	 * that cell. Column 2 edits the target, and column 0 toggles the row's tick.
	 */
	private void dataTableMouseClicked(MouseEvent evt) {
		// Only a double click in the target column starts editing.
		if (evt.getClickCount() == 2 && dataTable.getSelectedColumn() == 2) {
			int[] selectedRows = dataTable.getSelectedRows();
			ResourceIdentifier ri = (ResourceIdentifier) dataTableModel.getElement(selectedRows[0], 2);
			// Read-only targets ignore the double click entirely.
			if (!ri.isReadonly()) {
				// Directory targets get a folder chooser; any other target only has its name
				// changed.
				if (ri.isDirectory()) {
					OpenFolderDialog dialog = FileDialogFactory.getOpenFolderDialog(ri.toFile(),
							"assistant.dataPanel");
					dialog.setVisible(true);
					File folder = dialog.getSelectedFolder();
					// Only a non-null choice overwrites the target's absolute path; otherwise it
					// stays as it was.
					if (folder != null)
						((ResourceIdentifier) dataTableModel.getElement(selectedRows[0], 2)).setAbsolutePath(folder.getAbsolutePath());
				} else {
					String fileNameLabel = ResourceManager.getString(SignatureDataPanel.class, BDL_FILE_NAME);
					String oldName = ((ResourceIdentifier) dataTableModel.getElement(selectedRows[0], 2)).getName();
					String newName = DialogFactory.showInputDialog(fileNameLabel + ":", fileNameLabel, oldName);
					// An empty answer keeps the old name.
					if (!StringUtil.isEmpty(newName))
						((ResourceIdentifier) dataTableModel.getElement(selectedRows[0], 2)).setName(newName);
				}
			}
		}
		else if (dataTable.getSelectedColumn() == 0) {
			BooleanBox booleanObject = (BooleanBox) dataTableModel.getElement(dataTable.getSelectedRow(), 0);
			booleanObject.value = !booleanObject.value;
			// Fires a full data change so every row repaints and the new tick shows.
			dataTableModel.fireTableDataChanged();
		}
	}

	/**
	 * Turns the table back into task objects, reading the edited ResourceIdentifier instances
	 * straight from the model.
	 */
	private void addObjects() {
		// Starts from an empty list so unticked rows and objects loaded earlier are dropped.
		task.removeAllObjects();

		String title = ResourceManager.getString("label.communique");
		String msg = ResourceManager.getString(SignatureDataPanel.class, "PleaseWaitDialog.msg.2");
		PleaseWaitDialogRunner pleaseWaitDialogRunner = BasicDialogRunnerFactory.getPleaseWaitDialogRunner(title,
				"<html><div align='center'><font color='navy'>" + msg + "</font></div></html>");
		EventQueue.invokeLater(pleaseWaitDialogRunner);

		ResourceIdentifier sourceFolder = null;
		ResourceIdentifier targetFolder = null;

		// Rows are read top to bottom. A directory row only records the current source and target
		// folders. Each ticked file row after it gets those folders' absolute paths before being
		// added. For rows [dirA to outA, f1 ticked, f2 unticked], the task gets one object: f1
		// with source path dirA and target path outA. Directory rows are never added themselves.
		for (int i = 0; i < dataTableModel.getRowCount(); i++) {
			ResourceIdentifier source = (ResourceIdentifier) dataTableModel.getElement(i, 1);
			ResourceIdentifier target = (ResourceIdentifier) dataTableModel.getElement(i, 2);

			if (source.isDirectory()) {
				sourceFolder = source;
				targetFolder = target;
			} else {
				boolean selected = ((BooleanBox) dataTableModel.getElement(i, 0)).value;
				if (selected) {
					source.setPath(sourceFolder.getAbsolutePath());
					target.setPath(targetFolder.getAbsolutePath());
					task.addObject(new DecompressionTaskObject(source, target));
				}
			}
		}

		EventQueue.invokeLater(pleaseWaitDialogRunner);
	}

	/**
	 * Public switch for the finish button; nothing in this dialog disables it on its own.
	 */
	public void setFinishButtonEnabled(boolean value) {
		finishButton.setEnabled(value);
	}

	/**
	 * Returns the same task instance that addObjects refills, so after finishing it holds only the
	 * ticked file rows.
	 */
	public DecompressionTask getDecompressionTask() {
		return task;
	}

	private JPanel bottomPanel;
	private JButton cancelButton;
	private JPanel dataPanel;
	private JTable dataTable;
	private JButton finishButton;
	private ButtonGroup finishButtonGroup;
	private ButtonGroup formatButtonGroup;
	private JButton helpButton;
	private JScrollPane jScrollPane1;
	private JSeparator jSeparator1;

}
