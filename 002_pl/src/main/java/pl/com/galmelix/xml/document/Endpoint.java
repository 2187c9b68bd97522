/*
 * Reads and writes an XML element that carries an optional URI attribute, a GMTTime child and a
 * CertificateInfo2 child. Both toXml and parse branch on whether the shared static
 * Service.getVersion() is non-null: with a version they handle the attribute and both children,
 * and without one toXml emits only the opening element while parse reads a single child through
 * the attribute node. Element, attribute and child names all come from the strings table, which
 * the static initializer fills before any method runs.
 */
package pl.com.galmelix.xml.document;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.block.CertificateInfo2;
import pl.com.galmelix.xml.tasks.GMTTime;

public class Endpoint extends XmlBase {
	/**
	 * Set from strings[4] in the static initializer and used by toXml, parse and the parse error
	 * message.
	 */
	public static String elementName;
	
	private URI uri = null;
	private GMTTime meta = null;
	private CertificateInfo2 details = null;

	public GMTTime getMeta() {
		return meta;
	}

	public void setMeta(GMTTime meta) {
		this.meta = meta;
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

	
	/**
	 * When a version is present the children are written in a fixed order, GMTTime then
	 * CertificateInfo2, and both must be set because they are used without a null check; the URI
	 * attribute is skipped when null.
	 */
	public byte[] toXml(String indent, String encoding) {
		boolean versionSet = Service.getVersion() != null;
		XmlWriter writer = new XmlWriter(indent, encoding);
		writer.writeIndented(elementName);
		if (!versionSet) {
			return writer.toByteArray();
		}
		if (uri != null)
			writer.writeAttribute(strings[5], uri.toASCIIString());
		writer.writeBlankLine(active);
		writer.writeRawBytes(meta.encodeXML(indent + "", encoding));
		writer.writeRawBytes(details.encode(indent + "", encoding));
		writer.writeTag(elementName);
		return writer.toByteArray();
	}

	/**
	 * Any failure, such as a missing attribute node or a child without a local name when no
	 * version is set, is rethrown as an XmlException whose message places elementName between
	 * strings[0] and strings[1].
	 */
	public static Endpoint parse(Node node) throws XmlException {
		boolean versionSet = Service.getVersion() != null;
		try {
			Endpoint endpoint = new Endpoint();
			endpoint.setNode(node);
			NamedNodeMap attributes = node.getAttributes();
			Node attribute = attributes.getNamedItem(strings[3]);
			Node parent;
			if (!versionSet) {
				// without a version the children are read from the attribute node
				parent = attribute;
			} else {
				if (attribute != null) {
					URI uri = new URI(attributes.getNamedItem(strings[3]).getNodeValue());
					endpoint.setUri(uri);
				}
				parent = node;
			}
			NodeList nodeList = parent.getChildNodes();
			int i = 0;
			do {
				if (i >= nodeList.getLength()) {
					return endpoint;
				}
				String localName = nodeList.item(i).getLocalName();
				if (!versionSet) {
					// without a version only the first child is read
					if (localName.equals(strings[2])) {
						CertificateInfo2 content = CertificateInfo2.decode(nodeList.item(i));
						endpoint.setDetails(content);
					}
				} else if (localName != null) {
					if (localName.equals(strings[2])) {
						GMTTime header = GMTTime.decode(nodeList.item(i));
						endpoint.setMeta(header);
					} else if (nodeList.item(i).getLocalName().equals(CertificateInfo2.rootName)) {
						CertificateInfo2 content = CertificateInfo2.decode(nodeList.item(i));
						endpoint.setDetails(content);
					}
				}
				i++;
			} while (versionSet);
			return endpoint;
		} catch (Exception e) {
			throw new XmlException(strings[0] + elementName + strings[1]);
		}
	}

	private static final String[] strings;

	static {
		// decode the masked string table
		String[] decoded = new String[6];
		// Each call appends after the count returned by the previous one, so both groups fill one
		// table; the char argument is the first segment's length.
		int count = unmaskEndpointStrings("", '\u0018', 1, decoded, 0);
		unmaskEndpointStrings("", '\u0010', 26, decoded, count);
		strings = decoded;
		elementName = strings[4];
	}

	/**
	 * Splits a blob of length-prefixed segments, unmasks each one and stores it in target
	 * starting at count; returns the new count.
	 */
	private static int unmaskEndpointStrings(String blob, int firstLength, int seed, String[] target, int count) {
		// The character at position j is XORed with seed ^ endpointMask(j); with seed 1 the first
		// character uses 1 ^ 79 = 78 and the second uses 1 ^ 52 = 53.
		int pos = 0;
		int length = firstLength;
		while (blob.length() > 0) {
			char[] chars = blob.substring(pos, pos + length).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (seed ^ endpointMask(j)));
				j++;
			} while (j < chars.length);
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= blob.length()) {
				return count;
			}
			// The char after a segment holds the next segment's length, and pos then steps past it
			// to that segment's first character.
			length = blob.charAt(pos);
			pos++;
		}
		return count;
	}

	/**
	 * Values repeat every seven positions, so index 9 uses the same value as index 2, namely 42.
	 */
	private static int endpointMask(int index) {
		switch (index % 7) {
			case 0:
				return 79;
			case 1:
				return 52;
			case 2:
				return 42;
			case 3:
				return 11;
			case 4:
				return 125;
			case 5:
				return 34;
			default:
				return 61;
		}
	}
	
}
