/*
 * Menu action that starts a signature task on a new NewTaskThread. It shares its icon with
 * ExpressSignatureTaskAction and takes its label from the "title" resource key.
 */
package pl.com.galmelix.szafir.appmenu;

import java.awt.event.ActionEvent;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.tasks.NewTaskThread;

public class AssistantSignatureTaskAction extends AbstractApplicationAction {
	
	public AssistantSignatureTaskAction() {
		super();
	}
	
	@Override
	public String getName() {
		return ResourceManager.getString(AssistantSignatureTaskAction.class, "title");
	}

	protected String iconResource16() {
		return "tasks/icon-task-type-signature16.png";
	}

	/**
	 * A new thread object is created and started on each click. The handler therefore returns at
	 * once, and no thread instance is reused.
	 */
	public void actionPerformed(ActionEvent evt) {
		// Starts a signature task; the express variant uses EXPRESS_SIGNAURE_TASK.
		new NewTaskThread(NewTaskThread.SIGNAURE_TASK).start();
	}
	
}
