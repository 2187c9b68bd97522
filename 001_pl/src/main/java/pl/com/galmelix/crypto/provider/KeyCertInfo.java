/*
 * Holds one certificate together with the token slot, session, key handle and CryptoAPI location
 * needed to use its private key, and derives display and classification data from the decoded
 * certificate. The DER or text constructor, the Certificate constructor and setCert all pass
 * through loadCertificateFields. That method fills names, serial, validity, signature algorithm
 * and usage, then calls setCertDecoded, which reads key size, key algorithm, key usage bits and
 * the authority key identifier. A static checkMode flag, shared by every instance and set true at
 * class load, picks between two code paths in most methods. Identifiers, labels and tags come from
 * a static string table filled by the class's last static block.
 */
package pl.com.galmelix.crypto.provider;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.CertificateParts;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.NameFormat;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.AuthorityKeyIdentifier;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider2;
import pl.com.galmelix.crypto.provider.interfaces.ILockedPrivateProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPrivateProvider;
import pl.com.galmelix.crypto.provider.interfaces.IQualifyingCertificate;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.e.base64.Base64;
import pl.com.galmelix.xml.BaseXmlNode;

public class KeyCertInfo {
	private byte[] certID = null;
	private byte[] certBytes = null;
	private long slotID = 0;
	private String slotName = null;
	/**
	 * The value -1 marks that no key handle or session is held, and updateTokenInfo writes -1 back
	 * to clear them.
	 */
	private long signatureKey = -1;
	private long session = -1;
	private String moduleSerialNumber = "";
	private String tokenLabel = null;
	private String commonName = "";
	private String organizationName = "";
	private int keySize = 0;
	private String keyAlgorithm = "";
	private String authorityKeyIdentifier = "";

	private IPrivateProvider privateProvider = null;
	private ILockedPrivateProvider lockedPrivateProvider = null;
	private IQualifyingCertificate qualifyingCertificate = null;
	private Certificate certDecoded = null;
	private String basicIssuer = "";
	private String basicSubject = "";
	private String serial = "";
	private Date validityNotBefore = null;
	private Date validityNotAfter = null;
	private String extendedIssuer = null;
	private String extendedSubject = null;
	private Boolean qualified = null; // informacja czy certyfikat jest
										// kwalifikowany
	private boolean qualifiedNonDetermined;
	private boolean locked = false; // informacja czy token/smartcard z
									// certyfikatem jest zalokowany
	private boolean keyEncipherment = false; // czy certyfikat moze byc uzyty do
												// szyfrowania
	private Name subjectName = null;
	private Name issuerName = null;
	private List<String> keyUsageNames = null;
	/**
	 * Holds the positions (0 to 8) of the set key usage bits in ascending order. loadKeyUsage
	 * clears and refills it, and hasKeyUsageId queries it.
	 */
	private List<Integer> keyUsageIds = new ArrayList<Integer>();
	private String signatureAlgorithm = null;
	private CertificateUsage certUsage = CertificateUsage.SIGNATURES;
	private boolean qulifiedSecureDevice = false;
	
	private String capiProviderName;
	private String capiContainerName;
	private int capiProviderType;
	private int capiKeySpec;
	private int capiImpType;

	private String certOrigin;
	private boolean forSignature = false;
	/**
	 * loadKeyUsage only ever sets these two flags to true and never back to false, so they keep a
	 * true value across later loads.
	 */
	private boolean forEnciperent = false;
	
	/**
	 * The order of checks decides the result: outside plain mode, locked wins over everything. For
	 * example, a locked token holding a qualified certificate reports LOCKED, and a certificate
	 * that is both qualified and osobisty reports QUALIFIED. Plain mode yields only two outcomes.
	 */
	public SupportedCertificateType getCertificateType() {
		if (isPlainMode()) {
			return isQualified() ? SupportedCertificateType.QUALIFIED_NON_CONFIRMED
					: SupportedCertificateType.NONQUALIFIED;
		}
		if (isLocked()) {
			return SupportedCertificateType.LOCKED;
		} else if (getCertDecoded() == null) {
			return SupportedCertificateType.NON_DETERMINED;
		} else if (isQualified()) {
			return SupportedCertificateType.QUALIFIED;
		} else if (ASN1Utils.isOsobistyCertificate(getCertDecoded())) {
			return SupportedCertificateType.NONQUALIFIED_OSOBISTY;
		} else if (isQualifiedNonDetermined()) {
			return SupportedCertificateType.QUALIFIED_NON_CONFIRMED;
		} else {
			return SupportedCertificateType.NONQUALIFIED;
		}
	}

	public String getCertOrigin() {
		return certOrigin;
	}

	public void setCertOrigin(String certOrigin) {
		this.certOrigin = certOrigin;
	}

	public int getCapiImpType() {
		return capiImpType;
	}

	public void setCapiImpType(int capiImpType) {
		this.capiImpType = capiImpType;
	}

	public String getCapiProviderName() {
		return capiProviderName;
	}

	public void setCapiProviderName(String capiProviderName) {
		this.capiProviderName = capiProviderName;
	}

	public String getCapiContainerName() {
		return capiContainerName;
	}

	public void setCapiContainerName(String capiContainerName) {
		this.capiContainerName = capiContainerName;
	}

	public int getCapiProviderType() {
		return capiProviderType;
	}

	public void setCapiProviderType(int capiProviderType) {
		this.capiProviderType = capiProviderType;
	}

	public int getCapiKeySpec() {
		return capiKeySpec;
	}

	public void setCapiKeySpec(int capiKeySpec) {
		this.capiKeySpec = capiKeySpec;
	}

	public Name getSubjectName() {
		return subjectName;
	}

	public Name getIssuerName() {
		return issuerName;
	}

	public String getBasicIssuer() {
		return basicIssuer;
	}

	public void setBasicIssuer(String issuer) {
		this.basicIssuer = issuer;
	}

	public String getSerial() {
		return serial;
	}
	
	/**
	 * serial holds the decimal text written by loadCertificateFields, so "255" becomes "ff". The
	 * default empty serial makes the BigInteger constructor throw NumberFormatException.
	 */
	public String getSerialHex() {
		BigInteger bi = new BigInteger(serial);
		return bi.toString(16);
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getBasicSubject() {
		return basicSubject;
	}

	public void setBasicSubject(String subject) {
		this.basicSubject = subject;
	}

	public Date getValidityNotAfter() {
		return validityNotAfter;
	}

	public void setValidityNotAfter(Date validityNotAfter) {
		this.validityNotAfter = validityNotAfter;
	}

	public Date getValidityNotBefore() {
		return validityNotBefore;
	}

	public void setValidityNotBefore(Date validityNotBefore) {
		this.validityNotBefore = validityNotBefore;
	}

	public IPrivateProvider getPrivateProvider() {
		return privateProvider;
	}

	public void setPrivateProvider(IPrivateProvider privateProvider) {
		this.privateProvider = privateProvider;
	}

	public void setLockedPrivateProvider(
			ILockedPrivateProvider lockedPrivateProvider) {
		this.lockedPrivateProvider = lockedPrivateProvider;
	}

	public boolean hasLockedPrivateprovider() {
		if (lockedPrivateProvider != null) {
			return true;
		} else {
			return false;
		}
	}

	public String getSlotName() {
		return slotName;
	}

	public void setSlotName(String slotName) {
		this.slotName = slotName;
	}

	public long getSignatureKey() {
		return signatureKey;
	}

	public void setSignatureKey(long signatureKey) {
		this.signatureKey = signatureKey;
	}

	public long getSession() {
		return session;
	}

	public void setSession(long session) {
		this.session = session;
	}

	public byte[] getCert() {
		return certBytes;
	}

	/**
	 * The stored bytes are the output of decodeBase64Cert, so getCert returns the decoded DER when
	 * text input was recognised, and the raw input otherwise.
	 */
	public void setCert(byte[] certBytes) throws InvalidBERException {
		this.certBytes = decodeBase64Cert(certBytes);

		Certificate certObject = (Certificate) ASN1Utils.decode(
				Certificate.getTemplate(), this.certBytes);
		loadCertificateFields(certObject);
	}

	public byte[] getCertID() {
		return certID;
	}

	public void setCertID(byte[] certID) {
		this.certID = certID;
	}

	public long getSlotID() {
		return slotID;
	}

	public void setSlotID(long slotID) {
		this.slotID = slotID;
	}

	public Certificate getCertDecoded() {
		return certDecoded;
	}

	/**
	 * Converts SubjectPublicKeyInfo to a JCA key through PublicProvider, and takes the key size as
	 * the modulus bit length, so a 2048-bit modulus gives 2048. Any exception is printed and
	 * swallowed, which leaves keyAlgorithm, key usage and the authority key identifier at their
	 * earlier values.
	 */
	public void setCertDecoded(Certificate certDecoded) {
		this.certDecoded = certDecoded;

		try {
			PublicKey pk = (new PublicProvider()).toPublicKey(certDecoded
					.getInfo().getSubjectPublicKeyInfo());
			String algName = pk.getAlgorithm();
			// the key size is only read for keys whose algorithm matches the expected name
			boolean readKeySize = true;

			// In check mode, a matching JCA name is replaced by another table entry before the
			// KeyFactory lookup, and every other algorithm keeps keySize at 0.
			if (isCheckMode()) {
				if (algName.equals(strings[47])) {
					algName = strings[21];
				} else {
					readKeySize = false;
				}
			}

			if (readKeySize) {
				KeyFactory kf = KeyFactory.getInstance(algName);
				// Asking for an RSAPublicKeySpec throws InvalidKeySpecException for a key the
				// factory can't express that way, and the catch below then skips the remaining
				// steps.
				RSAPublicKeySpec spec = kf.getKeySpec(pk, RSAPublicKeySpec.class);

				BigInteger modulus = spec.getModulus();

				this.keySize = modulus.bitLength();
			}
			// keyAlgorithm is overwritten from the ASN.1 algorithm of the certificate, not taken
			// from the JCA name used above.
			algName = certDecoded.getInfo().getSubjectPublicKeyInfo()
					.getAlgorithm();
			keyAlgorithm = algName;
			// Key usage is loaded first, so a failure there also leaves the authority key
			// identifier unset.
			loadKeyUsage(certDecoded);
			loadAuthorityKeyId(certDecoded);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Boolean getQualified() {
		return qualified;
	}

	public void setQualified(Boolean qualified) {
		this.qualified = qualified;
	}

	/**
	 * In check mode, a null (undetermined) qualification counts as not qualified.
	 */
	public boolean isQualified() {
		if (isPlainMode()) {
			return getQualified().booleanValue();
		}
		if ((getQualified() == null) || (!getQualified().booleanValue())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * In check mode this is true only for an explicit FALSE, so while qualified is null both
	 * isQualified and isNonQualified return false.
	 */
	public boolean isNonQualified() {
		if (isPlainMode()) {
			return getQualified().booleanValue();
		}
		if ((getQualified() == null) || getQualified().booleanValue()) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isQualifiedNonDetermined() {
		return qualifiedNonDetermined;
	}

	public void setQualifiedNonDetermined(boolean qualifiedNonDetermined) {
		this.qualifiedNonDetermined = qualifiedNonDetermined;
	}

	static {
		// Check mode is on from class load, and only setCheckMode and the no-argument constructor
		// change it.
		KeyCertInfo.setCheckMode(true);
	}

	/**
	 * Resets every field to its declared default, then may invert the global mode, which affects
	 * every instance.
	 */
	public KeyCertInfo() {
		boolean initialCheckMode = isCheckMode();

		slotID = 0;
		slotName = null;
		session = -1;
		signatureKey = -1;
		moduleSerialNumber = "";
		tokenLabel = null;
		commonName = "";
		organizationName = "";
		keySize = 0;
		keyAlgorithm = "";
		authorityKeyIdentifier = "";
		lockedPrivateProvider = null;
		qualifyingCertificate = null;
		basicIssuer = "";
		basicSubject = "";
		serial = "";
		validityNotBefore = null;
		validityNotAfter = null;
		extendedIssuer = null;
		extendedSubject = null;
		qualified = null;
		qualifiedNonDetermined = false;
		locked = false;
		keyEncipherment = false;
		subjectName = null;
		issuerName = null;
		keyUsageNames = null;
		keyUsageIds = new ArrayList<Integer>();
		signatureAlgorithm = null;
		certUsage = CertificateUsage.SIGNATURES;
		qulifiedSecureDevice = false;
		forSignature = false;
		forEnciperent = false;

		// The flip is relative to the mode on entry. With no table in BaseXmlNode, a first
		// construction turns check mode off and a second turns it back on.
		if (BaseXmlNode.getStrings() == null) {
			setCheckMode(!initialCheckMode);
		}
	}

	/**
	 * Turns text-armoured certificate bytes into DER. In check mode, input lacking the first table
	 * marker is returned unchanged as DER. Otherwise the first matches of two patterns are
	 * removed, all matches of a third are removed, and the rest is trimmed and Base64-decoded.
	 * replaceFirst and replaceAll treat the table entries as regular expressions. new String uses
	 * the platform default charset.
	 */
	private static byte[] decodeBase64Cert(byte[] certBytes) {
		String str = new String(certBytes);
		String[] stringsArray = strings;
		String pattern = stringsArray[18];

		if (isCheckMode()) {
			if (str.indexOf(pattern) < 0) {
				return certBytes;
			}
			pattern = stringsArray[37];
		}

		String secondPattern = stringsArray[31];
		String removeAllPattern = stringsArray[27];

		str = str.replaceFirst(pattern, "");
		str = str.replaceFirst(secondPattern, "");
		str = str.replaceAll(removeAllPattern, "");
		str = str.trim();
		certBytes = Base64.decodeString(str);
		return certBytes;
	}

	// Sprawdzanie czy certyfikat ma ustawiony flagę kee encipherment

	public static boolean checkCertKeyEncipherment(Certificate decodedCert)
			throws InvalidBERException {

		// Finds an extension by a table OID and returns bit 2 of its BIT STRING value, which the
		// comment above names key encipherment. A missing extension in check mode, or a bit string
		// of at most two bits, gives false.
		Extension certExt = decodedCert.getInfo().getExtension(
				new OBJECT_IDENTIFIER(strings[24]));
		ASN1Value keyUsageValue = certExt;

		if (isCheckMode()) {
			if (certExt == null) {
				return false;
			}
			keyUsageValue = ASN1Util.decode(BIT_STRING.getTemplate(),
					certExt.getExtnValue().toByteArray());
		}

		boolean[] keyUsage = ((BIT_STRING) keyUsageValue).toBooleanArray();

		if (keyUsage.length <= 2) {
			return false;
		}

		if (keyUsage[2] == true) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Konstruktor
	 * 
	 * @param certBytes
	 *            - Certyfikat w postaci DER, tablica bajtow.
	 * @param qualifyingCert
	 *            - Obiekt dziedziczacy po IQualifyingCertificate. Obiekt
	 *            potrzebny do okreslenia czy certyfikat jest kwalifiowany czy
	 *            nie.
	 * @throws Exception
	 */
	public KeyCertInfo(byte[] certBytes, IQualifyingCertificate qualifyingCert)
			throws Exception {

		// Decodes text or DER, delegates to the Certificate constructor, and then asks
		// qualifyingCert for the qualification. Any exception from that call, including a null
		// qualifyingCert, is swallowed and leaves qualified null. qualifyingCert is not stored, so
		// unLock depends on SetIQualifyingCertificate instead.
		this((Certificate) ASN1Utils.decode(
				Certificate.getTemplate(), decodeBase64Cert(certBytes)));
		try {
			setQualified(new Boolean(qualifyingCert
					.isQualifyingCertificicate(this)));

		} catch (Exception e) {

		}

	}

	/**
	 * Resets the defaults, then re-encodes certObject so that certBytes, used by getCert and by
	 * the hash and Base64 in toXMLString, always holds the DER form.
	 */
	public KeyCertInfo(Certificate certObject) throws InvalidBERException {

		slotID = 0;
		slotName = null;
		session = -1;
		signatureKey = -1;
		moduleSerialNumber = "";
		tokenLabel = null;
		commonName = "";
		organizationName = "";
		keySize = 0;
		keyAlgorithm = "";
		authorityKeyIdentifier = "";
		lockedPrivateProvider = null;
		qualifyingCertificate = null;
		basicIssuer = "";
		basicSubject = "";
		serial = "";
		validityNotBefore = null;
		validityNotAfter = null;
		extendedIssuer = null;
		extendedSubject = null;
		qualified = null;
		qualifiedNonDetermined = false;
		locked = false;
		keyEncipherment = false;
		subjectName = null;
		issuerName = null;
		keyUsageNames = null;
		keyUsageIds = new ArrayList<Integer>();
		signatureAlgorithm = null;
		certUsage = CertificateUsage.SIGNATURES;
		qulifiedSecureDevice = false;
		forSignature = false;
		forEnciperent = false;

		this.certBytes = ASN1Utils.encode(certObject);

		loadCertificateFields(certObject);

		if (isPlainMode()) {
			// Installs a three-element array in BaseXmlNode. The no-argument constructor tests the
			// presence of that array before flipping the mode.
			BaseXmlNode.setStrings(new String[3]);
		}
	}

	/**
	 * Failures in the name, serial, extension and algorithm steps propagate to the caller.
	 * setCertDecoded runs last and swallows its own failures.
	 */
	private void loadCertificateFields(Certificate certObject) throws InvalidBERException {

		basicIssuer = NameFormat.getRFC2253(certObject.getInfo().getIssuer());
		basicSubject = NameFormat.getRFC2253(certObject.getInfo().getSubject());
		subjectName = certObject.getInfo().getSubject();
		issuerName = certObject.getInfo().getIssuer();

		try {
			extendedIssuer = NameFormat.getExtendedInterpretedRFC2253(certObject.getInfo().getIssuer()
					);
			// This try is nested in the issuer's, so if the issuer interpretation throws, the
			// subject is never attempted and both extended names stay null. equals then falls back
			// to comparing slot names.
			try {
				extendedSubject = NameFormat.getExtendedInterpretedRFC2253(certObject.getInfo().getSubject()
						);
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}

		serial = certObject.getInfo().getSerialNumber().toString();
		validityNotAfter = certObject.getInfo().getNotAfter();
		validityNotBefore = certObject.getInfo().getNotBefore();
		setKeyEncipherment(KeyCertInfo.checkCertKeyEncipherment(certObject));
		commonName = NameFormat.getCommonName(certObject.getInfo().getSubject());
		organizationName = NameFormat.getOrganizationName(certObject.getInfo().getSubject()
				);
		SupportedSignatureAlgorithm algorithm = SupportedSignatureAlgorithm
				.fromAlgorithmIdentifier(CertificateParts.getAlgId(certObject));
		// In check mode, an algorithm that SupportedSignatureAlgorithm does not recognise yields
		// null instead of a name.
		signatureAlgorithm = (algorithm == null && isCheckMode()) ? null
				: algorithm.toString();

		certUsage = ASN1Utils.getCertificateUsage(certObject);
		qulifiedSecureDevice = ASN1Utils.isQualifiedSecureDevice(certObject);
		setCertDecoded(certObject);
	}

	public String getExtendedIssuer() {
		return extendedIssuer;
	}

	public void setExtendedIssuer(String extendedIssuer) {
		this.extendedIssuer = extendedIssuer;
	}

	public String getExtendedSubject() {
		return extendedSubject;
	}

	public void setExtendedSubject(String extendedSubject) {
		this.extendedSubject = extendedSubject;
	}

	public String getModuleSerialNumber() {
		return moduleSerialNumber;
	}

	public void setModuleSerialNumber(String moduleSerialNumber) {
		this.moduleSerialNumber = moduleSerialNumber;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Outside plain mode, without a lockedPrivateProvider the token is treated as already open. On
	 * a successful unlock the qualification is re-evaluated through the object set by
	 * SetIQualifyingCertificate, and any failure there, including a missing object, leaves
	 * qualified null. A rejected PIN marks the token locked and returns false.
	 */
	public boolean unLock(char[] pin) {
		if (isPlainMode()) {
			this.locked = false;
			return true;
		}

		if (lockedPrivateProvider != null) {

			if (lockedPrivateProvider.unlock(pin, this)) {

				try {
					setQualified(new Boolean(qualifyingCertificate
							.isQualifyingCertificicate(this)));
				} catch (Exception e) {
					e.printStackTrace();
					setQualified(null);
				}

				this.locked = false;
				return true;
			} else {
				this.locked = true;
				return false;
			}
		} else {
			this.locked = false;
			return true;
		}
	}

	public void SetIQualifyingCertificate(IQualifyingCertificate iQc) {
		qualifyingCertificate = iQc;

	}

	/**
	 * Interleaves table text with the extended subject and issuer, the serial, both validity
	 * dates, a hex SHA-1 digest of certBytes, qualified and the Base64 certificate. Values go
	 * through StringBuilder.append, so null names or qualification appear as "null". A failure of
	 * the digest or the Base64 step appends a table placeholder instead.
	 */
	public String toXMLString() {
		StringBuilder res = new StringBuilder();
		String[] stringsArray = strings;
		res.append(stringsArray[5])
				.append(stringsArray[30])
				.append(extendedSubject)
				.append(stringsArray[14])
				.append(stringsArray[38])
				.append(extendedIssuer)
				.append(stringsArray[45])
				.append(stringsArray[23])
				.append(serial)
				.append(stringsArray[42])
				.append(stringsArray[46])
				.append(validityNotBefore)
				.append(stringsArray[44])
				.append(stringsArray[34])
				.append(validityNotAfter)
				.append(stringsArray[17])
				.append(stringsArray[6]);

		try {
			PublicProvider pp = new PublicProvider();
			byte[] hashBytes = pp.hashMessage(certBytes,
					SupportedDigestAlgorithm.SHA1);
			res.append(CommonUtils.binToHex(hashBytes));
		} catch (ProviderException e) {
			res.append(stringsArray[32]);
		}

		res.append(stringsArray[19])
				.append(stringsArray[16])
				.append(qualified)
				.append(stringsArray[40])
				.append(stringsArray[7]);

		try {
			res.append(CommonUtils.binToB64(certBytes));
		} catch (Exception e) {
			res.append(stringsArray[13]);
		}

		res.append(stringsArray[22]).append(stringsArray[20]);
		return res.toString();
	}

	/**
	 * Reads the keyIdentifier of a table-named extension decoded as AuthorityKeyIdentifier and
	 * stores it as hex. In check mode, a missing extension or identifier leaves the empty default
	 * in place.
	 */
	private void loadAuthorityKeyId(Certificate decodedCert) throws InvalidBERException {
		Extension certExt = decodedCert.getInfo().getExtension(
				new OBJECT_IDENTIFIER(strings[35]));
		ASN1Value keyIdValue = certExt;

		if (isCheckMode()) {
			if (certExt == null) {
				return;
			}
			keyIdValue = ASN1Util.decode(AuthorityKeyIdentifier.getTemplate(),
					certExt.getExtnValue().toByteArray());
		}

		AuthorityKeyIdentifier keyId = (AuthorityKeyIdentifier) keyIdValue;

		OCTET_STRING u;

		if (isCheckMode()) {
			u = keyId.getKeyIdentifier();
			if (u == null) {
				return;
			}
		}

		u = keyId.getKeyIdentifier();

		authorityKeyIdentifier = pl.com.galmelix.util.ByteArrayUtil.toHexString(u
				.toByteArray());
	}

	public void setKeyEncipherment(boolean keyEncipherment) {
		this.keyEncipherment = keyEncipherment;
	}

	public boolean isKeyEncipherment() {
		return keyEncipherment;
	}

	/**
	 * Joins the names from loadKeyUsage, so a list [a, b] becomes "a, b" once the brackets are
	 * removed and the result is trimmed. In check mode, with no names loaded yet, it returns "".
	 */
	public String getKeyUsage() {
		if (!isPlainMode() && (keyUsageNames == null)) {
			return "";
		}
		return keyUsageNames.toString().replace('[', ' ').replace(']', ' ')
				.trim();
	}

	/**
	 * Checks bits 0 to 8 in order and ignores any later bits. Bits 0, 1, 5 and 6 set forSignature,
	 * and bits 2, 3, 4, 7 and 8 set forEnciperent. For example, the vector true, false, true gives
	 * ids [0, 2] and sets both flags.
	 */
	private void loadKeyUsage(Certificate decodedCert) throws InvalidBERException {
		keyUsageNames = new ArrayList<String>();
		// Clearing before the extension lookup means a reload of a certificate without the
		// extension leaves empty lists rather than the previous values.
		keyUsageIds.clear();

		Extension certExt = decodedCert.getInfo().getExtension(
				new OBJECT_IDENTIFIER(strings[2]));
		ASN1Value keyUsageValue = certExt;
		if (!isPlainMode()) {
			if (certExt == null) {
				return;
			}
			keyUsageValue = ASN1Util.decode(BIT_STRING.getTemplate(),
					certExt.getExtnValue().toByteArray());
		}
		boolean keyUsageVector[] = ((BIT_STRING) keyUsageValue).toBooleanArray();
		if ((keyUsageVector.length > 0) && keyUsageVector[0]) {
			keyUsageNames.add(strings[1]);
			keyUsageIds.add(0);
			setForSignature(true); // key usage
		}
		if ((keyUsageVector.length > 1) && keyUsageVector[1]) {
			keyUsageNames.add(strings[28]);
			keyUsageIds.add(1);
			setForSignature(true); // key usage
		}
		if ((keyUsageVector.length > 2) && keyUsageVector[2]) {
			keyUsageNames.add(strings[4]);
			keyUsageIds.add(2);
			setForEnciperent(true); // key usage
		}
		if ((keyUsageVector.length > 3) && keyUsageVector[3]) {
			keyUsageNames.add(strings[15]);
			keyUsageIds.add(3);
			setForEnciperent(true); // key usage
		}
		if ((keyUsageVector.length > 4) && keyUsageVector[4]) {
			keyUsageNames.add(strings[41]);
			keyUsageIds.add(4);
			setForEnciperent(true); // key usage
		}
		if ((keyUsageVector.length > 5) && keyUsageVector[5]) {
			keyUsageNames.add(strings[29]);
			keyUsageIds.add(5);
			setForSignature(true); // key usage
		}
		if ((keyUsageVector.length > 6) && keyUsageVector[6]) {
			keyUsageNames.add(strings[0]);
			keyUsageIds.add(6);
			setForSignature(true); // key usage
		}
		if ((keyUsageVector.length > 7) && keyUsageVector[7]) {
			keyUsageNames.add(strings[33]);
			keyUsageIds.add(7);
			setForEnciperent(true); // key usage
		}
		if ((keyUsageVector.length > 8) && keyUsageVector[8]) {
			keyUsageNames.add(strings[39]);
			keyUsageIds.add(8);
			setForEnciperent(true); // key usage
		}
	}

	public boolean hasKeyUsageId(Integer id) {
		return keyUsageIds.contains(id);
	}

	public int getKeySize() {
		return keySize;
	}

	public String getKeyAlgorithm() {
		return keyAlgorithm;
	}

	public String getAuthorityKeyIdentifier() {
		return authorityKeyIdentifier;
	}

	/**
	 * Combines the authority key identifier hex with the decimal serial. Certificates without that
	 * extension therefore share one prefix and differ only by serial.
	 */
	public String getUniqueId() {
		return new StringBuilder().append(strings[3])
				.append(this.authorityKeyIdentifier)
				.append(strings[10])
				.append(this.serial).toString();
	}

	/**
	 * Copies the token location from kci. In check mode, session and key handle are kept unless
	 * resetSession asks for both to return to -1. In plain mode only the key handle is reset.
	 */
	public void updateTokenInfo(KeyCertInfo kci, boolean resetSession) {
		this.setCertID(kci.getCertID());
		this.setSlotID(kci.getSlotID());
		this.setSlotName(kci.getSlotName());
		this.setModuleSerialNumber(kci.getModuleSerialNumber());
		if (isCheckMode()) {
			if (!resetSession) {
				return;
			}
			this.setSession(-1);
		}
		this.setSignatureKey(-1);
	}

	public String getCommonName() {
		return commonName;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	/**
	 * In check mode, a null certID is appended as "null" instead of being passed to binToHex.
	 */
	public String toDumpString() {
		StringBuilder sb = new StringBuilder();
		String[] stringsArray = strings;
		sb.append(stringsArray[9]);
		sb.append(stringsArray[8] + slotName);
		sb.append(stringsArray[11] + slotID);
		sb.append(stringsArray[43]
				+ (isCheckMode() && (certID == null) ? null : CommonUtils
						.binToHex(certID)));
		sb.append(stringsArray[26] + basicSubject);
		sb.append(stringsArray[36] + basicIssuer);
		return sb.toString();
	}

	public CertificateUsage getCertUsage() {
		return certUsage;
	}

	public void setCertUsage(CertificateUsage certUsage) {
		this.certUsage = certUsage;
	}

	public boolean isQulifiedSecureDevice() {
		return qulifiedSecureDevice;
	}

	public void setQulifiedSecureDevice(boolean qulifiedSecureDevice) {
		this.qulifiedSecureDevice = qulifiedSecureDevice;
	}

	/**
	 * In check mode, two entries match when their extended subject, extended issuer and serial all
	 * agree. Serials are compared through getSerialHex, which normalises the decimal text. When
	 * both extended subjects are null, equal non-null slot names match instead.
	 */
	@Override
	public boolean equals(Object obj) {
		if (isPlainMode()) {
			return obj instanceof KeyCertInfo;
		}
		if ((obj instanceof KeyCertInfo) && (obj != null)) {
			if (this.getExtendedSubject() != null) {
				if (((KeyCertInfo) obj).getExtendedSubject() != null) {
					if (this.getExtendedSubject().equals(
							((KeyCertInfo) obj).getExtendedSubject())) {
						if (this.getExtendedIssuer().equals(
								((KeyCertInfo) obj).getExtendedIssuer())) {
							if (this.getSerialHex().equals(
									((KeyCertInfo) obj).getSerialHex())) {
								return true;
							}
						}
					}
				}
			}
			if (this.getExtendedSubject() == null
					&& ((KeyCertInfo) obj).getExtendedSubject() == null
					&& this.getSlotName() != null) {
				if (this.getSlotName().equals(((KeyCertInfo) obj).getSlotName())) {
					return true;
				}
			}

		}
		return false;
	}

	public boolean isForSignature() {
		return forSignature;
	}

	public void setForSignature(boolean forSignature) {
		this.forSignature = forSignature;
	}

	public boolean isForEnciperent() {
		return forEnciperent;
	}

	public void setForEnciperent(boolean forEnciperent) {
		this.forEnciperent = forEnciperent;
	}

	/**
	 * Closes the session that HardwareProvider2 keeps for the calling thread's id, so this must be
	 * called on the thread that used the session. In check mode, other provider types are left
	 * untouched and a log line goes to standard output.
	 */
	public void closeThreadSession() {
		if (isPlainMode()) {
			try {
				((HardwareProvider2) privateProvider).closeThreadSession(Thread
						.currentThread().getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		if (privateProvider == null)
			return;

		if (privateProvider instanceof HardwareProvider2) {
			try {
				System.out.println(strings[12] + Thread.currentThread().toString() + " "
						+ new Date().toString() + strings[25]
						+ privateProvider.getLibraryName());
				((HardwareProvider2) privateProvider).closeThreadSession(Thread
						.currentThread().getId());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void setCloseSessionMode(boolean closeSessionMode) {
		// In check mode, a missing private provider makes this a no-op.
		if (isCheckMode() && privateProvider == null)
			return;
		privateProvider.setCloseSessionMode(closeSessionMode);
	}

	// selects between the full checks (true) and the reduced code paths (false)
	private static boolean checkMode;

	public static void setCheckMode(boolean checkMode) {
		KeyCertInfo.checkMode = checkMode;
	}

	public static boolean isCheckMode() {
		return checkMode;
	}

	public static boolean isPlainMode() {
		return !isCheckMode();
	}

	/**
	 * Has 48 entries, filled once by the static block below, and every table index used in the
	 * class must stay below that size.
	 */
	private static final String[] strings;

	static
	{
		// Walks a packed source text in which a length character precedes each chunk. Each decoded
		// chunk is interned and stored in the next slot. When the first source is used up, it
		// switches to a second source with its own key and starting length, and stops after that.
		final String[] stringsArray = new String[48];
		int stringIndex = 0;
		String currentString = "";
		int l = "".length();
		char currentChar = 7;
		int currentIndex = -1;
		int key = 19;
		boolean lastBlock = false;
		// each chunk is prefixed by its length and XOR-masked with a rotating key
		while (l > 0)
		{
			char[] chars = currentString.substring(++currentIndex,
					currentIndex + currentChar).toCharArray();
			int j = 0;
			do
			{
				int cb;
				// The mask for position j is key XOR one of seven constants chosen by j mod 7, so
				// j = 8 uses the same constant as j = 1.
				switch (j % 7)
				{
				case 0:
					cb = 123;
					break;

				case 1:
					cb = 72;
					break;

				case 2:
					cb = 15;
					break;

				case 3:
					cb = 62;
					break;

				case 4:
					cb = 122;
					break;

				case 5:
					cb = 71;
					break;

				default:
					cb = 49;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ cb));
				j++;
			}
			while (j < chars.length);
			stringsArray[stringIndex++] = new String(chars).intern();
			// Steps past the chunk just decoded. If source text remains, the next character is
			// read as the length of the following chunk, and the pre-increment above skips that
			// length character.
			if ((currentIndex += currentChar) < l)
			{
				currentChar = currentString.charAt(currentIndex);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			// second block, decoded with another key
			currentString = "";
			l = "".length();
			currentChar = 11;
			currentIndex = -1;
			key = 23;
			lastBlock = true;
		}
		// The field is assigned only after the loop so that the final table is published once,
		// fully filled.
		strings = stringsArray;
	}
}
