package pl.com.galmelix.szafir.config;

import java.util.Date;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.UID;

/**
 * Klasa profilu konfiguracji.
 * 
 */
public final class Profile {

	/** Identyfikator profilu */
	private String uid = UID.generate();
	/** Nazwa tekstowa profilu */
	private String name = null;
	/** Czy profil jest profilem domyślnym */
	private boolean defaultProfile = false;
	
	/**
	 * Every section starts non-null. The getters below still recreate a section that was set to
	 * null, so callers never receive null.
	 */
	private SignatureProperties signatureProperties = new SignatureProperties();
	private VerificationProperties verificationProperties = new VerificationProperties();
	private TimeStampingProperties timeStampingProperties = new TimeStampingProperties();
	private NetProperties netProperties = new NetProperties();
	private EArchiwumProperties eArchiwumProperties = new EArchiwumProperties();
	private TechComponentProperties techComponentProperties = new TechComponentProperties();
	private EncryptionProperties encryptionProperties = new EncryptionProperties();
	
	/**
	 * Konstruktor dla profilu niedomyślnego.
	 * 
	 */
	public Profile() {
		this(false);
	}


	/**
	 * Konstruktor dla profilu domyślnego i niedomyślnego.
	 * 
	 * @param defaultProfile czy domyślny profil
	 */
	private Profile(boolean defaultProfile) {
		// A default profile keeps a null name and shows a localized title from getName(). Only the
		// technology component section gets default values here.
		if (defaultProfile) {
			this.defaultProfile = true;
			this.name = null;
			getTechComponentProperties().setDefaultProp();
		}
		else {
			// A new user profile is named with a localized prefix plus the creation time, for
			// example "<prefix> 2024-01-31 14:05:09". After naming, update() runs on its sections.
			setName(ResourceManager.getString(Profile.class, "defaultName")
			+ " " + DateTimeHelper.toString(new Date(), "yyyy-MM-dd HH:mm:ss"));
			update();
		}		
	}

	/**
	 * Konstruktor kopiujący.
	 * 
	 * @param profile kopiowany profil
	 */
	Profile(Profile profile) {
		// The uid is carried over, so the copy is the same profile by identity. Every section is
		// deep-copied through its copy constructor, so edits to the copy leave the source
		// unchanged.
		this.uid = profile.uid;
		this.name = profile.name;
		this.defaultProfile = profile.defaultProfile;
		this.signatureProperties = new SignatureProperties(profile.getSignatureProperties());
		this.verificationProperties = new VerificationProperties(profile.getVerificationProperties());
		this.timeStampingProperties = new TimeStampingProperties(profile.getTimeStampingProperties());
		this.netProperties = new NetProperties(profile.getNetProperties());
		this.eArchiwumProperties = new EArchiwumProperties(profile.getEArchiwumProperties());
		this.techComponentProperties = new TechComponentProperties(profile.getTechComponentProperties());
		this.encryptionProperties = new EncryptionProperties(profile.getEncryptionProperties());
	}

	static Profile getDefaultProfile() {
		return new Profile(true);
	}

	/**
	 * Czy profil jest domyślny.
	 */
	public boolean isDefaultProfile() {
		return defaultProfile;
	}

	/**
	 * Zwraca identyfikator profilu.
	 */
	public String getUid() {
		return this.uid;
	}

	/**
	 * Ustawia identyfikator profilu.
	 * 
	 * @param uid identyfikator profilu
	 */
	void setUid(String uid) {
		this.uid = uid;
	}


	/**
	 * Zwraca nazwę profilu
	 */
	public String getName() {
		// Only the default profile falls back to the localized title. A user profile whose name is
		// empty returns that value unchanged.
		if (StringUtil.isEmpty(name)) {
			if (defaultProfile) {
				return ResourceManager.getString(Profile.class, "defaultProfile.title");
			}
		}
		return name;
	}

	/**
	 * Ustawia nazwę profilu.
	 * 
	 * @param name nazwa profilu
	 */
	public void setName(String name) {
		// An empty or null name is rejected, so a profile name can be set but never cleared
		// through this method.
		ParameterValidator.assertNotEmpty("name", name);
		this.name = name;
	}

	/**
	 * Zwraca ustawienia operacji podpisu cyfrowego.
	 * 
	 * @return ustawienia operacji podpisu
	 */
	public SignatureProperties getSignatureProperties() {
		if (this.signatureProperties == null) {
			this.signatureProperties = new SignatureProperties();
		}
		return this.signatureProperties;
	}
	
	/**
	 * Zwraca ustawienia operacji weryfikacji podpisu.
	 * 
	 * @return ustawienia operacji weryfikacji
	 */
	public VerificationProperties getVerificationProperties() {
		if (this.verificationProperties == null) {
			this.verificationProperties = new VerificationProperties();
		}
		return this.verificationProperties;
	}
	
	/**
	 * Zwraca ustawienia operacji dołączenia kwalifikowanego znacznika czasu.
	 * 
	 * @return ustawienia operacji dołączenia kwalifikowanego znacznika czasu
	 */
	public TimeStampingProperties getTimeStampingProperties() {
		if (this.timeStampingProperties == null) {
			this.timeStampingProperties = new TimeStampingProperties();
		}
		return this.timeStampingProperties;
	}
	
	/**
	 * Zwraca ustawienia połączeń sieciowych.
	 * 
	 * @return ustawienia połączeń sieciowych
	 */
	public NetProperties getNetProperties() {
		if (this.netProperties == null) {
			this.netProperties = new NetProperties();
		}
		return this.netProperties;
	}
	
	/**
	 * Zwraca ustawienia archiwizacji w systemie eArchiwum.
	 * 
	 * @return ustawienia archiwizacji
	 */
	public EArchiwumProperties getEArchiwumProperties() {
		if (this.eArchiwumProperties == null) {
			this.eArchiwumProperties = new EArchiwumProperties();
		}
		return this.eArchiwumProperties;
	}
	
	/**
	 * Zwraca ustawienia komponentów technologicznych
	 * 
	 * @return ustawienia komponentów technologicznych
	 */
	public TechComponentProperties getTechComponentProperties() {
		if (this.techComponentProperties == null) {
			this.techComponentProperties = new TechComponentProperties();
		}
		return this.techComponentProperties;
	}
	
	/**
	 * Zwraca ustawienia dotyczące szyfrowania i deszyfrowania dokumentów.
	 * 
	 * @return ustawienia dotyczące szyfrowania i deszyfrowania dokumentów
	 */
	public EncryptionProperties getEncryptionProperties() {
		if (this.encryptionProperties == null) {
			this.encryptionProperties = new EncryptionProperties();
		}
		return this.encryptionProperties;
	}
	
	/**
	 * Ustawia właściwości operacji podpisu cyfrowego.
	 * 
	 * @param signatureProperties ustawienia operacji podpisu
	 */
	public void setSignatureProperties(SignatureProperties signatureProperties) {
		// Null is ignored rather than stored, so a section can never be cleared through the
		// setters.
		if (signatureProperties != null) {
			this.signatureProperties = signatureProperties;
		}
	}
	
	/**
	 * Ustawia właściwości operacji weryfikacji podpisu.
	 * 
	 * @param verificationProperties ustawienia operacji weryfikacji
	 */
	public void setVerificationProperties(VerificationProperties verificationProperties) {
		if (verificationProperties != null) {
			this.verificationProperties = verificationProperties;
		}
	}

	/**
	 * Ustawia właściwości operacji dołączenia kwalifikowanego znacznika czasu.
	 * 
	 * @param timeStampingProperties ustawienia operacji dołączenia kwalifikowanego
	 * znacznika czasu
	 */
	public void setTimeStampingProperties(TimeStampingProperties timeStampingProperties) {
		if (timeStampingProperties != null) {
			this.timeStampingProperties = timeStampingProperties;
		}
	}

	/**
	 * Ustawia ustawienia archiwizacji w systemie eArchiwum.

	 * @param eArchiwumProperties ustawienia archiwizacji
	 */
	public void setEArchiwumProperties(EArchiwumProperties eArchiwumProperties) {
		if (eArchiwumProperties != null) {
			this.eArchiwumProperties = eArchiwumProperties;
		}
	}
	
	/**
	 * Ustawia ustawienia połączeń sieciowych.
	 * 
	 * @param netProperties ustawienia połączeń sieciowych
	 */
	public void setNetProperties(NetProperties netProperties) {
		if (netProperties != null) {
			this.netProperties = netProperties;
		}
	}
	
	/**
	 * Ustawia ustawienia komponentów technologicznych
	 * 
	 * @param techComponentProperties ustawienia komponentów technologicznych
	 */
	public void setTechComponentProperties(TechComponentProperties techComponentProperties) {
		if (techComponentProperties != null) {
			this.techComponentProperties = techComponentProperties;
		}
	}
	
	/**
	 * Ustawia ustawienia szyfrowania i deszyfrowania dokumentów.
	 * 
	 * @param encryptionProperties ustawienia szyfrowania i deszyfrowania dokumentów
	 */
	public void setEncryptionProperties(EncryptionProperties encryptionProperties) {
		// The stored object is the caller's instance, not a copy, so later changes made by the
		// caller show through.
		if (encryptionProperties != null) {
			this.encryptionProperties = encryptionProperties;
		}
	}
	
	/**
	 * Wykonuje aktualizację ustawień
	 */
	void update() {
		// Encryption properties are not part of this update sequence.
		getSignatureProperties().update();
		getVerificationProperties().update();
		getTimeStampingProperties().update();
		getTechComponentProperties().update();
		getNetProperties().update();
		getEArchiwumProperties().update();
	}
	
}
