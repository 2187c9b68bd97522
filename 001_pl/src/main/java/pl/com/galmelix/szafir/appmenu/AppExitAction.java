/*
 * Menu action that ends the application with exit status 0. Constructing it also starts a
 * CommandThread.
 */
package pl.com.galmelix.szafir.appmenu;

import java.awt.event.ActionEvent;

import pl.com.galmelix.szafir.commandline.CommandThread;
import pl.com.galmelix.szafir.resources.ResourceManager;

public class AppExitAction extends AbstractApplicationAction {
	
	public AppExitAction() {
		super();
		// Every AppExitAction built starts its own CommandThread, so a second instance means a
		// second thread.
		new CommandThread().start();
	}
	
	@Override
	public String getName() {
		return ResourceManager.getString(AppExitAction.class, "title");
	}

	protected String iconResource16() {
		return "icon-exit16.png";
	}

	public void actionPerformed(ActionEvent evt) {
		// The JVM halts here with no confirmation step.
		System.exit(0);
	}

}
