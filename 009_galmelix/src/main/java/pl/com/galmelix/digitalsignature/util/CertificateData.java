/*
 * Holds a certificate's display fields, built in one of three ways: with a certificate type and
 * origin (qualified left unknown), with a qualified flag (type and origin null), or as a locked
 * marker whose data fields are all null. isLocked tells whether the other getters carry anything.
 * The fields are final, but the cert array and the Date objects are kept and returned as the very
 * references passed in, so changing them from outside changes this object too.
 */
package pl.com.galmelix.digitalsignature.util;

import java.util.Date;

import pl.com.galmelix.crypto.library.SupportedCertificateType;

/**
 * Dane certyfikatu do pokazania w oknach (kopia pól KeyCertInfo), albo znacznik klucza zablokowanego,
 * którego certyfikatu jeszcze nie odczytano.
 */
public class CertificateData {
	private final String basicSubject;
	private final String extendedSubject;
	private final String basicIssuer;
	private final String extendedIssuer;
	private final String serial;
	/**
	 * Set only by the first public constructor; null from the other two.
	 */
	private final SupportedCertificateType certificateType;
	private final byte[] cert;
	private final Date validityNotBefore;
	private final Date validityNotAfter;
	/**
	 * Like certificateType, filled only by the first public constructor.
	 */
	private final String certOrigin;
	/**
	 * True only for instances from createLocked; both public constructors set false.
	 */
	private final boolean locked;
	/** Whether the certificate is qualified (the form 003's CertificateDescriptions reads; null when not known). */
	private final Boolean qualified;

	/**
	 * For a certificate whose type and origin are known; qualified stays null, meaning not known.
	 */
	public CertificateData(String basicSubject, String extendedSubject, String basicIssuer, String extendedIssuer,
			String serial, SupportedCertificateType certificateType, byte[] cert, Date validityNotBefore,
			Date validityNotAfter, String certOrigin) {
		this.basicSubject = basicSubject;
		this.extendedSubject = extendedSubject;
		this.basicIssuer = basicIssuer;
		this.extendedIssuer = extendedIssuer;
		this.serial = serial;
		this.certificateType = certificateType;
		this.cert = cert;
		this.validityNotBefore = validityNotBefore;
		this.validityNotAfter = validityNotAfter;
		this.certOrigin = certOrigin;
		this.locked = false;
		this.qualified = null;
	}

	/**
	 * For a certificate whose qualification is known instead of its type: certificateType and
	 * certOrigin stay null.
	 */
	public CertificateData(String basicSubject, String extendedSubject, String basicIssuer, String extendedIssuer,
			String serial, Boolean qualified, byte[] cert, Date validityNotBefore, Date validityNotAfter) {
		this.basicSubject = basicSubject;
		this.extendedSubject = extendedSubject;
		this.basicIssuer = basicIssuer;
		this.extendedIssuer = extendedIssuer;
		this.serial = serial;
		this.certificateType = null;
		this.cert = cert;
		this.validityNotBefore = validityNotBefore;
		this.validityNotAfter = validityNotAfter;
		this.certOrigin = null;
		this.locked = false;
		this.qualified = qualified;
	}

	/**
	 * Private, so a locked instance can only come from createLocked; every data field is null.
	 */
	private CertificateData(boolean locked) {
		this.basicSubject = null;
		this.extendedSubject = null;
		this.basicIssuer = null;
		this.extendedIssuer = null;
		this.serial = null;
		this.certificateType = null;
		this.cert = null;
		this.validityNotBefore = null;
		this.validityNotAfter = null;
		this.certOrigin = null;
		this.locked = locked;
		this.qualified = null;
	}

	/**
	 * Returns a new placeholder on each call; no locked instance is shared.
	 */
	public static CertificateData createLocked() {
		return new CertificateData(true);
	}

	public String getBasicSubject() { return basicSubject; }
	public String getExtendedSubject() { return extendedSubject; }
	public String getBasicIssuer() { return basicIssuer; }
	public String getExtendedIssuer() { return extendedIssuer; }
	public String getSerial() { return serial; }
	public SupportedCertificateType getCertificateType() { return certificateType; }
	/**
	 * The same array the constructor received, not a copy.
	 */
	public byte[] getCert() { return cert; }
	public Date getValidityNotBefore() { return validityNotBefore; }
	public Date getValidityNotAfter() { return validityNotAfter; }
	public String getCertOrigin() { return certOrigin; }
	public boolean isLocked() { return locked; }
	/**
	 * Boxed so that null (not known) differs from false (not qualified).
	 */
	public Boolean getQualified() { return qualified; }
}
