/*
 * Holds a text value for a DOM element and owns a static BaseXmlNode table that every parse method
 * in these element classes reads through getTable. The static initializer allocates and registers
 * the table before building its string table. parse accepts a node whose local name equals entry
 * 2, copies its first child's text through XmlSerializer.passThrough, and otherwise throws
 * XmlException with entry 1. toBytes writes the element under entry 0.
 */
package pl.com.galmelix.xml.nodes;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class BinaryElement extends XmlValueElement {
	final public static String tagName;
	/**
	 * Shared by all four element classes; while it is null, their parse methods do not read the
	 * node's text.
	 */
	private static BaseXmlNode[] table;
	
	final private static String[] strings;
	static {
		String[] strs = new String[3];
		int stringsLength = 0;
		
		// Three slots, allocated before the string loop so the table is in place as soon as this
		// class is initialized.
		table = new BaseXmlNode[3];
		setTable(table);
		
		String sss = "";
		int sssLength = sss.length();
		char ch = 18;

		// decode the string table: each segment is prefixed by its length
		for(int sssIndex = -1; sssLength > 0;) {
			sssIndex++;
			// With the first length 18, this takes substring(0, 18), and the next length is read
			// at index 18.
			String series = sss.substring(sssIndex, sssIndex+ch);
			char[] chars = series.toCharArray();
			int sz = chars.length, jj = 0;
			do {
		    	switch (jj++ % 7) {
		    	case 0: chars[jj -1] = (char)(chars[jj-1] ^ 37 ^ 97); break;
		    	case 1: chars[jj -1] = (char)(chars[jj-1] ^ 37 ^ 80); break;
		    	case 2: chars[jj -1] = (char)(chars[jj-1] ^ 37 ^ 86); break;
		    	case 3: chars[jj -1] = (char)(chars[jj-1] ^ 37 ^ 44); break;
		    	case 4: chars[jj -1] = (char)(chars[jj-1] ^ 37 ^ 119); break;
		    	case 5: chars[jj -1] = (char)(chars[jj-1] ^ 37 ^ 30); break;
		    	default: chars[jj -1] = (char)(chars[jj-1] ^ 37 ^ 83); break;
		    	}
			} while (jj < sz);
			strs[stringsLength++] = new String(chars).intern(); 

			sssIndex += ch;
		    if (sssIndex < sssLength) ch = sss.charAt(sssIndex);
		    else break;
		}
		strings = strs;
		tagName = strings[0];
	}
	@Override
	public byte[] toBytes(String prefix, String indent, String encoding) {
		// Writes under entry 0, the value exposed as tagName, while parse matches entry 2.
		return toBytesJoined(prefix, strings[0], indent, encoding);
	}

	public static BinaryElement parse(Node node, int index) throws XmlException {
		BaseXmlNode[] objs = BinaryElement.getTable();
		if(node.getLocalName().equals(strings[2])) {
			BinaryElement e = new BinaryElement();
			e.setNode(node);
			e.setIndex(index);
			Node n = node.getChildNodes().item(0);
			if(null == objs) return e;
			// Falls back to an empty string both for an element with no children and for a first
			// child whose node value is null, such as a child element instead of a text node.
			e.setValue((null == n)?"":((null != n.getNodeValue())?XmlSerializer.passThrough(n.getNodeValue()):""));
			return e;
		} else
			throw new XmlException(strings[1]);
	}
	public static void setTable(BaseXmlNode[] table) {
		BinaryElement.table = table;
	}
	public static BaseXmlNode[] getTable() {
		return table;
	}
}
