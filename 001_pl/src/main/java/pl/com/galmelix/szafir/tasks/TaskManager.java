/*
 * Keeps one shared list of tasks, indexed by UID, and runs them on a background thread, one task
 * at a time. Tasks come in through addTask or importList. Callers then start either a single task
 * or every READY task, and the executor thread picks an executor for each task by its type. After
 * each task the thread waits until the task's UID leaves runningTaskMap, which happens when the
 * executor returns true or when the event listener's endTask runs. Registered listeners hear of
 * every change to the list and to the running flag, and certificate factories are cached per task
 * UID.
 */
package pl.com.galmelix.szafir.tasks;

import com.thoughtworks.xstream.XStream;

import java.awt.EventQueue;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.extra.DecompressionTask;
import pl.com.galmelix.szafir.ui.assistant.signature.SignatureDataPanel;
import pl.com.galmelix.szafir.ui.console.ConsoleWriterHelper;
import pl.com.galmelix.szafir.ui.console.IConsoleWriter;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogRunnerFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.MessageDialog;
import pl.com.galmelix.szafir.ui.dialogs.basic.PleaseWaitDialogRunner;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskExecutor;
import pl.com.galmelix.szafir.ui.tasks.decompression.DecompressionTaskExecutor;
import pl.com.galmelix.szafir.ui.tasks.decryption.DecryptionTaskExecutor;
import pl.com.galmelix.szafir.ui.tasks.encryption.EncryptionTaskExecutor;
import pl.com.galmelix.szafir.ui.tasks.signature.SignatureTaskExecutor2;
import pl.com.galmelix.szafir.ui.tasks.timestamping.TimestampingTaskExecutor;
import pl.com.galmelix.szafir.ui.tasks.verification.VerificationTaskExecutor;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.Timer;

public class TaskManager
{
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static TaskManager instance = null;

	private IConsoleWriter console = null;

	/**
	 * Tasks in insertion order, kept in step with taskIDMap, which maps each task's UID to the
	 * same object so that getTask is a map lookup and addTask can spot a duplicate UID.
	 */
	private ArrayList taskList = new ArrayList();

	private Map taskIDMap = new HashMap();

	private ArrayList listenerList = new ArrayList();

	private ITaskEventListener taskEventListener = null;

	private ExecutorThread executorThread = null;

	/**
	 * Set while an ExecutorThread is working; runTask and runTasks start no new thread while it is
	 * true, and listeners receive it through buttonStateChange.
	 */
	private boolean runningTasks = false;

	/**
	 * UIDs of tasks that have started and not yet ended, with each value equal to its key. The
	 * executor thread polls this map every 500 ms and finishes only when it is empty.
	 */
	private Map runningTaskMap = new HashMap();

	private static final Logger logger = Logger.getLogger(TaskManager.class.getName());

	/**
	 * Certificate factories keyed by task UID, created by getCerificateFactory and passed to the
	 * task's beforeRun and afterRun.
	 */
	private Map certificateFactoryMap = new TreeMap();

	/**
	 * The console writer and the single TaskEventListener are created once here and are shared by
	 * every executor the manager creates.
	 */
	private TaskManager()
	{
		console = ConsoleWriterHelper.getInstance();

		taskEventListener = new TaskEventListener();
	}

	public static TaskManager getInstance()
	{
		if (instance==null) instance = new TaskManager();

		return instance;
	}

	public void addTaskListChangeListener(ITaskListChangeListener listener)
	{
		if (TechConfigManager.getInstance().isDebugMode())
			logger.log(Level.CONFIG, "TaskManager.addTaskListChangeListener(...)");

		listenerList.add(listener);
	}

	/**
	 * Listeners receive a new array from getTaskList rather than the live list, so an array a
	 * listener keeps does not change when the list changes later.
	 */
	private void sendTaskListChange()
	{
		AbstractTask[] taskArray = getTaskList();

		Iterator iterator = listenerList.iterator();

		ITaskListChangeListener listener; 
		while (iterator.hasNext())
		{
			listener = (ITaskListChangeListener)iterator.next();
			listener.taskListChange(taskArray);
		}

		taskArray = null;
		iterator = null;
		listener = null;
	}

	private void sendButtonStateChange(boolean runningTasks)
	{
		Iterator iterator = listenerList.iterator();

		ITaskListChangeListener listener; 
		while (iterator.hasNext())
		{
			listener = (ITaskListChangeListener)iterator.next();
			listener.buttonStateChange(runningTasks);
		}

		iterator = null;
		listener = null;
	}

	/**
	 * Replaces the whole list with tasks read from a UTF-8 XML file holding a serialized
	 * ArrayList, which is the <list> shape exportList writes. Parsing happens before removeAll, so
	 * an XStream failure leaves the current list untouched. Each task's status is refreshed
	 * through updateStatus before it goes through addTask, which skips repeated UIDs within the
	 * file.
	 */
	public void importList(String fileName) throws FileNotFoundException, IOException
	{
		String xml = FileUtil.loadTextFile(fileName, "UTF-8");

		XStream xstream = new XStream();
		// Only types from the pl.com.galmelix packages and java.awt.Color may be instantiated from the
		// XML.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] {"pl.com.galmelix.**"});
		xstream.allowTypes(new Class[] {java.awt.Color.class});
		ArrayList importList = (ArrayList)xstream.fromXML(xml);

		xstream = null;
		xml = null;

		removeAll();

		AbstractTask task;
		for (int i=0; i<importList.size(); i++)
		{
			task = (AbstractTask)importList.get(i);
			task.updateStatus();
			addTask(task);
		}

		importList = null;

		sendTaskListChange();
	}

	public void exportList(String fileName) throws IOException
	{
		exportList(fileName, null);
	}

	/**
	 * Writes each task's toTaskDefinition form, or only the tasks whose status equals status when
	 * it is not null, between hand-written <list> tags so that importList can read the file back.
	 * Errors while opening or writing are only logged; only flush or close failures reach the
	 * caller.
	 */
	public void exportList(String fileName, TaskStatus status) throws IOException
	{
		OutputStreamWriter writer = null;

		try
		{
			writer = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");

			writer.write("<list>\n");
			XStream xstream = new XStream();
			AbstractTask task;
			for (int i=0; i<taskList.size(); i++)
			{
				task = (AbstractTask)taskList.get(i);
				if (status==null || status.equals(task.getStatus()))
				{
					xstream.toXML(task.toTaskDefinition(), writer);
				}
			}

			writer.write("\n</list>");

			xstream = null;
			task = null;
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, "Export listy zadan", ex);
		}
		finally
		{
			if (writer != null)
			{
				writer.flush();
				writer.close();
			}

			writer = null;
		}
	}

	/**
	 * Returns a new array, so callers may iterate it while the list is modified.
	 */
	public AbstractTask[] getTaskList()
	{
		return (AbstractTask[])taskList.toArray(new AbstractTask[taskList.size()]);
	}

	/**
	 * Same filter as exportList: a null status returns every task.
	 */
	public AbstractTask[] getTaskList(TaskStatus status)
	{
		ArrayList result = new ArrayList();

		Iterator iterator = taskList.iterator();
		AbstractTask task;
		while (iterator.hasNext())
		{
			task = (AbstractTask)iterator.next();
			if (status==null || status.equals(task.getStatus()))
			{
				result.add(task);
			}
		}

		iterator = null;
		task = null;

		return (AbstractTask[])result.toArray(new AbstractTask[result.size()]);
	}

	/**
	 * Unlike getTaskList, a null status counts nothing. Asking for READY also prunes the list: if
	 * any task is not READY, removeExecuted drops it. For example, with 3 tasks of which 2 are
	 * READY, the call returns 2 and leaves only those 2 in the list.
	 */
	public int count(TaskStatus status)
	{
		int result = 0;

		if (taskList.size()>0)
		{
			Iterator iterator = taskList.iterator();
			AbstractTask task;

			while (iterator.hasNext())
			{
				task = (AbstractTask)iterator.next();
				if (status!=null && status.equals(task.getStatus()))
				{
					result++;
				}
			}

			iterator = null;
			task = null;
			
			if (TaskStatus.READY.equals(status) && result!=taskList.size())
			{
				removeExecuted(); 
			}
		}
		
		return result;
	}

	/**
	 * Returns null when no task has this UID.
	 */
	public AbstractTask getTask(String uid)
	{
		ParameterValidator.assertNotEmpty("uid", uid);

		return (AbstractTask)taskIDMap.get(uid);
	}

	/**
	 * A task whose UID is already listed is ignored and no notification is sent, so adding the
	 * same task twice keeps a single entry.
	 */
	public void addTask(AbstractTask task)
	{
		if (TechConfigManager.getInstance().isDebugMode())
			logger.log(Level.CONFIG, "TaskManager.addTask("+task.getUID()+")");

		ParameterValidator.assertNotNull("task", task);

		showTaskWindow();

		if (getTask(task.getUID())==null)
		{
			taskList.add(task);
			taskIDMap.put(task.getUID(), task);

			sendTaskListChange();
		}
	}

	/**
	 * If another task with the same UID is already listed, addTask keeps the old object, but
	 * runTask then runs the object passed here.
	 */
	public void addTaskAndRun(AbstractTask task)
	{
		if (TechConfigManager.getInstance().isDebugMode())
			logger.log(Level.CONFIG, "TaskManager.addTaskAndRun("+task.getUID()+")");

		ParameterValidator.assertNotNull("task", task);

		addTask(task);

		runTask(task);
	}

	/**
	 * Only a task whose UID is listed may run; otherwise the call throws. While a run is in
	 * progress the call does nothing, so the task is not queued for later.
	 */
	public void runTask(AbstractTask task)
	{
		if (TechConfigManager.getInstance().isDebugMode())
			logger.log(Level.CONFIG, "TaskManager.runTask("+task.getUID()+") -> runningTasks = "+runningTasks);

		if (getTask(task.getUID())==null)
		{
			throw new IllegalArgumentException("Task from beyond.");
		}

		if (!runningTasks && checkConfig())
		{
			executorThread = new ExecutorThread(task);
			executorThread.start();
		}
	}

	public void runTasks()
	{
		if (TechConfigManager.getInstance().isDebugMode())
			logger.log(Level.CONFIG, "TaskManager.runTasks() -> runningTasks = "+runningTasks);

		showTaskWindow();

		if (!runningTasks && checkConfig())
		{
			executorThread = new ExecutorThread();
			executorThread.start();
		}
	}

	/**
	 * taskList.remove matches the task by equals, while both maps are cleared by its UID.
	 */
	public void remove(AbstractTask task)
	{
		if (TechConfigManager.getInstance().isDebugMode())
			logger.log(Level.CONFIG, "TaskManager.remove("+task.getUID()+")");

		ParameterValidator.assertNotNull("task", task);

		taskList.remove(task);
		taskIDMap.remove(task.getUID());
		certificateFactoryMap.remove(task.getUID());

		sendTaskListChange();
	}

	public void removeAll()
	{
		if (TechConfigManager.getInstance().isDebugMode())
			logger.log(Level.CONFIG, "TaskManager.removeAll()");

		taskList.clear();
		taskIDMap.clear();
		certificateFactoryMap.clear();

		sendTaskListChange();
	}

	/**
	 * Iterates over a snapshot array, so removing from taskList inside the loop is allowed. A null
	 * status removes nothing and sends no notification.
	 */
	public void remove(TaskStatus status)
	{
		if (TechConfigManager.getInstance().isDebugMode())
			logger.log(Level.CONFIG, "TaskManager.remove(TaskStatus = "+status+")");

		if (status!=null)
		{
			AbstractTask[] tasks = getTaskList();
			AbstractTask task;
			for (int i=0; i<tasks.length; i++)
			{
				task = tasks[i];
				if (status.equals(task.getStatus()))
				{
					taskList.remove(task);
					taskIDMap.remove(task.getUID());
					certificateFactoryMap.remove(task.getUID());
				}
			}

			sendTaskListChange();
		}
	}
	
	/**
	 * Walks backwards so that removing index i does not shift entries still to be visited. Each
	 * removal goes through remove, so listeners are notified once per removed task.
	 */
	private void removeExecuted()
	{
		if (TechConfigManager.getInstance().isDebugMode())
			logger.log(Level.CONFIG, "TaskManager.removeExecuted()");

		AbstractTask task;
		for (int i=taskList.size()-1; i>=0; i--)
		{
			task = (AbstractTask)taskList.get(i);
			if (!TaskStatus.READY.equals(task.getStatus()))
			{
				remove(task);
			}
		}
	}

	public boolean isRunningTasks()
	{
		return runningTasks;
	}

	public void stop()
	{
		if (TechConfigManager.getInstance().isDebugMode())
			logger.log(Level.CONFIG, "TaskManager.stop()");
		
	}

	/**
	 * Chooses the executor by the task's runtime class and returns null for any other type. All
	 * executors share the given listener.
	 */
	private AbstractTaskExecutor getTaskExecutor(AbstractTask task, ITaskEventListener taskEventListener)
	{
		AbstractTaskExecutor result = null;

		if (task instanceof SignatureTask)
		{
			result = new SignatureTaskExecutor2(taskEventListener);
		}
		else if (task instanceof VerificationTask)
		{
			result = new VerificationTaskExecutor(taskEventListener);
		}
		else if (task instanceof TimestampingTask)
		{
			result = new TimestampingTaskExecutor(taskEventListener);
		}
		else if (task instanceof EncryptionTask)
		{
			result = new EncryptionTaskExecutor(taskEventListener);
		}
		else if (task instanceof DecryptionTask)
		{
			result = new DecryptionTaskExecutor(taskEventListener);
		}
		else if (task instanceof DecompressionTask)
		{
			result = new DecompressionTaskExecutor(taskEventListener);
		}

		return result;
	}

	/**
	 * Returns the cached factory for uid, or a new one. A new factory is cached only when a task
	 * with that UID is listed, so an unknown UID gets a fresh, uncached factory on every call.
	 */
	public CertificateInfoWrapperFactory getCerificateFactory(String uid)
	{
		CertificateInfoWrapperFactory factory = (CertificateInfoWrapperFactory)certificateFactoryMap.get(uid);
		if (factory==null)
		{
			factory = new CertificateInfoWrapperFactory();
			if (getTask(uid)!=null)
			{
				certificateFactoryMap.put(uid, factory);
			}
		}

		return factory;
	}

	private boolean checkConfig()
	{
		return true;
	}

	private void showTaskWindow()
	{

	}

	/**
	 * Built with a task, the thread runs only that task; built without one, it runs every task
	 * that is READY when the pass starts, in list order.
	 */
	private class ExecutorThread extends Thread
	{
		private AbstractTask task = null;

		public ExecutorThread()
		{
			
		}

		public ExecutorThread(AbstractTask task)
		{
			this.task = task;
		}

		public void run()
		{
			if (TechConfigManager.getInstance().isDebugMode())
				logger.log(Level.CONFIG, "TaskManager.ExecutorThread.run() -> taskList.size() = "+taskList.size()+" | runningTasks = "+runningTasks);

			// Only one pass at a time: a thread that finds the flag already set does nothing and
			// just logs its end.
			if (!runningTasks)
			{
				runningTasks = true;

				String title = ResourceManager.getString("label.communique");
				String msg = ResourceManager.getString(TaskManager.class, "PleaseWaitDialog.msg");
				PleaseWaitDialogRunner pleaseWaitDialogRunner = BasicDialogRunnerFactory.getPleaseWaitDialogRunner(
						title,
						"<html><div align='center'><font color='navy'>"+msg+"</font></div></html>");

				try
				{
					sendButtonStateChange(runningTasks);
					if (task==null)
					{
						AbstractTask[] taskList = getTaskList();
						AbstractTask taskTmp;

						// Every READY UID is registered before any task runs, so the final wait
						// below covers the whole pass.
						for (int i=0; i<taskList.length; i++)
						{
							taskTmp = taskList[i];
							if (taskTmp.getStatus().equals(TaskStatus.READY))
								runningTaskMap.put(taskTmp.getUID(), taskTmp.getUID());
						}

						for (int i=0; i<taskList.length; i++)
						{
							taskTmp = taskList[i];
							if (taskTmp.getStatus().equals(TaskStatus.READY))
							{
								EventQueue.invokeLater(pleaseWaitDialogRunner);
								if (taskTmp.beforeRun(getCerificateFactory(taskTmp.getUID())))
								{
									sendTaskListChange();
								}
								EventQueue.invokeLater(pleaseWaitDialogRunner);
								AbstractTaskExecutor executor = getTaskExecutor(taskTmp, taskEventListener);
								// A true result means the task finished within execute. Otherwise
								// the UID stays in the map until endTask removes it, and the loop
								// below holds the next task back until then.
								if (executor.execute(taskTmp))
								{
									runningTaskMap.remove(taskTmp.getUID());
								}

								while (runningTaskMap.get(taskTmp.getUID())!=null)
								{
									try {sleep(500);} catch (Throwable ex) {;}
								}
							}
						}

						taskList = null;
						taskTmp = null;
					} 
					else
					{
						runningTaskMap.put(task.getUID(), task.getUID());
						EventQueue.invokeLater(pleaseWaitDialogRunner);
						if (task.beforeRun(getCerificateFactory(task.getUID())))
						{
							sendTaskListChange();
						}
						EventQueue.invokeLater(pleaseWaitDialogRunner);
						// A task lacking required data is marked interrupted and ended through the
						// listener, which calls afterRun and writes the end line; no executor
						// runs, and a message dialog is shown instead.
						if (!task.isCompleteData())
						{
							task.setStatus(TaskStatus.EXECUTE_INTERRUPTED);
							taskEventListener.endTask(task);
							runningTaskMap.remove(task.getUID());

							title = ResourceManager.getString(SignatureDataPanel.class, "DecisionDialog.title");
							msg = ResourceManager.getString(AbstractTaskExecutor.class, "msg");
							// Upper-cases only the first character, so the message must be at
							// least one character long.
							msg = msg.substring(0,1).toUpperCase()+msg.substring(1);
							MessageDialog messageDialog = BasicDialogFactory.getMessageDialog(title, msg);
							messageDialog.setVisible(true);
						}
						else
						{
							AbstractTaskExecutor executor = getTaskExecutor(task, taskEventListener);
							if (executor.execute(task))
							{
								runningTaskMap.remove(task.getUID());
							}
						}
					}

					// Waits for tasks that end asynchronously through endTask.
					while (runningTaskMap.size()>0)
					{
						try {sleep(500);} catch (Throwable ex) {;}
					}

					runningTasks = false;
					sendButtonStateChange(runningTasks);
				}
				catch (Throwable th)
				{
					logger.log(Level.SEVERE, "TaskManager.ExecutorThread", th);
				}
				finally
				{
					executorThread = null;
					runningTasks = false;
					sendButtonStateChange(runningTasks);
					runningTaskMap.clear();
					removeExecuted();
				}
			}
			
			if (TechConfigManager.getInstance().isDebugMode())
				logger.log(Level.CONFIG, "TaskManager.ExecutorThread -> END");
		}
	}

	/**
	 * Receives start and end callbacks from the executors, times each task with one shared timer
	 * and writes start and end lines to the console. The shared timer gives correct times because
	 * the executor thread runs one task at a time.
	 */
	private class TaskEventListener implements ITaskEventListener
	{
		private Timer timer = new Timer();

		public TaskEventListener()
		{
			
		}

		public void startTask(AbstractTask task)
		{
			if (TechConfigManager.getInstance().isDebugMode())
				logger.log(Level.CONFIG, "TaskManager.TaskEventListener.startTask("+task.getUID()+")");

			timer.start();

			String msg = MessageFormat.format(
					ResourceManager.getString(TaskManager.class, "msg.task-run"),
					task.getName());

			console.write(msg);

			msg = null;
		}

		public void endTask(AbstractTask task)
		{
			if (TechConfigManager.getInstance().isDebugMode())
				logger.log(Level.CONFIG, "TaskManager.TaskEventListener.endTask("+task.getUID()+")");

			// afterRun gets the same cached factory that beforeRun received. Removing the UID here
			// is what releases the executor thread's wait.
			task.afterRun(getCerificateFactory(task.getUID()));

			runningTaskMap.remove(task.getUID());

			timer.stop();

			String msg = MessageFormat.format(
					ResourceManager.getString(TaskManager.class, "msg.task-end"),
					task.getName(), timer.getTimeString());

			console.write(msg);

			msg = null;
		}

	}

}
