/*
 * Represents an archive time-stamp element holding a GMT time, a time-stamping certificate and an
 * optional URI attribute. decode builds an instance from a DOM node, and encodeXML writes one
 * back. Both read names from a private table that the static initializer rebuilds from two encoded
 * blocks, and closingTag exposes one of those names. The shared DataObject flag switches both
 * directions between handling the children and skipping them.
 */
package pl.com.galmelix.xml.tasks;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * GMT time and identifier for certificate assigned to the timestamp.
 */
public class ArchiveTimeStamp extends AbstractTimeStamp {

	/**
	 * When getInitialized is false, only the opening tag is written, and the attribute, children
	 * and closing tag are skipped. In the other mode, the inherited gmtTime and
	 * timeStampingCertificate are dereferenced without checks, so both must be set.
	 */
	public byte[] encodeXML(String indent, String encoding) {

		XmlWriter sb = new XmlWriter(indent, encoding);
		boolean initialized = DataObject.getInitialized();

		sb.writeIndented(strings[4]);
		if (initialized) {
			if (uri != null) {
				sb.writeAttribute(strings[2], uri.toASCIIString());
			}
			sb.writeBlankLine(ready);
			sb.writeRawBytes(gmtTime.encodeXML(indent + "", encoding));
			sb.writeRawBytes(timeStampingCertificate.encodeXML(indent + "", encoding));
			sb.writeTag(strings[5]);
		}
		
		return sb.toByteArray();
	}
	
	/**
	 * The closing tag of an element.
	 */
	public final static String closingTag;


	/**
	 * Parse an XML tag creates a node <code> ArchiveTimeStamp</code>.
	 * 
	 * @param n
	 *            Element containing the encoded value.
	 * @return Instance <code> ArchiveTimeStamp</code>.
	 */
	public static ArchiveTimeStamp decode(Node n) throws XmlException {
		boolean uninitialized = DataObject.isUninitialized();
		ArchiveTimeStamp timeStampType = new ArchiveTimeStamp();
		timeStampType.setNode(n);
		try {
			// A URI attribute that fails to parse ends in the catch below, which rethrows it as an
			// XmlException with the same message and cause.
			if (n.getAttributes().getNamedItem(strings[0]) != null)
				timeStampType.setURI(new URI(n.getAttributes()
						.getNamedItem(strings[0]).getNodeValue()));
			
			NodeList nodes = n.getChildNodes();

			// Children are matched by local name, and unknown ones are ignored. In the
			// uninitialized mode, no children are read at all.
			if (!uninitialized) {
				for (int i = 0; i < nodes.getLength(); i++) {
					if (nodes.item(i).getLocalName() != null) {
						if (nodes.item(i).getLocalName().equals(strings[1])) {
							timeStampType.setGMTTime(GMTTime.decode(nodes.item(i)));
						} else if (nodes.item(i).getLocalName().equals(strings[3])) {
							timeStampType.setTimeStampingCertificate(TimeStampingCertificate.decode(nodes.item(i)));
						}
					}
				}
			}
			// A node with no child nodes is rejected in both modes, after its URI attribute has
			// already been applied.
			if(nodes.getLength() == 0){
				throw new XmlException(strings[6]);
			}
		} catch (URISyntaxException e) {
			throw new XmlException(e.getMessage(), e);
		}
		return timeStampType;
	}
	
	private static final String[] strings;

	// decodes the element and attribute names used by this class
	static {
		// This table follows the same two-block scheme with different numbers. The first block
		// uses mask 82 and a starting chunk length of 3; the second uses mask 44 and a starting
		// length of 16.
		String[] cons = new String[7];
		int iter = 0;
		String separator = "";
		int limit = separator.length();
		int maxLength = 3;
		int elements = -1;
		boolean secondPart = false;
		while (limit > 0) {
			int mask = secondPart ? 44 : 82;
			elements++;
			char[] letters = separator.substring(elements, elements + maxLength).toCharArray();
			int pos = 0;
			do {
				int salt;
				switch (pos % 7) {
				case 0: salt = 102; break;
				case 1: salt = 35; break;
				case 2: salt = 109; break;
				case 3: salt = 83; break;
				case 4: salt = 98; break;
				case 5: salt = 30; break;
				default: salt = 110; break;
				}
				letters[pos] = (char) (letters[pos] ^ (mask ^ salt));
				pos++;
			} while (pos < letters.length);
			cons[iter++] = new String(letters).intern();
			if ((elements += maxLength) < limit) {
				maxLength = separator.charAt(elements);
				continue;
			}
			if (secondPart) {
				break;
			}
			// continue with the second encoded block
			separator = "";
			limit = separator.length();
			maxLength = 16;
			elements = -1;
			secondPart = true;
		}
		strings = cons;
		closingTag = strings[5];
	}

}
