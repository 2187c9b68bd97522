package pl.com.galmelix.szafir.config;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;

/**
 * Read-only side of the signing settings, as used through ProfileView. Because
 * getDefaultProperties returns a copy, the view cannot be used to change those settings.
 */
public interface SignaturePropertiesView {

	/**
	 * Zwraca rodzaj ograniczenia podpisu podpisem zaufanym.
	 * 
	 * @return rodzaj ograniczenia podpisu podpisem zaufanym
	 */
	public int getLimitationType();

	/**
	 * Zwraca certyfikat, jeśli wybrano ograniczenie podpisu wybranym certyfikatem.
	 * 
	 * @return certyfikat lub null, jeśli ograniczenie nie jest definiowane
	 */
	public CertificateInfoWrapper getCertificate();

	/**
	 * Czy zdefiniowano ograniczenie podpisu podpisem zaufanym.
	 * 
	 * @return true, jeśli zdefiniowano ograniczenie podpisu podpisem zaufanym
	 */
	public boolean isLimitationAdvisable();

	/**
	 * Zwraca domyślne ustawienia podpisywania.
	 * 
	 * @return ustawienia podpisywania
	 */
	public DefaultSignatureProperties getDefaultProperties();

	/**
	 * Zwraca identyfikator polityki podpisania.
	 * 
	 * @return identyfikator polityki podpisania
	 */
	public String getPolicyID();

	/**
	 * Zwraca skrót pliku z polityką podpisania.
	 * 
	 * @return skrót pliku z polityką podpisania
	 */
	public String getPolicyFileHash();

}
