package pl.com.galmelix.asn1;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.NameFormat;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.util.ByteArrayUtil;

/*
 * CHOICE { 
 * 	otherName [0]  EXPLICIT { 
 * 		type-id REGISTERED.&id ({IOSet}), 
 * 		-- REGISTERED ::= TYPE-IDENTIFIER 
 * 		value [0] EXPLICIT UpperBound }, 
 * 	rfc822Name [1]  IMPLICIT IA5String { UpperBound }, 
 * 	dNSName [2]  IMPLICIT IA5String { UpperBound }, 
 * 	x400Address [3]  EXPLICIT SEQUENCE { }, 
 * 	directoryName [4]  EXPLICIT Name, 
 * 	ediPartyName [5]  EXPLICIT SEQUENCE { 
 * 		nameAssigner [0]  IMPLICIT DirectoryString {UpperBound}, 
 * 		partyName [1]  IMPLICIT DirectoryString { UpperBound }}, 
 * 	uniformResourceIdentifier [6]  IMPLICIT IA5String {UpperBound}, 
 * 	iPAddress [7]  IMPLICIT OCTET-STRING ,
 * 	registeredID [8]  IMPLICIT OBJECT-IDENTIFIER, 
 * 	-- UpperBound is administratively defined
 * }
 */
public class GeneralName implements ASN1Value {
	private int choiceIndex;
	public static final int TAG_OTHER_NAME = 0;
	public static final int TAG_RFC822_NAME = 1;
	public static final int TAG_DNS_NAME = 2;
	public static final int TAG_X400_ADDRESS = 3;
	public static final int TAG_DIRECTORY_NAME = 4;
	public static final int TAG_EDI_PARTY_NAME = 5;
	public static final int TAG_URI = 6;
	public static final int TAG_IP_ADDRESS = 7;
	public static final int TAG_REGISTERED_ID = 8;

	// one of these:
	private IA5String stringValue;
	private Name directoryName;
	private OCTET_STRING ipAddress;
	private OBJECT_IDENTIFIER registeredId;
	// end one of these

	public GeneralName(int choiceIndex, ASN1Value asnValue) {
		this.choiceIndex = choiceIndex;
		if (choiceIndex == TAG_RFC822_NAME || choiceIndex == TAG_DNS_NAME
				|| choiceIndex == TAG_URI || choiceIndex == TAG_OTHER_NAME)
			this.stringValue = (IA5String) asnValue;
		else if (choiceIndex == TAG_DIRECTORY_NAME)
			this.directoryName = (Name) asnValue;
		else if (choiceIndex == TAG_IP_ADDRESS)
			this.ipAddress = (OCTET_STRING) asnValue;
		else if (choiceIndex == TAG_REGISTERED_ID)
			this.registeredId = (OBJECT_IDENTIFIER) asnValue;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (choiceIndex == TAG_RFC822_NAME || choiceIndex == TAG_DNS_NAME
				|| choiceIndex == TAG_URI || choiceIndex == TAG_OTHER_NAME)
			builder.append(strings[1]).append(stringValue);
		else if (choiceIndex == TAG_DIRECTORY_NAME)
			try {
				builder.append(strings[9]).append(NameFormat.getExtendedNonInterpretedRFC2253(directoryName));
			} catch (Exception e) {
				builder.append(e.getMessage());
			}
		else if (choiceIndex == TAG_IP_ADDRESS)
			builder.append(strings[2]).append(
				ByteArrayUtil.toHexString(ipAddress.toByteArray()));
		else if (choiceIndex == TAG_REGISTERED_ID)
			builder.append(strings[4]).append(registeredId.toDottedString());

		return builder.toString();
	}

	public int getChoiceIndex() {
		return this.choiceIndex;
	}

	public ASN1Value getValue() {
		if (choiceIndex == TAG_RFC822_NAME || choiceIndex == TAG_DNS_NAME
				|| choiceIndex == TAG_URI || choiceIndex == TAG_OTHER_NAME)
			return this.stringValue;
		if (choiceIndex == TAG_DIRECTORY_NAME)
			return this.directoryName;
		if (choiceIndex == TAG_IP_ADDRESS)
			return this.ipAddress;
		if (choiceIndex == TAG_REGISTERED_ID)
			return this.registeredId;
		return null;
	}

	@Override
	public Tag getTag() {
		if (choiceIndex == TAG_OTHER_NAME)
			return Tag.get(TAG_OTHER_NAME);
		else if (choiceIndex == TAG_RFC822_NAME)
			return Tag.get(TAG_RFC822_NAME);
		else if (choiceIndex == TAG_DNS_NAME)
			return Tag.get(TAG_DNS_NAME);
		else if (choiceIndex == TAG_X400_ADDRESS)
			return Tag.get(TAG_X400_ADDRESS);
		else if (choiceIndex == TAG_DIRECTORY_NAME)
			return Tag.get(TAG_DIRECTORY_NAME);
		else if (choiceIndex == TAG_EDI_PARTY_NAME)
			return Tag.get(TAG_EDI_PARTY_NAME);
		else if (choiceIndex == TAG_URI)
			return Tag.get(TAG_URI);
		else if (choiceIndex == TAG_IP_ADDRESS)
			return Tag.get(TAG_IP_ADDRESS);
		else
			// TAG_REGISTERED_ID
			return Tag.get(TAG_REGISTERED_ID);

	}

	@Override
	public void encode(OutputStream out) throws IOException {
		if (choiceIndex == TAG_OTHER_NAME)
			return;
		if (choiceIndex == TAG_RFC822_NAME)
			stringValue.encode(Tag.get(TAG_RFC822_NAME), out);
		else if (choiceIndex == TAG_DNS_NAME)
			stringValue.encode(Tag.get(TAG_DNS_NAME), out);
		else if (choiceIndex == TAG_X400_ADDRESS)
			return;
		else if (choiceIndex == TAG_DIRECTORY_NAME) {
			EXPLICIT sq = new EXPLICIT(Tag.get(TAG_DIRECTORY_NAME),
				directoryName);
			sq.encode(out);
		} else if (choiceIndex == TAG_EDI_PARTY_NAME)
			return;
		else if (choiceIndex == TAG_URI)
			stringValue.encode(Tag.get(TAG_URI), out);
		else if (choiceIndex == TAG_IP_ADDRESS)
			ipAddress.encode(Tag.get(TAG_IP_ADDRESS), out);
		else
			// choiceIndex == TAG_REGISTERED_ID
			registeredId.encode(Tag.get(TAG_REGISTERED_ID), out);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream out)
			throws IOException {
		// the implicit tag is ignored
		this.encode(out);
	}

	public static Sentinel getTemplate() {
		return sentinel;
	}

	public static void main(String[] args) throws Exception {
		byte[] bytes = DataReader.readFromFile(strings[7]);
		Certificate cert = (Certificate) org.mozilla.jss.asn1.ASN1Util
			.decode(Certificate.getTemplate(), bytes);
		byte[] value = cert.getInfo().getExtension(
			new OBJECT_IDENTIFIER(strings[0])).getExtnValue().toByteArray();
		DataWriter.writeData(strings[3], value);
		AuthorityKeyIdentifier aki = (AuthorityKeyIdentifier) org.mozilla.jss.asn1.ASN1Util
			.decode(AuthorityKeyIdentifier.getTemplate(), value);
		for (int i = 0; i < aki.getAuthorityCertIssuer().size(); i++) {
			GeneralName name = (GeneralName)aki.getAuthorityCertIssuer().elementAt(i);
			name.encode(new FileOutputStream(strings[10] + i));
		}
		aki.encode(new FileOutputStream(strings[6]));
		
		value = DataReader.readFromFile(strings[5]);
		GeneralName gn = (GeneralName) org.mozilla.jss.asn1.ASN1Util
				.decode(getTemplate(), value);
		gn.encode(new FileOutputStream(strings[8]));
	}

	private static final Sentinel sentinel;
	private static final String[] strings;

	// decodes the packed string table
	static {
		String[] decoded = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\t';
		int pos = -1;
		outer: while (packedLength > 0) {
			int key = 77;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int end = charCount;
				char[] buffer = chars;
				int salt = key;
				int checkEnd;
				if (charCount <= 1) {
					checkEnd = 0;
				} else {
					checkEnd = 1;
				}
				while (true) {
					if (checkEnd != 0) {
						if (end <= index) {
							String text = new String(buffer).intern();
							switch (currentMode) {
								case 0:
									decoded[count++] = text;
									if ((pos += chunkLength) < packedLength) {
										chunkLength = packed.charAt(pos);
										break;
									}
									break outer;
								default:
									decoded[count++] = text;
									if ((pos += chunkLength) < packedLength) {
										chunkLength = packed.charAt(pos);
										continue outer;
									}
									packed = "";
									packedLength = ""
											.length();
									chunkLength = '\u000f';
									pos = -1;
									break;
							}
							key = 94;
							pos++;
							chunk = packed.substring(pos, pos + chunkLength);
							mode = 0;
							break;
						}
						checkEnd = 0;
						continue;
					}
					int charKey = salt;
					char[] target = buffer;
					int at = index;
					while (true) {
						char original = target[at];
						int mask;
						switch (index % 7) {
							case 0:
								mask = 67;
								break;
							case 1:
								mask = 37;
								break;
							case 2:
								mask = 44;
								break;
							case 3:
								mask = 34;
								break;
							case 4:
								mask = 103;
								break;
							case 5:
								mask = 89;
								break;
							default:
								mask = 94;
								break;
						}
						target[at] = (char) (original ^ (charKey ^ mask));
						index++;
						if (salt != 0) {
							checkEnd = 1;
							break;
						}
						charKey = salt;
						target = buffer;
						at = salt;
					}
				}
			}
		}
		strings = decoded;
		sentinel = new Sentinel();
	}
}
