/*
 * Menu action that starts a decryption task on a new NewTaskThread. Its label comes from the
 * "title" resource key.
 */
package pl.com.galmelix.szafir.appmenu;

import java.awt.event.ActionEvent;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.tasks.NewTaskThread;

public class DecryptAction extends AbstractApplicationAction {
	
	public DecryptAction() {
		super();
	}
	
	@Override
	public String getName() {
		return ResourceManager.getString(DecryptAction.class, "title");
	}

	protected String iconResource16() {
		return "tasks/icon-task-type-decrypt16.png";
	}

	/**
	 * A new thread is started on every click, so the handler returns at once and repeated clicks
	 * start separate tasks.
	 */
	public void actionPerformed(ActionEvent evt) {
		// Starts a decryption task; encryption uses ENCRYPT_TASK.
		new NewTaskThread(NewTaskThread.DECRYPT_TASK).start();
	}

}
