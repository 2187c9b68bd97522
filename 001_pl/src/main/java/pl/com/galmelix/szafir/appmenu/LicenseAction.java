/*
 * Menu action that opens help at the "app.license" topic through HelpUtil. The class is declared
 * final, so unlike the other menu actions it cannot be extended.
 */
package pl.com.galmelix.szafir.appmenu;

import java.awt.event.ActionEvent;

import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;

public final class LicenseAction extends AbstractApplicationAction {
	
	public LicenseAction() {
		super();
	}
	
	@Override
	public String getName() {
		return ResourceManager.getString(LicenseAction.class, "title");
	}

	protected String iconResource16() {
		return "icon-license16.png";
	}

	public void actionPerformed(ActionEvent evt) {
		HelpUtil.showHelp("app.license");
	}

}
