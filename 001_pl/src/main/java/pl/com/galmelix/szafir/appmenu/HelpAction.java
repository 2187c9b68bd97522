/*
 * Menu action that opens help at the "app.start" topic. LicenseAction makes the same
 * HelpUtil.showHelp call with "app.license".
 */
package pl.com.galmelix.szafir.appmenu;

import java.awt.event.ActionEvent;

import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;

public class HelpAction extends AbstractApplicationAction {
	
	public HelpAction() {
		super();
	}
	
	@Override
	public String getName() {
		return ResourceManager.getString(HelpAction.class, "title");
	}

	protected String iconResource16() {
		return "icon-help16.png";
	}

	public void actionPerformed(ActionEvent evt) {
		HelpUtil.showHelp("app.start");
	}

}
