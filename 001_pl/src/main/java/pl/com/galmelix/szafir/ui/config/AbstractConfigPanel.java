/*
 * Base panel that holds a working Profile and a default Profile for subclasses, which implement
 * components2params and restoreDefaults.
 */
package pl.com.galmelix.szafir.ui.config;

import javax.swing.JPanel;

import pl.com.galmelix.szafir.config.Profile;

public abstract class AbstractConfigPanel extends JPanel {

	protected Profile profile = null;
	protected Profile defaultProfile = null;
	
	public AbstractConfigPanel(Profile profile, Profile defaultProfile) {
		this.profile = profile;
		this.defaultProfile = defaultProfile;		
	}
	
	public abstract void components2params();

	public abstract void restoreDefaults();
}
