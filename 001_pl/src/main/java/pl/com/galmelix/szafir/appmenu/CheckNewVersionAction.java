/*
 * Menu action for checking for a newer version, usable only on Windows. On Windows, construction
 * starts one CheckNewVersionThread with flag false, and each click starts another with flag true.
 */
package pl.com.galmelix.szafir.appmenu;

import java.awt.event.ActionEvent;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.update.CheckNewVersionThread;
import pl.com.galmelix.util.OSHelper;

public class CheckNewVersionAction extends AbstractApplicationAction {
	
	public CheckNewVersionAction() {
		super();
		// On other systems nothing is started, which matches isEnabled returning false there.
		if (OSHelper.isWindows()) {
			new CheckNewVersionThread(false).start();
		}
	}
	
	@Override
	public String getName() {
		return ResourceManager.getString(CheckNewVersionAction.class, "title");
	}

	protected String iconResource16() {
		return "icon-checkNewVersion16.png";
	}

	/**
	 * Overriding isEnabled ties the enabled state to the operating system, so setEnabled calls do
	 * not change what Swing reads here.
	 */
	@Override
	public boolean isEnabled() {
		return OSHelper.isWindows();
	}

	public void actionPerformed(ActionEvent evt) {
		new CheckNewVersionThread(true).start();
	}

}
