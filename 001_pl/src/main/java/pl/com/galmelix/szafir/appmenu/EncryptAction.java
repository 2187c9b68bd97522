/*
 * Menu action that starts an encryption task on a new NewTaskThread. Its label comes from the
 * "title" resource key.
 */
package pl.com.galmelix.szafir.appmenu;

import java.awt.event.ActionEvent;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.tasks.NewTaskThread;

public class EncryptAction extends AbstractApplicationAction {
	
	public EncryptAction() {
		super();
	}

	@Override
	public String getName() {
		return ResourceManager.getString(EncryptAction.class, "title");
	}

	protected String iconResource16() {
		return "tasks/icon-task-type-encrypt16.png";
	}

	/**
	 * A new thread is started on every click, so the handler returns at once and repeated clicks
	 * start separate tasks.
	 */
	public void actionPerformed(ActionEvent evt) {
		// Starts an encryption task; decryption uses DECRYPT_TASK.
		new NewTaskThread(NewTaskThread.ENCRYPT_TASK).start();
	}

}
