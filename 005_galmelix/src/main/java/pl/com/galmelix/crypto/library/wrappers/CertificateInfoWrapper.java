/*
 * Keeps a serializable snapshot of one certificate's details: plain and extended subject and
 * issuer names, serial number, validity dates, qualified flag, encoded bytes and subject name
 * parts. Package-private constructors build it from a KeyCertInfo, or from a JSS Certificate plus
 * a LocalStore for the qualified check; CertificateInfoWrapperFactory calls them and caches the
 * results. The public boolean constructor makes a placeholder with only the string fields set. Two
 * wrappers are equal when extended subject, extended issuer, serial and qualified flag all match,
 * while the hash uses the serial alone.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.NameFormat;

import pl.com.galmelix.cert.QualifiedChecker;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.xml.XmlSettings;

/**
 * This class represent one level wrapper to various types of certificates 
 */
public class CertificateInfoWrapper implements Serializable
{
	
	/**
	 * Fixed so that stored instances still read back after compatible field changes; change it
	 * only when the old stored form must be rejected.
	 */
	private static final long serialVersionUID = -775916614838551558L;
	private String basicSubject;
	private String basicIssuer;
	
	private String extendedSubject;
	private String extendedIssuer;
	
	private String serialNumber;	
	/**
	 * Boxed so it can be null, as in the placeholder; qualifiedEquals handles that case.
	 */
	private Boolean qualified;
	
	private byte[] certificateBytes;
	
	private Date validityNotBefore;
	private Date validityNotAfter;
	
	/**
	 * Returned only by isLocked; no other method here changes behaviour on it.
	 */
	private boolean locked = false;
	private String subjectCommonName;
	private String subjectGivenName;
	private String subjectSurName;
	
	
	/**
	 * Restored through decode when the class loads. Entry 0 fills the placeholder's string fields,
	 * and entry 1 is passed with the certificate to the null check.
	 */
	private static final String[] strings = new String[]{
		/* 00 */ decode(""), 
		/* 01 */ decode(""), 
	};

	/**
	 * Restores a string stored XOR-encoded with a repeating five-value key.
	 */
	private static String decode(String encoded)
	{
		// Same XOR scheme as in SigningProperties but with its own five key values, so the two
		// routines give different results for the same non-empty input.
		char[] chars = encoded.toCharArray();
		for(int index = 0; index < chars.length; index++)
		{
			int key;
			switch(index % 5)
			{
				case 0:
					key = 110;
					break;
				case 1:
					key = 94;
					break;
				case 2:
					key = 113;
					break;
				case 3:
					key = 28;
					break;
				default:
					key = 15;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	CertificateInfoWrapper(KeyCertInfo cic) throws InvalidBERException
	{
		int signatureCounter = SignatureWrapper.counter;
		this.basicSubject = cic.getBasicSubject();
		this.basicIssuer = cic.getBasicIssuer();
		
		this.extendedSubject = cic.getExtendedSubject();
		this.extendedIssuer = cic.getExtendedIssuer();
		
		this.serialNumber = cic.getSerial();
		this.certificateBytes = ByteArrayUtil.clone( cic.getCert() );
		
		this.validityNotBefore = cic.getValidityNotBefore();
		this.validityNotAfter = cic.getValidityNotAfter();
		
		// Taken as KeyCertInfo supplies it and may be null; unlike the Certificate constructor, no
		// LocalStore lookup is made.
		this.qualified = cic.getQualified();
		// The name parts come from chained accessors on the decoded certificate. An exception
		// there leaves the constructor before the counter step below.
		this.subjectCommonName = cic.getCertDecoded().d().g().g();
		
		this.subjectGivenName = cic.getCertDecoded().d().g().i();
		this.subjectSurName = cic.getCertDecoded().d().g().h();
		
		// advances the signature counter once the shared XML counter is set
		if(XmlSettings.counter != 0)
		{
			SignatureWrapper.counter = signatureCounter + 1;
		}
	}
	
	CertificateInfoWrapper(Certificate cdc, LocalStore localStore) throws InvalidBERException, NoSuchFieldException, CryptoException
	{
		int signatureCounter = SignatureWrapper.counter;
		// Runs before cdc is first dereferenced, with strings[1] as its first argument.
		ParameterValidator.assertNotNull(strings[1], cdc);
		
		// Plain names use RFC 2253 form and extended ones the extended interpreted form; equals
		// compares only the extended pair.
		this.basicSubject = NameFormat.getRFC2253(cdc.getInfo().getSubject());
		this.basicIssuer = NameFormat.getRFC2253(cdc.getInfo().getIssuer());
		
		this.extendedSubject = NameFormat.getExtendedInterpretedRFC2253(cdc.getInfo().getSubject());
		this.extendedIssuer = NameFormat.getExtendedInterpretedRFC2253(cdc.getInfo().getIssuer());
		
		this.serialNumber = cdc.getInfo().getSerialNumber().toString();
		// The bytes are produced by encoding cdc with ASN1Util rather than taken from elsewhere.
		this.certificateBytes = ASN1Util.encode(cdc);
		
		this.validityNotBefore = cdc.getInfo().getNotBefore();
		this.validityNotAfter = cdc.getInfo().getNotAfter();
		
		// The qualified check consults the given LocalStore, and its result is boxed to fit the
		// nullable field.
		this.qualified = new Boolean( QualifiedChecker.isQualified(cdc, localStore) );
		this.subjectCommonName = NameFormat.getCommonName(cdc.getInfo().getSubject());
		
		this.subjectGivenName = NameFormat.getGivenName(cdc.getInfo().getSubject());
		this.subjectSurName = NameFormat.getSurName(cdc.getInfo().getSubject());
		
		// advances the shared XML counter once the signature counter is set
		if(signatureCounter != 0)
		{
			XmlSettings.counter++;
		}
	}
	
	/**
	 * Placeholder the factory uses for a locked KeyCertInfo. The string fields get strings[0],
	 * while dates, bytes, qualified flag and name parts stay null.
	 */
	public CertificateInfoWrapper(boolean locked)
	{
		this.locked = locked;
		this.basicSubject = strings[0];
		this.basicIssuer = strings[0];
		this.extendedSubject = strings[0];
		this.extendedIssuer = strings[0];
		this.serialNumber = strings[0];
	}
	
	
	public String getBasicSubject()
	{
		return basicSubject;
	}

	public String getBasicIssuer()
	{
		return basicIssuer;
	}
	
	public String getSerialNumber()
	{
		return serialNumber;
	}
	
	public byte[] getBuffer()
	{
		return ByteArrayUtil.clone(certificateBytes);
	}

	public Date getValidityNotBefore()
	{
		return validityNotBefore;
	}

	public Date getValidityNotAfter()
	{
		return validityNotAfter;
	}

	public Boolean getQualified()
	{
		return qualified;
	}
	
	/**
	 * Compares three strings with StringUtil.equals and the flag with qualifiedEquals. Validity
	 * dates, plain names and bytes play no part, so wrappers that differ only in dates are equal.
	 */
	public boolean equals(Object o)
	{
		if(o instanceof CertificateInfoWrapper)
		{
			CertificateInfoWrapper other = (CertificateInfoWrapper) o;
			
			return StringUtil.equals(this.extendedSubject, other.extendedSubject, false) &&
						 StringUtil.equals(this.extendedIssuer, other.extendedIssuer, false) &&
						 StringUtil.equals(this.serialNumber, other.serialNumber, false) &&
						 qualifiedEquals(this.qualified, other.qualified);
		}
		else
		{
			return false;
		}
	}
	
	public int hashCode()
	{
		// Uppercasing with Locale.ROOT keeps the hash independent of the default locale; a null
		// serial hashes to 0.
		return serialNumber == null ? 0 : serialNumber.toUpperCase(Locale.ROOT).hashCode();
	}
	
	/**
	 * Null matches only null: (null, null) gives true, (null, TRUE) and (FALSE, null) give false,
	 * and any other pair goes to Boolean.equals.
	 */
	private boolean qualifiedEquals(Boolean v1, Boolean v2)
	{
		if(v1 == null)
		{
			if(v2 == null)
			{
				return true;
			}
		}
		
		// v1 can be null here only when v2 is not, so the pair differs.
		if(v1 == null)
		{
			return false;
		}
		
		if(v2 == null)
		{
			return false;
		}
		
		return v1.equals(v2);
	}
	
	public String getExtendedIssuer()
	{
		return extendedIssuer;
	}
	
	public String getExtendedSubject()
	{
		return extendedSubject;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public boolean isLocked()
	{
		return locked;
	}

	public String getSubjectCommonName()
	{
		return subjectCommonName;
	}
	
  public String getSubjectGivenName()
  {
    return subjectGivenName;
  }
  
  public String getSubjectSurName()
  {
    return subjectSurName;
  }
}
