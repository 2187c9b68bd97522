package pl.com.galmelix.xml.block;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * 
 * Lista wpisow
 * 
 */
public class EntryList extends pl.com.galmelix.xml.XmlConfig {

	private ArrayList entries = new ArrayList();

	/**
	 * @return entries
	 */
	public Entry[] getEntries() {
		Entry [] ents = new Entry[entries.size()];
		return (Entry[]) entries.toArray(ents);
	}

	/**
	 * @param entries new value of entries
	 */
	public void setEntries(final ArrayList entries) {
		this.entries = entries;
	}
	

    public byte[] toBytes(final String indent, final String encoding) {
		final boolean flag = Entry.debug;
		XmlWriter writer = new XmlWriter(indent, encoding);
		writer.writeIndentedValue(listName, ready);
		// with the flag set the bounds check is skipped
		for (int i = 0; flag || i < getEntries().length; i++) {
			writer.writeRawBytes(getEntries()[i].toBytes((new StringBuilder(String.valueOf(indent))).toString(), encoding));
		}
		writer.writeTag(listName);
		return writer.toByteArray();
    }
    
    public static EntryList fromNode(Node ent) throws XmlException {
		final boolean flag = Entry.debug;
		try {
			EntryList list = new EntryList();
			list.setNode(ent);
			NodeList nl = ent.getChildNodes();
			// with the flag set the bounds and null checks are skipped
			for (int i = 0; flag || i < nl.getLength(); i++) {
				String ne = nl.item(i).getLocalName();
				if (!flag && ne == null) {
					continue;
				}
				if (ne.equals(Entry.entryName)) {
					Entry en = Entry.fromNode(nl.item(i));
					list.entries.add(en);
				}
			}
			
			return list;
		} catch (Exception e) {
			throw new XmlException((new StringBuilder(tagNames[0])).append(listName).append(tagNames[1]).toString());
		}
	}

	private static final String[] tagNames = new String[] { 
		decodeString(decodeChars("")),
		decodeString(decodeChars("")) };

	/** Lista */
	public static String listName = decodeString(decodeChars(""));
	
	   
	/** Single characters get an extra xor before the main decoding. */
	static private char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2 && chars.length != 0) {
			chars[0] ^= 0x45;
		}
		return chars;
	}


	/** Xors each character with a key repeating every five characters. */
	static private String decodeString(char[] elements){
		for (int i = 0; i < elements.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 82;
				break;
			case 1:
				mask = 118;
				break;
			case 2:
				mask = 20;
				break;
			case 3:
				mask = 49;
				break;
			default:
				mask = 69;
				break;
			}
			elements[i] ^= mask;
		}
		return (new String(elements)).intern();
	}
    
}
