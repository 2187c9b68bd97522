/*
 * Groups a list of Item fields and a list of Section entries under one element. parse walks the
 * children in document order and appends each Section or Item it finds to the matching list.
 * serialize writes strings[0] through writeString, then the start tag, every item, every section
 * and the closing tag. Items therefore always come before sections in the output, whatever order
 * they had in the input. Both lists are handed out and replaced by reference, with no copying.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSettings;

public class SectionGroup extends XmlSettings {

	public static String elementName = decodeString(decodeChars(""));
	/**
	 * Raw list that must hold only Item objects: getFieldArray copies it into an Item[], and
	 * toArray throws ArrayStoreException for any other element type.
	 */
	private ArrayList fields = new ArrayList();
	/**
	 * Raw list that must hold only Section objects, for the same toArray reason as fields.
	 */
	private ArrayList sections = new ArrayList();
	private static final String[] strings = {
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")) };
	
	/**
	 * Returns the live list; parse fills the group by adding to this list.
	 */
	public ArrayList getSections() {
		return sections;
	}

	public Section[] getSectionArray() {
		Section[] result = new Section[sections.size()];
		return (Section[]) sections.toArray(result);
	}

	/**
	 * Stores the given reference without copying it; a null list makes the array getters and
	 * serialize throw NullPointerException.
	 */
	public void setSections(ArrayList sections) {
		this.sections = sections;
	}

	public ArrayList getFields() {
		return fields;
	}

	public Item[] getFieldArray() {
		Item[] result = new Item[fields.size()];
		return (Item[]) fields.toArray(result);
	}

	public void setFields(ArrayList fields) {
		this.fields = fields;
	}

	public byte[] serialize(String indent, String encoding) {
		XmlWriter w = new XmlWriter(indent, encoding);
		w.writeString(strings[0], true);
		
		w.writeIndentedValue(elementName, ready);
		
		// getFieldArray builds a new array from the current list on every condition test and every
		// body pass. For example, with 3 items the loop builds 7 arrays: 4 for the tests and 3 for
		// the bodies.
		for (int i = 0; i < getFieldArray().length; i++) {
			w.writeRawBytes(getFieldArray()[i]
					.serialize(new StringBuilder(String.valueOf(indent)).toString(),
							encoding));
		}
		for (int i = 0; i < getSectionArray().length; i++) {
			w.writeRawBytes(getSectionArray()[i]
					.serialize(new StringBuilder(String.valueOf(indent)).toString(),
							encoding));

		}
		w.writeTag(elementName);
		return w.toByteArray();
	}

	public static SectionGroup parse(Node n) throws XmlException {
		boolean strict = Wrapper.strict;

		try {
			SectionGroup result = new SectionGroup();
			result.setNode(n);
			NodeList items = n.getChildNodes();
			// The Section name is tested before the Item name, and a child that matches neither is
			// skipped.
			for (int i = 0; strict || i < items.getLength(); i++) {
				if (!strict && items.item(i).getLocalName() == null) {
					continue;
				}
				boolean matched = items.item(i).getLocalName()
						.equals(Section.elementName);
				if (!strict) {
					if (matched) {
						Section section = Section.parse(items
								.item(i));
						result.getSections().add(section);
						continue;
					}
					matched = items.item(i).getLocalName()
							.equals(Item.elementName);
				}
				if (matched) {
					Item item = Item.parse(items.item(i));
					result.getFields().add(item);
				}

			}
			return result;
		} catch (Exception ex) {
			// A failure in any child parse ends the whole group parse with one XmlException built
			// from strings[1], elementName and strings[2].
			throw new XmlException(new StringBuilder(strings[1])
					.append(elementName).append(strings[2]).toString());
		}
	}

	// First decoding step: only a single-character literal has its character XORed.
	private static char[] decodeChars(String arg) {
		char[] chars = arg.toCharArray();
		// Only a one-character input is changed here; empty and longer inputs are returned as they
		// are.
		if (chars.length < 2 && chars.length != 0)
			chars[0] ^= 0x4A;
		return chars;
	}

	// Second decoding step: XOR with a five-byte repeating key.
	private static String decodeString(char[] arg) {
		char[] chars = arg.clone();

		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x72;
				break;
			case 1:
				chars[i] ^= 0x0C;
				break;
			case 2:
				chars[i] ^= 0x27;
				break;
			case 3:
				chars[i] ^= 0x7B;
				break;
			default:
				chars[i] ^= 0x4A;
				break;
			}
		}
		return new String(chars).intern();
	}

}
