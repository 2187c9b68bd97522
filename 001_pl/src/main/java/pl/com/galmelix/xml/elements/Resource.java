package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Resource extends BaseXmlNode {
	public static String text;
	private URI uri = null;
	private Header2 header = null;
	private Body body = null;
	private static String[] strings24;

	public URI getUri() {
		return this.uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public Body getBody() {
		return this.body;
	}

	public void setBody(Body body) {
		this.body = body;
	}

	public Header2 getHeader() {
		return this.header;
	}

	public void setHeader(Header2 header) {
		this.header = header;
	}

	public byte[]
		serialize(String prefix
				, String indent
				, String encoding) {
		XmlWriter out = new XmlWriter(indent, encoding);
		out.writeIndented( prefix + strings24[1] );
		if (uri != null) /* optional attribute */ {
			out.writeAttribute(strings24[2], uri.toASCIIString());
		}
		out.writeBlankLine(ready);
		if (header != null) {
			out.writeRawBytes(header.serialize(prefix, indent + "", encoding));
		}
		if (body != null) {
			out.writeRawBytes(body.toBytes(prefix, indent + "", encoding));
		}
		out.writeTag(prefix + strings24[0]);
		return out.toByteArray();
	}

	public static Resource
		parse(Node node, int size) throws XmlException {
		Resource that = new Resource();
		that.setNode(node);
		that.setIndex(size);
		NamedNodeMap attr = node.getAttributes();
/* uri */
		Node temp = attr.getNamedItem(strings24[5]);
		if (temp != null) {
			try {
				that.setUri(
					new URI(
							attr.getNamedItem(strings24[5]).getNodeValue()));
			} catch (URISyntaxException e) {
				throw new XmlException(e.getMessage(), e);
			}
		}
/* header * body */
		NodeList nodes = node.getChildNodes();
		String key;

		for (int i = 0; i < nodes.getLength(); i++) {
			key = nodes.item(i).getLocalName();
			if (key == null) {
				continue;
			}
/* §.§.§
 * Resource.header
 */
			if (key.equals(strings24[3])) {
				that.setHeader(
					Header2.parse(nodes.item(i), size));
			}
/* §.§.§
 * Resource.body
 */
			if (nodes.item(i).getLocalName().equals(strings24[4])) {
				that.setBody(
					Body.parse(nodes.item(i), size));
			}

		}
		return that;
	}

	/* decodes the string table */
	static {
		String[] decoded = new String[6];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u000e';
		int pos = -1;
decode:	while (encodedLength > 0) {
			int key = 126;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int mode = -1;
			while ( true ) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int currentKey = key;
				boolean checkEnd = charCount > 1;
				while ( true ) {
					if ( checkEnd ) {
						if ( charCount <= index ) {
							String value = new String( chars ).intern();
							switch ( currentMode ) {
							case 0: {
								decoded[count++] = value;
								if ( ( pos += chunkLength ) < encodedLength ) {
									chunkLength = encoded.charAt( pos );
									break;
								}
								strings24 = decoded;
								text = strings24[0];
								break decode;
							}
							default: {
								decoded[count++] = value;
								if ( ( pos += chunkLength ) < encodedLength ) {
									chunkLength = encoded.charAt( pos );
									continue decode;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\n';
								pos = -1;
								break;
							}
							}
							key = '\f';
							pos++;
							chunk = encoded.substring( pos, pos + chunkLength );
							mode = 0;
							break;
						}
						checkEnd = false;
						continue;
					}
					int xorKey = currentKey;
					int target = index;
					while ( true ) {
						final char ch = chars[target];
						final char mask;
						switch ( index % 7 ) {
						case 0: {
							mask = ';';
							break;
						}
						case 1: {
							mask = 'V';
							break;
						}
						case 2: {
							mask = 'C';
							break;
						}
						case 3: {
							mask = 'r';
							break;
						}
						case 4: {
							mask = 'Z';
							break;
						}
						case 5: {
							mask = 'E';
							break;
						}
						default: {
							mask = 'U';
						}
						}
						chars[target] = (char) ( ch ^ ( xorKey ^ mask ) );
						index++;
						if ( currentKey != 0 ) {
							checkEnd = true;
							break;
						}
						xorKey = currentKey;
						target = currentKey;
					}
				}
			}
		}
	}
}
