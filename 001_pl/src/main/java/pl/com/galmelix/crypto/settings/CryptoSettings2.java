/*
 * Holds a key element, a list of URI children and a list of base64 binary children, and moves them
 * to and from XML. parse walks the DOM children of a node and sorts each child by its local name
 * into the key, the URI list or the binary list. encode writes the root start, the key and each
 * URI, then the closing root tag; it does not write the binaries. Both methods look up
 * Settings.getNodes() and cut their work short when it is null. The element names come from the
 * static initializer.
 */
package pl.com.galmelix.crypto.settings;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.URI;

public class CryptoSettings2 extends BaseXmlNode {

	/**
	 * Assigned from strings[0] in the static initializer, so it is set before any instance exists.
	 */
	public static String rootName;
	
	private KeyElement key = null;
	
	/**
	 * Null until set; a parse that reads every child leaves an array here, empty if no child
	 * matched.
	 */
	private URI[] uris = null;
	
	private Base64Binary[] binaries = null;
	
	private static final String[] strings;
	
	static {
		String[] decoded = new String[3];
		int count = 0;
		String encoded = ""; //$NON-NLS-1$
		int encodedLength = "".length(); //$NON-NLS-1$
		// The first chunk length is 16; after each chunk, the character that follows it gives the
		// next chunk's length.
		char chunkLength = '\u0010';
		int pos = -1;
		while (encodedLength > 0) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by character index modulo 7, and each value
				// is XORed with 56 before it is applied.
				switch (index % 7) {
				case 0:
					mask = 119;
					break;
				case 1:
					mask = 64;
					break;
				case 2:
					mask = 58;
					break;
				case 3:
					mask = 22;
					break;
				case 4:
					mask = 106;
					break;
				case 5:
					mask = 49;
					break;
				default:
					mask = 28;
					break;
				}
				chars[index] = (char) (chars[index] ^ (56 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
		rootName = strings[0];
	}

	public CryptoSettings2() {
		super();
	}

	public KeyElement getKey() {
		return key;
	}

	public void setKey(KeyElement key) {
		this.key = key;
	}

	public URI[] getUris() {
		return uris;
	}

	public void setUris(URI[] uris) {
		this.uris = uris;
	}

	public Base64Binary[] getBinaries() {
		return binaries;
	}

	public void setBinaries(Base64Binary[] binaries) {
		this.binaries = binaries;
	}
	
	
	public byte[] encode(String indent, String encoding) {
		BaseXmlNode[] nodes = Settings.getNodes();
		XmlWriter writer = new XmlWriter(indent, encoding);
		
		writer.writeIndentedValue(rootName, ready);
		
		// Each child gets the same indent string, so it is not nested deeper.
		writer.writeRawBytes(key.encode(indent + "", encoding)); //$NON-NLS-1$
		
		for (int i = 0; i < uris.length; i++) {
			writer.writeRawBytes(uris[i].encodeXML(indent + "", encoding)); //$NON-NLS-1$
			// without settings nodes only the first URI is written and the element is left open
			if (nodes == null) {
				return writer.toByteArray();
			}
		}
		writer.writeTag(rootName);
		
		return writer.toByteArray();
	}
	
	public static CryptoSettings2 parse(Node node) throws XmlException {
		CryptoSettings2 result = new CryptoSettings2();
		result.setNode(node);
		List<URI> uriList = new ArrayList<URI>();
		BaseXmlNode[] nodes = Settings.getNodes();
		List<Base64Binary> binaryList = new ArrayList<Base64Binary>();
		
		NodeList children = node.getChildNodes();			

		for (int i = 0; i < children.getLength(); i++) {
			// without settings nodes the result is returned before any child is read
			if (nodes == null) {
				return result;
			}
			
			String name = children.item(i).getLocalName();
			// DOM gives no local name for text and comment nodes, so such children are skipped.
			if (name == null) {
				continue;
			}
			
			// Each key child replaces the one before it, so only the last key is kept.
			if (name.equals(KeyElement.elementName)) {
				KeyElement key = KeyElement.parse(children.item(i));
				result.setKey(key);							
			} else if (children.item(i).getLocalName().equals(strings[2])) {
				uriList.add(URI.decode(children.item(i)));
			} else if (children.item(i).getLocalName().equals(strings[1])) {
				binaryList.add(Base64Binary.decode(children.item(i)));
			}
			
		}
		
		// Both lists keep document order, and a child that matched nothing adds to neither.
		result.setUris(uriList.toArray(new URI[0]));
		result.setBinaries(binaryList.toArray(new Base64Binary[0]));
		return result;
	}

	private static XmlException checked(XmlException t) {
		return t;
	}
}
