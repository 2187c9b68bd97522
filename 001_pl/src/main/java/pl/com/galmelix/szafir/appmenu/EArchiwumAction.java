/*
 * Menu action that makes the EArchiwum top component visible. It works on the object returned by
 * EArchiwumTopComponent.getInstance() and does not construct one itself.
 */
package pl.com.galmelix.szafir.appmenu;

import java.awt.event.ActionEvent;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.earchiwum.EArchiwumTopComponent;

public class EArchiwumAction extends AbstractApplicationAction {
	
	public EArchiwumAction() {
		super();
	}
	
	@Override
	public String getName() {
		return ResourceManager.getString(EArchiwumAction.class, "title");
	}

	protected String iconResource16() {
		return "icon-eArchiwum16.png";
	}

	public void actionPerformed(ActionEvent evt) {
		EArchiwumTopComponent.getInstance().setVisible(true);
	}

}
