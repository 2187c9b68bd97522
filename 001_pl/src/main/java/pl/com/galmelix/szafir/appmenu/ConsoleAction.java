/*
 * Menu action that shows the console by calling showConsole on the helper returned by
 * ConsoleWriterHelper.getInstance(). Its label comes from the "title" resource key.
 */
package pl.com.galmelix.szafir.appmenu;

import java.awt.event.ActionEvent;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.console.ConsoleWriterHelper;

public class ConsoleAction extends AbstractApplicationAction {
	
	public ConsoleAction() {
		super();
	}

	@Override
	public String getName() {
		return ResourceManager.getString(ConsoleAction.class, "title");
	}

	protected String iconResource16() {
		return "icon-console16.png";
	}

	public void actionPerformed(ActionEvent evt) {
		ConsoleWriterHelper.getInstance().showConsole();
	}

}
