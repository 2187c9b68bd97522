/*
 * Base for dialogs that run an AbstractTask. Subclasses supply the task through getTaskWrapper.
 * The base keeps a running flag, a task-event listener and a PIN handler that is created on first
 * use. It stops the window from shrinking below a minimum size. On dispose it marks a
 * still-running task as interrupted and reports it to the listener. Unless the flag is null, it
 * then queues an info window for the task.
 */
package pl.com.galmelix.szafir.ui.tasks;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.tasks.TaskStatus;
import pl.com.galmelix.szafir.ui.console.ConsoleWriterHelper;
import pl.com.galmelix.szafir.ui.dialogs.AbstractPropertiesDialog;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.Timer;

public abstract class AbstractTaskDialog extends AbstractPropertiesDialog {

    protected static final String BDL_TITLE = "title";

    protected static final String ICON_RESULT_GREEN = "tasks/icon-task-green48.gif";
    protected static final String ICON_RESULT_ORANGE = "tasks/icon-task-orange48.gif";
    protected static final String ICON_RESULT_RED = "tasks/icon-task-red48.gif";

    protected static final Icon EXECUTED_ICON = ResourceManager
            .getImageByRelativePath("tasks/icon-task-execute.gif");

    /**
     * True while the task runs. dispose uses it to decide whether to report an interruption, and a
     * null value skips both the report and the info window.
     */
    protected Boolean process = false;
    protected Timer timer = new Timer();
    private ITaskEventListener taskEventListener = null;

    private IPasswordHandler passwordHandler = null;
    private static final Logger logger = Logger.getLogger(AbstractTaskDialog.class.getName());

    protected AbstractTaskDialog(Frame parent, boolean modal) {
        super(parent, modal);
    }

    /**
     * Metoda do zaimplementowania w podklasach. Ma zwracać zadanie obsługiwane przez okno.
     */
    protected abstract AbstractTask getTaskWrapper();

    /**
     * @return the adapterPasswordHandler
     */
    protected synchronized IPasswordHandler getAdapterPasswordHandler() {
        // The handler is created on first use. Because the method is synchronized, concurrent
        // callers share one instance. The parent window must be a Frame for this cast to succeed.
        if (passwordHandler == null) {
            passwordHandler = new AdapterPasswordHandler((Frame) getParent());
        }
        return this.passwordHandler;
    }

    protected ILogger getAdapterLogger() {
        return ConsoleWriterHelper.getInstance();
    }

    /**
     * @return the taskEventListener
     */
    protected ITaskEventListener getTaskEventListener() {
        return this.taskEventListener;
    }

    /**
     * @param taskEventListener
     *            the taskEventListener to set
     */
    protected void setTaskEventListener(ITaskEventListener taskEventListener) {
        this.taskEventListener = taskEventListener;
    }

    /**
     * @return the minWidth
     */
    protected int getMinWidth() {
        // Subclasses can override this and getMinHeight to change the size limit used by
        // componentResized.
        return 648;
    }

    /**
     * @return the minHeight
     */
    protected int getMinHeight() {
        return 570;
    }

    @Override
    public void componentResized(ComponentEvent evt) {
        // Each dimension is clamped to its minimum separately. For example, 500x600 becomes
        // 648x600, and 500x400 becomes 648x570.
        if ((getWidth() < getMinWidth()) && (getHeight() < getMinHeight())) {
            setSize(getMinWidth(), getMinHeight());
            System.out.println(DateTimeHelper.getCurrentDateTime()
                    + " SignatureTaskDialog2.componentResized [1] -> " + getWidth() + " : "
                    + getHeight());
        } else if (getWidth() < getMinWidth()) {
            setSize(getMinWidth(), getHeight());
            System.out.println(DateTimeHelper.getCurrentDateTime()
                    + " SignatureTaskDialog2.componentResized [2] -> " + getWidth() + " : "
                    + getHeight());
        } else if (getHeight() < getMinHeight()) {
            setSize(getWidth(), getMinHeight());
            System.out.println(DateTimeHelper.getCurrentDateTime()
                    + " SignatureTaskDialog2.componentResized [3] -> " + getWidth() + " : "
                    + getHeight());
        }
        super.componentResized(evt);
    }

    @Override
    public void dispose() {
        if (TechConfigManager.getInstance().isDebugMode()) {
            logger.log(Level.CONFIG, "AbstractTaskDialog.dispose() -> process = " + process);
        }
        // A null flag skips both the interruption report and the info window.
        if (process != null) {
            if (process) {
                AbstractTask task = getTaskWrapper();
                task.setStatus(TaskStatus.EXECUTE_INTERRUPTED);
                // A listener must have been set with setTaskEventListener before a running task is
                // disposed.
                getTaskEventListener().endTask(task);
                // Resetting the flag stops a second dispose from reporting the interruption again.
                process = false;
            }
            // The info window is queued on the event thread instead of being opened inside
            // dispose, and it asks getTaskWrapper for the task when it runs.
            EventQueue.invokeLater(new Runnable() {

                public void run() {
                    TaskInfoTopComponent dialog = new TaskInfoTopComponent(MainFrameFactory
                            .getMainFrame(), getTaskWrapper());
                    dialog.setVisible(true);
                }
            });
        }

        super.dispose();
    }

}
