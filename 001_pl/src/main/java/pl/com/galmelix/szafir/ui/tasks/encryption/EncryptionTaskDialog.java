/*
 * Shows a progress dialog for one encryption task and encrypts its files on a separate worker
 * thread. execute fills the certificate list, the algorithm and compression labels and the
 * progress bar from the task, queues the dialog to be shown, and starts an EncryptingThread. That
 * thread walks the task's objects through an EncryptionTaskIterator. For each object it asks on
 * the event thread whether an existing target may be overwritten, encrypts the source to the
 * target with one lazily built EncryptingAdapter, and records a status and a result on the object.
 * The overwrite answers, the adapter and the inherited process flag are shared by all objects of
 * one run; if the loop ends with the flag still set, the listener is told the task ended and the
 * dialog is disposed.
 */
package pl.com.galmelix.szafir.ui.tasks.encryption;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.library.adapters.EncryptingAdapter;
import pl.com.galmelix.crypto.library.properties.EncryptingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.EncryptionTOStatus;
import pl.com.galmelix.szafir.tasks.EncryptionTask;
import pl.com.galmelix.szafir.tasks.EncryptionTaskObject;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.ui.assistant.compact.EncryptCertListCellRenderer;
import pl.com.galmelix.szafir.ui.assistant.compact.EncryptCertListModel;
import pl.com.galmelix.szafir.ui.dialogs.CertificateInfoDialog;
import pl.com.galmelix.szafir.ui.dialogs.DecisionDialog;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogRunnerFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.OverrideDialog;
import pl.com.galmelix.szafir.ui.dialogs.basic.OverrideDialogRunner;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogRunnerFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.SaveFileDialogRunner;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskDialog;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.UIHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.Timer;
import pl.com.galmelix.util.swing.SwingHelper;

/**
 * The override flags are cleared only in the constructor, so a yes-to-all or no-to-all answer
 * carries over to every later object handled by the same instance.
 */
public class EncryptionTaskDialog extends AbstractTaskDialog {

	/**
	 * Set by execute; it is also returned by getTaskWrapper and passed to endTask when the run
	 * finishes.
	 */
	private EncryptionTask task;
	/**
	 * Null until the worker thread handles its first object, then reused for every later object of
	 * the run.
	 */
	private EncryptingAdapter adapter;
	/**
	 * Built from the task at the moment the adapter is created.
	 */
	private EncryptingProperties encryptingProperties;
	/**
	 * Cursor over the task's objects; its position drives both the step text and the progress bar
	 * value.
	 */
	private EncryptionTaskIterator taskIterator;

	/** Model listy docelowych certyfikatów szyfrowania. */
	private EncryptCertListModel targetCertListModel;

	/** Czy zastapic wszystkie wcześniej istniejace obiekty. **/
	private boolean overrideYesToAll;
	/** Czy nie zastępować nowością wszystkich wcześniej istniejacych obiektów. **/
	private boolean overrideNoToAll;

	private static final Logger logger = Logger.getLogger(EncryptionTaskDialog.class.getName());

	/**
	 * Creates new form EncryptionTaskDialog
	 *
	 * @param parent
	 *            Frame - okno rodzica
	 */
	public EncryptionTaskDialog(Frame parent) {
		super(parent, true);

		task = null;
		adapter = null;
		encryptingProperties = null;
		taskIterator = null;
		targetCertListModel = null;
		overrideYesToAll = false;
		overrideNoToAll = false;

		// Components must exist before setRes2Component, which replaces the generated placeholder
		// texts and border titles with resource strings.
		initComponents();
		setRes2Component();

		HelpUtil.addHelpAction(this);

		// Replaces the generated sample text with an empty HTML page whose body colour is taken
		// from the progress panel, instead of the yellow set on the pane in initComponents.
		stepDescriptionTextPane.setText(
			"<html><body bgcolor='" +
			SwingHelper.getHTMLColor(progressPanel.getBackground()) +
			"'></body></html>");

		packAndCenterByFrame();
	}

	/**
	 * Replaces the generated Polish placeholders of the title, the three border titles and the two
	 * caption labels with resource strings, and makes the border titles bold; the value labels are
	 * filled later by execute.
	 */
	private void setRes2Component() {
		setTitle(ResourceManager.getString(EncryptionTaskDialog.class, "title"));
		((TitledBorder)certPanel.getBorder()).setTitle(ResourceManager.getString(EncryptionTaskDialog.class, "certPanel"));
		((TitledBorder)paramsPanel.getBorder()).setTitle(ResourceManager.getString(EncryptionTaskDialog.class, "paramsPanel"));
		// A colon and a space are appended here, so the resource entries hold only the bare
		// caption.
		algorithmLabel.setText(ResourceManager.getString(EncryptionTaskDialog.class, "algorithmLabel") + ": ");
		compressionLabel.setText(ResourceManager.getString(EncryptionTaskDialog.class, "compressionLabel") + ": ");
		((TitledBorder)progressPanel.getBorder()).setTitle(ResourceManager.getString(EncryptionTaskDialog.class, "progressPanel"));

		UIHelper.setFontBold((TitledBorder)certPanel.getBorder());
		UIHelper.setFontBold((TitledBorder)paramsPanel.getBorder());
		UIHelper.setFontBold((TitledBorder)progressPanel.getBorder());
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        certPanel = new JPanel();
        jScrollPane3 = new JScrollPane();
        targetCertList = new JList();
        paramsPanel = new JPanel();
        algorithmLabel = new JLabel();
        jLabel1 = new JLabel();
        algorithmValueLabel = new JLabel();
        compressionLabel = new JLabel();
        compressionValueLabel = new JLabel();
        progressPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        stepDescriptionTextPane = new JTextPane();
        progressBar = new JProgressBar();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        certPanel.setBorder(BorderFactory.createTitledBorder(" Certyfikaty "));

        // Placeholder model for the form editor; execute swaps in an EncryptCertListModel built
        // from the task's certificates.
        targetCertList.setModel(new AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        targetCertList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Both the mouse handler and the key handler end in targetCertListKeyReleased, which opens
        // the details of the selected certificate.
        targetCertList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                targetCertListMouseClicked(evt);
            }
        });
        targetCertList.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                targetCertListKeyReleased(evt);
            }
        });
        jScrollPane3.setViewportView(targetCertList);

        GroupLayout certPanelLayout = new GroupLayout(certPanel);
        certPanel.setLayout(certPanelLayout);
        certPanelLayout.setHorizontalGroup(
            certPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(certPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 548, Short.MAX_VALUE)
                .addContainerGap())
        );
        certPanelLayout.setVerticalGroup(
            certPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(certPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 125, Short.MAX_VALUE)
                .addContainerGap())
        );

        paramsPanel.setBorder(BorderFactory.createTitledBorder(" Parametry "));

        // Design-time caption; setRes2Component overwrites it with the resource string.
        algorithmLabel.setText("AlgorytM: ");

        // Blank label used only as a horizontal spacer between the algorithm pair and the
        // compression pair.
        jLabel1.setText("                ");

        // Value labels are bold and one point larger than the default font, so they stand out from
        // their captions.
        algorithmValueLabel.setFont(algorithmValueLabel.getFont().deriveFont(algorithmValueLabel.getFont().getStyle() | Font.BOLD, algorithmValueLabel.getFont().getSize()+1));
        algorithmValueLabel.setText("AES");

        compressionLabel.setText("KompresjA: ");

        compressionValueLabel.setFont(compressionValueLabel.getFont().deriveFont(compressionValueLabel.getFont().getStyle() | Font.BOLD, compressionValueLabel.getFont().getSize()+1));
        // Placeholder; execute replaces it with the localized yes or no for the task's compression
        // setting.
        compressionValueLabel.setText("NiE");

        GroupLayout paramsPanelLayout = new GroupLayout(paramsPanel);
        paramsPanel.setLayout(paramsPanelLayout);
        paramsPanelLayout.setHorizontalGroup(
            paramsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(paramsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(algorithmLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(algorithmValueLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(compressionLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(compressionValueLabel)
                .addContainerGap(336, Short.MAX_VALUE))
        );
        paramsPanelLayout.setVerticalGroup(
            paramsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, paramsPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(paramsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(algorithmLabel)
                    .addComponent(algorithmValueLabel)
                    .addComponent(jLabel1)
                    .addComponent(compressionLabel)
                    .addComponent(compressionValueLabel))
                .addContainerGap())
        );

        progressPanel.setBorder(BorderFactory.createTitledBorder(" Postęp szyfrowania "));

        jScrollPane1.setBorder(null);
        jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        stepDescriptionTextPane.setEditable(false);
        // Design-time colour; the constructor and the step descriptions supply an HTML body colour
        // taken from the progress panel.
        stepDescriptionTextPane.setBackground(new Color(255, 255, 0));
        stepDescriptionTextPane.setBorder(null);
        stepDescriptionTextPane.setContentType("text/html");
        stepDescriptionTextPane.setText("<html>\r\nSzyfrowanie pliku 1/1:\n</html>\r\n");
        // Height is pinned at 16 while width may grow; the enclosing scroll pane is laid out at a
        // fixed 34 pixels with a vertical scroll bar always shown, so longer descriptions scroll
        // rather than resize the dialog.
        stepDescriptionTextPane.setMaximumSize(new Dimension(2147483647, 16));
        stepDescriptionTextPane.setMinimumSize(new Dimension(77, 16));
        stepDescriptionTextPane.setPreferredSize(new Dimension(77, 16));
        jScrollPane1.setViewportView(stepDescriptionTextPane);

        // Paints the progress text over the bar; the range is set per task in execute.
        progressBar.setStringPainted(true);

        GroupLayout progressPanelLayout = new GroupLayout(progressPanel);
        progressPanel.setLayout(progressPanelLayout);
        progressPanelLayout.setHorizontalGroup(
            progressPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, progressPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(progressPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(progressBar, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 548, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING,  GroupLayout.DEFAULT_SIZE, 548, Short.MAX_VALUE))
                .addContainerGap())
        );
        progressPanelLayout.setVerticalGroup(
            progressPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(progressPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout. PREFERRED_SIZE, 34, GroupLayout. PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(progressBar, GroupLayout. PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout. PREFERRED_SIZE)
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(progressPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(certPanel,  GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(paramsPanel, GroupLayout.Alignment.TRAILING,  GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Panels keep their preferred heights and are stacked top to bottom; any extra height goes
        // to the gap under the progress panel.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(certPanel,  GroupLayout. PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout. PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(paramsPanel,  GroupLayout. PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout. PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(progressPanel,  GroupLayout. PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout. PREFERRED_SIZE)
                .addContainerGap( GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }//GEN-END:initComponents

	/**
	 * Opens a CertificateInfoDialog for the selected certificate when the released key is the
	 * space bar; a null event, no selection or a null list element does nothing.
	 */
	private void targetCertListKeyReleased(KeyEvent evt) {// GEN-FIRST:event_targetCertListKeyReleased
		final int index = targetCertList.getSelectedIndex();
		if (index >= 0) {
			if (evt != null && evt.getKeyCode() == KeyEvent.VK_SPACE) {
				// The cast relies on the model installed by execute holding CertificateInfoWrapper
				// elements.
				final CertificateInfoWrapper certInfo =
					(CertificateInfoWrapper)targetCertListModel.getElementAt(index);

				if (certInfo != null) {
					final CertificateInfoDialog infoDialog =
						new CertificateInfoDialog(MainFrameFactory.getMainFrame(), true, certInfo);
					infoDialog.setVisible(true);
				}
			}
		}
	}// GEN-LAST:event_targetCertListKeyReleased

	/**
	 * A click count of 2 or more is turned into a synthetic space key event from the same source,
	 * so the key handler opens the certificate; any other click passes null, which the handler
	 * ignores.
	 */
	private void targetCertListMouseClicked(MouseEvent evt) {// GEN-FIRST:event_targetCertListMouseClicked
		if (evt != null && evt.getClickCount() >= 2) {
			targetCertListKeyReleased(new KeyEvent((Component)evt.getSource(),
				evt.getID(), evt.getWhen(), 0, KeyEvent.VK_SPACE, ' '));
		} else {
			targetCertListKeyReleased(null);
		}
	}// GEN-LAST:event_targetCertListMouseClicked

	/**
	 * @see pl.com.galmelix.szafir.ui.tasks.AbstractTaskDialog#getTaskWrapper()
	 */
	protected AbstractTask getTaskWrapper() {
		// Null until execute has been called.
		return task;
	}

	/**
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	public void componentResized(ComponentEvent e) {
		// Pusta implementacja.
	}

	/**
	 * Uruchomienie okna dialogowego, a co za tym idzie operacji szyfrowania
	 * dokumentow.
	 *
	 * @param task
	 *            EncryptionTask - Realizowane zadanie szyfrowania dokumentów
	 * @param taskEventListener
	 *            ITaskEventListener - Obiekt reagujący na rozpoczęcie i/lub
	 *            zakoczenie zadania.
	 */
	public void execute(final EncryptionTask task, ITaskEventListener taskEventListener) {
		// Both arguments are checked before any field of the dialog is changed.
		ParameterValidator.assertNotNull("task", task);
		ParameterValidator.assertNotNull("taskEventListener", taskEventListener);

		this.task = task;

		this.setTaskEventListener(taskEventListener);

		// Inherited flag that keeps the worker loop running; it is set before the thread exists so
		// that the first loop check passes.
		process = true;
		// run calls next() before reading each object, so the fresh iterator starts before the
		// first one.
		taskIterator = new EncryptionTaskIterator(task);

		final EncryptCertListCellRenderer listCellRenderer = new EncryptCertListCellRenderer();
		// Replaces the placeholder list model with the task's target certificates, drawn by the
		// dedicated renderer with a 4-pixel inner margin.
		targetCertListModel = new EncryptCertListModel(task.getCertificateList());
		targetCertList.setModel(targetCertListModel);
		targetCertList.setCellRenderer(listCellRenderer);
		targetCertList.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		algorithmValueLabel.setText(task.getAlgorithm().name());
		compressionValueLabel.setText(ResourceManager.getYesNo(task.isCompression()));

		// The first object's source name gives the text shown before the worker thread starts; the
		// thread rewrites the text for each object.
		final EncryptionTaskObject object = task.getObject(0);

		stepDescriptionTextPane.setText(
			EncryptionTaskHelper.getStepDescription2(object.getSource().getNameAndFragment(),
				taskIterator, progressPanel.getBackground()));

		// The range runs from 0 to the object count, for 3 objects 0 to 3, and each pass of the
		// worker loop sets the value to the iterator's index.
		progressBar.setMinimum(0);
		progressBar.setMaximum(task.getObjectCount());
		progressBar.setValue(0);

		// Showing the dialog is queued on the event thread rather than done here, and any
		// exception from setVisible is discarded.
		EventQueue.invokeLater(new Runnable() {
				public void run() {
					try {
						setVisible(true);
					} catch (Throwable t) {
						// ignorowany wyjątek
					}
				}
			}
		);

		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			// ignorowany wyjątek
		}

		// The worker starts after a one-second pause and runs on its own, so this method returns
		// without waiting for the encryption to finish.
		final EncryptingThread thread = new EncryptingThread();
		thread.start();
	}

	/**
	 * Wątek realizujący faktyczną operację szyfrowania. Z okna dialogowego
	 * tworzony jest nowy wątek w celu zobrazowania postępu szyfrowania, a także
	 * pozostawienia możliwości reagowania na pytania przy nadpisywaniu plików.
	 */
	private class EncryptingThread extends Thread {

		private DecisionDialog dialog;

		public EncryptingThread() {
			super();
			dialog = null;

		}

		/**
		 * Metoda wykonania wątku.
		 * @see java.lang.Thread#run()
		 */
		public void run() {
			// Ends when the iterator has no more objects or when the inherited process flag is
			// cleared; the flag is checked once before each object, so an object already started
			// is completed.
			while (process) {

				if (!taskIterator.next()) {
					break;
				}

				final EncryptionTaskObject object =	taskIterator.getTaskObject();

				// The step text is updated from this worker thread before each object, using the
				// iterator's current position.
				stepDescriptionTextPane.setText(EncryptionTaskHelper.getStepDescription2(
					object.getSource().getNameAndFragment(),
					taskIterator, progressPanel.getBackground()));

				// Overwriting is settled before encryption because it may change the object's
				// target path.
				override(object);

				// Built once, on the first object: system and engine parameters are applied from
				// the configuration first, then properties are derived from the task, and later
				// objects reuse both.
				if (adapter == null) {
					ConfigManager.getInstance().setParamsToSystemAndEngine();

					encryptingProperties = EncryptionTaskHelper.getEncryptingProperties(task);

					// The adapter gets its passwords through the handler from the inherited
					// getAdapterPasswordHandler.
					adapter = new EncryptingAdapter(encryptingProperties,
						new PasswordContainer(getAdapterPasswordHandler()));
				}

				// Stays null when encryptFile throws; the finally block stores it on the object in
				// every case, so an object that failed this way carries a null result.
				EncryptingResultWrapper encryptingResult = null;

				try {
					// Measures folder creation and encryption; the time is logged only when no
					// exception was thrown.
					final Timer timer = new Timer();

					timer.start();

					// Creates the target's folder before encryptFile writes to the target URI.
					createTargetFolder(object.getTarget());
					encryptingResult = adapter.encryptFile(
						object.getSource().toURI(),
						object.getTarget().toURI());

					// Wynik 1 oznacza niepowodzenie szyfrowania.
					if (encryptingResult.getResult() != 1) {
						// Any result other than 1 counts as success, and the status text names the
						// target.
						object.setStatus(EncryptionTOStatus.OK,
							EncryptionTaskHelper.getStatusDescription(
								EncryptionTOStatus.OK, object.getTarget()));
					} else {
						String errorCause = encryptingResult.getFailMessage();
						// An empty failure message falls back to the generic unclassified-error
						// resource, so the status never carries a blank reason.
						if (StringUtil.isEmpty(errorCause)) {
							errorCause = ResourceManager.getString("ERROR.UNCLASSIFIED_ERROR");
						}

						object.setStatus(EncryptionTOStatus.ERROR,
							EncryptionTaskHelper.getStatusDescription(
								EncryptionTOStatus.ERROR, errorCause));

						// Sygnalizacja błędu.
						logger.log(Level.SEVERE, "Problem z wykonaniem podpisu\r\n"
							+ encryptingResult.getStackTrace());
					}

					timer.stop();

					logger.log(Level.CONFIG, "EncryptingAdapter.encrypt(...) - " + timer.getTimeString());
				} catch (OutOfMemoryError e) {
					// Running out of memory gets its own message, and a garbage collection is
					// requested before the loop moves on to the next object.
					final String errorCause = ResourceManager.getString("ERROR.OUT_OF_MEMORY");

					object.setStatus(EncryptionTOStatus.ERROR,
						EncryptionTaskHelper.getStatusDescription(
							EncryptionTOStatus.ERROR, errorCause));

					// Logowanie
					logger.log(Level.SEVERE, "Problem z wykonaniem podpisu", e);
					System.gc();
				} catch (Throwable t) {
					// Any other failure marks the object with the generic error, and the loop
					// continues with the next object.
					final String errorCause = ResourceManager.getString("ERROR.UNCLASSIFIED_ERROR");

					object.setStatus(EncryptionTOStatus.ERROR,
						EncryptionTaskHelper.getStatusDescription(
							EncryptionTOStatus.ERROR, errorCause));

					// Logowanie
					logger.log(Level.SEVERE, "Problem z wykonaniem podpisu", t);
				} finally {
					object.setEncryptingResult(encryptingResult);
				}

				// Advances the bar after each object, whatever its outcome.
				progressBar.setValue(taskIterator.getObjectIndex());
			}

			// Runs only if the loop ended with the flag still set; if the flag was cleared
			// elsewhere, the listener is not notified and the dialog is not disposed here.
			if (process) {
				getTaskEventListener().endTask(task);
				process = false;
				dispose();
			}
		}

		/**
		 * After a no-to-all answer every later object goes straight to newFileName, even if its
		 * target does not exist; after yes-to-all nothing is checked and targets are overwritten.
		 * Otherwise an existing target opens the override dialog on the event thread while this
		 * worker waits for the answer.
		 */
		private void override(final EncryptionTaskObject object) {
			if (overrideNoToAll) {
				newFileName(object);
			} else if (!overrideYesToAll) {
				final File fileTarget = object.getTarget().toFile();

				if (fileTarget.exists()) {
					OverrideDialogRunner dialogRunner = BasicDialogRunnerFactory.getOverrideDialogRunner(
						fileTarget.getName(), OverrideDialog.MODE_MULTIPLE);

					try {
						// invokeAndWait blocks the worker until the dialog closes, so its answer
						// can be read right after; an exception is printed and the result is still
						// read.
						EventQueue.invokeAndWait(dialogRunner);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					final int result = dialogRunner.getDialog().getResult();

					// A to-all answer is kept in the dialog's fields and applies to every later
					// object of this run.
					if (result == OverrideDialog.RESULT_YES_TO_ALL) {
						overrideYesToAll = true;
					} else if (result == OverrideDialog.RESULT_NO_TO_ALL) {
						overrideNoToAll = true;
					}

					// No asks for a new name for this file only, no to all also for all later files;
					// yes to all and any other value leave the target to be overwritten.
					if (result == OverrideDialog.RESULT_NO
							|| result == OverrideDialog.RESULT_NO_TO_ALL) {
						newFileName(object);
					}
				}
			}
		}

		/**
		 * Opens a save dialog in the target's folder with the current name proposed, and repeats
		 * until a file is chosen, so cancelling reopens it; the chosen absolute path then replaces
		 * the object's target.
		 */
		private void newFileName(final EncryptionTaskObject object) {
			File targetFile = null;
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

			object.getTarget().setAbsolutePath(targetFile.getAbsolutePath());
		}

		/**
		 * For a target that is not an existing directory, such as out/a.enc, the parent out is
		 * used and created together with any missing ancestors; any exception is printed and
		 * ignored, so encryption is still attempted.
		 */
		private void createTargetFolder(ResourceIdentifier ri) {
			// A null identifier creates nothing.
			if (ri != null) {
				try {
					File folder = ri.toFile();

					if (!folder.isDirectory()) {
						folder = folder.getParentFile();
					}

					if (!folder.exists()) {
						folder.mkdirs();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel algorithmLabel;
    private JLabel algorithmValueLabel;
    private JPanel certPanel;
    private JLabel compressionLabel;
    private JLabel compressionValueLabel;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane3;
    private JPanel paramsPanel;
    private JProgressBar progressBar;
    private JPanel progressPanel;
    private JTextPane stepDescriptionTextPane;
    /**
     * Its model and renderer are replaced in execute.
     */
    private JList targetCertList;
    // End of variables declaration//GEN-END:variables

}
