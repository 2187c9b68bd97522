/*
 * Starts a signature verification task from the UI. After the type check it clears the task
 * status, notifies the listener and selects the task. When the task also asks for timestamping, it
 * blocks while a key and certificate choice dialog runs on the event thread, and keeps the chosen
 * entry in keyForTS. It then queues a VerificationTaskDialog that gets the task, the listener and
 * keyForTS, which stays null when no timestamping was asked for. execute returns false only once
 * that dialog is queued, and every early exit returns true.
 */
package pl.com.galmelix.szafir.ui.tasks.verification;

import java.awt.EventQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.tasks.TaskStatus;
import pl.com.galmelix.szafir.tasks.VerificationTask;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.KeyCertDialog;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskExecutor;
import pl.com.galmelix.szafir.util.CertificateManager;

/**
 * Wykonawca zadania weryfikacji podpisu.
 */
public class VerificationTaskExecutor extends AbstractTaskExecutor {
  
  private static final Logger logger = Logger.getLogger(VerificationTaskExecutor.class.getName());
  
  /** Przetwarzane zadanie. */
  private VerificationTask task = null;
  
  /** Certyfikat wybrany do znakowania czasem. */
  private KeyCertInfo keyForTS = null;
  
  /**
   * Tworzy nową instancję <tt>VerificationTaskExecutor</tt>.
   * 
   * @param listener
   *     nasłuchiwacz zdarzeń.
   */
  public VerificationTaskExecutor(ITaskEventListener listener) {
    super(listener);
  }

  // -----------------------------------------------------------------------------------------
  
  /**
   * @see AbstractTaskExecutor#execute(AbstractTask)
   */
  @Override
  public boolean execute(final AbstractTask taskObject) {
    
    if (taskObject instanceof VerificationTask) {
      
      task = (VerificationTask)taskObject;
      
      // Inicjalizacja informacji o statusie wykonywania zadania.
      task.clearStatus();

      getTaskEventListener().startTask(task);
      
      // Od razu wybieramy zadanie.
      selectObject(task);
      
      if (task.isTimeStampingProcess()) {
            DialogFactory.KeyCertDialogRunner runner;
            final int FOR_TIMESTAMPING = 2;
            try {
                String title = ResourceManager.getString(KeyCertDialog.class, "VeryficationTask.title");
                // If the runner cannot be built, any exception is logged as SEVERE, the user sees
                // the msg.101 text and execute returns true. startTask has already been called by
                // then.
                runner = DialogFactory.getKeyCertDialogRunner(FOR_TIMESTAMPING,
                        title, new CertificateManager(true));
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Brak zainstalowanej kryptografii.", ex);
                final String M_101 = "msg.101";
                BasicDialogFactory.showMessageDialog(ResourceManager.getString(KeyCertDialog.class, M_101));
                return true;
            }
            // Cleared so that a key chosen in an earlier call on this executor cannot reach the
            // new dialog.
            keyForTS = null;
                try {
                    // invokeAndWait blocks until the runner has finished on the event thread.
                    // execute must therefore not be called from that thread, where invokeAndWait
                    // throws an Error.
                    EventQueue.invokeAndWait(runner);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Problem z oknem wyboru certyfikat\u010f\u017c\u02ddw.", ex);
                    return true;
                }
                final KeyCertDialog keyCertDialog = runner.getDialog();
                // A null certificate marks the task EXECUTE_INTERRUPTED and returns true, so no
                // verification dialog is queued.
                if (keyCertDialog.getCertForTS()==null) {
                    task.setStatus(TaskStatus.EXECUTE_INTERRUPTED);
                    return true;
                }
                keyForTS = keyCertDialog.getCertForTS();
      }
      
      // Okno dialogowe uruchamiamy w wątku AWT.
      EventQueue.invokeLater(new Runnable() {
        @Override
        public void run() {
          VerificationTaskDialog dialog = new VerificationTaskDialog(MainFrameFactory.getMainFrame(), true);
          // Reads the keyForTS field when the Runnable runs, not a copy taken when it was queued.
          dialog.execute(task, getTaskEventListener(), keyForTS);
        }
      });
      
      return false;
    }
    
    // A task of any other type is logged at CONFIG level only, with no status change or listener
    // call.
    logger.log(Level.CONFIG, "B\u010f\u017c\u02dd\u010f\u017c\u02dddny typ zadania.");
    return true;
  }
}
