/*
 * Builds a ParameterMap from a DOM element by turning each matching child into an Attribute and
 * storing its value under its name. Element names and the error message come from keyNames, filled
 * at class load by the same chunked XOR decoding used in Catalog; valueKey exposes one entry to
 * other code.
 */
package pl.com.galmelix.xml.elements;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class ParameterMap extends XmlBase {
	private HashMap<String, String> params = new HashMap<String, String>();
	private static final String[] keyNames;

	// Decodes the key names from two encoded blobs made of length-prefixed chunks.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = (char) 26;
		int pos = -1;
		int key = 79;
		boolean lastPart = false;
		while (dataLength > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				// The constant XORed in cycles with j mod 7, so positions 0, 7 and 14 share one
				// value, and each is also mixed with the current blob key.
				chars[j] = (char) (chars[j] ^ (key ^ (j % 7 == 0 ? 21 :
					j % 7 == 1 ? 1 :
					j % 7 == 2 ? 99 :
					j % 7 == 3 ? 45 :
					j % 7 == 4 ? 108 :
					j % 7 == 5 ? 87 : 116)));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
			} else if (!lastPart) {
				data = "";
				dataLength = data.length();
				chunkLength = (char) 26;
				pos = -1;
				key = 90;
				lastPart = true;
			} else {
				break;
			}
		}
		keyNames = decoded;
		valueKey = keyNames[2];
	}

	public HashMap<String, String> getParams() {
		return params;
	}
	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}
	public static final String valueKey;

	public static ParameterMap parse(Node node) throws Exception {
		XmlBase[] elements = ElementFactory.getElements();
		// The root's local name must be non-null, else equals throws NullPointerException; any
		// other name raises XmlException.
		if (node.getLocalName().equals(keyNames[0])) {
			ParameterMap props = new ParameterMap();
			HashMap<String , String> map = new HashMap<String , String>();
			NodeList nodes = node.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i ++) {
				Node n = nodes.item(i);
				if (elements == null) return props;
				String name = n.getLocalName();
				if (name != null && name.equals(keyNames[3])) {
					Attribute att = Attribute.parse(n);
					// A repeated attribute name keeps only its last value, and children that are
					// text or carry another name are skipped.
					map.put(att.getName(), att.getValue());
				}
				if (elements == null) break;
			}
			props.setParams(map);
			return props;
		} else throw new XmlException(keyNames[1]);
	}
}
