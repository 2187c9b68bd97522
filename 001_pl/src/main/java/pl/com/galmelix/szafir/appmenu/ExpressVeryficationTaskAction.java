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

	public void actionPerformed(ActionEvent evt) {
		// Task type 22 starts an express verification task; the assistant variant uses 12.
		new NewTaskThread(22).start();
	}

}
