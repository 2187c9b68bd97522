package pl.com.galmelix.szafir.config;

/**
 * Klasa udostępniająca właściwości profilu, bez metod do zmiany wartości.
 * 
 *
 */
public class ProfileView {
	
	private Profile currentProfile = null;
	private SignaturePropertiesView signatureProperties = null;
	private VerificationPropertiesView verificationProperties = null;
	private TimeStampingPropertiesView timeStampingProperties = null;
	private NetPropertiesView netProperties = null;
	private EArchiwumPropertiesView eArchiwumProperties = null;
	private TechComponentPropertiesView techComponentProperties = null;
	private EncryptionPropertiesView encryptProperties = null;

	/**
	 * Sections are resolved once, in this constructor. Toggling useDefaultConfig afterwards does
	 * not change an existing view, so a new view must be built.
	 */
	public ProfileView(Profile currentProfile, Profile defaultProfile) {
		this.currentProfile = currentProfile;
		// The default profile never delegates, so its own sections are always used as they are.
		if (currentProfile.isDefaultProfile()) {
			// The views hold the live section objects rather than copies, so later edits to those
			// objects are visible through the view.
			signatureProperties = currentProfile.getSignatureProperties();
			verificationProperties = currentProfile.getVerificationProperties();
			timeStampingProperties = currentProfile.getTimeStampingProperties();
			netProperties = currentProfile.getNetProperties();
			eArchiwumProperties = currentProfile.getEArchiwumProperties();
			techComponentProperties = currentProfile.getTechComponentProperties();
			encryptProperties = currentProfile.getEncryptionProperties();
		}
		else {
			// Each section decides separately: one section can follow the default profile while
			// others keep custom values.
			if (currentProfile.getSignatureProperties().isUseDefaultConfig()) {
				signatureProperties = defaultProfile.getSignatureProperties();
			}
			else {
				signatureProperties = currentProfile.getSignatureProperties();
			}

			if (currentProfile.getVerificationProperties().isUseDefaultConfig()) {
				verificationProperties = defaultProfile.getVerificationProperties();
			}
			else {
				verificationProperties = currentProfile.getVerificationProperties();
			}

			if (currentProfile.getTimeStampingProperties().isUseDefaultConfig()) {
				timeStampingProperties = defaultProfile.getTimeStampingProperties();
			}
			else {
				timeStampingProperties = currentProfile.getTimeStampingProperties();
			}

			if (currentProfile.getNetProperties().isUseDefaultConfig()) {
				netProperties = defaultProfile.getNetProperties();
			}
			else {
				netProperties = currentProfile.getNetProperties();
			}

			if (currentProfile.getEArchiwumProperties().isUseDefaultConfig()) {
				eArchiwumProperties = defaultProfile.getEArchiwumProperties();
			}
			else {
				eArchiwumProperties = currentProfile.getEArchiwumProperties();
			}

			if (currentProfile.getTechComponentProperties().isUseDefaultConfig()) {
				techComponentProperties = defaultProfile.getTechComponentProperties();
			}
			else {
				techComponentProperties = currentProfile.getTechComponentProperties();
			}

			if (currentProfile.getEncryptionProperties().isUseDefaultConfig()) {
				encryptProperties = defaultProfile.getEncryptionProperties();
			}
			else {
				encryptProperties = currentProfile.getEncryptionProperties();
			}

		}
	}

	/**
	 * Czy profil jest domyślny.
	 */
	public boolean isDefaultProfile() {
		return this.currentProfile.isDefaultProfile();
	}

	/**
	 * Zwraca identyfikator profilu.
	 */
	public String getUid() {
		return this.currentProfile.getUid();
	}

	/**
	 * Zwraca nazwę profilu
	 */
	public String getName() {
		return this.currentProfile.getName();
	}

	/**
	 * Zwraca właściwości operacji podpisu cyfrowego.
	 * 
	 * @return właściwości operacji podpisu
	 */
	public SignaturePropertiesView getSignatureProperties() {
		return this.signatureProperties;
	}
	
	/**
	 * Zwraca właściwości operacji weryfikacji podpisu.
	 * 
	 * @return właściwości operacji weryfikacji
	 */
	public VerificationPropertiesView getVerificationProperties() {
		return this.verificationProperties;
	}
	
	/**
	 * Zwraca właściwości operacji dołączenia kwalifikowanego znacznika czasu .
	 * 
	 * @return właściwości operacji dołączenia kwalifikowanego znacznika czasu 
	 */
	public TimeStampingPropertiesView getTimeStampingProperties() {
		return this.timeStampingProperties;
	}
	
	/**
	 * Zwraca właściwości połączeń sieciowych
	 * 
	 * @return właściwości połączeń sieciowych
	 */
	public NetPropertiesView getNetProperties() {
		return this.netProperties;
	}
	
	/**
	 * Zwraca właściwości archiwizacji w systemie eArchiwum
	 * 
	 * @return właściwości archiwizacji w systemie eArchiwum
	 */
	public EArchiwumPropertiesView getEArchiwumProperties() {
		return this.eArchiwumProperties;
	}
	
	/**
	 * Zwraca właściwości komponentów technologicznych
	 * 
	 * @return właściwości komponentów technologicznych
	 */
	public TechComponentPropertiesView getTechComponentProperties() {
		return this.techComponentProperties;
	}
	
	/**
	 * Zwraca właściwości szyfrowania i deszyfrowania dokumentów.
	 * 
	 * @return właściwości szyfrowania i deszyfrowania dokumentów
	 */
	public EncryptionPropertiesView getEncryptProperties() {
		return this.encryptProperties;
	}

}
