package pl.com.galmelix.szafir.appmenu;

import javax.swing.JCheckBoxMenuItem;

/**
 * Checkbox item in menu that used {@link AbstractBooleanStateAction} as a underlying action.
 * Actual state of the item is taken from the action! 
 */
public class BooleanMenuItem extends JCheckBoxMenuItem {

	private AbstractBooleanStateAction action = null;

	public BooleanMenuItem(AbstractBooleanStateAction action) {
		super(action);
		this.action = action;
	}
	
	/** Overrides super isSelected method and takes actual state from the underlying action */
	@Override
	public boolean isSelected() {
		// Guards against the parent constructor querying the selection before the action field is
		// assigned.
		if(action != null)
			return action.getBooleanState();
		// With no action yet, the item reports itself as unselected.
		return false;
	}
	
}
