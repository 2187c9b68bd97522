package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Group extends BaseXmlNode {
	public static String tag;
	private Body meta = null;
	private Body props = null;
	private Body extras = null;
	private static String[] strings;

	public Body getProps() {
		return this.props;
	}

	public void setProps(Body props) {
		this.props = props;
	}

	public Body getExtras() {
		return this.extras;
	}

	public void setExtras(Body extras) {
		this.extras = extras;
	}

	public Body getMeta() {
		return this.meta;
	}

	public void setMeta(Body meta) {
		this.meta = meta;
	}

	public byte[]
		serialize(String prefix
				, String indent
				, String encoding) {
		XmlWriter out = new XmlWriter(indent, encoding);
		out.writeIndentedValue( prefix + strings[1], ready );
/* §.§.§
 * Group.meta
 */
		out.writeRawBytes(meta.toBytes(prefix, indent + "", encoding));
		if (props != null) /* optional child */ {
			out.writeRawBytes(props.toBytes(prefix, indent + "", encoding));
		}
		if (extras != null) /* optional child */ {
			out.writeRawBytes(extras.toBytes(prefix, indent + "", encoding));
		}
		out.writeTag(prefix + strings[4]);
		return out.toByteArray();
	}

	public static Group
		parse(Node node, int size) throws XmlException {
		Group that = new Group();
		that.setNode(node);
		that.setIndex(size);
/* meta * props * extras */
		NodeList nodes = node.getChildNodes();
		String key;

		for (int i = 0; i < nodes.getLength(); i++) {
			key = nodes.item(i).getLocalName();
			if (key == null) {
				continue;
			}
/* §.§.§
 * Group.meta
 */
			if (key.equals(strings[0])) {
				that.setMeta(
					Body.parse(nodes.item(i), size));
			}
/* §.§.§
 * Group.props
 */
			if (nodes.item(i).getLocalName().equals(strings[3])) {
				that.setProps(
					Body.parse(nodes.item(i), size));
			}
/* §.§.§
 * Group.extras
 */
			if (nodes.item(i).getLocalName().equals(strings[2])) {
				that.setExtras(
					Body.parse(nodes.item(i), size));
			}

		}
		return that;
	}

	/* decodes the string table */
	static {
		String[] decoded = new String[5];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\n';
		int pos = -1;
decode:	while (encodedLength > 0) {
			int key = 3;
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
								strings = decoded;
								tag = strings[4];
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
								chunkLength = '\u000b';
								pos = -1;
								break;
							}
							}
							key = 'L';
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
							mask = '%';
							break;
						}
						case 1: {
							mask = 'A';
							break;
						}
						case 2: {
							mask = 'G';
							break;
						}
						case 3: {
							mask = 'i';
							break;
						}
						case 4: {
							mask = 'Y';
							break;
						}
						case 5: {
							mask = 'n';
							break;
						}
						default: {
							mask = ',';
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
