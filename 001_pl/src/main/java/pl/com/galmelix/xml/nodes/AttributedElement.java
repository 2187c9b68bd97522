/*
 * Builds an element object from a DOM node whose local name matches an entry of a static string
 * table. The object carries a text value and an optional Option read from attributes. The static
 * initializer fills the table before parse can run. parse checks BinaryElement's shared table,
 * copies the first child's text through XmlSerializer.passThrough, and throws XmlException when
 * the name does not match.
 */
package pl.com.galmelix.xml.nodes;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class AttributedElement extends XmlValueElement {
	/**
	 * Five slots filled in order by the initializer: entry 0 is the local name parse accepts,
	 * entries 1 and 3 are attribute names, entry 2 is the error message, and entry 4 backs
	 * valueName.
	 */
	final private static String[] strings;
	
	static {
		String[] strs = new String[5];
		int stringsLength = 0;
		
		String sss = "";
		int sssLength = sss.length();
		char ch = 8;
		int block = 0;

		// decode the string table from two encoded blocks, each with its own key;
		// each segment is prefixed by its length
		for(int sssIndex = -1; sssLength > 0;) {
			sssIndex++;
			// The segment starts just past its length character. With the first length 8, sssIndex
			// moves from -1 to 0 and this takes substring(0, 8). The next length is then read at
			// index 8, so the following segment starts at 9.
			String series = sss.substring(sssIndex, sssIndex+ch);
			switch(block) {
			case 0: {
				char[] chars = series.toCharArray();
				int sz = chars.length, jj = 0;
				do {
			    	// Position modulo 7 picks one of seven constants, each combined with this
			    	// block's key 115, so position 7 reuses the constant of position 0.
			    	switch (jj++ % 7) {
			    	case 0: chars[jj -1] = (char)(chars[jj-1] ^ 115 ^ 19); break;
			    	case 1: chars[jj -1] = (char)(chars[jj-1] ^ 115 ^ 75); break;
			    	case 2: chars[jj -1] = (char)(chars[jj-1] ^ 115 ^ 25); break;
			    	case 3: chars[jj -1] = (char)(chars[jj-1] ^ 115 ^ 19); break;
			    	case 4: chars[jj -1] = (char)(chars[jj-1] ^ 115 ^ 95); break;
			    	case 5: chars[jj -1] = (char)(chars[jj-1] ^ 115 ^ 68); break;
			    	default: chars[jj -1] = (char)(chars[jj-1] ^ 115 ^ 78); break;
			    	}
				} while (jj < sz);
				strs[stringsLength++] = new String(chars).intern(); 
				break;
			}
			default: {
				char[] chars = series.toCharArray();
				int sz = chars.length, jj = 0;
				do {
			    	switch (jj++ % 7) {
			    	// Uses the same seven-constant cycle as the first block, but combined with key
			    	// 50.
			    	case 0: chars[jj -1] = (char)(chars[jj-1] ^ 50 ^ 19); break;
			    	case 1: chars[jj -1] = (char)(chars[jj-1] ^ 50 ^ 75); break;
			    	case 2: chars[jj -1] = (char)(chars[jj-1] ^ 50 ^ 25); break;
			    	case 3: chars[jj -1] = (char)(chars[jj-1] ^ 50 ^ 19); break;
			    	case 4: chars[jj -1] = (char)(chars[jj-1] ^ 50 ^ 95); break;
			    	case 5: chars[jj -1] = (char)(chars[jj-1] ^ 50 ^ 68); break;
			    	default: chars[jj -1] = (char)(chars[jj-1] ^ 50 ^ 78); break;
			    	}
				} while (jj < sz);
				strs[stringsLength++] = new String(chars).intern(); 
				break;
			}
			}

			sssIndex += ch;
		    if (sssIndex < sssLength) ch = sss.charAt(sssIndex);
		    else if (block == 0) {
		    	// continue with the second encoded block
		    	sss = "";
		    	sssLength = sss.length();
		    	// The second block has its own first segment length, 12. The index is reset to -1
		    	// so the next increment lands on 0.
		    	ch = 12;
		    	sssIndex = -1;
		    	block = 1;
		    }
		    else break;
		}
		strings = strs;
		// The public names are bound only after strs is complete, because they read entries 1 and
		// 4.
		attributeName = strings[1];
		valueName = strings[4];
	}
	final public static String valueName;
	final public static String attributeName;
	
	protected Option option;

	public static AttributedElement parse(Node node, int index) throws XmlException {
		// With a null shared table, parse sets no option and finishes with an empty value.
		BaseXmlNode[] objs = BinaryElement.getTable();
		if(node.getLocalName().equals(strings[0])) {
			AttributedElement ate = new AttributedElement();
			ate.setNode(node);
			ate.setIndex(index);
			NamedNodeMap nodemap = node.getAttributes();
			Node n = nodemap.getNamedItem(strings[3]);
			if(null != objs) {
				if(null != n) {
					// The option is created only when the attribute named by entry 3 is present.
					// Its text comes from the attribute named by entry 1.
					ate.setOption(Option.of(nodemap.getNamedItem(strings[1]).getNodeValue()));
				}
				// Pointing n back at the element makes the next step read the element's own first
				// child rather than the attribute's.
				n = node;
			}
			n = n.getChildNodes().item(0);

			if(null != objs) {
				if(null != n) {
					ate.setValue(XmlSerializer.passThrough(n.getNodeValue()));
					return ate;
				}
			}
			else BaseXmlNode.setStrings(new String[1]);
			
			// Reached when the element has no first child or the shared table is null, so the
			// value is never left unset.
			ate.setValue("");
			return ate;
		} else
			throw new XmlException(strings[2]);
	}
	@Override
	public String getValue() {
		return this.value;
	}
	@Override
	public void setValue(String value) {
		this.value = value;
	}
	public Option getOption() {
		return option;
	}
	public void setOption(Option option) {
		this.option = option;
	}
}
