/*
 * Starts a timestamping task from the UI. The incoming task is checked for type and completeness,
 * its status is reset, the listener is told it started and it is selected. A
 * TimestampingTaskDialog is then queued on the AWT event thread to do the work, and execute
 * returns false only when that dialog has been queued; every path that ends at once returns true.
 */
package pl.com.galmelix.szafir.ui.tasks.timestamping;

import java.awt.EventQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.tasks.TimestampingTask;
import pl.com.galmelix.szafir.ui.console.ConsoleWriterHelper;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskExecutor;

/**
 * Wykonawca zadania znakowania czasem.
 */
public class TimestampingTaskExecutor extends AbstractTaskExecutor {
  
  private static final Logger logger = Logger.getLogger(TimestampingTaskExecutor.class.getName());
  
  /** Przetwarzane zadanie. */
  private TimestampingTask task = null;
  
  /**
   * Tworzy nową instancję <tt>TimestampingTaskExecutor</tt>.
   * 
   * @param listener
   *     nasłuchiwacz zdarzeń.
   */
  public TimestampingTaskExecutor(ITaskEventListener listener) {
    super(listener);
  }

  // -----------------------------------------------------------------------------------------
  
  /**
   * @see AbstractTaskExecutor#execute(AbstractTask)
   */
  @Override
  public boolean execute(final AbstractTask taskObject) {
    
    if (taskObject instanceof TimestampingTask) {
      
      // The queued Runnable reads this field, not the parameter, when it runs later.
      task = (TimestampingTask)taskObject;
      
      // Dla niekompletnego zadania nie ma co przetwarzać.
      if (!task.isCompleteData()) {
        // An incomplete task is only reported on the console, as its name followed by the "msg"
        // text of AbstractTaskExecutor. Its status is not cleared and the listener is not
        // notified.
        ConsoleWriterHelper.getInstance().write( 
            task.getName() + " - " + ResourceManager.getString(AbstractTaskExecutor.class, "msg"));
        return true;
      }
      
      // Inicjalizacja informacji o statusie wykonywania zadania.
      task.clearStatus();

      // The listener hears of the start on the calling thread, before the dialog exists.
      getTaskEventListener().startTask(task);
      
      // Od razu wybieramy zadanie.
      selectObject(task);
      
      // Okno dialogowe uruchamiamy w wątku AWT.
      EventQueue.invokeLater(new Runnable() {
        @Override
        public void run() {
          // This runs on the event thread after execute has already returned false, with the
          // dialog owned by the main frame.
          TimestampingTaskDialog dialog = new TimestampingTaskDialog(MainFrameFactory.getMainFrame());
          dialog.execute(task, getTaskEventListener());
        }
      });
      
      return false;
    }
    
    // A task of any other type is logged at CONFIG level only, with no listener call.
    logger.log(Level.CONFIG, "Bledny typ zadania.");
    return true;
  }
}
