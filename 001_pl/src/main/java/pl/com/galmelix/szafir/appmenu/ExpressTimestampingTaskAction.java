/*
 * Menu action that starts an express timestamping task on a new NewTaskThread. Its label comes
 * from the "title" resource key.
 */
package pl.com.galmelix.szafir.appmenu;

import java.awt.event.ActionEvent;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.tasks.NewTaskThread;

public class ExpressTimestampingTaskAction extends AbstractApplicationAction {
	
	public ExpressTimestampingTaskAction() {
		super();
	}
	
	@Override
	public String getName() {
		return ResourceManager.getString(ExpressTimestampingTaskAction.class, "title");
	}

	protected String iconResource16() {
		return "tasks/icon-task-type-timestamping16.png";
	}

	/**
	 * A new thread object is created and started for each click. The handler returns without
	 * waiting, and no thread instance is reused.
	 */
	public void actionPerformed(ActionEvent evt) {
		// Starts an express timestamping task.
		new NewTaskThread(NewTaskThread.EXPRESS_TIMESTAMPING_TASK).start();
	}
	
}
