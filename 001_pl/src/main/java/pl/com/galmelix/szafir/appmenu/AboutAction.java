/*
 * Menu action that opens the About dialog through DialogFactory. Its label is read from the
 * resource bundle under the "title" key, and its icon comes from icon-application16.png.
 */
package pl.com.galmelix.szafir.appmenu;

import java.awt.event.ActionEvent;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;

public class AboutAction extends AbstractApplicationAction {
	
	public AboutAction() {
		super();
	}
	
	@Override
	public String getName() {
		return ResourceManager.getString(AboutAction.class, "title");
	}

	protected String iconResource16() {
		return "icon-application16.png";
	}

	public void actionPerformed(ActionEvent evt) {
		DialogFactory.showAboutDialog();
	}

}
