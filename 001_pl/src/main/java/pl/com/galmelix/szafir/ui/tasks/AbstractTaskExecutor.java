/*
 * Base for objects that run an AbstractTask and report through an ITaskEventListener. The
 * constructor rejects a null listener through ParameterValidator. Subclasses implement execute,
 * which returns a boolean, and may override selectObject.
 */
package pl.com.galmelix.szafir.ui.tasks;

import java.util.logging.Logger;

import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.util.ParameterValidator;

public abstract class AbstractTaskExecutor {

    /**
     * Standardowa instancja loggera.
     */
    private static final Logger logger = Logger.getLogger(AbstractTaskExecutor.class.getName());

    private ITaskEventListener listener = null;

    public AbstractTaskExecutor(ITaskEventListener listener) {
        ParameterValidator.assertNotNull("listener", listener);
        this.listener = listener;
    }

    public abstract boolean execute(AbstractTask task);

    /**
     * Does nothing by default; subclasses override it as needed.
     */
    protected void selectObject(Object obj) {
    }

    protected ITaskEventListener getTaskEventListener() {
        return this.listener;
    }
}
