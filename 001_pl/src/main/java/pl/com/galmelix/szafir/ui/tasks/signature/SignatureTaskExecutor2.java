/*
 * Starts a signature task and hands it to the second-step dialog. It checks the task type, clears
 * the task's status and notifies the listener that the task started. Incomplete data ends the task
 * at once: a console message, EXECUTE_INTERRUPTED status and an endTask call. Otherwise it selects
 * the task and queues creation of SignatureTaskDialog2 on the Swing event thread, passing the same
 * listener. The return value is true when execution finished inside this call (wrong type or
 * interrupted) and false when the dialog continues the work.
 */
package pl.com.galmelix.szafir.ui.tasks.signature;

import java.awt.EventQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.TaskStatus;
import pl.com.galmelix.szafir.ui.console.ConsoleWriterHelper;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskExecutor;

public class SignatureTaskExecutor2  extends AbstractTaskExecutor
{
    private final static Logger logger = Logger.getLogger(SignatureTaskExecutor2.class.getName());

    /**
     * Read by the queued runnable when it runs, not when it is queued, so it sees whichever task
     * was assigned last.
     */
    private SignatureTask task = null;

    public SignatureTaskExecutor2(ITaskEventListener taskEventListener)
    {
        super(taskEventListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute(AbstractTask taskObject)
    {
        // The debug message is built only in debug mode.
        if (TechConfigManager.getInstance().isDebugMode())
            logger.log(Level.CONFIG, 
                new StringBuilder("SignatureTaskExecutor2.execute(").append(taskObject.getUID()).append(")").toString());

        if (taskObject instanceof SignatureTask)
        {
            this.task = (SignatureTask) taskObject;
            // The status is cleared before startTask so the listener sees a reset task.
            task.clearStatus();
            getTaskEventListener().startTask(task);

            // With incomplete data, startTask and endTask are both called here, so the listener
            // still gets a matching pair.
            if (!task.isCompleteData())
            {
                ConsoleWriterHelper.getInstance().write(
                    new StringBuilder(String.valueOf(task.getName())).append(" - ")
                        .append(ResourceManager.getString(AbstractTaskExecutor.class, "msg")).toString()
                );

                task.setStatus(TaskStatus.EXECUTE_INTERRUPTED);
                getTaskEventListener().endTask(task);
                return true;
            }

            // The task is selected before the dialog is queued.
            super.selectObject(task);

            // dialog kroku 2 otwierany w watku zdarzen Swing
            EventQueue.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs on the event dispatch thread, so the dialog is built there; execute has
                    // already returned false by then.
                    SignatureTaskDialog2 dialog = new SignatureTaskDialog2(MainFrameFactory.getMainFrame());
                    dialog.execute(task, getTaskEventListener());
                }
            });

            return false;
        }
        else
        {
            // A non-SignatureTask is only logged; no listener call is made and true is returned.
            logger.log(Level.CONFIG, "Bledny typ zadania.");
            return true;
        }
    }
}
