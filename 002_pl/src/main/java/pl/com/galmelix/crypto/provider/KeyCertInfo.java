/*
 * Holds one certificate together with where it lives: a PKCS#11 slot, session and key handle, or
 * CAPI container fields, plus values derived from the certificate. Certificate data enters through
 * setCert or the constructors, which accept raw bytes or a Base64 text form (unwrapped by
 * parseCertBytes) or a parsed Certificate; loadFields then fills names, serial, validity and
 * usage, and ends in setCertDecoded, which derives key size, key usage and the authority key
 * identifier. Qualification comes from a QualifyingCertificateChecker, and lock state from a
 * LockedProvider through unLock; getCertificateType combines them. Text output and extension OIDs
 * come from a static string table filled once at class initialization.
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
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.NameFormat;

import pl.com.galmelix.certificate.AuthorityKeyIdentifierAsn;
import pl.com.galmelix.certificate.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.EncodingUtils;
import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider;
import pl.com.galmelix.crypto.provider.interfaces.LockedProvider;
import pl.com.galmelix.crypto.provider.interfaces.PrivateProvider;
import pl.com.galmelix.crypto.provider.interfaces.QualifyingCertificateChecker;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.e.base64.Base64;
import pl.com.galmelix.xml.XmlBase;

/**
 * <p>
 * Klasa zawierajaca wszystkie informacje na temat certyfikatu, tokenu i slotu
 * na ktorym znajduje sie certyfikat
 * <p/>
 */
public class KeyCertInfo
{
  /**
   * Certyfikat uzytkownika w postaci binarnej DER
   */
  private byte[] certBytes;
  /**
   * Pozycjai ID certyfikatow w kontenerze PKCS11 - wyjasnienie w PKCS11
   */
  private byte[] certId;
  /**
   * Numer slotu PKCS11
   */
  private long slotId;
  /**
   * Nazwa slotu tekstowa
   */
  private String slotName;
  /**
   * PKCS#11 session handle; -1 means no session, the value set by both constructors and by
   * updateTokenInfo when forceClear is true.
   */
  private long session;
  //identyfikator handla obiektu do podpisu
  private long signatureKey;
  private String moduleSerialNumber;
  private String tokenLabel;
  private String commonName;
  private String organizationName;
  /**
   * Bit length of the RSA modulus, set only by setCertDecoded when the key algorithm matches;
   * stays 0 for other keys or when key parsing fails.
   */
  private int keySize;
  private String keyAlgorithm;
  /**
   * Hex form of the authority key identifier, or "" when the extension or its key identifier is
   * absent; it is the first part of getUniqueId.
   */
  private String authorityKeyIdentifier;
  private String basicIssuer;
  private String basicSubject;
  /**
   * Decimal text of the certificate serial number as produced by loadFields; getSerialHex and
   * equals parse it back as a decimal BigInteger.
   */
  private String serial;
  private Date validityNotBefore;
  private Date validityNotAfter;
  private String extendedIssuer;
  private String extendedSubject;
  /**
   * Three-state qualification: TRUE or FALSE once a checker has answered, null when it has not run
   * or failed, so isQualified and isNonQualified can both be false.
   */
  private Boolean qualified;
  private boolean qualifiedNonDetermined;
  /**
   * True while the private key still needs unLock; getCertificateType checks it before anything
   * else.
   */
  private boolean locked;
  private boolean keyEncipherment;
  private Name subjectName;
  private Name issuerName;
  private List<String> keyUsageNames;
  /**
   * Bit indices (0 to 8) of the key usage bits found set by loadKeyUsage, in ascending order;
   * queried by hasKeyUsageId.
   */
  private List<Integer> keyUsageIds;
  private String signatureAlgorithm;
  private CertificateUsage certUsage;
  private boolean qualifiedSecureDevice;
  private String capiProviderName;
  private String capiContainerName;
  private int capiProviderType;
  private int capiKeySpec;
  private int capiImpType;
  private String certOrigin;
  /**
   * Set by loadKeyUsage when key usage bit 0, 1, 5 or 6 is present; forEnciperent covers bits 2,
   * 3, 4, 7 and 8. Neither is reset to false when usage is reloaded.
   */
  private boolean forSignature;
  private boolean forEnciperent;

  /**
   * Checks run in a fixed order and the first match wins: locked, then no decoded certificate,
   * then qualified, then a personal certificate, then the qualified-but-undetermined flag. So a
   * personal certificate whose qualification is undetermined is reported as NONQUALIFIED_OSOBISTY,
   * not QUALIFIED_NON_CONFIRMED.
   */
  public SupportedCertificateType getCertificateType()
{
	if (isLocked())
		return SupportedCertificateType.LOCKED;
	if (getCertDecoded()==null)	
		return SupportedCertificateType.NON_DETERMINED;
	if (isQualified())
		return SupportedCertificateType.QUALIFIED;
	if (CertificateUtils.isPersonalCertificate(getCertDecoded()))
		return SupportedCertificateType.NONQUALIFIED_OSOBISTY;
	if (isQualifiedNonDetermined())
		return SupportedCertificateType.QUALIFIED_NON_CONFIRMED;
	return SupportedCertificateType.NONQUALIFIED;
}

  public String getCertOrigin()
  {
    return certOrigin;
  }

  public void setCertOrigin(String certOrigin)
  {
    this.certOrigin = certOrigin;
  }

  /**
   * @return the capiImpType
   */
  public int getCapiImpType()
  {
    return this.capiImpType;
  }

  /**
   * @param capiImpType the capiImpType to set
   */
  public void setCapiImpType(int capiImpType)
  {
    this.capiImpType = capiImpType;
  }

  /**
   * @return the capiProviderName
   */
  public String getCapiProviderName()
  {
    return this.capiProviderName;
  }

  /**
   * @param capiProviderName the capiProviderName to set
   */
  public void setCapiProviderName(String capiProviderName)
  {
    this.capiProviderName = capiProviderName;
  }

  /**
   * @return the capiContainerName
   */
  public String getCapiContainerName()
  {
    return this.capiContainerName;
  }

  /**
   * @param capiContainerName the capiContainerName to set
   */
  public void setCapiContainerName(String capiContainerName)
  {
    this.capiContainerName = capiContainerName;
  }

  /**
   * @return the capiProviderType
   */
  public int getCapiProviderType()
  {
    return this.capiProviderType;
  }

  /**
   * @param capiProviderType the capiProviderType to set
   */
  public void setCapiProviderType(int capiProviderType)
  {
    this.capiProviderType = capiProviderType;
  }

  /**
   * @return the capiKeySpec
   */
  public int getCapiKeySpec()
  {
    return this.capiKeySpec;
  }

  /**
   * @param capiKeySpec the capiKeySpec to set
   */
  public void setCapiKeySpec(int capiKeySpec)
  {
    this.capiKeySpec = capiKeySpec;
  }

  public Name getSubjectName()
  {
    return subjectName;
  }


  public Name getIssuerName()
  {
    return issuerName;
  }

  public String getBasicIssuer()
  {
    return basicIssuer;
  }

  public void setBasicIssuer(String issuer)
  {
    this.basicIssuer = issuer;
  }

  public String getSerial()
  {
    return serial;
  }

  /**
   * Parses the stored decimal serial and prints it in base 16, e.g. "255" gives "ff"; the default
   * serial "" makes the BigInteger constructor throw NumberFormatException.
   */
  public String getSerialHex()
  {
    return new BigInteger(this.serial).toString(16);
  }

  public void setSerial(String serial)
  {
    this.serial = serial;
  }

  public String getBasicSubject()
  {
    return basicSubject;
  }

  public void setBasicSubject(String subject)
  {
    this.basicSubject = subject;
  }

  public Date getValidityNotAfter()
  {
    return validityNotAfter;
  }

  public void setValidityNotAfter(Date validityNotAfter)
  {
    this.validityNotAfter = validityNotAfter;
  }

  public Date getValidityNotBefore()
  {
    return validityNotBefore;
  }

  public void setValidityNotBefore(Date validityNotBefore)
  {
    this.validityNotBefore = validityNotBefore;
  }
  /**
   * Provider used for private key operations; closeThreadSession and setCloseSessionMode act on it
   * only when it is set.
   */
  private PrivateProvider privateProvider;
  /**
   * Non-null only after setLockedPrivateProvider; unLock treats a null value as nothing to unlock.
   */
  private LockedProvider lockedProvider;
  /**
   * Checker consulted by unLock after a successful unlock; set only through
   * SetIQualifyingCertificate.
   */
  private QualifyingCertificateChecker qualifyingChecker;
  private Certificate certDecoded;

  public PrivateProvider getPrivateProvider()
  {
    return privateProvider;
  }

  public void setPrivateProvider(PrivateProvider locker)
  {
    this.privateProvider = locker;
  }

  public void setLockedPrivateProvider(LockedProvider locker)
  {
    this.lockedProvider = locker;
  }

  public boolean hasLockedPrivateprovider()
  {
    if (lockedProvider != null)
      return true;
    else
      return false;
  }

  public String getSlotName()
  {
    return slotName;
  }

  public void setSlotName(String slotName)
  {
    this.slotName = slotName;
  }

  public long getSignatureKey()
  {
    return signatureKey;
  }

  public void setSignatureKey(long signatureKey)
  {
    this.signatureKey = signatureKey;
  }

  public long getSession()
  {
    return session;
  }

  public void setSession(long session)
  {
    this.session = session;
  }

  public byte[] getCert()
  {
    return certBytes;
  }

  /**
   * Text input is unwrapped first, so certBytes always holds the bytes that were decoded;
   * loadFields then overwrites every certificate-derived field.
   */
  public void setCert(byte[] certificateBytes) throws org.mozilla.jss.asn1.InvalidBERException
  {
    this.certBytes = parseCertBytes(certificateBytes);
    this.loadFields((Certificate) CertificateUtils.decode(Certificate.getTemplate(), certBytes));
  }

  public byte[] getCertID()
  {
    return certId;
  }

  public void setCertID(byte[] id)
  {
    this.certId = id;
  }

  public long getSlotID()
  {
    return slotId;
  }

  public void setSlotID(long SlotId)
  {
    this.slotId = SlotId;
  }

  public Certificate getCertDecoded()
  {
    return certDecoded;
  }

  /**
   * The certificate is stored before the key is parsed, so it stays set even when the steps below
   * fail; any exception is printed and swallowed, leaving keySize, key usage and authority key
   * identifier as they were.
   */
  public void setCertDecoded(Certificate certDecoded)
  {
    this.certDecoded = certDecoded;
    try
    {
      PublicKey publicKey = (new PublicProvider()).buildPublicKey(certDecoded.getInfo().getSubjectPublicKeyInfo());
      // Only this branch computes keySize: the public key is converted to an RSAPublicKeySpec
      // through a KeyFactory and the modulus bit length is taken, e.g. a 2048-bit modulus gives
      // 2048.
      if (publicKey.getAlgorithm().equals(decodedStrings[27])) {
    	  BigInteger modulus = KeyFactory.getInstance(decodedStrings[30]).getKeySpec(publicKey, RSAPublicKeySpec.class).getModulus();
    	  this.keySize = modulus.bitLength(); 
    	  this.keyAlgorithm = certDecoded.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
      }
      else
    	  this.keyAlgorithm = certDecoded.getInfo().getSubjectPublicKeyInfo().getAlgorithm(); 

      // Runs after key parsing, so a failure in building the public key also skips key usage and
      // authority key identifier loading.
      this.loadKeyUsage(certDecoded);
      this.loadAuthorityKeyId(certDecoded);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  public Boolean getQualified()
  {
    return qualified;
  }

  public void setQualified(Boolean qualified)
  {
    this.qualified = qualified;
  }

  /**
   * A null qualification counts as not qualified.
   */
  public boolean isQualified()
  {
    if (this.getQualified() == null)
    {
      return false;
    }
    return this.getQualified() == true;
  }

  /**
   * A null qualification also counts as not non-qualified, so the undetermined case is distinct
   * from both.
   */
  public boolean isNonQualified()
  {
    if (this.getQualified() == null)
    {
      return false;
    }
    return this.getQualified() == false;
  }

  public boolean isQualifiedNonDetermined()
{
	return qualifiedNonDetermined;
}

public void setQualifiedNonDetermined(boolean qualifiedNonDetermined)
{
	this.qualifiedNonDetermined = qualifiedNonDetermined;
}

/**
   * Konstruuje obiekt<code>KeyCertInfo</code>.
   */
  public KeyCertInfo()
  {
    // Defaults match those of the KeyCertInfo(Certificate) constructor; no certificate is loaded,
    // so getCertDecoded returns null until setCert or setCertDecoded is called.
    this.certBytes = null;
    this.certId = null;
    this.slotId = 0;
    // guardValue is 0 while the static guard state is non-zero (class initialization sets it to 5)
    // and 124 when it is 0.
    int guard = guardValue();
    this.slotName = null;
    this.session = -1;
    this.signatureKey = -1;
    this.moduleSerialNumber = "";
    this.tokenLabel = null;
    this.commonName = "";
    this.organizationName = "";
    this.keySize = 0;
    this.keyAlgorithm = "";
    this.authorityKeyIdentifier = "";
    this.lockedProvider = null;
    this.qualifyingChecker = null;
    this.basicIssuer = "";
    this.basicSubject = "";
    this.serial = "";
    this.validityNotBefore = null;
    this.validityNotAfter = null;
    this.extendedIssuer = null;
    this.extendedSubject = null;
    this.qualified = null;
    this.qualifiedNonDetermined = false;
    this.locked = false;
    this.keyEncipherment = false;
    this.subjectName = null;
    this.issuerName = null;
    this.keyUsageNames = null;
    // Unlike keyUsageNames, the id list starts empty so hasKeyUsageId works before any certificate
    // is loaded.
    this.keyUsageIds = new ArrayList<Integer>();
    this.signatureAlgorithm = null;
    this.certUsage = CertificateUsage.SIGNATURES;
    this.qualifiedSecureDevice = false;
    this.forSignature = false;
    this.forEnciperent = false;
    // When XmlBase is not loaded, the static guard state becomes the guard value plus one: 1 in
    // the usual case, 125 when the state was 0.
    if (XmlBase.isLoaded()==false)
    {
      setGuardState(guard + 1);
    }
  }

  /**
   * Bytes are read as text in the platform charset; without the table marker they are returned
   * unchanged, so raw DER passes straight through.
   */
  private static byte[] parseCertBytes(byte[] certBytes) {
	  String s = new String(certBytes);
	  if (s.indexOf(decodedStrings[32])<0) return certBytes;
	  // replaceFirst and replaceAll take regular expressions, so the table entries are matched as
	  // patterns; the first two are removed once and the third wherever it occurs before the
	  // remaining text is trimmed.
	  s = s.replaceFirst(decodedStrings[44], "");
	  s = s.replaceFirst(decodedStrings[36], "");
	  s = s.replaceAll(decodedStrings[0], "").trim();
	  // The remaining text must be valid Base64; the decoded bytes replace the input.
	  certBytes = Base64.decodeString(s);
	  return certBytes;
  }

  /**
   * Looks up the extension whose OID is table entry 5 and returns the value of its bit 2.
   */
  public static boolean checkCertKeyEncipherment(Certificate cert) throws InvalidBERException
  {
    Extension extDerBytes = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(decodedStrings[5]));
    // A certificate without that extension reports false.
    if (extDerBytes == null) return false;
    
    // The extension value, as returned by a_4(), is decoded as an ASN.1 BIT_STRING, and d() of the
    // result gives one boolean per bit.
    boolean[] bits = ((BIT_STRING) ASN1Util.decode(BIT_STRING.getTemplate(), extDerBytes.getExtnValue().a_4())).d();

    // Bits beyond the encoded length count as unset, so a bit string with only two bits gives
    // false.
    if (bits.length > 2 && bits[2])
    {
      return true;
    }
    else return false;
  }

  



  /**
   * Konstruuje obiekt<code>KeyCertInfo</code>.
   *
   * @param certificateBytes byte[]
   * @param qualifyingCert IQualifyingCertificate
   * @throws Exception Exception
   */
  public KeyCertInfo(byte[] certificateBytes, QualifyingCertificateChecker qualifyingCert) throws Exception
  {
    // Bytes go through parseCertBytes first, so Base64 text and raw DER are both accepted;
    // decoding errors propagate to the caller.
    this((Certificate) CertificateUtils.decode(Certificate.getTemplate(), parseCertBytes(certificateBytes)));
    try
    {
      // Any failure here, including a null checker, is ignored and leaves qualified null. The
      // checker is not stored, so a later unLock needs SetIQualifyingCertificate.
      this.setQualified(new Boolean(qualifyingCert.isQualifyingCertificicate(this)));
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Konstruuje obiekt<code>KeyCertInfo</code>.
   *
   * @param cert Certificate
   */
  public KeyCertInfo(Certificate cert) throws InvalidBERException
  {
    this.certBytes = null;
    this.certId = null;
    this.slotId = 0;
    this.slotName = null;
    this.session = -1;
    this.signatureKey = -1;
    this.moduleSerialNumber = "";
    this.tokenLabel = null;
    this.commonName = "";
    this.organizationName = "";
    this.keySize = 0;
    this.keyAlgorithm = "";
    this.authorityKeyIdentifier = "";
    this.lockedProvider = null;
    this.qualifyingChecker = null;
    this.basicIssuer = "";
    this.basicSubject = "";
    this.serial = "";
    this.validityNotBefore = null;
    this.validityNotAfter = null;
    this.extendedIssuer = null;
    this.extendedSubject = null;
    this.qualified = null;
    this.qualifiedNonDetermined = false;
    this.locked = false;
    this.keyEncipherment = false;
    this.subjectName = null;
    this.issuerName = null;
    this.keyUsageNames = null;
    this.keyUsageIds = new ArrayList<Integer>();
    this.signatureAlgorithm = null;
    this.certUsage = CertificateUsage.SIGNATURES;
    this.qualifiedSecureDevice = false;
    this.forSignature = false;
    this.forEnciperent = false;
    // The certificate is re-encoded so certBytes is set even when the caller never had the raw
    // bytes; toXMLString hashes and encodes these bytes.
    this.certBytes = CertificateUtils.encode(cert);
    this.loadFields(cert);
  }

  /**
   * Fills every certificate-derived field in one pass and finishes with setCertDecoded. An
   * InvalidBERException from the encipherment check propagates, leaving the fields set before it.
   */
  private void loadFields(Certificate cert) throws InvalidBERException
  {
    this.basicIssuer = NameFormat.getRFC2253(cert.getInfo().getIssuer());
    this.basicSubject = NameFormat.getRFC2253(cert.getInfo().getSubject());
	this.subjectName = cert.getInfo().getSubject();
    this.issuerName = cert.getInfo().getIssuer();
    // The outer try lets a failure on the issuer skip the subject too, while the inner try lets
    // the subject fail alone; a failed name stays at its previous value (null after construction),
    // which equals then treats as missing.
    try
    {
      this.extendedIssuer = NameFormat.getExtendedInterpretedRFC2253(cert.getInfo().getIssuer());
      try {this.extendedSubject = NameFormat.getExtendedInterpretedRFC2253(cert.getInfo().getSubject());} catch (Exception ex){}
    }
    catch (Exception ex){}
    // Stored as decimal text; getSerialHex and getUniqueId depend on this form.
    this.serial = cert.getInfo().getSerialNumber().toString();
    this.validityNotAfter = cert.getInfo().getNotAfter();
    this.validityNotBefore = cert.getInfo().getNotBefore();
    this.setKeyEncipherment(checkCertKeyEncipherment(cert));
    this.commonName = (NameFormat.getCommonName(cert.getInfo().getSubject()));
    this.organizationName = (NameFormat.getOrganizationName(cert.getInfo().getSubject()));
    // An algorithm that SupportedSignatureAlgorithm does not recognise leaves signatureAlgorithm
    // null instead of throwing.
    SupportedSignatureAlgorithm alg = SupportedSignatureAlgorithm.fromAlgorithmId(cert.b());
    this.signatureAlgorithm = alg==null?null:alg.toString();
    this.certUsage = CertificateUtils.getCertificateUsage(cert);
    this.qualifiedSecureDevice = CertificateUtils.isQualifiedSecureDevice(cert);
    // Must come last: it derives key size, key usage and authority key identifier from the same
    // certificate.
    this.setCertDecoded(cert);
  }

  public String getExtendedIssuer()
  {
    return extendedIssuer;
  }

  public void setExtendedIssuer(String extendedIssuer)
  {
    this.extendedIssuer = extendedIssuer;
  }

  public String getExtendedSubject()
  {
    return extendedSubject;
  }

  public void setExtendedSubject(String extendedSubject)
  {
    this.extendedSubject = extendedSubject;
  }

  public String getModuleSerialNumber()
  {
    return moduleSerialNumber;
  }

  public void setModuleSerialNumber(String moduleSerialNumber)
  {
    this.moduleSerialNumber = moduleSerialNumber;
  }

  public boolean isLocked()
  {
    return locked;
  }

  public void setLocked(boolean locked)
  {
    this.locked = locked;
  }

  /**
   * unLock
   *
   * @param password char[]
   * @return boolean
   */
  public boolean unLock(char[] password)
  {

    boolean isunlock = false;
    // Without a locked provider there is nothing to unlock, so the object is marked unlocked and
    // true is returned.
    if (this.lockedProvider != null)
    {
      // The provider receives this object and checks the password against the key it describes.
      isunlock = lockedProvider.unlock(password, this);
      if (isunlock)
      {
        try
        {
          // After a successful unlock, qualification is recomputed; a null qualifyingChecker
          // raises an exception here that the catch handles.
          this.setQualified(new Boolean(qualifyingChecker.isQualifyingCertificicate(this)));
        }
        catch (Exception e)
        {
          e.printStackTrace();
          // Failure resets qualification to undetermined rather than keeping an earlier answer.
          this.setQualified(null);
        }
        this.locked = false;
        return true;
      }
      else
      {
        // A wrong password keeps the object locked, so getCertificateType still returns LOCKED.
        this.locked = true;
        return false;
      }
    }
    this.locked = false;
    return true;
  }

  /**
   * SetIQualifyingCertificate
   *
   * @param qualifyingCertificate IQualifyingCertificate
   */
  public void SetIQualifyingCertificate(QualifyingCertificateChecker qualifyingCertificate)
  {
    this.qualifyingChecker = qualifyingCertificate;
  }

  /**
   * Builds the XML from fixed fragments in the string table. Subject and issuer are escaped, while
   * serial, validity dates (Date.toString form) and qualification are appended raw, and a null
   * value appears as the text "null".
   */
  public String toXMLString()
  {
    StringBuilder s = new StringBuilder();
    s.append(decodedStrings[8]);
    s.append(decodedStrings[24]);
    s.append(escapeXml(this.extendedSubject));
    s.append(decodedStrings[38]);
    s.append(decodedStrings[41]);
    s.append(escapeXml(this.extendedIssuer));
    s.append(decodedStrings[28]);
    s.append(decodedStrings[15]);
    s.append(this.serial);
    s.append(decodedStrings[39]);
    s.append(decodedStrings[13]);
    s.append(this.validityNotBefore);
    s.append(decodedStrings[29]);
    s.append(decodedStrings[43]);
    s.append(this.validityNotAfter);
    s.append(decodedStrings[25]);
    s.append(decodedStrings[2]);
    try
    {
      // SHA-1 digest of the stored certificate bytes; a ProviderException is replaced by a
      // fallback fragment so the document is still complete.
      s.append(EncodingUtils.format(new PublicProvider().hashMessage(this.certBytes, SupportedDigestAlgorithm.SHA1)));
    }
    catch (ProviderException e)
    {
      s.append(decodedStrings[22]);
    }
    s.append(decodedStrings[9]);
    s.append(decodedStrings[31]);
    s.append(this.qualified);
    s.append(decodedStrings[7]);
    s.append(decodedStrings[23]);
    try
    {
      // Any failure while encoding the certificate bytes is replaced by another fallback fragment.
      s.append(EncodingUtils.encode(this.certBytes));
    }
    catch (Exception e)
    {
      s.append(decodedStrings[19]);
    }
    s.append(decodedStrings[35]);
    s.append(decodedStrings[34]);
    return s.toString();
  }

  // Escapes XML special characters; null stays null
  private static String escapeXml(String value)
  {
    // Null is returned as is so the caller appends "null", the same as StringBuilder does for
    // unescaped null fields.
    if (value == null) return null;
    // "&" is replaced first so that the ampersands added by the later replacements are not escaped
    // twice; e.g. "a<b" becomes "a&lt;b", not "a&amp;lt;b".
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&apos;");
  }

  private void loadAuthorityKeyId(Certificate cert) throws InvalidBERException
  {
    // Looks up the extension whose OID is table entry 40; when it is absent,
    // authorityKeyIdentifier keeps its current value ("" after construction).
    Extension extDerBytes = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(decodedStrings[40]));
    if (extDerBytes == null) return;

    AuthorityKeyIdentifierAsn keyId = (AuthorityKeyIdentifierAsn) ASN1Util.decode(AuthorityKeyIdentifierAsn.getTemplate(), extDerBytes.getExtnValue().a_4());

    OCTET_STRING autKeyId = keyId.getKeyIdentifier();
    // The structure may carry no key identifier; then the field is likewise left unchanged.
    if (autKeyId == null) return;
    autKeyId = keyId.getKeyIdentifier();
    // Stored as hex text, the form used by getUniqueId.
    this.authorityKeyIdentifier = ByteArrayUtil.toHexString(autKeyId.toByteArray());
  }

  public void setKeyEncipherment(boolean keyEncipherment)
  {
    this.keyEncipherment = keyEncipherment;
  }

  public boolean isKeyEncipherment()
  {
    return keyEncipherment;
  }

  /**
   * Zwraca tekstowy opis mozliwych uzyc certyfikatu
   *
   * @return - tekstowy opis uzycia certyfikatu
   */
  public String getKeyUsage()
  {
    // Null means no certificate has been loaded yet; an empty list also yields "".
    if (keyUsageNames==null) return "";
    // Turns the list form "[a, b]" into "a, b" by blanking the brackets and trimming.
    return keyUsageNames.toString().replace('[', ' ').replace(']', ' ').trim();
  }

  /**
   * Rebuilds both usage lists from the extension whose OID is table entry 20; without it both
   * lists end up empty. Each set bit 0 to 8 adds one table name and its index, in bit order.
   */
  private void loadKeyUsage(Certificate cert) throws InvalidBERException
  {
    this.keyUsageNames = new ArrayList<String>();
    this.keyUsageIds.clear();
    Extension extDerBytes = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(decodedStrings[20]));
    if (extDerBytes ==null) return;
    // The extension value from a_4() is decoded as a BIT_STRING; each bit index is checked against
    // the array length first because trailing bits may be absent.
    boolean[] bits = ((BIT_STRING) ASN1Util.decode(BIT_STRING.getTemplate(), extDerBytes.getExtnValue().a_4())).d();
    if (bits.length > 0)
    {
      // Bit 0 adds a name and id 0 and marks the key for signatures, as do bits 1, 5 and 6 below;
      // bits 2, 3, 4, 7 and 8 mark it for encipherment instead.
      if (bits[0])
      {
        keyUsageNames.add(decodedStrings[33]);
        keyUsageIds.add(0);
        this.setForSignature(true);
      }
    }

    if (bits.length > 1)
    {
      if (bits[1])
      {
        keyUsageNames.add(decodedStrings[6]);
        keyUsageIds.add(1);
        this.setForSignature(true);
      }
    }

    if (bits.length > 2)
    {
      if (bits[2])
      {
        keyUsageNames.add(decodedStrings[14]);
        keyUsageIds.add(2);
        this.setForEnciperent(true);
      }
    }

    if (bits.length > 3)
    {
      if (bits[3])
      {
        keyUsageNames.add(decodedStrings[47]);
        keyUsageIds.add(3);
        this.setForEnciperent(true);
      }
    }

    if (bits.length > 4)
    {
      if (bits[4])
      {
        keyUsageNames.add(decodedStrings[10]);
        keyUsageIds.add(4);
        this.setForEnciperent(true);
      }
    }

    if (bits.length > 5)
    {
      if (bits[5])
      {
        keyUsageNames.add(decodedStrings[21]);
        keyUsageIds.add(5);
        this.setForSignature(true);
      }
    }

    if (bits.length > 6)
    {
      if (bits[6])
      {
        keyUsageNames.add(decodedStrings[1]);
        keyUsageIds.add(6);
        this.setForSignature(true);
      }
    }

    if (bits.length > 7)
    {
      if (bits[7])
      {
        keyUsageNames.add(decodedStrings[37]);
        keyUsageIds.add(7);
        this.setForEnciperent(true);
      }
    }

    if (bits.length > 8)
    {
      if (bits[8])
      {
        keyUsageNames.add(decodedStrings[45]);
        keyUsageIds.add(8);
        this.setForEnciperent(true);
      }
    }
  }

  /**
   * Matches the bit indices recorded by loadKeyUsage, e.g. 2 is true only when bit 2 was set.
   */
  public boolean hasKeyUsageId(Integer keyUsageId)
{
	return this.keyUsageIds.contains(keyUsageId);
}

public int getKeySize()
  {
    return keySize;
  }

  public String getKeyAlgorithm()
  {
    return keyAlgorithm;
  }

  public String getAuthorityKeyIdentifier()
  {
    return authorityKeyIdentifier;
  }

  /**
   * Concatenates a table prefix, the authority key identifier in hex, a table separator and the
   * decimal serial, so certificates with the same issuer key and serial get the same id.
   */
  public String getUniqueId()
  {
    StringBuilder id = new StringBuilder();
    id.append(decodedStrings[26]);
    id.append(this.authorityKeyIdentifier);
    id.append(decodedStrings[16]);
    id.append(this.serial);
    return id.toString();
  }

  /**
   * Copies only token location data (certificate id, slot id, slot name, module serial number)
   * from another instance; certificate fields are untouched.
   */
  public void updateTokenInfo(KeyCertInfo keyCertInfo, boolean forceClear)
  {
    this.setCertID(keyCertInfo.getCertID());
    this.setSlotID(keyCertInfo.getSlotID());
    this.setSlotName(keyCertInfo.getSlotName());
    this.setModuleSerialNumber(keyCertInfo.getModuleSerialNumber());
    // forceClear drops the session and key handles, which belong to the old token state, by
    // resetting both to -1.
    if (forceClear)
    {
      this.setSession(-1);
      this.setSignatureKey(-1);
    }
  }

  public String getCommonName()
  {
    return commonName;
  }

  public String getOrganizationName()
  {
    return organizationName;
  }

  public String getSignatureAlgorithm()
  {
    return signatureAlgorithm;
  }

  /**
   * Diagnostic text of slot and name fields, each prefixed by a table label; a null value prints
   * as "null".
   */
  public String toDumpString()
  {
    StringBuilder out = new StringBuilder();
    out.append(decodedStrings[11]);
    out.append(decodedStrings[4] + this.slotName);
    out.append(decodedStrings[12] + this.slotId);
    // The certificate id is formatted only when present.
    out.append(decodedStrings[42] + (this.certId == null ? null : EncodingUtils.format(this.certId)));
    out.append(decodedStrings[18] + this.basicSubject);
    out.append(decodedStrings[17] + this.basicIssuer);
    return out.toString();
  }

  public CertificateUsage getCertUsage()
  {
    return certUsage;
  }

  public void setCertUsage(CertificateUsage defaultOperation)
  {
    this.certUsage = defaultOperation;
  }

  public boolean isQulifiedSecureDevice()
  {
    return qualifiedSecureDevice;
  }

  public void setQulifiedSecureDevice(boolean qualifiedSecureDevice)
  {
    this.qualifiedSecureDevice = qualifiedSecureDevice;
  }

  @Override
  public boolean equals(Object obj)
  {
    // Two instances match either by certificate identity or, when neither has an extended subject,
    // by slot name.
    if (!(obj instanceof KeyCertInfo) || obj == null)
    {
      return false;
    }
    else
    {
      KeyCertInfo ci = (KeyCertInfo) obj;
      // Certificate identity needs an equal extended subject, extended issuer and serial; serials
      // are compared in hex through getSerialHex.
      if (this.getExtendedSubject() != null
          && ci.getExtendedSubject() != null
          && this.getExtendedSubject().equals(ci.getExtendedSubject())
          && this.getExtendedIssuer().equals(ci.getExtendedIssuer())
          && this.getSerialHex().equals(ci.getSerialHex()))
      {
        return true;
      }
      // Instances without an extended subject match only when this object has a slot name and both
      // names are equal.
      if (this.getExtendedSubject() == null && ci.getExtendedSubject() == null)
      {
        if (this.getSlotName() != null
            && this.getSlotName().equals(ci.getSlotName()))
        {
          return true;
        }

      }
      return false;
    }
  }

  public boolean isForSignature()
  {
    return forSignature;
  }

  public void setForSignature(boolean forSignature)
  {
    this.forSignature = forSignature;
  }

  public boolean isForEnciperent()
  {
    return forEnciperent;
  }

  public void setForEnciperent(boolean forEnciperent)
  {
    this.forEnciperent = forEnciperent;
  }

/**
 * Closes the hardware provider session opened for the calling thread, identified by its thread id;
 * other provider types are left alone.
 */
public void closeThreadSession() {
	try	{
		if (privateProvider==null) return;
		if (!(privateProvider instanceof HardwareProvider)) return;
		// Logs the thread, current time and library name to standard output before closing.
		System.out.println(decodedStrings[46]+Thread.currentThread().toString()+" "+new Date().toString()+decodedStrings[3]+privateProvider.getLibraryName());
		((HardwareProvider)privateProvider).closeThreadSession(Thread.currentThread().getId());
	} catch (Exception ex) {
		ex.printStackTrace();
	}
}

/**
 * Forwards the mode to the private provider; does nothing while none is set.
 */
public void setCloseSessionMode(boolean closeSessionMode) {
	if (privateProvider==null) return;
	privateProvider.setCloseSessionMode(closeSessionMode);
}private static int guardState;
/**
 * Table of 48 strings filled once by the static initializer below; every index used in this class
 * reads from it.
 */
private static final String[] decodedStrings;
public static void setGuardState(int state){guardState=state;}
public static int getGuardState(){return guardState;}
/**
 * Returns 124 only when the guard state is 0, otherwise 0; the constructor uses this to compute
 * the next state.
 */
public static int guardValue(){return getGuardState()!=0?0:124;}

// Decodes the class's string table from two encoded blocks
static{
  // Set before the table is built, so the state is 5 at first and guardValue returns 0 until the
  // state is set to 0.
  setGuardState(5);
  String[] strings = new String[48];
  int count = 0;
  String encoded = "";
  int encodedLength = encoded.length();
  int chunkLength = 4;
  // Key for the first block; the second block switches to its own key and starting chunk length.
  int key = 30;
  int pos = -1;
  boolean secondBlock = false;
  while(true){
    // Skips one character: the length of the next chunk, already read at the end of the previous
    // pass, so only chunk characters are transformed.
    pos++;
    char[] characters = encoded.substring(pos, pos + chunkLength).toCharArray();
    int k = 0;
    do {
      int mask;
      // The mask repeats with period 7 over the position within a chunk, so the same character
      // code transforms differently at different offsets.
      switch (k % 7) {
        case 0: mask = 110; break;
        case 1: mask = 56; break;
        case 2: mask = 65; break;
        case 3: mask = 2; break;
        case 4: mask = 101; break;
        case 5: mask = 86; break;
        default: mask = 2; break;
      }
      // Each character is XORed with the block key combined with the positional mask; XOR applied
      // twice with the same value restores the input.
      characters[k] = (char) (characters[k] ^ (key ^ mask));
      k++;
    } while (k < characters.length);
    // Strings are stored in order across both blocks and interned, so equal entries share one
    // instance.
    strings[count++] = new String(characters).intern();
    pos += chunkLength;
    if (pos < encodedLength) {
      // The character right after a chunk is read as the length of the next one.
      chunkLength = encoded.charAt(pos);
      continue;
    }
    // When the first block is exhausted, the loop moves once to the second block; after the second
    // block it stops.
    if (secondBlock) {
      break;
    }
    secondBlock = true;
    encoded = "";
    encodedLength = encoded.length();
    chunkLength = 11;
    key = 112;
    pos = -1;
  }
  decodedStrings = strings;
}
}
