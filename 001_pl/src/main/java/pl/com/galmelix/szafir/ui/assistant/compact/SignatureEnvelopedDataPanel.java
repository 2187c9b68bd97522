/*
 * Swing panel for a signing assistant that collects one XML source file, a target file derived
 * from it, and any number of attachment files for an enveloped XAdES signature, then writes them
 * into the shared SignatureTask. The constructor builds the components, applies localized texts,
 * installs a one-column attachment model and preloads state from the task. Button handlers pick
 * the source (deriving the target name from the task's format and flags), rename the target, and
 * add or remove attachments. Attachments are converted on a background thread and merged on the
 * event thread. Hashes computed by the file dialogs are cached by path so that addObject can reuse
 * them when it rebuilds the task's object and attachment list.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.DataType;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.szafir.ui.assistant.AssistantHelper;
import pl.com.galmelix.szafir.ui.assistant.signature.SignatureDataPanel;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogRunnerFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.PleaseWaitDialogRunner;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.szafir.util.AbstractFileTableModel;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.XMLFileFilter;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ComponentTableCellRenderer;

public class SignatureEnvelopedDataPanel extends AbstractSignatureDataPanel {
	
	/**
	 * Resource key for the rename prompt; it is looked up in SignatureDataPanel's bundle, not in
	 * this class's bundle.
	 */
	private static final String BDL_FILE_NAME = "fileName";
	
    /**
     * Null until a source is picked or preloaded from the task; updateTaskWrapper skips adding a
     * task object while it is null.
     */
    private ResourceIdentifier sourceFile = null;

    /**
     * Derived from sourceFile by AssistantHelper.getTarget and only renamed in place afterwards;
     * taskParamsChange can replace it with a freshly derived target.
     */
    private ResourceIdentifier targetFile = null;
	
	/**
	 * Keyed by absolute path, so adding the same file twice keeps a single entry. The TreeMap's
	 * sorted value order is also the table's row order, which the table model and the remove
	 * handler both rely on.
	 */
	private TreeMap<String, ResourceIdentifier> attachmentMap = new TreeMap<String, ResourceIdentifier>();

	/**
	 * Created in the constructor; it reads attachmentMap live, so the map must be changed before
	 * fireTableDataChanged is called.
	 */
	private AttachmentTableModel attachmentTableModel = null;
    
    private Logger logger = Logger.getLogger(SignatureEnvelopedDataPanel.class.getName());

    /**
     * Raw map from path to a byte[] hash, merged from every file dialog; updateTaskWrapper looks
     * the source up by absolute path and hashes the file itself on a miss. Entries are only ever
     * added.
     */
    private Map fileHashMap = new TreeMap();
	
	/**
	 * Order matters: the components must exist before texts are applied and before the model is
	 * set, and setTaskWrapper fills the fields and text boxes that initComponents created.
	 */
	public SignatureEnvelopedDataPanel(ISignatureDialogHelper signatureDialogHelper, ISignatureDataButtonListener buttonStateListener) {
        super(signatureDialogHelper, buttonStateListener);
        initComponents();
        setRes2Component();
		attachmentTableModel = new AttachmentTableModel(ResourceManager.getString(SignatureEnvelopedDataPanel.class, "attachment.table"));        
        attachmentTable.setModel(attachmentTableModel);
        attachmentTable.setDefaultRenderer(JLabel.class, new ComponentTableCellRenderer());
        setTaskWrapper();
    }
    
    /**
     * Overwrites the hard-coded Polish defaults from initComponents with bundle texts. The cast
     * assumes the titled border that initComponents installed on attachmentsPanel.
     */
    private void setRes2Component(){
    	jLabel3.setText(ResourceManager.getString(SignatureEnvelopedDataPanel.class, "sourceFile.label") + ": ");
    	jLabel4.setText(ResourceManager.getString(SignatureEnvelopedDataPanel.class, "targetFile.label") + ": ");
    	sourceFileButton.setText(ResourceManager.getString("button.select"));
    	targetFileButton.setText(ResourceManager.getString("button.edit"));
    	addButton.setText(ResourceManager.getString(SignatureEnvelopedDataPanel.class, "addAttachment.button"));
    	removeButton.setText(ResourceManager.getString(SignatureEnvelopedDataPanel.class, "removeAttachment.button"));
    	TitledBorder tb = (TitledBorder)attachmentsPanel.getBorder();
    	tb.setTitle(" " + ResourceManager.getString(SignatureEnvelopedDataPanel.class, "attachmentsPanel.border.title"));
    }

    
    /**
     * Builds two stacked sections: a file section with the source and target rows, and an
     * attachments section holding the table and its buttons.
     */
    private void initComponents() {
        jPanel2 = new JPanel();
        jLabel3 = new JLabel();
        sourceFileTextField = new JTextField();
        jLabel4 = new JLabel();
        targetFileTextField = new JTextField();
        sourceFileButton = new JButton();
        targetFileButton = new JButton();
        attachmentsPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        attachmentTable = new JTable();
        addButton = new JButton();
        removeButton = new JButton();
        
        jLabel3.setFont(new Font("Arial", Font.PLAIN, 11));
        jLabel3.setText("Plik do podpisu: ");
        
        // Both file fields are read-only, so the paths change only through the select and edit
        // buttons.
        sourceFileTextField.setEditable(false);
        sourceFileTextField.setFont(new Font("Arial", Font.PLAIN, 11));
      
        jLabel4.setFont(new Font("Arial", Font.PLAIN, 11));
        jLabel4.setText("Plik wynikowy: ");
        
        targetFileTextField.setEditable(false);
        targetFileTextField.setFont(new Font("Arial", Font.PLAIN, 11));
        
        sourceFileButton.setFont(new Font("Arial", Font.PLAIN, 11));
        sourceFileButton.setText("Wskaż");
        sourceFileButton.setMaximumSize(new Dimension(80, 23));
        sourceFileButton.setMinimumSize(new Dimension(80, 23));
        sourceFileButton.setPreferredSize(new Dimension(80, 23));
        sourceFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sourceFileButtonActionPerformed(evt);
            }
        });

        targetFileButton.setFont(new Font("Arial", Font.PLAIN, 11));
        targetFileButton.setText("Zmień");
        targetFileButton.setMaximumSize(new Dimension(80, 23));
        targetFileButton.setMinimumSize(new Dimension(80, 23));
        targetFileButton.setPreferredSize(new Dimension(80, 23));
        targetFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                targetFileButtonActionPerformed(evt);
            }
        });
        
        // Three columns per row (label, stretching text field, fixed 80-pixel button), with the
        // two rows aligned on their baselines.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel3)
                    .addComponent(jLabel4)
                )
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(targetFileTextField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 573, Short.MAX_VALUE)
                    .addComponent(sourceFileTextField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 573, Short.MAX_VALUE)
                )
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(sourceFileButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(targetFileButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                )
                .addContainerGap()
            )
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(sourceFileButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(sourceFileTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                )
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(targetFileButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(targetFileTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                )
            )
        );
        
        
        // Placeholder title; setRes2Component replaces it with a localized one.
        attachmentsPanel.setBorder(BorderFactory.createTitledBorder(null, " Załączniki ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("sansserif", Font.BOLD, 11))); // NOI18N
        attachmentsPanel.setFont(new Font("Arial", Font.PLAIN, 11));
        
        attachmentTable.setFont(new Font("Arial", Font.PLAIN, 11));
        // Placeholder two-column model; the constructor replaces it with AttachmentTableModel
        // right after initComponents returns.
        attachmentTable.setModel(new DefaultTableModel(new Object [][] {

            }, new String [] {
                "Dane wejściowe", "Dane wyjściowe"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        attachmentTable.setFocusTraversalPolicyProvider(true);
        attachmentTable.setGridColor(new Color(224, 224, 224));
        attachmentTable.setInheritsPopupMenu(true);
        // A white selection background with blue text means selected rows are shown only by their
        // text color.
        attachmentTable.setSelectionBackground(new Color(255, 255, 255));
        attachmentTable.setSelectionForeground(new Color(51, 51, 255));
        jScrollPane1.setViewportView(attachmentTable);

        addButton.setFont(new Font("Arial", Font.PLAIN, 11));
        addButton.setText("Dodaj załącznik");
        addButton.setMaximumSize(new Dimension(120, 23));
        addButton.setMinimumSize(new Dimension(100, 23));
        addButton.setPreferredSize(new Dimension(120, 23));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        removeButton.setFont(new Font("Arial", Font.PLAIN, 11));
        removeButton.setText("Usuń załącznik");
        removeButton.setMaximumSize(new Dimension(136, 23));
        removeButton.setMinimumSize(new Dimension(136, 23));
        removeButton.setPreferredSize(new Dimension(136, 23));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });
        
        // The add and remove buttons sit above the scrollable table, which stretches in both
        // directions.
        GroupLayout attachmentsPanelLayout = new GroupLayout(attachmentsPanel);
        attachmentsPanel.setLayout(attachmentsPanelLayout);
        attachmentsPanelLayout.setHorizontalGroup(
            attachmentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, attachmentsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(attachmentsPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 728, Short.MAX_VALUE)
                    .addGroup(attachmentsPanelLayout.createSequentialGroup()
                        .addComponent(addButton, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(removeButton, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE)
                    )
                )
                .addContainerGap()
            )
        );
        attachmentsPanelLayout.setVerticalGroup(
            attachmentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(attachmentsPanelLayout.createSequentialGroup()
                .addGroup(attachmentsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                )
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 242, Short.MAX_VALUE)
                .addContainerGap()
            )
        );

        // Layout for `this' (SignatureEnvelopedDataPanel)
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(attachmentsPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                )
                .addContainerGap()
            )
        );
        // The file section keeps its preferred height, while the attachments section absorbs any
        // extra vertical space.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(attachmentsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap()
            )
        );
    }
 
    /**
     * A single-selection dialog filtered to XML files; picking a file sets the source and derives
     * its target from the task's current format and flags.
     */
    private void sourceFileButtonActionPerformed(ActionEvent evt) {
    	OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(OpenFileDialog.MODE_SINGLE_SELECTION, "assistant.dataPanel", null);
        dialog.setAcceptFilter(new XMLFileFilter(), ResourceManager.getString(SignatureEnvelopedDataPanel.class, "OpenFileDialog.title"));
        
        dialog.setVisible(true);
        File file = dialog.getSelectedFile();
        // A null selection means the dialog was cancelled, and the current source and target stay
        // as they were.
        if (file != null) {
            // zachowuję hash'e podpisywanych plików
        	fileHashMap.putAll(dialog.getFileHashMap());

            ResourceIdentifier source = ResourceIdentifier.toResource(file);
            SignatureTask taskWrapper = signatureDialogHelper.getSignatureTask();
            ResourceIdentifier target = null;
            target = AssistantHelper.getTarget(source, taskWrapper.getFormat(), false, false, 
                    taskWrapper.isAddingXAdESExtension(), taskWrapper.isEnvelopedSignature(), null);
            // The fragment is cleared so the target names a whole file.
            target.setFragment(null);

            sourceFile = source;
            targetFile = target;

            sourceFileTextField.setText(sourceFile.getName());
            targetFileTextField.setText(targetFile.getName());
            
            // Tells the button-state listener whether enough data is present; here a source has
            // just been set.
            changeButtonState(sourceFile != null);
        }
    }
    
    /**
     * Only the file name is edited; the folder and the other parts of targetFile are kept. Nothing
     * happens before a target exists.
     */
    private void targetFileButtonActionPerformed(ActionEvent evt) {
        if (targetFile != null) {
            String fileNameLabel = ResourceManager.getString(SignatureDataPanel.class, BDL_FILE_NAME);
            String oldName = targetFile.getName();
            String newName = DialogFactory.showInputDialog(fileNameLabel + ":", fileNameLabel, oldName);
            // An empty answer, or a cancelled prompt that StringUtil.isEmpty treats as empty,
            // keeps the old name.
            if (!StringUtil.isEmpty(newName)) {
                targetFile.setName(newName);
                targetFileTextField.setText(targetFile.getName());
            }
        }
    }
    
    /**
     * Removes the selected attachments by mapping each row index to the map entry at the same
     * position in value order.
     */
    private void removeButtonActionPerformed(ActionEvent evt) {
        int[] idx = attachmentTable.getSelectedRows();
        // With nothing selected there is nothing to remove, and the listener is not notified.
        if ((idx == null) || (idx.length <= 0)) return;
        // Walks from the highest selected row down, because removing a later entry does not shift
        // earlier ones. For example, with rows 1 and 3 selected out of 5, row 3 goes first, and
        // index 1 still points at the same entry when it is removed.
        for (int i = idx.length - 1; i >= 0; i--) {
        	// The values array is rebuilt on each pass so that it reflects the removals already
        	// made.
        	ResourceIdentifier ri = (ResourceIdentifier)attachmentMap.values().toArray()[idx[i]];
        	attachmentMap.remove(ri.getAbsolutePath());
        }
        // A full data change is fired, since rows can disappear from anywhere in the sorted order.
        attachmentTableModel.fireTableDataChanged();
        changeButtonState(sourceFile != null);
    }
    
    /**
     * A multiple-selection dialog with no filter; any file can be attached.
     */
    private void addButtonActionPerformed(ActionEvent evt) {
    	OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(OpenFileDialog.MODE_MULTIPLE_SELECTION, "assistant.dataPanel", null);
        dialog.setVisible(true);
        File[] files = dialog.getSelectedFiles();
        if ((files != null) && (files.length > 0)) {
            fileHashMap.putAll(dialog.getFileHashMap());
        	// The conversion and map update run on a worker thread, which posts its UI changes
        	// back to the event queue.
        	AddFilesThread addFilesThread = new AddFilesThread(files);
        	addFilesThread.start();
        }
    }
    
    /**
     * Preloads the panel from the task so that reopening the assistant shows earlier choices. Only
     * the first task object is used as the source/target pair.
     */
    private void setTaskWrapper() {
        SignatureTask taskWrapper = signatureDialogHelper.getSignatureTask();
        SignatureTaskObject[] objectList = taskWrapper.getObjectArray();
        if (objectList.length > 0) {
            SignatureTaskObject taskObject = objectList[0];
            sourceFile = taskObject.getSource();
            targetFile = taskObject.getTarget();
            sourceFileTextField.setText(sourceFile.getName());
            targetFileTextField.setText(targetFile.getName());
        }
        
        // Attachments already on the task are keyed by absolute path, so duplicates in the task
        // list collapse into one row.
        for (Iterator attachmentIterator = taskWrapper.getEnvelopedSignatureAttachmentList().iterator(); attachmentIterator.hasNext(); ) {
    		ResourceIdentifier attachment = (ResourceIdentifier)attachmentIterator.next();
    		attachmentMap.put(attachment.getAbsolutePath(), attachment);
        }
    }
    
    /**
     * Rewrites the task from the panel state. It switches the task to external file data, replaces
     * all objects with at most one source/target object, and replaces the attachment list with the
     * map contents in path order.
     */
    private void updateTaskWrapper() {
    	SignatureTask task = signatureDialogHelper.getSignatureTask();
    	// Only XAdES formats are handled; any other format ends in a RuntimeException and leaves
    	// the task untouched.
    	if (task.getFormat().isXAdES()) {
            task.setDataInside(false);
            task.setDataAsXML(false);
            task.setDataType(DataType.FILES);
            // Existing objects are dropped so the task ends up with exactly one object, or none if
            // no source is set.
            task.removeAllObjects();
    		// wywołanie okna informującego o liczeniu hash-a      
	    	String title = ResourceManager.getString("label.communique"); 
			String msg = ResourceManager.getString(SignatureDataPanel.class, "PleaseWaitDialog.msg.2");
			PleaseWaitDialogRunner pleaseWaitDialogRunner = BasicDialogRunnerFactory.getPleaseWaitDialogRunner(title, "<html><div align='center'><font color='navy'>" + msg + "</font></div></html>");
			EventQueue.invokeLater(pleaseWaitDialogRunner);
            // liczymy hash i zapisujemy, uwzględniamy jedynie pierwszy plik
	    	if (sourceFile != null) {
	    		try {
	                // Reuses a hash cached when the file was picked; on a miss the file is hashed
	                // here, and the hashing can fail.
	                byte[] hash = (byte[])fileHashMap.get(sourceFile.getAbsolutePath());
	                if (hash == null) {
	                	hash = CryptoHelper.getHash(sourceFile.toFile());
	                }
	                // The object is added only after a hash is available, so a failed hash leaves
	                // the task with no objects.
	                task.addObject(new SignatureTaskObject(sourceFile, targetFile, hash));
	            } catch (Exception ex) {
	                // A hashing failure is logged and not rethrown, so the attachment list below
	                // is still rebuilt.
	                logger.log(Level.SEVERE, "Problem z obliczeniem hash'a dla pliku: " + sourceFile.toString(), ex);
	            }
	    	}
	    	// zamykamy okno informujące o liczeniu hash-a
	        EventQueue.invokeLater(pleaseWaitDialogRunner);
            // The list returned by the task is cleared and refilled in place rather than replaced
            // with a new one.
            List<ResourceIdentifier> attachmentList = task.getEnvelopedSignatureAttachmentList();
            attachmentList.clear();
            for (Iterator<ResourceIdentifier> attachmentIterator = attachmentMap.values().iterator(); attachmentIterator.hasNext(); ) {
        		ResourceIdentifier attachment = attachmentIterator.next();
        		attachmentList.add(attachment);
        	}
            return;
    	}
		throw new RuntimeException("Format is incorrect");
    }
    
	/**
	 * Reacts only to the "addXAdESExtension" change, when a source is set. The target is derived
	 * again from the new flags, which discards any name the user typed.
	 */
	public void taskParamsChange(String param) {
        if ((param != null) && param.equals("addXAdESExtension")) {
            if (sourceFile != null) {
                SignatureTask taskWrapper = signatureDialogHelper.getSignatureTask();
                ResourceIdentifier target = null;
	            target = AssistantHelper.getTarget(sourceFile, taskWrapper.getFormat(), false, false, 
	                    taskWrapper.isAddingXAdESExtension(), taskWrapper.isEnvelopedSignature(), null);
	            target.setFragment(null);
                targetFile = target;
                targetFileTextField.setText(targetFile.getName());
            }
        }
    }
    
	/**
	 * Public entry point that delegates to updateTaskWrapper, so it throws for non-XAdES formats.
	 */
	public void addObject() {
        updateTaskWrapper();
	}
		
    
    /**
     * Worker for adding attachments. It disables the buttons, optionally shows a wait dialog,
     * builds the resources off the event thread and then merges them on it. Every UI and map
     * change is posted to the event queue in order.
     */
    private class AddFilesThread extends Thread {
		
		/**
		 * Written and read only inside runnables on the event thread. Because invokeLater runs
		 * tasks in the order they are posted, the dialog is created before the later task disposes
		 * of it.
		 */
		private JDialog dialog = null;
		
        private File[] fileList = null;
		
		public AddFilesThread(File[] fileList) {
			// A null array is rejected at construction; an empty array is never passed by the add
			// handler.
			ParameterValidator.assertNotNull("fileList", fileList);
			this.fileList = fileList;
		}
		
		public void run() {
			// Disabling the buttons stops a second add or a remove from overlapping this batch
			// until the final runnable enables them again.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					addButton.setEnabled(false);
					removeButton.setEnabled(false);
				}
			});
			// The wait dialog appears only for more than 100 files; a batch of exactly 100 shows
			// none, and a batch of 150 does.
			if (fileList.length > 100) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
				    	String title = ResourceManager.getString("label.communique"); 
						String msg = ResourceManager.getString(SignatureDataPanel.class, "PleaseWaitDialog.msg.1");
						dialog = BasicDialogFactory.getPleaseWaitDialog(title, "<html><div align='center'><font color='navy'>" + msg + "</font></div></html>");
						dialog.setVisible(true);
					}
				});
			}
			// Conversion happens on this worker thread, and the final array is handed to the event
			// thread.
			final ResourceIdentifier[] resources = new ResourceIdentifier[fileList.length];
			for (int i = 0; i < fileList.length; i++) {
				resources[i] = ResourceIdentifier.toResource(fileList[i]);
			}
			// attachmentMap is changed only on the event thread, the same thread on which the
			// table model reads it. Paths already present are replaced, not duplicated.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < resources.length; i++) {
						attachmentMap.put(resources[i].getAbsolutePath(), resources[i]);
					}
					attachmentTableModel.fireTableDataChanged();
					changeButtonState(sourceFile != null);
					addButton.setEnabled(true);
					removeButton.setEnabled(true);
				}
			});
			// Uses the same size test as the show step, so the dispose runnable is posted only
			// when a dialog was created earlier in the queue.
			if (fileList.length > 100) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						dialog.dispose();
						dialog = null;
					}
				});
			}
		}
		
	}
    
    
    private JButton addButton;
    private JTable attachmentTable;
    private JPanel attachmentsPanel;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JButton removeButton;
    private JButton sourceFileButton;
    private JTextField sourceFileTextField;
    private JButton targetFileButton;
    private JTextField targetFileTextField;

    
    /**
     * One-column view over attachmentMap; row i is the i-th value in path order, displayed as the
     * label that getFileLabel builds.
     */
    private class AttachmentTableModel extends AbstractFileTableModel {
    	
    	private String columnName = null;
        
        public AttachmentTableModel(String columnName) {
        	this.columnName = columnName;
        }
    	
        public int getColumnCount() {
            return 1;
        }
        
        public String getColumnName(int columnIndex) {
            return columnName;
        }
    	
    	/**
         * @return <code>JLabel.class</code> - komponent
         */
        public Class getColumnClass(int columnIndex) {
            // Returning JLabel.class makes the table use the ComponentTableCellRenderer that the
            // constructor registered for that class.
            return JLabel.class;
        }
        
    	/**
    	 * The null check guards against calls made while the outer field is still unset.
    	 */
    	public int getRowCount() {
    		if (attachmentMap != null) {
    			return attachmentMap.size();
    		}
    		else {
    			return 0;
    		}
    	}

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
        
        public Object getValueAt(int rowIndex, int columnIndex) {
        	// The map values are copied into an array on every call, so each cell lookup costs
        	// time in proportion to the number of attachments.
        	ResourceIdentifier ri = (ResourceIdentifier)attachmentMap.values().toArray()[rowIndex];
            return getFileLabel(ri);
        }
    	
    }
	
}
