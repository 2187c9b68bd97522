package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.primitive.NameFormat;

import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.trustlist.Settings2;
import pl.com.galmelix.trustlist.TslInfoWrapper;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;

public class CertificateInfoWrapper {

	private String basicSubject = null;

	private String basicIssuer = null;

	private String extendedSubject = null;

	private String extendedIssuer = null;

	private String serialNumber = null;

	private byte[] certificateBytes = null;

	private Date validityNotBefore = null;

	private Date validityNotAfter = null;

	private boolean locked = false;

	private String subjectCommonName = null;

	private String subjectGivenName = null;

	private String subjectSurName = null;
	
	private String organizationIdentifier = null;
	
	private String organizationName = null;
	
	private String countryName = null;

	private Boolean keyEncipherment = null;

	private CertificateUsage certUsage = null;

	private SupportedCertificateType certType = null;

	private boolean qscd = false;

	private boolean autoManaged = false;
	
	private Map<OBJECT_IDENTIFIER, String> invalidExtensions = null;

	private boolean onTSL = false;

	private Settings2 tspServiceProviderWrapper;

	private TslInfoWrapper tslInfoWrapper;

	private static final String[] decodedStrings;

	// decodes the string table: two encoded blocks, each split into length-prefixed parts
	static {
		String[] strings = new String[10];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\b';
		int position = -1;
		int key = 95;
		boolean secondBlock = false;
		while (encodedLength > 0) {
			position++;
			char[] chars = encoded.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 115;
					break;
				case 1:
					mask = 34;
					break;
				case 2:
					mask = 105;
					break;
				case 3:
					mask = 20;
					break;
				case 4:
					mask = 57;
					break;
				case 5:
					mask = 45;
					break;
				default:
					mask = 21;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += partLength) < encodedLength) {
				partLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			partLength = '\u000b';
			position = -1;
			key = 19;
			secondBlock = true;
		}
		decodedStrings = strings;
	}
	
	public Map<OBJECT_IDENTIFIER, String> getInvalidExtensions() {
		return invalidExtensions;
	}

	public void setInvalidExtensions(Map<OBJECT_IDENTIFIER, String> invalidExtensions) {
		this.invalidExtensions = invalidExtensions;
	}

	public CertificateInfoWrapper(boolean locked) {
		this.locked = locked;
		basicSubject = decodedStrings[9];
		basicIssuer = decodedStrings[8];
		extendedSubject = decodedStrings[8];
		extendedIssuer = decodedStrings[8];
		serialNumber = decodedStrings[8];
	}

	public CertificateInfoWrapper(KeyCertInfo keyCertInfo)
			throws InvalidBERException {
		basicSubject = keyCertInfo.getBasicSubject();
		basicIssuer = keyCertInfo.getBasicIssuer();
		extendedSubject = keyCertInfo.getExtendedSubject();
		extendedIssuer = keyCertInfo.getExtendedIssuer();
		serialNumber = keyCertInfo.getSerial();
		certificateBytes = ByteArrayUtil.clone(keyCertInfo.getCert());
		validityNotBefore = keyCertInfo.getValidityNotBefore();
		validityNotAfter = keyCertInfo.getValidityNotAfter();
		subjectCommonName = NameFormat.getCommonName(keyCertInfo.getCertDecoded().getInfo().getSubject()
				);
		subjectGivenName = NameFormat.getGivenName(keyCertInfo.getCertDecoded().getInfo().getSubject()
				);
		subjectSurName = NameFormat.getSurName(keyCertInfo.getCertDecoded().getInfo().getSubject()
				);
		try {
			this.organizationName = NameFormat.getOrganizationName(keyCertInfo.getCertDecoded().getInfo().getSubject());
		} catch (Exception e) {
			// field stays unset when it cannot be read
		}
		try {
			this.organizationIdentifier = NameFormat.getOrganizationIdentifier(keyCertInfo.getCertDecoded().getInfo().getSubject());
		} catch (Exception e) {
			// field stays unset when it cannot be read
		}
		try {
			this.countryName = NameFormat.getCountryName(keyCertInfo.getCertDecoded().getInfo().getSubject());
		} catch (Exception e) {
			// field stays unset when it cannot be read
		}
		keyEncipherment = keyCertInfo.isKeyEncipherment();
		certUsage = keyCertInfo.getCertUsage();
		certType = keyCertInfo.getCertificateType();
		qscd = keyCertInfo.isQulifiedSecureDevice();
	}

	public boolean isQSCD() {
		return qscd;
	}

	public void setQSCD(boolean qscd) {
		this.qscd = qscd;
	}


	public String getBasicSubject() {
		return this.basicSubject;
	}

	public String getBasicIssuer() {
		return this.basicIssuer;
	}

	public String getSerialNumber() {
		return this.serialNumber;
	}

	public byte[] getBuffer() {
		return ByteArrayUtil.clone(this.certificateBytes);
	}

	public Date getValidityNotBefore() {
		return validityNotBefore;
	}

	public Date getValidityNotAfter() {
		return validityNotAfter;
	}

	@Override
    public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof CertificateInfoWrapper) {
			CertificateInfoWrapper wrapper = (CertificateInfoWrapper) obj;
			result = StringUtil.equals(extendedSubject, wrapper.extendedSubject,
					false)
					&& StringUtil.equals(extendedIssuer,
							wrapper.extendedIssuer, false)
					&& StringUtil.equals(serialNumber, wrapper.serialNumber,
							false)
					&& sameCertType(certType, wrapper.getCertType());
		}
		return result;
	}

	@Override
    public int hashCode() {
		return serialNumber == null ? 0 : serialNumber.toUpperCase(Locale.ROOT).hashCode();
	}

	private boolean sameCertType(SupportedCertificateType certType1,
			SupportedCertificateType certType2) {
		if (certType1 == null) {
			if (certType2 == null) {
				return true;
			}
			return false;
		} else if (certType2 == null) {
			return false;
		}
		return certType1.equals(certType2);
	}

	public String getExtendedIssuer() {
		return extendedIssuer;
	}

	public String getExtendedSubject() {
		return extendedSubject;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isAutoManaged() {
		return autoManaged;
	}

	public void setAutoManaged(boolean autoManaged) {
		this.autoManaged = autoManaged;
	}

	public String getSubjectCommonName() {
		return subjectCommonName;
	}

	public String getSubjectGivenName() {
		return this.subjectGivenName;
	}

	public String getSubjectSurName() {
		return this.subjectSurName;
	}

	public String getOrganizationIdentifier() {
		return organizationIdentifier;
	}

	public void setOrganizationIdentifier(String organizationIdentifier) {
		this.organizationIdentifier = organizationIdentifier;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	
	public Boolean getKeyEncipherment() {
		return keyEncipherment;
	}

	public CertificateUsage getCertUsage() {
		return certUsage;
	}

	public void setCertUsage(CertificateUsage certUsage) {
		this.certUsage = certUsage;
	}

	public boolean isOnTSL() {
		return onTSL;
	}

	public void setOnTSL(boolean onTSL) {
		this.onTSL = onTSL;
	}

	public Settings2 getTspServiceProviderWrapper() {
		return tspServiceProviderWrapper;
	}

	public void setTspServiceProviderWrapper(
			Settings2 tspServiceProviderWrapper) {
		this.tspServiceProviderWrapper = tspServiceProviderWrapper;
	}

	public TslInfoWrapper getTslInfoWrapper() {
		return tslInfoWrapper;
	}

	public void setTslInfoWrapper(TslInfoWrapper tslInfoWrapper) {
		this.tslInfoWrapper = tslInfoWrapper;
	}
	
	@Override
	public String toString(){
		StringBuffer buffer=new StringBuffer();
		buffer.append(decodedStrings[7]);
		buffer.append(decodedStrings[3]);
		buffer.append(getCertType());
		buffer.append(decodedStrings[6]);
		buffer.append(this.onTSL);
		buffer.append(decodedStrings[5]);
		buffer.append(getExtendedSubject());
		buffer.append(decodedStrings[0]);
		buffer.append(getExtendedIssuer());
		buffer.append(decodedStrings[1]);
		buffer.append(getSerialNumber());
		buffer.append(decodedStrings[4] + getValidityNotBefore().toGMTString());
		buffer.append(decodedStrings[2] + getValidityNotAfter().toGMTString());
		return buffer.toString();
	}

	public SupportedCertificateType getCertType() {
		return certType;
	}

	public void setCertType(SupportedCertificateType certType) {
		this.certType = certType;
	}
}
