/*
 * Holds the program configuration: global parameters, one default profile, a list of user profiles
 * and the UID of the active profile. createDefaultConfig names the default profile, sets its
 * signature format to PAdES_BES and makes it active. addDefaultExtraProfiles can then append a
 * XAdES_BES profile to the user list.
 */
package pl.com.galmelix.szafir.config;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.crypto.library.SignatureType;

/**
 * Konfiguracja programu (parametry globalne oraz profile użytkownika).
 */
class ApplicationConfig {

	static ApplicationConfig createDefaultConfig() {
		// The default profile is obtained through getDefaultProfile, so its UID exists before it
		// is stored as the active profile UID.
		ApplicationConfig result = new ApplicationConfig();
		Profile defaultProfile = result.getDefaultProfile();

		defaultProfile.setName("Konfiguracja PAdES-BES");
		defaultProfile.getSignatureProperties().getSignatureTaskTemplate().setFormat(SignatureType.PAdES_BES);
		result.setActiveProfileUID(defaultProfile.getUid());

		return result;
	}

	/**
	 * Globalne parametry programu.
	 */
	private GlobalParameters globalParams = new GlobalParameters();

	/**
	 * Profil domyślny.
	 */
	private Profile defaultProfile = null;

	/**
	 * Profile użytkownika (elementów {@link Profile}).
	 */
	private List userProfiles = new ArrayList();

	/**
	 * Profil, który aktualnie jest używany.
	 */
	private String activeProfileUID = null;

	// konstruktory
	public ApplicationConfig() {
	}

	void addDefaultExtraProfiles() {
		Profile secondProfile = new Profile();
		secondProfile.setName("Konfiguracja XAdES-BES");
		// The flag is cleared because this profile's signature settings differ from the default
		// configuration.
		secondProfile.getSignatureProperties().setUseDefaultConfig(false);
		secondProfile.getSignatureProperties().getSignatureTaskTemplate().setFormat(SignatureType.XAdES_BES);
		getUserProfiles().add(secondProfile);
	}

	// metody
	public GlobalParameters getGlobalParams() {
		return globalParams;
	}

	public void setGlobalParams(GlobalParameters globalParams) {
		this.globalParams = globalParams;
	}

	public Profile getDefaultProfile() {
		// A stored profile that is null, or no longer reports itself as the default one, is
		// replaced by Profile.getDefaultProfile().
		if (defaultProfile == null || defaultProfile.isDefaultProfile() == false) {
			defaultProfile = Profile.getDefaultProfile();
		}
		return defaultProfile;
	}

	public boolean setDefaultProfile(Profile defaultProfile) {
		boolean result = false;
		// A non-default profile is rejected: the field stays unchanged and false is returned. A
		// null argument throws NullPointerException.
		if (defaultProfile.isDefaultProfile()) {
			this.defaultProfile = defaultProfile;
			result = true;
		}
		return result;
	}

	/**
	 * The live list is returned, so adding to it, as addDefaultExtraProfiles does, changes this
	 * configuration directly.
	 */
	public List getUserProfiles() {
		return userProfiles;
	}

	public String getActiveProfileUID() {
		return activeProfileUID;
	}

	public void setActiveProfileUID(String activeProfileUID) {
		this.activeProfileUID = activeProfileUID;
	}
}
