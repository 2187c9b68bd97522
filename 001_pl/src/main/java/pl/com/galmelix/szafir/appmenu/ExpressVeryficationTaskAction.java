/*
 * Menu action that starts an express verification task on a new NewTaskThread. It uses the same
 * icon path as AssistantVeryficationTaskAction.
 */
package pl.com.galmelix.szafir.appmenu;

import java.awt.event.ActionEvent;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.tasks.NewTaskThread;

public class ExpressVeryficationTaskAction extends AbstractApplicationAction {
	
	public ExpressVeryficationTaskAction() {
		super();
	}
	
	@Override
	public String getName() {
		return ResourceManager.getString(ExpressVeryficationTaskAction.class, "title");
	}

	protected String iconResource16() {
		return "tasks/icon-task-type-verification16.png";
	}

	/**
	 * A new thread object is created and started for each click. The handler returns without
	 * waiting, and no thread instance is reused.
	 */
	public void actionPerformed(ActionEvent evt) {
		// Starts an express verification task; the assistant variant uses VERIFICATION_TASK.
		new NewTaskThread(NewTaskThread.EXPRESS_VERIFICATION_TASK).start();
	}

}
