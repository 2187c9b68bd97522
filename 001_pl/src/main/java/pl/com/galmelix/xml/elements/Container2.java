package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Container2 extends BaseXmlNode {
	public static String text;
	private BodyElement footer = null;
	private Resource resource = null;
	private static String[] strings25;

	public Resource getResource() {
		return this.resource;
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}

	public BodyElement getFooter() {
		return this.footer;
	}

	public void setFooter(BodyElement footer) {
		this.footer = footer;
	}

	public byte[]
		serialize(String prefix
				, String indent
				, String encoding) {
		XmlWriter out = new XmlWriter(indent, encoding);
		out.writeIndentedValue( prefix + strings25[2], ready );
/* §.§.§
 * Container2.resource
 */
		out.writeRawBytes(resource.serialize(prefix, indent + "", encoding));
		if (footer != null) /* optional child */ {
			out.writeRawBytes(footer.toBytes(prefix, indent + "", encoding));
		}
		out.writeTag(prefix + strings25[0]);
		return out.toByteArray();
	}

	public static Container2
		parse(Node node, int size) throws XmlException {
		Container2 that = new Container2();
		that.setNode(node);
		that.setIndex(size);
/* footer * resource */
		NodeList nodes = node.getChildNodes();
		String key;

		for (int i = 0; i < nodes.getLength(); i++) {
			key = nodes.item(i).getLocalName();
			if (key == null) {
				continue;
			}
/* §.§.§
 * Container2.footer
 */
			if (key.equals(strings25[1])) {
				that.setFooter(
					BodyElement.fromNode(nodes.item(i), size));
			}
/* §.§.§
 * Container2.resource
 */
			if (nodes.item(i).getLocalName().equals(strings25[3])) {
				that.setResource(
					Resource.parse(nodes.item(i), size));
			}

		}
		return that;
	}

	/* decodes the string table */
	static {
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0007';
		int pos = -1;
decode:	while (encodedLength > 0) {
			int key = 28;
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
								strings25 = decoded;
								text = strings25[0];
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
								chunkLength = '\u0007';
								pos = -1;
								break;
							}
							}
							key = 'X';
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
							mask = 'V';
							break;
						}
						case 1: {
							mask = '6';
							break;
						}
						case 2: {
							mask = 'u';
							break;
						}
						case 3: {
							mask = 'g';
							break;
						}
						case 4: {
							mask = '\u000e';
							break;
						}
						case 5: {
							mask = '\u007f';
							break;
						}
						default: {
							mask = 'D';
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
