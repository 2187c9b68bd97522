/*
 * Shows a progress dialog for a decompression task and unpacks the task's objects on a background
 * thread. execute stores the task and listener, sets the inherited process flag, builds the
 * iterator, fills the step text and progress range, schedules the dialog to be shown on the event
 * thread, pauses, then starts the worker. For each object the worker may ask about overwriting,
 * creates the target folder, extracts the zip and records an OK or ERROR status, then moves the
 * progress bar. The overrideYesToAll and overrideNoToAll flags carry over from one object to the
 * next for the whole run. When the loop ends while process is still set, the listener gets
 * endTask, process is cleared and the dialog is disposed.
 */
package pl.com.galmelix.szafir.ui.tasks.decompression;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.DecryptionTOStatus;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.tasks.extra.DecompressionTOStatus;
import pl.com.galmelix.szafir.tasks.extra.DecompressionTask;
import pl.com.galmelix.szafir.tasks.extra.DecompressionTaskObject;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogRunnerFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.OverrideDialog;
import pl.com.galmelix.szafir.ui.dialogs.basic.OverrideDialogRunner;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogRunnerFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.SaveFileDialogRunner;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskDialog;
import pl.com.galmelix.szafir.ui.tasks.decryption.DecryptionTaskHelper;
import pl.com.galmelix.szafir.util.DecompressionHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.UIHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.Timer;
import pl.com.galmelix.util.swing.SwingHelper;

/**
 * Dialog zadania rozpakowania.
 */
public class DecompressionTaskDialog extends AbstractTaskDialog {
  // zadanie rozpakowania
  private DecompressionTask task = null;
  // iterator obiektów w zadaniu
  private DecompressionTaskIterator taskIterator = null;
  // true, gdy wszystkie pliki maja byæ przepisane
  private boolean overrideYesToAll = false;
  // true, gdy dla wszystkich plikow nalezy podac nowa nazwe
  private boolean overrideNoToAll = false;
  // logger
  private static final Logger logger = Logger.getLogger(DecompressionTaskDialog.class.getName());

  // panel progressu
  private JPanel progressPanel;
  private JScrollPane jScrollPane1;
  /**
   * HTML pane that names the current step; the worker thread replaces its text for every object.
   */
  private JTextPane stepDescriptionTextPane;
  private JProgressBar progressBar;

  public DecompressionTaskDialog(Frame parent) {
    super(parent, true);

    // initComponents must run first, because setRes2Component reads progressPanel's border, which
    // does not exist until initComponents creates it.
    initComponents();
    this.setRes2Component();

    HelpUtil.addHelpAction(this);

    // tlo opisu kroku w kolorze panelu
    this.stepDescriptionTextPane.setText("<html><body bgcolor='"+
            SwingHelper.getHTMLColor(this.progressPanel.getBackground())+
            "'></body></html>");

    this.packAndCenterByFrame();
  }  

  /**
   * Ustawia tekst dialogu.
   */
  private void setRes2Component() {
    // tytul dialogu
    this.setTitle(ResourceManager.getString(DecompressionTaskDialog.class, "title"));
    // tytul panelu progressu
    ((TitledBorder)this.progressPanel.getBorder()).setTitle(
            ResourceManager.getString(DecompressionTaskDialog.class, "progressPanel"));
    // Both casts depend on initComponents giving progressPanel a titled border; any other border
    // type would throw ClassCastException here.
    UIHelper.setFontBold((TitledBorder)this.progressPanel.getBorder());
  }

  /**
   * Inicjalizuje komponenty dialogu.
   */
  private void initComponents(){
    this.progressPanel = new JPanel();
    this.jScrollPane1 = new JScrollPane();
    this.stepDescriptionTextPane = new JTextPane();
    this.progressBar = new JProgressBar();

    this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    this.setResizable(false);
    // This literal title is replaced by the resource string in setRes2Component.
    this.progressPanel.setBorder(BorderFactory.createTitledBorder(" Post\u0119p szyfrowania "));
    this.jScrollPane1.setBorder((null));
    this.jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    this.jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    this.stepDescriptionTextPane.setEditable(false);
    this.stepDescriptionTextPane.setBackground(new Color(255, 255, 0));
    this.stepDescriptionTextPane.setBorder((null));
    this.stepDescriptionTextPane.setContentType("text/html");
    // Placeholder text; the constructor and then execute overwrite it before the dialog becomes
    // visible.
    this.stepDescriptionTextPane.setText("<html>\r\nSzyfrowanie pliku 1/1:\n</html>\r\n");
    // With a maximum height of 16 and unbounded width, the pane can grow only sideways; the scroll
    // pane around it is laid out at a fixed 34 pixels and always shows a vertical scroll bar.
    this.stepDescriptionTextPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 16));
    this.stepDescriptionTextPane.setMinimumSize(new Dimension(77, 16));
    this.stepDescriptionTextPane.setPreferredSize(new Dimension(77, 16));
    this.jScrollPane1.setViewportView(this.stepDescriptionTextPane);

    this.progressBar.setStringPainted(true);

    // Horizontally, the progress bar and the step pane share one column with a preferred width of
    // 548 and may stretch without limit.
    GroupLayout progressPanelLayout = new GroupLayout(this.progressPanel);
    this.progressPanel.setLayout(progressPanelLayout);
    progressPanelLayout.setHorizontalGroup(
      progressPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).
      addGroup(GroupLayout.Alignment.TRAILING,
         progressPanelLayout.createSequentialGroup()
      .addContainerGap()
      .addGroup(progressPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
        .addComponent(this.progressBar, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 548, Short.MAX_VALUE)
        .addComponent(this.jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 548, Short.MAX_VALUE))
      .addContainerGap()));
    // Vertically, the step pane is fixed at 34 pixels, a flexible gap follows, and the progress
    // bar keeps its preferred height.
    progressPanelLayout.setVerticalGroup(
      progressPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).
      addGroup(progressPanelLayout.createSequentialGroup()
      .addContainerGap()
      .addComponent(this.jScrollPane1, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
      .addComponent(this.progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
      .addContainerGap()));

    // The content pane stretches progressPanel across its width but keeps it at preferred height;
    // the trailing container gap takes any extra vertical space.
    GroupLayout layout = new GroupLayout(this.getContentPane());
    this.getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING).
      addGroup(layout.createSequentialGroup()
      .addContainerGap()
      .addComponent(this.progressPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
      .addContainerGap()));
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING).
      addGroup(layout.createSequentialGroup()
      .addContainerGap()
      .addComponent(this.progressPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
      .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

    this.pack();
  }

  // metoda abstrakcyjna
  @Override
  protected AbstractTask getTaskWrapper() {
    // Returns null until execute has stored a task.
    return this.task;
  }

  // metoda abstrakcyjna
  public void componentResized(ComponentEvent evt) {
  }

  /**
   * Uruchamia proces rozpakowania zadania.
   * @param task zadanie do wykonania.
   * @param taskEventListener listener obslugi zadan.
   */
  public void execute(DecompressionTask task, ITaskEventListener taskEventListener) {
    // Both arguments are checked before any field is set, so a rejected call leaves the dialog
    // state unchanged.
    ParameterValidator.assertNotNull("task", task);
    ParameterValidator.assertNotNull("taskEventListener", taskEventListener);

    this.task = task;
    this.setTaskEventListener(taskEventListener);
    // The worker loop runs only while this flag stays true; clearing it elsewhere stops the loop
    // before the next object and also skips endTask and dispose.
    this.process = true;
    this.taskIterator = new DecompressionTaskIterator(task);
    // Object 0 is read only to fill the first step text, so the task needs at least one object at
    // this point.
    DecompressionTaskObject object = task.getObject(0);
    this.stepDescriptionTextPane.setText(DecompressionTaskHelper.getStepDescription2(
            object.getSource().getNameAndFragment(),
            this.taskIterator, this.progressPanel.getBackground()));
    this.progressBar.setMinimum(0);
    // The range runs from 0 to the object count; the worker sets the value to the iterator's
    // object index after each object, whether it succeeded or failed.
    this.progressBar.setMaximum(task.getObjectCount());
    this.progressBar.setValue(0);

    // pokaz dialog
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        try {
          // Any throwable from showing the dialog is discarded, and execute goes on to start the
          // worker anyway.
          DecompressionTaskDialog.this.setVisible(true);
        }
        catch (java.lang.Throwable throwable) {
        }
      }
    });

    // opóznienie przed uruchomieniem procesu
    try {
      // Blocks the calling thread for 500 ms before the worker starts; an interruption only
      // shortens the wait.
      Thread.sleep(500);
    }
    catch (Exception ignore) {
    }

    // uruchomienie procesu rozpakowania
    DecompressionThread thread = new DecompressionThread();
    // The worker runs apart from the caller, so execute returns without waiting for extraction.
    thread.start();
  }

  // klasa prywatna
  private class DecompressionThread extends Thread {
    // konstruktor
    public DecompressionThread() {
    }

    // przetwarzanie kolejnych obiektow zadania
    @Override
    public void run() {
      // process is tested before next(), so after a stop request the iterator is not advanced
      // again.
      while (DecompressionTaskDialog.this.process && DecompressionTaskDialog.this.taskIterator.next()) {
        DecompressionTaskObject object = DecompressionTaskDialog.this.taskIterator.getTaskObject();
        DecompressionTaskDialog.this.stepDescriptionTextPane.setText(
                DecompressionTaskHelper.getStepDescription2(
                object.getSource().getNameAndFragment(),
                DecompressionTaskDialog.this.taskIterator,
                DecompressionTaskDialog.this.progressPanel.getBackground()));

        // sprawdz, czy nalezy wykonac zapis bez dialogu confirmation
        this.override(object);

        // przetwarzaj biezacy obiekt zadania tylko, jesli jego status jest pusty
        try {
          // Only an object whose status is NONE is processed. Success sets it to OK, so the body
          // runs at most once, and an exception leaves the loop through the catch blocks.
          while (object.getStatus() == DecompressionTOStatus.NONE) {
            Timer timer = new Timer();
            timer.start();
            // operacja
            // etap 0
            // utwórz folder docelowy
            this.createTargetFolder(object.getTarget());
            // etap 1
            // rozpakowuj target
            DecompressionHelper.extractZip(object.getSource().toFile(),
                    object.getTarget().toFile());
            // oznacz, ze przetwarzanie obiektu powiodlo sie
            object.setStatus(DecompressionTOStatus.OK, DecompressionTaskHelper.
                    getStatusDescription(DecompressionTOStatus.OK, object.getTarget()));
            timer.stop();
            // The extraction time is logged at CONFIG level, covering both folder creation and
            // unpacking.
            logger.log(Level.CONFIG, "DecompressionHelper.extractZip(...) - "+timer.getTimeString());
          }
        }
        catch(OutOfMemoryError ex) {
          // przechwycenie ewentualnego bleduu typu out of memory
          String errorCause = ResourceManager.getString("ERROR.OUT_OF_MEMORY");
          // Out of memory is caught before the general Throwable handler. It marks the object
          // ERROR with the resource message, logs it and requests garbage collection before the
          // next object.
          object.setStatus(DecompressionTOStatus.ERROR, DecryptionTaskHelper.getStatusDescription(
                  DecryptionTOStatus.ERROR, errorCause));
          DecompressionTaskDialog.logger.log(Level.SEVERE, "Problem z wykonaniem podpisu", ex);
          // sprobuj oczyscic obiekty
          System.gc();
        }
        catch(Throwable ex) {
          // przechwycenie ewentualnego bledu operacji
          String errorCause = ResourceManager.getString("ERROR.UNCLASSIFIED_ERROR");
          // Any other failure marks only this object ERROR; the outer loop continues with the next
          // object.
          object.setStatus(DecompressionTOStatus.ERROR, DecryptionTaskHelper.getStatusDescription(
                  DecryptionTOStatus.ERROR, errorCause));
          DecompressionTaskDialog.logger.log(Level.SEVERE, "Problem z wykonaniem podpisu", ex);
        }

        // aktualizacja paska postepu
        DecompressionTaskDialog.this.progressBar.setValue(
                DecompressionTaskDialog.this.taskIterator.getObjectIndex());
      }

      // przekazanie task dalej do listenera, co spowoduje jego dalsze
      // przetwarzanie
      if (DecompressionTaskDialog.this.process) {
        // Reached only when the loop ended without process being cleared elsewhere; the listener
        // receives the finished task before the dialog goes away.
        DecompressionTaskDialog.this.getTaskEventListener().endTask(DecompressionTaskDialog.this.task);
        DecompressionTaskDialog.this.process = false;
        DecompressionTaskDialog.this.dispose();
      }
    }

    /**
     * Jeœli plik docelowy istnieje, pokaz³ dialog nadpisania.
     * @param object obiekt zadania.
     */
    private void override(DecompressionTaskObject object) {
      // No to all takes precedence: every later object goes straight to the name prompt, even when
      // its target does not exist. With yes to all set, nothing is asked, and extraction writes
      // over the existing target.
      if (DecompressionTaskDialog.this.overrideNoToAll) {
        this.newFileName(object);
      }
      else if (!DecompressionTaskDialog.this.overrideYesToAll) {
        File fileTarget = object.getTarget().toFile();
        // A prompt appears only when the target path already exists.
        if (fileTarget.exists()) {
          OverrideDialogRunner dialogRunner = BasicDialogRunnerFactory.getOverrideDialogRunner(
                  fileTarget.getName(), OverrideDialog.MODE_MULTIPLE);
          try {
            // Blocks the worker until the override dialog finishes on the event thread. Any
            // failure is printed, and the result is still read afterward.
            EventQueue.invokeAndWait(dialogRunner);
          }
          catch (Exception ex) {
            ex.printStackTrace();
          }
          int result = dialogRunner.getDialog().getResult();
          // Yes to all skips further prompts and overwrites; no asks for a new name for this
          // file only; no to all asks for a new name for every later file. Any other result keeps
          // the existing target.
          if (result == OverrideDialog.RESULT_YES_TO_ALL) {
            DecompressionTaskDialog.this.overrideYesToAll = true;
          }
          else if (result == OverrideDialog.RESULT_NO_TO_ALL) {
            DecompressionTaskDialog.this.overrideNoToAll = true;
          }
          if (result == OverrideDialog.RESULT_NO || result == OverrideDialog.RESULT_NO_TO_ALL) {
            this.newFileName(object);
          }
        }
      }
    }

    /**
     * Pyta uzytkownika o nazwe pliku docelowego i zapisuje ja do target. Jesli
     * uzytkownik przerwie dialog, pyta ponownie
     * @param object obiekt zadania.
     */
    private void newFileName(DecompressionTaskObject object) {
      File targetFile = null;
      do {
        // The save dialog opens in the current target's parent folder and suggests the current
        // target name.
        SaveFileDialogRunner saveFileDialogRunner = FileDialogRunnerFactory.
                getSaveFileDialogRunner("DecompressionTaskDialog.newFile",
                object.getTarget().getParent().toFile(), object.getTarget().getName());
        try {
          EventQueue.invokeAndWait(saveFileDialogRunner);
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
        targetFile = saveFileDialogRunner.getDialog().getSelectedFile();
      } while (targetFile == null);
      // Changes the target identifier in place, so the existence check is not repeated and
      // extraction writes to the chosen path.
      object.getTarget().setAbsolutePath(targetFile.getAbsolutePath());
    }

    /**
     * Jeœli folder docelowy zadania nie istnieje, tworzy go.
     * @param ri identyfikator katalogu docelowego zasobu.
     */
    private void createTargetFolder(ResourceIdentifier ri) {
      // A null identifier does nothing. An exception while creating folders is printed and
      // swallowed, and extraction is still attempted.
      if (ri != null) {
        try {
          File folder = ri.toFile();
          // A path that is not an existing directory, including one that does not exist yet, is
          // replaced by its parent. For a missing target such as out/data, only out is created
          // here.
          if (!folder.isDirectory()) {
            folder = folder.getParentFile();
          }
          if (!folder.exists()) {
            folder.mkdirs();
          }
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }
}
