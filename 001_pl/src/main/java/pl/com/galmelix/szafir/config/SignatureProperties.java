package pl.com.galmelix.szafir.config;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.util.CertificateLimitationType;

/**
 * Właściwości dotyczące operacji podpisywania.
 * 
 *
 */
public class SignatureProperties extends AbstractProperties implements SignaturePropertiesView {
	
	/**
	 * Stored as the ordinal of CertificateLimitationType, so reordering that enum changes the
	 * meaning of saved values.
	 */
	private int limitationType = CertificateLimitationType.EVERY_DEFINITE_CERT.ordinal();
	private CertificateInfoWrapper certificate = null;
	private DefaultSignatureProperties defaultProperties = null;
	private SignatureTask signatureTaskTemplate = null;
	private String policyID = null;
	private String policyFileHash = null;
	private Boolean pdfEmbedSignatures = null;
	private String defaultDataFolder = null;
	private String defaultSignatureFolder = null;
	
	public SignatureProperties() {}
	
	public SignatureProperties(SignatureProperties prop) {
		super(prop);
		this.limitationType = prop.limitationType;
		// The certificate object is shared, not copied. The default settings and the task template
		// are deep-copied.
		this.certificate = prop.getCertificate();
		if (prop.defaultProperties == null) {
			this.defaultProperties = null;
		}
		else {
			this.defaultProperties = new DefaultSignatureProperties(prop.defaultProperties);
		}
		if (prop.signatureTaskTemplate == null) {
			this.signatureTaskTemplate = null;
		}
		else {
			this.signatureTaskTemplate = new SignatureTask(prop.signatureTaskTemplate);
		}
		this.policyID = prop.policyID;
		this.policyFileHash = prop.policyFileHash;
		this.pdfEmbedSignatures = prop.pdfEmbedSignatures;
		this.defaultDataFolder = prop.defaultDataFolder;
		this.defaultSignatureFolder = prop.defaultSignatureFolder;
	}
	
	@Override
	public void setUseDefaultConfig(boolean useDefaultConfig) {
		super.setUseDefaultConfig(useDefaultConfig);
		// Switching to the default configuration copies only the limitation, the certificate, the
		// defaults and the template from the default profile. The policy, PDF and folder fields
		// keep this object's values.
		if (useDefaultConfig) {
			SignatureProperties prop = ConfigManager.getInstance().getDefaultProfile()
					.getSignatureProperties();
			this.limitationType = prop.limitationType;
			this.certificate = prop.getCertificate();
			if (prop.defaultProperties == null) {
				this.defaultProperties = null;
			}
			else {
				this.defaultProperties = new DefaultSignatureProperties(prop.defaultProperties);
			}
			if (prop.signatureTaskTemplate == null) {
				this.signatureTaskTemplate = null;
			}
			else {
				this.signatureTaskTemplate = new SignatureTask(prop.signatureTaskTemplate);
			}
		}
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.szafir.config.SignaturePropertiesView#getLimitationType()
	 */
	@Override
	public int getLimitationType() {
		return limitationType;
	}

	/**
	 * Ustawia rodzaj ograniczenia podpisu podpisem zaufanym.
	 * 
	 * @param limitationType rodzaj ograniczenia podpisu podpisem zaufanym
	 */
	public void setLimitationType(int limitationType) {
		this.limitationType = limitationType;
		// Any limitation other than ADVISABLE_CERT drops the certificate, because a certificate is
		// meaningful only under that limitation.
		if (limitationType != CertificateLimitationType.ADVISABLE_CERT.ordinal()) {
			this.certificate = null;
		}
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.szafir.config.SignaturePropertiesView#isLimitationAdvisable()
	 */
	@Override
	public boolean isLimitationAdvisable() {
		if (limitationType == CertificateLimitationType.ADVISABLE_CERT.ordinal()) {
			return true;
		}
		else {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.szafir.config.SignaturePropertiesView#getCertificate()
	 */
	@Override
	public CertificateInfoWrapper getCertificate() {
		return this.certificate;
	}

	/**
	 * Ustawia ograniczenie podpisu wybranym certyfikatem.
	 * 
	 * @param certificate certyfikat
	 */
	public void setCertificate(CertificateInfoWrapper certificate) {
		// A non-null certificate forces ADVISABLE_CERT. Null falls back to EVERY_DEFINITE_CERT
		// only when ADVISABLE_CERT was set; other limitations stay as they are.
		this.certificate = certificate;
		if (certificate != null) {
			this.limitationType = CertificateLimitationType.ADVISABLE_CERT.ordinal();
		}
		else if (certificate == null 
				&& limitationType == CertificateLimitationType.ADVISABLE_CERT.ordinal()) {
			this.limitationType = CertificateLimitationType.EVERY_DEFINITE_CERT.ordinal();
		}
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.szafir.config.SignaturePropertiesView#getDefaultProperties()
	 */
	@Override
	public DefaultSignatureProperties getDefaultProperties() {
		// Lazily creates the stored defaults, then returns a copy, so callers cannot change the
		// stored settings through the result.
		if (this.defaultProperties == null) {
			this.defaultProperties = new DefaultSignatureProperties();
		}
		return new DefaultSignatureProperties(this.defaultProperties);
	}

	/**
	 * Ustawia domyślne właściwości operacji podpisywania.
	 * 
	 * @param defaultProperties domyślne właściwości operacji podpisywania
	 */
	public void setDefaultProperties(DefaultSignatureProperties defaultProperties) {
		// Null resets to fresh defaults instead of clearing the field.
		if (defaultProperties != null) {
			this.defaultProperties = new DefaultSignatureProperties(defaultProperties);
		}
		else {
			this.defaultProperties = new DefaultSignatureProperties();
		}
	}

	/**
	 * Zwraca szablon zadania podpisania.
	 * 
	 * @return szablon zadania podpisania
	 */
	public SignatureTask getSignatureTaskTemplate() {
		// Unlike getDefaultProperties, this returns the stored template itself, so changes to it
		// alter this configuration.
		if (this.signatureTaskTemplate == null) {
			this.signatureTaskTemplate = new SignatureTask();
		}
		return signatureTaskTemplate;
	}

	/**
	 * Ustawia szablon zadania podpisania.
	 * 
	 * @param signatureTaskTemplate szablon zadania podpisania
	 */
	public void setSignatureTaskTemplate(SignatureTask signatureTaskTemplate) {
		if (signatureTaskTemplate != null) {
			this.signatureTaskTemplate = new SignatureTask(signatureTaskTemplate);
		}
		else {
			this.signatureTaskTemplate = new SignatureTask();
		}
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.szafir.config.SignaturePropertiesView#getPolicyID()
	 */
	@Override
	public String getPolicyID() {
		return policyID;
	}

	/**
	 * Ustawia identyfikator polityki podpisania dokumentu.
	 * 
	 * @param policyID identyfikator polityki podpisania dokumentu
	 */
	public void setPolicyID(String policyID) {
		this.policyID = policyID;
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.szafir.config.SignaturePropertiesView#getPolicyFileHash()
	 */
	@Override
	public String getPolicyFileHash() {
		return policyFileHash;
	}
	
	/**
	 * Ustawia skrót pliku polityki podpisania dokumentu.
	 * 
	 * @param policyFileHash skrót pliku polityki podpisania dokumentu
	 */
	public void setPolicyFileHash(String policyFileHash) {
		this.policyFileHash = policyFileHash;
	}
	
	/**
	 * Zwraca domyślną ścieżkę do plików danych.
	 * 
	 * @return domyślna ścieżka do plików danych
	 */
	public String getDefaultDataFolder() {
		return defaultDataFolder;
	}

	/**
	 * Ustawia domyślną ścieżkę do plików danych.
	 * 
	 * @param defaultDataFolder domyślna ścieżka do plików danych
	 */
	public void setDefaultDataFolder(String defaultDataFolder) {
		this.defaultDataFolder = defaultDataFolder;
	}

	/**
	 * Zwraca domyślną ścieżkę do plików z podpisami.
	 * 
	 * @return domyślna ścieżka do plików z podpisami
	 */
	public String getDefaultSignatureFolder() {
		return defaultSignatureFolder;
	}

	/**
	 * Ustawia domyślną ścieżkę do plików z podpisami.
	 * 
	 * @param defaultSignatureFolder domyślna ścieżka do plików z podpisami
	 */
	public void setDefaultSignatureFolder(String defaultSignatureFolder) {
		this.defaultSignatureFolder = defaultSignatureFolder;
	}

}
