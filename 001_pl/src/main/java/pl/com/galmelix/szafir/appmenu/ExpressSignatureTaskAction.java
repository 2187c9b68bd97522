/*
 * Menu action that starts an express signature task on a new NewTaskThread. It uses the same icon
 * path as AssistantSignatureTaskAction.
 */
package pl.com.galmelix.szafir.appmenu;

import java.awt.event.ActionEvent;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.tasks.NewTaskThread;

public class ExpressSignatureTaskAction extends AbstractApplicationAction {
	
	public ExpressSignatureTaskAction() {
		super();
	}
	
	@Override
	public String getName() {
		return ResourceManager.getString(ExpressSignatureTaskAction.class, "title");
	}

	protected String iconResource16() {
		return "tasks/icon-task-type-signature16.png";
	}

	/**
	 * A new thread object is created and started for each click. The handler returns without
	 * waiting, and no thread instance is reused.
	 */
	public void actionPerformed(ActionEvent evt) {
		// Starts an express signature task; the assistant variant uses SIGNAURE_TASK.
		new NewTaskThread(NewTaskThread.EXPRESS_SIGNAURE_TASK).start();
	}
	
}
