package pl.com.galmelix.xml.block;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.GMTTime;

public class TimestampInfo extends BaseXmlNode   {
	private URI uri = null;
	private GMTTime time = null;
	private CertificateInfo2 details = null;

	public static String elementName;

	public GMTTime getTime() {
		return time;
	}

	public void setTime(GMTTime time) {
		this.time = time;
	}

	public CertificateInfo2 getDetails() {
		return details;
	}

	public void setDetails(CertificateInfo2 details) {
		this.details = details;
	}

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public byte[] encode(String indent, String encoding) {
		
		XmlWriter xw = new XmlWriter(indent, encoding);
		
		xw.writeIndented(elementName);

		if (SignedProperties.isStrict()) {
			if (this.uri != null) {
				xw.writeAttribute(strings[1], this.uri.toASCIIString());
			}
			xw.writeBlankLine(ready);
			xw.writeRawBytes(time.encodeXML(indent + "", encoding));
			xw.writeRawBytes(details.encode(indent + "", encoding));
			xw.writeTag(elementName);
		}

		return xw.toByteArray();
	}

	public static TimestampInfo parse(Node node) throws XmlException {
		final boolean strict = SignedProperties.isStrict();
		try {
			TimestampInfo timestamp = new TimestampInfo();
			timestamp.setNode(node);

			NamedNodeMap nnm = node.getAttributes();

			Node uri = nnm.getNamedItem(strings[3]);

			// outside strict mode the children are read from the attribute node
			Node parent = uri;
			if (strict) {

				if (uri != null) {
					timestamp.setUri(new URI(nnm.getNamedItem(strings[3]).getNodeValue()));
				}
				parent = node;
			}

			NodeList nl = parent.getChildNodes();

			for (int i = 0; i < nl.getLength(); i++) {

				String nodeName = nl.item(i).getLocalName();

				if (strict && nodeName == null)
					continue;

				boolean matches = nodeName.equals(strings[0]);

				if (strict) {
					if (matches) {
						timestamp.setTime(GMTTime.decode(nl.item(i)));
						continue;
					}
					matches = nl.item(i).getLocalName().equals(CertificateInfo2.rootName);
				}
				if (matches) {
					timestamp.setDetails(CertificateInfo2.decode(nl.item(i)));
				}

				// outside strict mode only the first child is read
				if (!strict) {
					break;
				}

			}

			return timestamp;
		} catch (Exception e) {
			throw new XmlException(strings[4] + elementName + strings[2]);
		}
	}

	private static String[] strings;

	// decodes the string table of this class
	static {
		String[] decodedStrings = new String[6];
		int stringIndex = 0;
		String encrypted = "";
		int encryptedLength = "".length();
		char blockLength = '\u0007';
		int blockIndex = -1;
		outer: while (encryptedLength > 0) {
			int key = 93;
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
						keyPart = 119;
						break;
					case 1:
						keyPart = 76;
						break;
					case 2:
						keyPart = 49;
						break;
					case 3:
						keyPart = 96;
						break;
					case 4:
						keyPart = 37;
						break;
					case 5:
						keyPart = 76;
						break;
					default:
						keyPart = 63;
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
					elementName = strings[5];
					break outer;
				default:
					decodedStrings[stringIndex++] = decoded;
					if ((blockIndex += blockLength) < encryptedLength) {
						blockLength = encrypted.charAt(blockIndex);
						continue outer;
					}
					encrypted = "";
					encryptedLength = "".length();
					blockLength = '\u0018';
					blockIndex = -1;
					break;
				}
				key = 5;
				blockIndex++;
				block = encrypted.substring(blockIndex, blockIndex + blockLength);
				command = 0;
			}
		}
	}

}
