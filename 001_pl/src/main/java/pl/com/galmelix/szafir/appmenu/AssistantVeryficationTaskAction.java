/*
 * Menu action that starts a verification task on a new NewTaskThread. It shares its icon with
 * ExpressVeryficationTaskAction and takes its label from the "title" resource key.
 */
package pl.com.galmelix.szafir.appmenu;

import java.awt.event.ActionEvent;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.tasks.NewTaskThread;

public class AssistantVeryficationTaskAction extends AbstractApplicationAction {
	
	public AssistantVeryficationTaskAction() {
		super();
	}
	
	@Override
	public String getName() {
		return ResourceManager.getString(AssistantVeryficationTaskAction.class, "title");
	}

	protected String iconResource16() {
		return "tasks/icon-task-type-verification16.png";
	}

	/**
	 * A new thread object is created and started on each click. The handler therefore returns at
	 * once, and no thread instance is reused between clicks.
	 */
	public void actionPerformed(ActionEvent evt) {
		// Starts a verification task; the express variant uses EXPRESS_VERIFICATION_TASK.
		new NewTaskThread(NewTaskThread.VERIFICATION_TASK).start();
	}

}
