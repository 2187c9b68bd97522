package pl.com.galmelix.xml;

import org.w3c.dom.Node;

/**
 * Represents a pair of a text and a kind (status).
 */
public class XmlItem extends XmlBase {
	private String kind = "";
	private String text;

	/**
	 * Return item kind.
	 * @return Item kind.
	 */
	public String getKind() {
		return kind;
	}

	/**
	 * Set kind of an item.
	 * @param kind Item kind.
	 */
	public void setKind(String kind) {
		this.kind = kind;
	}

	/**
	 * Return item text.
	 * @return Item text.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Set item text.
	 * @param text Item text.
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Creates XmlItem object by parsing given details DOM node.
	 *
	 * @param node Details DOM node.
	 * @return Object.
	 * @throws Exception When parsing or getting node failed.
	 */
	public static XmlItem fromNode(Node node) throws Exception {

	    if (node.getLocalName() != null) {

	        XmlItem item = new XmlItem();

					Node s = node.getAttributes().getNamedItem(STRINGS[0]);
					String v = node.hasChildNodes() ? node.getChildNodes().item(0).getNodeValue() : ""; // simple node
					item.setText(v);
					if (s != null) {
						item.setKind(s.getNodeValue().toLowerCase());
					}

					return item;
			}
			throw new XmlException(STRINGS[1]);
	}

	private static final String[] STRINGS;
	static {
		// Decodes the string table.
		String[] strings = new String[2];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = '\b';
		int pos = -1;
		while (length > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 49;
						break;
					case 1:
						mask = 85;
						break;
					case 2:
						mask = 89;
						break;
					case 3:
						mask = 63;
						break;
					case 4:
						mask = 94;
						break;
					case 5:
						mask = 87;
						break;
					default:
						mask = 26;
						break;
				}
				chars[j] = (char) (chars[j] ^ (25 ^ mask));
				j++;
			} while (j < chars.length);
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < length) {
				chunkLength = data.charAt(pos);
			} else {
				break;
			}
		}
		STRINGS = strings;
	}
}
