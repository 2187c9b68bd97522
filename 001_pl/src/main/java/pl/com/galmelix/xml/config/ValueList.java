/*
 * Turns a DOM element into a ValueList: the string value of each matching OptionEntry child, in
 * document order. A static initializer decodes the tag names that parse uses. Whether
 * ElementFactory.getElements() returns null decides if the values are collected at all.
 */
package pl.com.galmelix.xml.config;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.OptionEntry;
import pl.com.galmelix.xml.elements.ElementFactory;

public class ValueList extends BaseXmlNode {
	public static final String VALUE_TAG;
	private ArrayList<String> values;
	private static final String[] TAGS;

	// Decodes the tag names: each packed block holds length-prefixed chunks, every char XOR-ed with the block key and a 7-step mask.
	static {
		// Four slots, filled in order by the two packed blocks.
		String[] tags = new String[4];
		int count = 0;
		String[] packed = { "", "" };
		int[] firstLengths = { 3, 24 };
		int[] keys = { 76, 112 };
		int[] mask = { 111, 115, 92, 38, 49, 117, 1 };
		for (int block = 0; block < packed.length; block++) {
			String source = packed[block];
			int chunkLength = firstLengths[block];
			int pos = 0;
			while (source.length() > 0) {
				char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
				int j = 0;
				do {
					chars[j] = (char) (chars[j] ^ (keys[block] ^ mask[j % 7]));
					j++;
				} while (j < chars.length);
				tags[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= source.length()) {
					break;
				}
				// Reads the next chunk's length from the char before it; pos++ steps past it.
				chunkLength = source.charAt(pos);
				pos++;
			}
		}
		TAGS = tags;
		VALUE_TAG = TAGS[2];
	}

	public ArrayList<String> getValues() {
		return values;
	}

	public void setValues(ArrayList<String> value) {
		this.values = value;
	}

	public static ValueList parse(Node node) throws Exception {
		// mode is 1 when ElementFactory has elements; with mode 0 the loop returns at once.
		int mode = ElementFactory.getElements() != null ? 1 : 0;
		if (node.getLocalName().equals(TAGS[3])) {
			ValueList valueList = new ValueList();
			ArrayList<String> values = new ArrayList<String>();
			NodeList childNodes = node.getChildNodes();
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node child = childNodes.item(i);
				try {
					if (mode == 0) {
						// This return comes before setValues, so values stays null; an element
						// with no children still gets an empty list from the code after the loop.
						return valueList;
					}
					// Only children named with entry 0 add a value; other nodes are ignored.
					if (child.getLocalName() != null && child.getLocalName().equals(TAGS[0])) {
						values.add(OptionEntry.parse(child).getValue());
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
			}
			valueList.setValues(values);
			return valueList;
		}
		// A root whose name does not match raises XmlException carrying decoded entry 1.
		throw new XmlException(TAGS[1]);
	}

	/**
	 * Returns its argument, so the original exception propagates.
	 */
	private static Exception wrapException(Exception e) {
		return e;
	}
}
