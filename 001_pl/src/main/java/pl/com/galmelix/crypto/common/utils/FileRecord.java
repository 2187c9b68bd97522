package pl.com.galmelix.crypto.common.utils;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;

import org.mozilla.jss.pkcs7.SignerInfo;

public class FileRecord {
	
	private String name;
	private Date date;
	private boolean verified=false;
	private SignerInfo[] signerInfos=null;
	private String label;
	private String keyName=null;
	private byte[] data=null;
	private byte[] digest=null;
    private int[] indices=null;
    private LinkedHashMap<String,byte[]> entries=new LinkedHashMap<String,byte[]>();
    /** PAdES: the signature's /SubFilter; for adbe.x509.rsa_sha1 its /Cert (first: the signer's) and /Contents. */
    private String type=null;
    private byte[] certificateData=null;
    private byte[] signatureBytes=null;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public byte[] getCertificateData() {
        return certificateData;
    }

    public void setCertificateData(byte[] certificateData) {
        this.certificateData = certificateData;
    }

    public byte[] getSignatureBytes() {
        return signatureBytes;
    }

    public void setSignatureBytes(byte[] signatureBytes) {
        this.signatureBytes = signatureBytes;
    }
    
    
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public FileRecord() {		
	}
	
	public FileRecord(String name, Date date, boolean verified) {
		this.date = date;
		this.name = name;
		this.verified = verified;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Date getDate() {
		return date;
	}
	public void dateOf(Date date) {
		this.date = date;
	}
	public boolean getVerified() {
		return verified;
	}
	public void setVerified(boolean verified) {
		this.verified = verified;
	}
    public int[] getIndices() {
        return indices;
    }
    public void setIndices(int[] indices) {
        this.indices = indices;
    }
    
    public SignerInfo[] getSignerInfos() {
        return signerInfos;
    }
    
    public void setSignerInfos(SignerInfo[] signerInfos) {
        this.signerInfos = signerInfos;
    }
    
    public String getLabel() {
        return label;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
    
    public byte[] getDigest() {
        return digest;
    }
    
    public void setDigest(byte[] digest) {
        this.digest = digest;
    }
    
	public String toString() {
		StringBuilder result = new StringBuilder();
		final String[] crtStrs = CryptoException.getStrings();
		result.append(strings[6]);
		if (crtStrs != null) {
			result.append(name != null ? strings[2] + name + strings[0] : "");
			result.append(date != null ? strings[3] + date + strings[8] : "" );
			result.append(strings[4] + verified + strings[8]);
			result.append(label != null ? strings[1] + label + strings[8] : "");
		}
		result.append(digest != null ? strings[5] + Arrays.toString(digest) : "");
		result.append(strings[7]);
		return result.toString();
	}

    /**
     * @return the entries
     */
    public LinkedHashMap<String, byte[]> getEntries() {
        return entries;
    }

    public void addEntry(String name, byte[] data) {
        entries.put(name, data);
    }

	private final static String[] strings;

	// Decodes the packed string table
	static {
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0002';
		int position = -1;
		int key = 27;
		boolean lastPacked = false;
		while (packedLength > 0) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 63;
						break;
					case 1:
						mask = 80;
						break;
					case 2:
						mask = 103;
						break;
					case 3:
						mask = 107;
						break;
					case 4:
						mask = 11;
						break;
					case 5:
						mask = 71;
						break;
					default:
						mask = 1;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (lastPacked) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\u0003';
			position = -1;
			key = 105;
			lastPacked = true;
		}
		strings = decoded;
	}
}
