package pl.com.galmelix.szafir.util;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Klasa opisująca obiekt certyfikat (tj. klasa {@link CertificateInfoWrapper}) jak i forme limitacji (tj. klasa {@link CertificateLimitationType}) jaka zastosowana zostala do filtrowania tego obiektu.
 * <p/>
 * Jest to obiekt wykorzystywany podczas obslugi podpisow elektronicznych, z ograniczeniem do tych certyfikatow, ktore maja zastosowanie w przypadku podpisywania w danym profilu.
 * 
 */
public class CertificateLimitation {
	/**
	 * This default is always replaced, because both constructors assign the type.
	 */
	private CertificateLimitationType limitationType = CertificateLimitationType.EVERY_DEFINITE_CERT;

	private CertificateInfoWrapper certificate = null;

	/**
	 * Konstruktor, ktorego wywolanie jest mozliwe tylko wtedy, gdy zastosowane jest ograniczenie rodzaju {@link CertificateLimitationType#EVERY_DEFINITE_CERT} lub {@link CertificateLimitationType#QUALIFIED_CERT} lub {@link CertificateLimitationType#UNQUALIFIED_CERT} lub {@link CertificateLimitationType#PERSONAL_CERT}
	 * @param limitationType - rodzaj ograniczenia dla certyfikatu
	 */
	public CertificateLimitation(CertificateLimitationType limitationType) {
		ParameterValidator.assertNotNull("limitationType", limitationType);

		this.limitationType = limitationType;
	}

	/**
	 * Konstruktor; certyfikat jest wymagany, gdy zastosowane jest ograniczenie rodzaju {@link CertificateLimitationType#ADVISABLE_CERT}
	 * @param limitationType - rodzaj ograniczenia dla certyfikatu
	 * @param certificate - certyfikat
	 */	
	public CertificateLimitation(CertificateLimitationType limitationType, CertificateInfoWrapper certificate) {
		// A certificate is required only for ADVISABLE_CERT. For the other types it may be null,
		// and isCorrectCertificate ignores it.
		ParameterValidator.assertNotNull("limitationType", limitationType);
		
		if (limitationType == CertificateLimitationType.ADVISABLE_CERT) {
			ParameterValidator.assertNotNull("certificate", certificate);			
		}

		this.limitationType = limitationType;
		this.certificate = certificate;
	}

	/**
	 * Zwraca wartosc przypisana polu limitationType
	 * @return rodzaj ograniczenia dla certyfikatu
	 */
	public CertificateLimitationType getLimitationType() {
		return limitationType;
	}

	/**
	 * Zwraca wartosc przypisana polu certificate
	 * @return certyfikat, null dopuszczalny
	 */
	public CertificateInfoWrapper getCertificate() {
		return certificate;
	}
}
