/*
 * Lets the user pick one or more existing files in a modal file browser and hands them to a
 * timestamping task. Each settled change of the file list's selection rebuilds selectedFiles
 * through accept(), and update() then shows that selection in the name field, the preview pane and
 * the accept button. When the preview is on and exactly one file is selected, that file's hash is
 * computed and cached in fileHashMap by absolute path. On accept, each selected file becomes a
 * TimestampingTaskObject, using the cached hash or a freshly computed one, and the task goes to
 * TaskManager before the dialog disposes itself.
 */
package pl.com.galmelix.szafir.ui.assistant.express;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pl.com.galmelix.szafir.help.HelpKeyAction;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.DataType;
import pl.com.galmelix.szafir.tasks.TaskManager;
import pl.com.galmelix.szafir.tasks.TimestampingTask;
import pl.com.galmelix.szafir.tasks.TimestampingTaskObject;
import pl.com.galmelix.szafir.ui.assistant.AssistantHelper;
import pl.com.galmelix.szafir.ui.assistant.signature.SignatureDataPanel;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogRunnerFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.PleaseWaitDialogRunner;
import pl.com.galmelix.szafir.ui.dialogs.file.AbstractFileDialog;
import pl.com.galmelix.szafir.ui.dialogs.file.LookInCellRenderer;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.FileManager;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.viewer.ViewerComplexPanel;
import pl.com.galmelix.szafir.util.viewer.ViewerPanel;
import pl.com.galmelix.util.swing.FileListCellRenderer;

public class ExpressTimestampingDialog
extends AbstractFileDialog {

	/**
	 * Guards lookInComboBoxItemStateChanged: changeDirectory holds it false while it refills the
	 * look-in combo, so selection events raised by the refill do not call setDirectory again; it
	 * stays false until the first refill finishes.
	 */
	private boolean lookInFlag = false;
	/**
	 * One task object is created in the constructor with DataType.FILES;
	 * acceptButtonActionPerformed empties it and fills it again before running it.
	 */
	private TimestampingTask task = null;
	/**
	 * Raw list of File objects from the current list selection that passed accept(); directories
	 * and missing files never enter it, so it can be shorter than the selection.
	 */
	private List selectedFiles = new ArrayList();
	/**
	 * Extra test applied by accept() to existing regular files; while it is null, every such file
	 * is accepted.
	 */
	private FileFilter acceptFilter = null;
	private ViewerComplexPanel viewer = null;
	/**
	 * Hash cache keyed by absolute path, filled by update() while a single file is previewed and
	 * read on accept, so a previewed file is not hashed a second time.
	 */
	private Map fileHashMap = new TreeMap();
	private HelpKeyAction helpAction = null;
	
	private static final Logger logger = 
		Logger.getLogger(ExpressTimestampingDialog.class.getName()); // NOI18N

	/** Creates the dialog for selecting files to timestamp. */
	public ExpressTimestampingDialog(Frame parent) {
		// initComponents must run first, because setRes2Component and every following step use the
		// components it creates.
		super(parent, true, "ExpressSignatureDialog", null);
		initComponents();
		setRes2Component();
		addEscapeAction();

		// Obsluga opcji 'Pomoc'
		helpAction = new HelpKeyAction(getClass());
		HelpUtil.addHelpAction(this, helpAction);

		setTitle(ResourceManager.getString(ExpressTimestampingDialog.class, "title"));

		// Multiple interval selection lets several files go into one timestamping task.
		fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		fileList.setBackground(Color.WHITE);
		
		// The viewer goes into viewPanel under a GridLayout(1, 1), which replaces the empty
		// GroupLayout from initComponents, so the viewer fills the whole panel.
		viewer = new ViewerComplexPanel(true, true, Logger.getLogger(ViewerPanel.class.getName()));
		viewPanel.setLayout(new GridLayout(1, 1));
		viewPanel.add(viewer);

		lookInComboBox.setRenderer(new LookInCellRenderer());

		// Replaces the designer's placeholder strings with an empty model; the entries come from
		// setFileListForCurrentFolder in the base class.
		fileList.setModel(new DefaultListModel());
		fileList.setCellRenderer(new FileListCellRenderer(true));

		// Enter activates the accept button, but the button stays disabled until update() finds at
		// least one accepted file.
		getRootPane().setDefaultButton(acceptButton);
		acceptButton.setEnabled(false);
		
		progressBar.setVisible(false);
		
		// The special-folder list comes from the base class and takes the folder panel's
		// background, so it looks like part of that panel.
		JList specialFolderList = getSpecialFolderList();
		specialFolderList.setOpaque(false);
		specialFolderList.setBackground(folderPanel.getBackground());

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(specialFolderList);
		
		folderPanel.setLayout(new GridLayout(1, 1));
		folderPanel.add(scrollPane);

		task = new TimestampingTask();
		task.setDataType(DataType.FILES);
		// Runs last so that the packed size includes the viewer and the folder list added above.
		packAndCenterByFrame();
	}

	/**
	 * Replaces the hard-coded Polish texts set in initComponents with localized resource strings;
	 * it must run after initComponents.
	 */
	private void setRes2Component() {
		fileNameLabel.setText(ResourceManager.getString(pl.com.galmelix.szafir.ui.dialogs.file.OpenFileDialog.class, "fileName.label.1") + ": ");
		lookInLabel.setText(ResourceManager.getString(AbstractFileDialog.class, "lookIn.label"));
		filterLabel.setText(ResourceManager.getString(AbstractFileDialog.class, "filter.label"));
		acceptButton.setText(ResourceManager.getString("button.select"));
		cancelButton.setText(ResourceManager.getString("button.cancel"));
		upButton.setText(ResourceManager.getString("button.folderUp"));
		previewButton.setText(ResourceManager.getString("button.preview"));
		
		// The leading and trailing spaces keep the label apart from its toolbar neighbours.
		sortModeLabel.setText("    " + ResourceManager.getString(OpenFileDialog.class, "label.sortMode") + " ");
		
		// Item order matters: sortModeComboBoxItemStateChanged maps index 0 and index 1 directly
		// to sortMode values 0 and 1.
		DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
		comboBoxModel.addElement(ResourceManager.getString(OpenFileDialog.class, "comboBox.sortMode.0"));
		comboBoxModel.addElement(ResourceManager.getString(OpenFileDialog.class, "comboBox.sortMode.1"));
		sortModeComboBox.setModel(comboBoxModel);
	}
	
	/**
	 * Brings the name field, preview, hash cache and accept button in line with selectedFiles and
	 * the list selection; every selection or navigation handler calls it at the end.
	 */
	private void update() {
		if (selectedFiles.isEmpty()) {
			fileNameTextField.setText(null);
		} else if (selectedFiles.size() != 1) {
			// Several names are quoted and joined with spaces, so selecting a.pdf and b.txt shows
			// "a.pdf" "b.txt".
			String fileNames = "";
			for (int i = 0; i < selectedFiles.size(); i++) {
				File f = (File)selectedFiles.get(i);
				if (i != 0) fileNames += " ";
				fileNames += "\"" + f.getName() + "\"";
			}
			fileNameTextField.setText(fileNames);
		} else {
			File f = (File)selectedFiles.get(0);
			fileNameTextField.setText(f.getName());
		}
		
		// The preview follows the raw list selection, not selectedFiles, so a single selected
		// directory closes the viewer.
		int[] idx = fileList.getSelectedIndices();
		if (viewPanel.isVisible() && (idx.length == 1)) {
			File f = (File)fileList.getSelectedValue();
			if (f.isFile() && !f.isDirectory()) {
				viewer.open(f);
				
				try {
					// A file is hashed only when it is previewed; if hashing fails, the stack
					// trace is printed and no entry is stored, so accept hashes the file again.
					byte[] hash = CryptoHelper.getHash(f);
					fileHashMap.put(f.getAbsolutePath(), hash);
				} catch (Exception ex) {
					ex.printStackTrace();
				} 
			} else {
				viewer.close();
			}
		} else {
			viewer.close();
		}
		
		// The button state mirrors selectedFiles and not the list selection, so a selection made
		// only of folders leaves it disabled.
		acceptButton.setEnabled(selectedFiles.size() > 0);
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		topPanel = new JPanel();
		lookInLabel = new JLabel();
		lookInComboBox = new JComboBox();
		jToolBar1 = new JToolBar();
		upButton = new JButton();
		previewButton = new JToggleButton();
		sortModeLabel = new JLabel();
		sortModeComboBox = new JComboBox<>();
		folderPanel = new JPanel();
		jSplitPane1 = new JSplitPane();
		jScrollPane2 = new JScrollPane();
		fileList = new JList();
		viewPanel = new JPanel();
		bottomPanel = new JPanel();
		fileNameLabel = new JLabel();
		fileNameTextField = new JTextField();
		cancelButton = new JButton();
		acceptButton = new JButton();
		filterLabel = new JLabel();
		filterComboBox = new JComboBox();
		jPanel1 = new JPanel();
		progressBar = new JProgressBar();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);

		lookInLabel.setText("Szukaj w: ");

		lookInComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				lookInComboBoxItemStateChanged(evt);
			}
		});

		jToolBar1.setFloatable(false);
		jToolBar1.setRollover(true);

		upButton.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/dialogs/icon-up-nav16.gif")));  // NOI18N
		upButton.setText("Do góry");
		upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				upButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(upButton);

		previewButton.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/viewer/icon-viewer16.gif")));  // NOI18N
		// The preview is selected before its listener is attached, so no event fires here and
		// viewPanel starts visible.
		previewButton.setSelected(true);
		previewButton.setText("Podgląd");
		previewButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				previewButtonItemStateChanged(evt);
			}
		});
		jToolBar1.add(previewButton);

		sortModeLabel.setText("    Porządkuj wg: ");
		jToolBar1.add(sortModeLabel);

		// This single-item model is replaced by the two localized sort modes in setRes2Component.
		sortModeComboBox.setModel(new DefaultComboBoxModel(new String[] { "nazw" }));
		sortModeComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				sortModeComboBoxItemStateChanged(evt);
			}
		});
		jToolBar1.add(sortModeComboBox);

		GroupLayout topPanelLayout = new GroupLayout(topPanel);
		topPanel.setLayout(topPanelLayout);
		topPanelLayout.setHorizontalGroup(
			topPanelLayout.createParallelGroup(Alignment.LEADING)
			.addGroup(topPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(lookInLabel)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(lookInComboBox, GroupLayout.PREFERRED_SIZE, 329, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(jToolBar1, GroupLayout.DEFAULT_SIZE, 392, Short.MAX_VALUE)
				.addContainerGap())
		);
		topPanelLayout.setVerticalGroup(
			topPanelLayout.createParallelGroup(Alignment.LEADING)
			.addGroup(topPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING)
					.addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
					.addGroup(topPanelLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lookInLabel)
						.addComponent(lookInComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
				.addGap(8, 8, 8))
		);

		folderPanel.setMinimumSize(new Dimension(110, 200));
		folderPanel.setPreferredSize(new Dimension(110, 415));

		GroupLayout folderPanelLayout = new GroupLayout(folderPanel);
		folderPanel.setLayout(folderPanelLayout);
		folderPanelLayout.setHorizontalGroup(
			folderPanelLayout.createParallelGroup(Alignment.LEADING)
			.addGap(0, 110, Short.MAX_VALUE)
		);
		folderPanelLayout.setVerticalGroup(
			folderPanelLayout.createParallelGroup(Alignment.LEADING)
			.addGap(0, 456, Short.MAX_VALUE)
		);

		// Puts the split between the file list and the preview; resetToPreferredSizes later
		// restores it when the preview is shown again.
		jSplitPane1.setDividerLocation(250);
		jSplitPane1.setDividerSize(4);
		jSplitPane1.setLastDividerLocation(300);

		jScrollPane2.setMinimumSize(new Dimension(150, 300));
		jScrollPane2.setPreferredSize(new Dimension(300, 300));

		// Placeholder model for the designer only; the constructor replaces it with an empty
		// DefaultListModel.
		fileList.setModel(new AbstractListModel() {
			String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
			public int getSize() { return strings.length; }
			public Object getElementAt(int i) { return strings[i]; }
		});
		fileList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				fileListMouseClicked(evt);
			}
		});
		fileList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				fileListValueChanged(evt);
			}
		});
		fileList.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				fileListKeyPressed(evt);
			}
		});
		jScrollPane2.setViewportView(fileList);

		jSplitPane1.setLeftComponent(jScrollPane2);

		viewPanel.setBorder(BorderFactory.createEtchedBorder());
		viewPanel.setMinimumSize(new Dimension(150, 300));
		viewPanel.setPreferredSize(new Dimension(300, 300));

		GroupLayout viewPanelLayout = new GroupLayout(viewPanel);
		viewPanel.setLayout(viewPanelLayout);
		viewPanelLayout.setHorizontalGroup(
			viewPanelLayout.createParallelGroup(Alignment.LEADING)
			.addGap(0, 405, Short.MAX_VALUE)
		);
		viewPanelLayout.setVerticalGroup(
			viewPanelLayout.createParallelGroup(Alignment.LEADING)
			.addGap(0, 450, Short.MAX_VALUE)
		);

		jSplitPane1.setRightComponent(viewPanel);

		bottomPanel.setMinimumSize(new Dimension(700, 92));

		fileNameLabel.setText("Nazwa pliku:");

		// The field cannot be edited, so files can be chosen only through the list.
		fileNameTextField.setEditable(false);

		cancelButton.setText("Anuluj");
		cancelButton.setMaximumSize(new Dimension(80, 23));
		cancelButton.setMinimumSize(new Dimension(80, 23));
		cancelButton.setPreferredSize(new Dimension(80, 23));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		acceptButton.setText("Wybierz");
		acceptButton.setMaximumSize(new Dimension(80, 23));
		acceptButton.setMinimumSize(new Dimension(80, 23));
		acceptButton.setPreferredSize(new Dimension(80, 23));
		acceptButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				acceptButtonActionPerformed(evt);
			}
		});

		filterLabel.setText("Pliki typu: ");

		filterComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				filterComboBoxItemStateChanged(evt);
			}
		});

		progressBar.setBackground(new Color(255, 255, 0));
		progressBar.setDoubleBuffered(true);
		progressBar.setMaximumSize(new Dimension(32767, 12));
		progressBar.setMinimumSize(new Dimension(10, 12));
		progressBar.setOpaque(true);
		progressBar.setPreferredSize(new Dimension(680, 12));
		jPanel1.add(progressBar);

		// These blank labels only act as horizontal spacers in the bottom panel's layout.
		jLabel1.setText("        ");

		jLabel2.setText("    ");

		GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
		bottomPanel.setLayout(bottomPanelLayout);
		bottomPanelLayout.setHorizontalGroup(
			bottomPanelLayout.createParallelGroup(Alignment.LEADING)
			.addGroup(bottomPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(bottomPanelLayout.createParallelGroup(Alignment.TRAILING, false)
					.addComponent(fileNameLabel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(filterLabel, Alignment.LEADING))
				.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(jLabel2)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addGroup(bottomPanelLayout.createParallelGroup(Alignment.TRAILING)
					.addComponent(filterComboBox, 0, 586, Short.MAX_VALUE)
					.addComponent(fileNameTextField, GroupLayout.DEFAULT_SIZE, 586, Short.MAX_VALUE))
				.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(jLabel1)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addGroup(bottomPanelLayout.createParallelGroup(Alignment.LEADING)
					.addComponent(cancelButton, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(acceptButton, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap())
			.addComponent(jPanel1, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 800, Short.MAX_VALUE)
		);
		bottomPanelLayout.setVerticalGroup(
			bottomPanelLayout.createParallelGroup(Alignment.LEADING)
			.addGroup(bottomPanelLayout.createSequentialGroup()
				.addGap(8, 8, 8)
				.addGroup(bottomPanelLayout.createParallelGroup(Alignment.BASELINE)
					.addComponent(fileNameLabel)
					.addComponent(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabel1)
					.addComponent(jLabel2)
					.addComponent(fileNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(ComponentPlacement.RELATED)
				.addGroup(bottomPanelLayout.createParallelGroup(Alignment.BASELINE)
					.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(filterLabel)
					.addComponent(filterComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
		);

		acceptButton.getAccessibleContext().setAccessibleParent(this);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(folderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 664, Short.MAX_VALUE)
				.addContainerGap())
			.addComponent(bottomPanel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(topPanel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
			.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
				.addComponent(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(Alignment.TRAILING)
					.addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 456, Short.MAX_VALUE)
					.addComponent(folderPanel, GroupLayout.DEFAULT_SIZE, 456, Short.MAX_VALUE))
				.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);

		// Packs the designer layout; the constructor packs again after adding the viewer and the
		// folder list.
		pack();
	}//GEN-END:initComponents

	/**
	 * Enter opens the lowest selected entry if it is a directory, resolving it through
	 * FileManager.getRealPathForShortcut first; when a file is selected, this handler does
	 * nothing.
	 */
	private void fileListKeyPressed(KeyEvent evt) {//GEN-FIRST:event_fileListKeyPressed
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			int idx = fileList.getSelectedIndex();
			if (idx != -1) {
				File f = (File)fileList.getModel().getElementAt(fileList.getSelectedIndex());
				if (f.isDirectory()) {
					f = FileManager.getRealPathForShortcut(f);
					setDirectory(f);
				}
			}
		}
	}//GEN-LAST:event_fileListKeyPressed

	/**
	 * Reloads the list with the chosen filter index, but does nothing while the base class's
	 * fileFilterManager is null.
	 */
	private void filterComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_filterComboBoxItemStateChanged
		if (fileFilterManager != null) {
			setFileListForCurrentFolder(fileList, progressBar, filterComboBox.getSelectedIndex());
		}
	}//GEN-LAST:event_filterComboBoxItemStateChanged

	/**
	 * Waits until the selection stops adjusting, then rebuilds selectedFiles from scratch;
	 * selecting one folder and one file leaves only the file in it.
	 */
	private void fileListValueChanged(ListSelectionEvent evt) {//GEN-FIRST:event_fileListValueChanged
		if (!evt.getValueIsAdjusting()) {
			selectedFiles.clear();
			
			int[] idx = fileList.getSelectedIndices();
			if (idx.length >= 0) {
				for (int i = 0; i < idx.length; i++) {
					File f = (File)fileList.getModel().getElementAt(idx[i]);
					if (accept(f)) selectedFiles.add(f);
				}
			}
			
			update();
		}
	}//GEN-LAST:event_fileListValueChanged

	/**
	 * Showing the preview restores the split sizes and calls update(), which reopens the preview
	 * for the current selection; hiding it only closes the viewer, and the dialog stays open.
	 */
	private void previewButtonItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_previewButtonItemStateChanged
		switch (evt.getStateChange()) {
			case ItemEvent.SELECTED:
				viewPanel.setVisible(true);
				jSplitPane1.resetToPreferredSizes();
				update();
				break;
			case ItemEvent.DESELECTED:
				viewPanel.setVisible(false);
				dialogClosed();
				break;
		}
	}//GEN-LAST:event_previewButtonItemStateChanged

	/**
	 * Moving up a folder replaces the list contents, so the old selection is cleared and update()
	 * disables the accept button.
	 */
	private void upButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_upButtonActionPerformed
		upDirectory();
		
		selectedFiles.clear();
		update();
	}//GEN-LAST:event_upButtonActionPerformed

	/**
	 * Emptying the task first means it holds only this selection, even if the handler runs more
	 * than once.
	 */
	private void acceptButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_acceptButtonActionPerformed
		task.removeAllObjects();
		if (selectedFiles.size() > 0) {
			
			String title = ResourceManager.getString("label.communique");
			String msg = ResourceManager.getString(SignatureDataPanel.class, "PleaseWaitDialog.msg.2");
			PleaseWaitDialogRunner pleaseWaitDialogRunner = BasicDialogRunnerFactory.getPleaseWaitDialogRunner(
					title, 
					"<html><div align='center'><font color='navy'>" + msg + "</font></div></html>"
				);
	    	// Called from the event thread, so this runnable and the second one below run only
	    	// after this handler returns.
	    	EventQueue.invokeLater(pleaseWaitDialogRunner);
			
			Iterator iterator = selectedFiles.iterator();
			while(iterator.hasNext()) {
				File f = (File)iterator.next();
				ResourceIdentifier source = ResourceIdentifier.toResource(f);
				// AssistantHelper derives the output location from the source file.
				ResourceIdentifier target = AssistantHelper.getTargetForTS(source);
				
				try {
					// Looks up the cache under the same absolute-path key update() used; a file
					// whose hash still cannot be computed is logged and skipped, so the task may
					// hold fewer objects than were selected.
					byte[] hash = (byte[])fileHashMap.get(source.getAbsolutePath());
					if (hash == null) hash = CryptoHelper.getHash(source.toFile());
					task.addObject(new TimestampingTaskObject(source, target, hash));
				} catch (Exception ex) {
					logger.log(Level.SEVERE, "Problem z obliczeniem hash'a dla pliku: " + source.toString(), ex);
				} 
			}

			EventQueue.invokeLater(pleaseWaitDialogRunner);

			TaskManager taskManager = TaskManager.getInstance();
			// The task is handed to TaskManager, and dispose() below also closes the viewer.
			taskManager.addTaskAndRun(task);

			dispose();
		}
	}//GEN-LAST:event_acceptButtonActionPerformed

	private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
		dispose();
	}//GEN-LAST:event_cancelButtonActionPerformed

	/**
	 * A double click opens a directory in the same way as Enter; double-clicking a file does not
	 * accept it.
	 */
	private void fileListMouseClicked(MouseEvent evt) {//GEN-FIRST:event_fileListMouseClicked
		if (evt.getClickCount() == 2) {
			int idx = fileList.getSelectedIndex();
			if (idx != -1) {
				File f = (File)fileList.getModel().getElementAt(fileList.getSelectedIndex());
				if (f.isDirectory()) {
					f = FileManager.getRealPathForShortcut(f);
					setDirectory(f);
				}
			}
		}
	}//GEN-LAST:event_fileListMouseClicked

	/**
	 * Reacts only to SELECTED and only while lookInFlag is true, so the DESELECTED event for the
	 * old item and the events raised by refilling the combo are ignored.
	 */
	private void lookInComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_lookInComboBoxItemStateChanged
		if (lookInFlag && evt.getStateChange() == ItemEvent.SELECTED) {
			File item = (File)evt.getItem();
			setDirectory(item);
		}
	}//GEN-LAST:event_lookInComboBoxItemStateChanged

	/**
	 * Any index other than 0 or 1, such as -1 when nothing is selected, falls back to sortMode 0;
	 * the current folder is then reloaded in the new order.
	 */
	private void sortModeComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_sortModeComboBoxItemStateChanged
        int idx = sortModeComboBox.getSelectedIndex();
        switch(idx) {
            case 0: sortMode = 0; break;
            case 1: sortMode = 1; break;
            default: sortMode = 0; break;
        }
        
        changeDirectory(getDirectory());
	}//GEN-LAST:event_sortModeComboBoxItemStateChanged

	/**
	 * viewer is null until the constructor creates it, so this can run at any point.
	 */
	private void dialogClosed() {
		if (viewer != null) viewer.close();
	}
	
	/**
	 * Closes the preview before the window is disposed, so a file opened in the viewer is released
	 * on every path that ends in dispose().
	 */
	public void dispose() {
		dialogClosed();
		super.dispose();
	}
	
	/**
	 * Rebuilds the look-in combo and the file list for the current folder with the selected
	 * filter; lookInFlag is lowered for the rebuild and raised when it is done.
	 */
	protected void changeDirectory(File directory) {
		lookInFlag = false;
		setLookInComboBoxForCurrentFolder(lookInComboBox);
		setFileListForCurrentFolder(fileList, progressBar, filterComboBox.getSelectedIndex());
		lookInFlag = true;
	}

	/**
	 * Accepts only a non-null, existing regular file that also passes acceptFilter when one is
	 * set; null, missing files and directories give false.
	 */
	private boolean accept(File file) {
		boolean result = false;
		
		if ((file != null) && file.exists() && file.isFile() && !file.isDirectory()) {
			if (acceptFilter != null) {
				result = acceptFilter.accept(file);
			} else {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * The filter combo is filled each time the dialog is shown, just before it becomes visible;
	 * hiding the dialog skips this step.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			setFileFilterComboBox(filterComboBox);
		}
		super.setVisible(visible);
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton acceptButton;
	private JPanel bottomPanel;
	private JButton cancelButton;
	private JList fileList;
	private JLabel fileNameLabel;
	private JTextField fileNameTextField;
	private JComboBox filterComboBox;
	private JLabel filterLabel;
	private JPanel folderPanel;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JPanel jPanel1;
	private JScrollPane jScrollPane2;
	private JSplitPane jSplitPane1;
	private JToolBar jToolBar1;
	private JComboBox lookInComboBox;
	private JLabel lookInLabel;
	private JToggleButton previewButton;
	private JProgressBar progressBar;
	private JComboBox sortModeComboBox;
	private JLabel sortModeLabel;
	private JPanel topPanel;
	private JButton upButton;
	private JPanel viewPanel;
	// End of variables declaration//GEN-END:variables
 
}
