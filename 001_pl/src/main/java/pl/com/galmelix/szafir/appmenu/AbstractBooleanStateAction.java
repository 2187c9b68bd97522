package pl.com.galmelix.szafir.appmenu;

public abstract class AbstractBooleanStateAction extends AbstractApplicationAction {
	
	/** Actual state of this action: true or false. */
	public abstract boolean getBooleanState();

}
