/*
 * Shows a modal progress dialog while a DecryptionTask is decrypted object by object on a
 * background thread. execute stores the task and listener, sets the progress bar range to the
 * object count, queues the dialog display on the event thread and starts DecryptingThread. The
 * thread walks a DecryptionTaskIterator while the inherited process flag is true. For each object
 * it resolves overwrite conflicts, lazily builds one EncryptingAdapter, and repeats decryption
 * until the object has a status. The overwrite choices, the adapter, its properties and the chosen
 * certificates are kept in fields and shared by all objects of the task. When the loop ends with
 * process still set, the listener gets endTask and the dialog is disposed.
 */
package pl.com.galmelix.szafir.ui.tasks.decryption;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.library.adapters.EncryptingAdapter;
import pl.com.galmelix.crypto.library.properties.EncryptingProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.DecryptionTOStatus;
import pl.com.galmelix.szafir.tasks.DecryptionTask;
import pl.com.galmelix.szafir.tasks.DecryptionTaskObject;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.ui.dialogs.DecryptionKeyCertDialog;
import pl.com.galmelix.szafir.ui.dialogs.ICertificateManager;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogRunnerFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.OverrideDialog;
import pl.com.galmelix.szafir.ui.dialogs.basic.OverrideDialogRunner;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogRunnerFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.SaveFileDialogRunner;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskDialog;
import pl.com.galmelix.szafir.util.CertificateManager;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.UIHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.Timer;
import pl.com.galmelix.util.swing.SwingHelper;

public class DecryptionTaskDialog extends AbstractTaskDialog {
    /**
     * Set by execute and returned by getTaskWrapper; null until execute is called.
     */
    private DecryptionTask task = null;
    /**
     * Built on the first object and reused for every later object of the task.
     */
    private EncryptingAdapter adapter = null;
    /**
     * Created together with the adapter; before each decrypt call it is updated in place with the
     * current certificate list.
     */
    private EncryptingProperties encryptingProperties = null;
    private DecryptionTaskIterator taskIterator = null;
    /**
     * Certificates chosen for decryption, kept across objects so later files reuse the same
     * choice. They are read again only while the list is null or empty, or when decrypt returns
     * result code 2.
     */
    private ArrayList<KeyCertInfo> keyCertInfoList = null;
    /**
     * Once set, existing target files are overwritten without asking for the rest of the task.
     */
    private boolean overrideYesToAll = false;
    /**
     * Once set, every later object is given a new file name through the save dialog, without
     * checking whether its target exists.
     */
    private boolean overrideNoToAll = false;
    /**
     * Created on the first call to readCertificates and reused afterwards.
     */
    private ICertificateManager certificateManager = null;

    /**
     * Uchwyt do dziennika aplikacji.
     */
    private static final Logger logger =
        Logger.getLogger(DecryptionTaskDialog.class.getName());


    // Variables declaration - do not modify
    private JScrollPane jScrollPane1;
    private JProgressBar progressBar;
    private JPanel progressPanel;
    private JTextPane stepDescriptionTextPane;
    // End of variables declaration

    /**
     * Constructor.
     *
     * @param parent parent window
     */
    public DecryptionTaskDialog(Frame parent) {
        // The second argument makes the dialog modal. That is why execute queues setVisible
        // instead of calling it directly.
        super(parent, true);
        initComponents();
        // Must run after initComponents, because it casts the progress panel's border to the
        // TitledBorder created there.
        setRes2Component();
        HelpUtil.addHelpAction(this);
        // Replaces the placeholder text from initComponents with an empty body coloured like the
        // progress panel, so the pane shows no text until the first step.
        stepDescriptionTextPane.setText(
        		"<html><body bgcolor='" +
        		SwingHelper.getHTMLColor(progressPanel.getBackground()) + "'>" +
        		"</body></html>");
        packAndCenterByFrame();
    }

    //--------------------------------------------------------------------------
    // private - methods
    //--------------------------------------------------------------------------

    //
    // Component "resource methods" ----------------------------------------
    //

    private void setRes2Component() {
        // Overrides the hard-coded title and border text set in initComponents with texts from
        // resources.
        setTitle(ResourceManager.getString(DecryptionTaskDialog.class, "title"));
        ((TitledBorder)progressPanel.getBorder()).setTitle(
                ResourceManager.getString(DecryptionTaskDialog.class, "progressPanel"));
        UIHelper.setFontBold((TitledBorder)progressPanel.getBorder());
    }

    /**
     * Builds the components and GroupLayout. The border title and the text pane contents set here
     * are placeholders that later steps overwrite.
     */
    private void initComponents() {
        progressPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        stepDescriptionTextPane = new JTextPane();
        progressBar = new JProgressBar();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        progressPanel.setBorder(BorderFactory.createTitledBorder(" Postęp szyfrowania "));

        jScrollPane1.setBorder(null);
        jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // Step descriptions set the HTML body bgcolor to the progress panel's background.
        stepDescriptionTextPane.setBackground(new Color(255, 255, 0));
        stepDescriptionTextPane.setBorder(null);
        stepDescriptionTextPane.setContentType("text/html");
        stepDescriptionTextPane.setEditable(false);
        stepDescriptionTextPane.setText("<html>\r\nSzyfrowanie pliku 1/1:\n</html>\r\n");
        // The pane height is pinned to 16 px while its width may grow without limit; the
        // surrounding scroll pane is fixed at 34 px in the vertical group below.
        stepDescriptionTextPane.setMaximumSize(new Dimension(2147483647, 16));
        stepDescriptionTextPane.setMinimumSize(new Dimension(77, 16));
        stepDescriptionTextPane.setPreferredSize(new Dimension(77, 16));
        jScrollPane1.setViewportView(stepDescriptionTextPane);

        progressBar.setStringPainted(true);

        GroupLayout progressPanelLayout = new GroupLayout(progressPanel);
        progressPanel.setLayout(progressPanelLayout);
        progressPanelLayout.setHorizontalGroup(
            progressPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, progressPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(progressPanelLayout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(progressBar, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 548, Short.MAX_VALUE)
                        .addComponent(jScrollPane1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 548, Short.MAX_VALUE))
                    .addContainerGap())
        );
        // The vertical gap between the description and the progress bar may stretch, so extra
        // panel height goes into the gap rather than into the components.
        progressPanelLayout.setVerticalGroup(
        	progressPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(progressPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(progressPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(progressPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AbstractTask getTaskWrapper() {
        // Exposes the decryption task to the base class; it is null before execute.
        return this.task;
    }

	/**
	 * Resizing needs no handling, because the dialog is created non-resizable.
	 */
	@Override
	public void componentResized(ComponentEvent evt) {
	}

    /**
     * Wykonuje zadanie deszyfrowania, prezentując jego postęp w dialogu.
     *
     * @param task zadanie do realizacji
     * @param taskEventListener odbiorca informacji o zakończeniu zadania
     */
    public void execute(DecryptionTask task, final ITaskEventListener taskEventListener) {
        // Both arguments are required, because the thread calls getTaskEventListener().endTask
        // when it finishes.
        ParameterValidator.assertNotNull("task", task);
        ParameterValidator.assertNotNull("taskEventListener", taskEventListener);

        this.task = task;
        setTaskEventListener(taskEventListener);
        // The decrypting thread loops only while this inherited flag is true, and clears it when
        // it finishes.
        process = true;

    	taskIterator = new DecryptionTaskIterator(task);
    	// Object 0 is read directly before the iterator has moved, so the task must contain at
    	// least one object. This lets the first file's name show as soon as the dialog appears.
    	DecryptionTaskObject object = task.getObject(0);
        stepDescriptionTextPane.setText(
                DecryptionTaskHelper.getStepDescription2(object.getSource().getNameAndFragment(),
                		this.taskIterator, this.progressPanel.getBackground()));

        progressBar.setMinimum(0);
        // Range 0..object count; the thread advances the value once per processed object.
        progressBar.setMaximum(task.getObjectCount());
        progressBar.setValue(0);

        // On a modal dialog setVisible blocks until the dialog closes, so it is queued on the
        // event thread. This lets execute return and start the decrypting thread.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    setVisible(true);
                } catch (Throwable th) {
                    // Wyjątek jest ignorowany.
                }
            }
        });

        // Deszyfrowanie wykonywane jest w osobnym wątku.
    	DecryptingThread thread = new DecryptingThread();
        thread.start();
    }

    private class DecryptingThread extends Thread {
        //--------------------------------------------------------------------
        // public - methods
        //--------------------------------------------------------------------

        /**
         * Constructor
         */
        public DecryptingThread() {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
        	DecryptionTaskObject object = null;
			// process is checked before next(), so a cleared flag stops the loop without advancing
			// the iterator.
			while (process && taskIterator.next()) {
				object = taskIterator.getTaskObject();
		        stepDescriptionTextPane.setText(
		                DecryptionTaskHelper.getStepDescription2(object.getSource().getNameAndFragment(),
		                		taskIterator, progressPanel.getBackground()));
		        // May change the object's target path, so it must run before the target is used
		        // for folder creation and decryption.
		        override(object);

		        // Budowa adaptera ----------------------------------------
		        if (adapter == null) {
		        	// Applies configuration to the system and engine once, before the adapter and
		        	// its properties are created.
		        	ConfigManager.getInstance().setParamsToSystemAndEngine();
		            encryptingProperties = DecryptionTaskHelper.getDecryptingProperties(task);
		            adapter = new EncryptingAdapter(
		                    encryptingProperties, new PasswordContainer(
		                    getAdapterPasswordHandler()));
		        }

		        EncryptingResultWrapper encryptingResult = null;
		        // Any Throwable from this block gives the object an ERROR status, which also ends
		        // the retry loop.
		        try {
		        	// Deszyfrowanie jest powtarzane, dopóki obiekt nie otrzyma statusu.
		        	while (object.getStatus() == DecryptionTOStatus.NONE) {
			            // Pomiar czasu wykonania operacji.
			            Timer timer = new Timer();
			            // The timer covers one pass: reading recipients, choosing certificates and
			            // decrypting. Its time is logged at CONFIG level.
			            timer.start();

		                // Recipient identifiers are read from the encrypted source on every pass
		                // and used to match certificates.
		                List<IssuerAndSerialNumberWrapper> recipientInfos = adapter.getRecipients(object.getSource().toURI());

		                // Certyfikaty są odczytywane tylko wtedy, gdy lista jest pusta.
			            if (keyCertInfoList == null ||
			            		keyCertInfoList.isEmpty())
			            {
			                keyCertInfoList = readCertificates(recipientInfos);
			            }
			            // Runs on every pass, so a certificate list chosen again after result code
			            // 2 takes effect on the next decrypt attempt.
			            DecryptionTaskHelper.updateDecryptingProperties(
			                    encryptingProperties, keyCertInfoList);

		                // Parent folders of the target are created before decrypt writes the
		                // output file.
		                createTargetFolder(object.getTarget());
		                encryptingResult = adapter.decrypt(object.getSource().toURI(), object.getTarget().toURI());
		                // For code 2, certificates are chosen again from the recipient infos in
		                // the result. If none are found the object is skipped; otherwise its
		                // status stays NONE and the while loop decrypts it again. Example: the
		                // first pass returns 2, the user picks one certificate, and the second
		                // pass returns 0, which gives OK.
		                if (encryptingResult.getResult() == 2) {
		                    // Ponowny wybór certyfikatu na podstawie informacji o odbiorcach.
                            List<IssuerAndSerialNumberWrapper> issuerAndSerialNumber =
                                encryptingResult.getRecipientInfos();
                            keyCertInfoList = readCertificates(issuerAndSerialNumber);
                            if (keyCertInfoList == null ||
                            		keyCertInfoList.isEmpty()) {
		                    	object.setStatus(DecryptionTOStatus.SKIP,
		                                DecryptionTaskHelper.getStatusDescription(DecryptionTOStatus.SKIP));
                            }
                        } else if (encryptingResult.getResult() != 1) {
		                    // Every result code other than 1 and 2 is treated as success.
		                    object.setStatus(DecryptionTOStatus.OK,
		                            DecryptionTaskHelper.getStatusDescription(DecryptionTOStatus.OK, object.getTarget()));
		                    // Once any target has a zip entry name, the task is flagged and later
		                    // objects are not checked again.
		                    if (!task.isSzafirCompression()) {
		                    	String zipEntryName = CommonUtils.getKirZipEntryName(object.getTarget().toFile());
		                    	if (zipEntryName != null) {
		                    		task.setSzafirCompression(true);
		                    	}
		                    }
		                } else {
				            // Result code 1 is an error; the fail message becomes the cause, or a
				            // generic message when it is empty.
				            String errorCause = encryptingResult.getFailMessage();
				            if (StringUtil.isEmpty(errorCause)) {
				                errorCause = ResourceManager.getString("ERROR.UNCLASSIFIED_ERROR");
				            }
				            object.setStatus(DecryptionTOStatus.ERROR,
				                    DecryptionTaskHelper.getStatusDescription(DecryptionTOStatus.ERROR, errorCause));
		                    logger.log(Level.SEVERE, "Problem z wykonaniem podpisu\r\n" +
		                            encryptingResult.getStackTrace());
		                }
		                timer.stop();
		                logger.log(Level.CONFIG, "EncryptingAdapter.decrypt(...) - " +
		                        timer.getTimeString());
			        }
		        } catch (OutOfMemoryError ex) {
		            // An OutOfMemoryError marks only the current object as failed; the loop then
		            // moves on to the next object.
		            String errorCause = ResourceManager.getString("ERROR.OUT_OF_MEMORY");
		            object.setStatus(DecryptionTOStatus.ERROR,
		                    DecryptionTaskHelper.getStatusDescription(DecryptionTOStatus.ERROR, errorCause));
		            logger.log(Level.SEVERE, "Problem z wykonaniem podpisu", ex);
				    // Po wystąpieniu problemu z pamięcią wywoływany jest
				    // Garbage Collector.
				    System.gc();
		        } catch (Throwable th) {
		            // Any other error or exception gets the unclassified-error description.
		            String errorCause = ResourceManager.getString("ERROR.UNCLASSIFIED_ERROR");
		            object.setStatus(DecryptionTOStatus.ERROR,
		                    DecryptionTaskHelper.getStatusDescription(DecryptionTOStatus.ERROR, errorCause));
		            logger.log(Level.SEVERE, "Problem z wykonaniem podpisu", th);
		        } finally {
		        	// A skipped object keeps no result. After an exception the value stored may be
		        	// null or the result of an earlier pass.
		        	if (object.getStatus() != DecryptionTOStatus.SKIP) {
			            object.setEncryptingResult(encryptingResult);
		        	}
		        }
		        progressBar.setValue(taskIterator.getObjectIndex());
            }
			// The listener is notified and the dialog disposed only while process is still true.
			// If the flag was cleared elsewhere, none of this happens here.
			if (process) {
	            getTaskEventListener().endTask(task);
	            process = false;
	            dispose();
			}
        }

		/**
		 * Jeśli plik docelowy już istnieje, pyta użytkownika, czy go nadpisać,
		 * czy zmienić nazwę pliku.
		 * 
		 * @param object obiekt zadania
		 */
		private void override(DecryptionTaskObject object) {
			// After "no to all", every object is renamed without checking whether its target
			// exists.
			if (overrideNoToAll) {
				newFileName(object);
			} else if (!overrideYesToAll) {
				File fileTarget = object.getTarget().toFile();
				if (fileTarget.exists()) {
			        OverrideDialogRunner dialogRunner = BasicDialogRunnerFactory.getOverrideDialogRunner(
			        		fileTarget.getName(), OverrideDialog.MODE_MULTIPLE);
			        try {
						// invokeAndWait blocks this worker thread until the user answers on the
						// event thread. Exceptions are printed and the dialog result is read
						// anyway.
						EventQueue.invokeAndWait(dialogRunner);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
			        // tak dla wszystkich - nadpisanie wszystkich, nie - nowa nazwa,
			        // nie dla wszystkich - nowa nazwa dla wszystkich
			        int result = dialogRunner.getDialog().getResult();
			        // Yes-to-all and no-to-all are remembered for later objects; plain yes
			        // overwrites only this file.
			        if (result == OverrideDialog.RESULT_YES_TO_ALL) {
			        	overrideYesToAll = true;
			        } else if (result == OverrideDialog.RESULT_NO_TO_ALL) {
			        	overrideNoToAll = true;
			        }
			        // Both "no" answers lead to a new name for this object; "no to all" also
			        // causes the earlier branch to be taken for later objects.
			        if (result == OverrideDialog.RESULT_NO ||
			        		result == OverrideDialog.RESULT_NO_TO_ALL)
			        {
			        	newFileName(object);
			        }
				}
			}
		}

		/**
		 * Tworzy nową nazwę pliku.
		 * 
		 * @param object
		 */
		private void newFileName(DecryptionTaskObject object) {
	        File targetFile = null;
	        // The save dialog opens in the target's folder with its current name, and reopens
	        // until a file is selected.
	        do {
		        SaveFileDialogRunner saveFileDialogRunner =
		            FileDialogRunnerFactory.getSaveFileDialogRunner(
		            		"EncryptionTaskDialog.newFile",
		            		object.getTarget().getParent().toFile(),
		            		object.getTarget().getName());
		        try {
					EventQueue.invokeAndWait(saveFileDialogRunner);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
		        targetFile = saveFileDialogRunner.getDialog().getSelectedFile();
	        } while (targetFile == null);
	        // Only the target's path changes; the source identifier and the task's other objects
	        // are untouched.
	        object.getTarget().setAbsolutePath(targetFile.getAbsolutePath());
		}

        /**
         * Tworzy folder docelowy wraz z folderami nadrzędnymi, jeśli nie
         * istnieje.
         *
         * @param ri <code>ResourceIdentifier</code> pliku lub folderu
         */
        private void createTargetFolder(ResourceIdentifier ri) {
            // A null identifier is ignored.
            if (ri != null) {
                try {
                    File folder = ri.toFile();
                    // isDirectory is false for a path that does not exist yet, so for a new output
                    // file its parent folder is the one created.
                    if (!folder.isDirectory()) {
                        folder = folder.getParentFile();
                    }
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Collects the decryption certificates that match the recipients. Exactly one match is
         * used directly. With zero or several matches the list is cleared and the user picks one
         * in DecryptionKeyCertDialog. The result is empty if the dialog returns nothing.
         */
        private ArrayList<KeyCertInfo> readCertificates(List<IssuerAndSerialNumberWrapper> issuerAndSerialNumber) {
            ArrayList<KeyCertInfo> result = new ArrayList<KeyCertInfo>();
            try {
                if (certificateManager == null) {
                	certificateManager = new CertificateManager(true);
                }
                // When reloadCert returns false no certificate is matched, so the selection dialog
                // is shown.
                if (certificateManager.reloadCert()) {
                    KeyCertInfo[] certList = certificateManager.getCertificatesForDecryption();
                    if (certList != null && certList.length > 0) {
                        for (int i = 0; i < certList.length; i++) {
                            KeyCertInfo keyCertInfo = certList[i];
                            if (CertificateManager.certificateMatchesList(keyCertInfo, issuerAndSerialNumber)) {
                            	result.add(keyCertInfo);
                            }
                        }
                    }
                }
                // Example: two matching certificates give size 2, so the list is cleared and the
                // user chooses one; a single match skips the dialog.
                if (result.isEmpty() ||
                		result.size() > 1)
                {
                	result.clear();
                    DecryptionKeyCertDialog certDialog = new DecryptionKeyCertDialog(
		    		        MainFrameFactory.getMainFrame(), true,
				    		certificateManager,
						    issuerAndSerialNumber,
						    logger);
                    certDialog.setVisible(true);
			        if (certDialog.getKeyCertInfo() != null) {
			        	KeyCertInfo keyCertInfo = certDialog.getKeyCertInfo();
			        	result.add(keyCertInfo);
			        }
                }
            } catch (Exception ex) {
                // Exceptions are printed and the list as built so far is returned.
                ex.printStackTrace();
            }
            return result;
        }

    }
}
