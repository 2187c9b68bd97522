package pl.com.galmelix.xml.block;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.GMTTime;

public class Stamp extends BaseXmlNode {

	public static String tagName;
	private GMTTime timestamp = null;
	private CertificateInfo2 marker = null;
	private URI uri = null;

	public GMTTime getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(GMTTime timestamp) {
		this.timestamp = timestamp;
	}

	public CertificateInfo2 getMarker() {
		return this.marker;
	}

	public void setMarker(CertificateInfo2 marker) {
		this.marker = marker;
	}

	public URI getUri() {
		return this.uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public byte[] serialize(String indent, String encoding) {
		boolean strict = SignedProperties.isStrict();

		XmlWriter xw = new XmlWriter(indent, encoding);
		xw.writeIndented(tagName);
		if (strict) {
			if (uri != null)
				xw.writeAttribute(strings9[3], uri.toASCIIString());
			xw.writeBlankLine(ready);
			xw.writeRawBytes(getTimestamp().encodeXML(indent + "", encoding));
			xw.writeRawBytes(getMarker().encode(indent + "", encoding));
			xw.writeTag(tagName);
		}
		return xw.toByteArray();
	}

	public static Stamp parse(Node node) throws XmlException {
		boolean lenient = SignedProperties.isLenient();
		try {
			Stamp result = new Stamp();
			result.setNode(node);

			NamedNodeMap attributes = node.getAttributes();
			Node item = attributes.getNamedItem(strings9[1]);
			// in lenient mode the children are taken from the attribute node
			Node parent = item;
			if (!lenient) {
				if (item != null)
					result.setUri(new URI(attributes.getNamedItem(strings9[3]).getNodeValue()));
				parent = node;
			}
			NodeList children = parent.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				String localName = children.item(i).getLocalName();
				if (lenient) {
					// lenient mode looks at the first child only
					if (localName.equals(strings9[0]))
						result.setMarker(CertificateInfo2.decode(children.item(i)));
					break;
				}
				if (localName == null)
					continue;
				if (localName.equals(strings9[0]))
					result.setTimestamp(GMTTime.decode(children.item(i)));
				else if (localName.equals(CertificateInfo2.rootName))
					result.setMarker(CertificateInfo2.decode(children.item(i)));
			}
			return result;

		} catch (Exception e) {
			throw new XmlException(strings9[4] + tagName + strings9[2]);
		}
	}

	// decodes the packed string table
	static {
		String[] s = new String[6];
		int count = 0;
		for (int part = 0; part < 2; part++) {
			String packed = part == 0 ? "" : "";
			char chunk = part == 0 ? '\u0007' : '\u0018';
			int key = part == 0 ? 28 : 43;
			int pos = -1;
			if (packed.length() > 0) do {
				pos++;
				char[] chars = packed.substring(pos, pos + chunk).toCharArray();
				int j = 0;
				do {
					int mask;
					switch (j % 7) {
					case 0:
						mask = 45;
						break;
					case 1:
						mask = 4;
						break;
					case 2:
						mask = 34;
						break;
					case 3:
						mask = 58;
						break;
					case 4:
						mask = 63;
						break;
					case 5:
						mask = 21;
						break;
					default:
						mask = 113;
						break;
					}
					chars[j] = (char) (chars[j] ^ (key ^ mask));
					j++;
				} while (j < chars.length);
				s[count++] = new String(chars).intern();
				pos += chunk;
				if (pos < packed.length())
					chunk = packed.charAt(pos);
			} while (pos < packed.length());
		}
		strings9 = s;
		tagName = Stamp.strings9[5];
	}

	private static final String[] strings9;
}
