package pl.com.galmelix.xml.block;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.SigningCertificate;
import pl.com.galmelix.xml.tasks.SigningTime;

public class SignedProperties extends BaseXmlNode {
	CertificateReference reference = null;
	ValueElement policy = null;
	Format format = null;
	SigningTime signingTime = null;
	SignatureInfo signerRole = null;
	SigningCertificate certificate = null;
	SignedProperties counterSignature = null;

	private static boolean strict;

	public static String elementName;

	public Format getFormat() {
		return format;
	}

	public void setFormat(Format format) {
		this.format = format;
	}

	public CertificateReference getReference() {
		return reference;
	}

	public void setReference(CertificateReference reference) {
		this.reference = reference;
	}

	public SigningTime getSigningTime() {
		return signingTime;
	}

	public void setSigningTime(SigningTime signingTime) {
		this.signingTime = signingTime;
	}

	public SigningCertificate getCertificate() {
		return certificate;
	}

	public void setCertificate(SigningCertificate certificate) {
		this.certificate = certificate;
	}

	public SignedProperties getCounterSignature() {
		return counterSignature;
	}

	public void setCounterSignature(CounterSignature counterSignature) {
		this.counterSignature = counterSignature;
	}

	public ValueElement getPolicy() {
		return policy;
	}

	public void setPolicy(ValueElement id) {
		this.policy = id;
	}

	public byte[] encode(String indent, String encoding) {

		XmlWriter xw = new XmlWriter(indent, encoding);

		xw.writeIndentedValue(elementName, ready);

		boolean LENIENT = SignedProperties.isLenient();
		xw.writeRawBytes(reference.encode(indent + "", encoding));

		if (LENIENT == false) {

			if (this.policy != null) {
				xw.writeRawBytes(policy.encode(indent + "", encoding));
			}
			xw.writeRawBytes(format.encodeXML(indent + "", encoding));
			xw.writeRawBytes(signingTime.encodeXML(indent + "", encoding));

		}

		if (LENIENT == false) {

			if (this.signerRole != null) {
				xw.writeRawBytes(signerRole.encode(indent + "", encoding));
			}
			xw.writeRawBytes(certificate.encodeXML(indent + "", encoding));
		}

		if (LENIENT || counterSignature != null) {
			xw.writeRawBytes(counterSignature.encode(indent + "", encoding));
		}
		xw.writeTag(elementName);

		byte[] bytes = xw.toByteArray();

		if (LENIENT) {

			BaseXmlNode.setStrings(new String[2]);

		}

		return bytes;
	}

	public static SignedProperties parse(Node node) throws XmlException {

		final boolean LENIENT = isLenient();

		try {
			SignedProperties signedProperties = new SignedProperties();
			signedProperties.setNode(node);

			NodeList nl = node.getChildNodes();

			for (int i = 0; i < nl.getLength(); i++) {
				String nodeName = nl.item(i).getLocalName();

				if (LENIENT == false && nodeName == null) {
					continue;
				}

				boolean matches = nodeName.equals(strings[0]);

				if (LENIENT == false) {

					if (matches) {
						signedProperties.setReference(CertificateReference.parse(nl.item(i)));
						continue;
					}

					matches = nl.item(i).getLocalName().equals(strings[5]);

					if (matches) {
						signedProperties.setPolicy(ValueElement.decode(nl.item(i)));
						continue;
					}

					matches = nl.item(i).getLocalName().equals(strings[1]);

					if (matches) {
						signedProperties.setFormat(Format.decode(nl.item(i)));
						continue;
					}

					matches = nl.item(i).getLocalName().equals(strings[2]);

					if (matches) {
						signedProperties.setSigningTime(SigningTime.decode(nl.item(i)));
						continue;
					}

					matches = nl.item(i).getLocalName().equals(SignatureInfo.rootName);

					if (matches) {
						signedProperties.setSignerRole(SignatureInfo.decode(nl.item(i)));
						continue;
					}

					matches = nl.item(i).getLocalName().equals(strings[4]);

					if (matches) {
						signedProperties.setCertificate(SigningCertificate.decode(nl.item(i)));
						continue;
					}

					matches = nl.item(i).getLocalName().equals(CounterSignature.elementName2);
				}

				if (matches) {
					signedProperties.setCounterSignature(new CounterSignature(parse(nl.item(i))));
				}

				// in lenient mode only the first child is read
				if (LENIENT) {
					break;
				}

			}

			return signedProperties;
		} catch (Exception e) {
			throw new XmlException(strings[7] + elementName + strings[6]);
		}
	}

	public SignatureInfo getSignerRole() {
		return signerRole;
	}

	public void setSignerRole(SignatureInfo signerRole) {
		this.signerRole = signerRole;
	}

	private static String[] strings;

	// decodes the string table of this class
	static {
		String[] decodedStrings = new String[8];
		int stringIndex = 0;
		String encrypted = "";
		int encryptedLength = "".length();
		char blockLength = '\u0013';
		int blockIndex = -1;
		setStrict(true);
		outer: while (encryptedLength > 0) {
			int key = 85;
			blockIndex++;
			String block = encrypted.substring(blockIndex, blockIndex + blockLength);
			int command = -1;
			while (true) {
				char[] charArray = block.toCharArray();
				int index = 0;
				do {
					int keyPart;
					switch (index % 7) {
					case 0:
						keyPart = 49;
						break;
					case 1:
						keyPart = 21;
						break;
					case 2:
						keyPart = 62;
						break;
					case 3:
						keyPart = 75;
						break;
					case 4:
						keyPart = 56;
						break;
					case 5:
						keyPart = 38;
						break;
					default:
						keyPart = 24;
						break;
					}
					charArray[index] = (char) (charArray[index] ^ (key ^ keyPart));
					index++;
				} while (index < charArray.length);

				String decoded = new String(charArray).intern();

				switch (command) {
				case 0:
					decodedStrings[stringIndex++] = decoded;
					if ((blockIndex += blockLength) < encryptedLength) {
						blockLength = encrypted.charAt(blockIndex);
						break;
					}
					strings = decodedStrings;
					elementName = strings[3];
					break outer;
				default:
					decodedStrings[stringIndex++] = decoded;
					if ((blockIndex += blockLength) < encryptedLength) {
						blockLength = encrypted.charAt(blockIndex);
						continue outer;
					}
					encrypted = "";
					encryptedLength = "".length();
					blockLength = '\u0005';
					blockIndex = -1;
					break;
				}
				key = 36;
				blockIndex++;
				block = encrypted.substring(blockIndex, blockIndex + blockLength);
				command = 0;
			}
		}
	}

	public static void setStrict(boolean isStrict) {
		strict = isStrict;
	}

	public static boolean isStrict() {
		return strict;
	}

	public static boolean isLenient() {
		return !isStrict();
	}

}
