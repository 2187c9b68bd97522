/*
 * Base for the menu actions. Its constructor sets the Swing NAME and SMALL_ICON values once, from
 * the subclass's getName and iconResource16, and subclasses supply actionPerformed.
 */
package pl.com.galmelix.szafir.appmenu;

import javax.swing.AbstractAction;
import javax.swing.Action;

import pl.com.galmelix.szafir.resources.ResourceManager;

public abstract class AbstractApplicationAction extends AbstractAction {

	public static final String BDL_TITLE = "title";

	public AbstractApplicationAction() {
		super();
		// getName runs inside this superclass constructor, before any subclass field initializers.
		// Implementations must therefore not depend on instance fields.
		putValue(Action.NAME, getName());
		// A null path leaves SMALL_ICON unset, as the language actions do. A non-null path is
		// resolved relative to the resources by ResourceManager.
		if (iconResource16() != null)
			putValue(Action.SMALL_ICON, ResourceManager.getImageByRelativePath(iconResource16()));
	}

	public abstract String getName();
	protected abstract String iconResource16();

}
