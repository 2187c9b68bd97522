/*
 * Menu action that opens the configuration list dialog over the main frame. Each construction also
 * starts a CheckConfigThread.
 */
package pl.com.galmelix.szafir.appmenu;

import java.awt.event.ActionEvent;

import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.config.CheckConfigThread;
import pl.com.galmelix.szafir.ui.config.ConfigListDialog;

public class ConfigAction extends AbstractApplicationAction {
	
	public ConfigAction() {
		super();
		new CheckConfigThread().start();
	}
	
	@Override
	public String getName() {
		// A run of trailing spaces is appended to the translated label, which lengthens the text
		// Swing lays out for the menu item.
		return ResourceManager.getString(ConfigAction.class, "title")+"            ";
	}

	protected String iconResource16() {
		return "config/icon-config16.png";
	}

	public void actionPerformed(ActionEvent evt) {
		// A new dialog is built on every click, with the main frame as owner and true as its
		// second argument.
		ConfigListDialog config = new ConfigListDialog(MainFrameFactory.getMainFrame(), true);
		config.setVisible(true);
	}

}
