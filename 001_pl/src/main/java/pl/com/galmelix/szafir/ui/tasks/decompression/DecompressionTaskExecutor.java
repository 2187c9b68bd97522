package pl.com.galmelix.szafir.ui.tasks.decompression;

import java.awt.EventQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.tasks.extra.DecompressionTask;
import pl.com.galmelix.szafir.ui.console.ConsoleWriterHelper;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskExecutor;

/**
 * Klasa implementuj¹ca obs³ugê wykonywania zadania rozpakowania.
 */
public class DecompressionTaskExecutor extends AbstractTaskExecutor {
  // logger
  private static final Logger logger = Logger.getLogger(DecompressionTaskExecutor.class.getName());
  // wykonywane zadanie
  private DecompressionTask task = null;

  /**
   * Konstruktor.
   * @param listener listener obsluigi wykonywania zadañ.
   */
  public DecompressionTaskExecutor(ITaskEventListener listener) {
    super(listener);
  }

  /**
   * Metoda abstrakcyjna wykonywania zadania.
   * @param taskObject obiekt zadania decompression.
   * @return true, jesli nie udalo sie wykonaæ zadania.
   */
  public boolean execute(AbstractTask taskObject) {
    if (taskObject instanceof DecompressionTask) {
      this.task = (DecompressionTask)taskObject;
      // Returns true when the task cannot be run: incomplete data, or a task of another type.
      if (!this.task.isCompleteData()) {
        // zadanie nie moze byc wykonane - blad
        ConsoleWriterHelper.getInstance().write(new StringBuilder().append(
                this.task.getName()).append(" - ").append(ResourceManager.getString(
                AbstractTaskExecutor.class, "msg")).toString());

        return true;
      }
      else {
        // czysci status i opis wszystkich obiektow zadania
        this.task.clearStatus();

        this.getTaskEventListener().startTask(this.task);
        this.selectObject(this.task);

        // The dialog is built and started on the event thread, and execute returns false at once,
        // before any extraction has run.
        EventQueue.invokeLater(new Runnable() {
          public void run() {
            DecompressionTaskDialog dialog = new DecompressionTaskDialog(
                    MainFrameFactory.getMainFrame());
            dialog.execute(DecompressionTaskExecutor.this.task,
                    DecompressionTaskExecutor.this.getTaskEventListener());
          }
        });

        return false;
      }
    }
    else {
      DecompressionTaskExecutor.logger.log(Level.CONFIG, "Bledny typ zadania.");
      return true;
    }
  }
}
