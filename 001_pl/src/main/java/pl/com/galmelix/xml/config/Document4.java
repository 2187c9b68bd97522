/*
 * Builds a Document4 from a DOM element by matching each direct child element's local name against
 * a table of names that a static initializer decodes when the class loads. The parse method checks
 * the root name, then walks the children once and stores each one through its setter. A child can
 * be a text value, an object parsed by another class's parse method, a pair of property maps or a
 * list. Fields for children that never appear keep their defaults, and child elements with
 * unmatched names are ignored.
 */
package pl.com.galmelix.xml.config;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.Attribute;
import pl.com.galmelix.xml.elements.Body;
import pl.com.galmelix.xml.elements.InfoType;
import pl.com.galmelix.xml.elements.ListBody;
import pl.com.galmelix.xml.elements.ServiceProvider;
import pl.com.galmelix.xml.elements.Territory;

public class Document4 extends BaseXmlNode {
	// constants
	public static final String ROOT_NAME;

	/**
	 * Name table read by index in parse; the indices are fixed, so reordering entries would change
	 * which child element fills which field.
	 */
	private static final String[] STRINGS;

	// Element names are stored packed and decoded once when the class is loaded.
	static {
		// Holds 26 slots because parse reads indices up to 25.
		String[] decoded = new String[26];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first chunk length is given here; after each chunk, the character at the next offset
		// holds the next chunk's length.
		int chunkLength = 10;
		int key = 117;
		boolean secondBlock = false;
		// Starts at -1 so the increment at the top of the loop reaches 0 for the first chunk and
		// later steps past each length character.
		int offset = -1;
		while (packedLength > 0) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				// The mask repeats every 7 positions and each character is XORed with key ^ mask;
				// for example position 9 gives 9 % 7 = 2, mask 126, and with key 117 the XOR value
				// is 117 ^ 126 = 11.
				switch (pos % 7) {
					case 0:
						mask = 71;
						break;
					case 1:
						mask = 66;
						break;
					case 2:
						mask = 126;
						break;
					case 3:
						mask = 47;
						break;
					case 4:
						mask = 74;
						break;
					case 5:
						mask = 44;
						break;
					default:
						mask = 28;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			// The decoded chunk fills the next table slot, and the result is interned.
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			// While characters remain in the current block, the next chunk length is read and
			// decoding continues.
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			// After the first block ends, decoding moves to a second block with its own key and
			// starting chunk length; after the second block ends, the loop stops.
			if (secondBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 20;
			key = 57;
			secondBlock = true;
			offset = -1;
		}
		STRINGS = decoded;
		// Set only after the table is complete, because it reads a slot from that table.
		ROOT_NAME = STRINGS[3];
	}

	/**
	 * Text fields start as empty strings, so their getters return "" instead of null when the
	 * element has no matching child; object-typed fields stay null.
	 */
	private String title = "";
	private String subject = "";

	private InfoType header;
	private Territory layout;

	private ListBody.LangTexts style;
	private Dictionary settings;
	private Index range;
	private ValueList source;
	/**
	 * Collections start empty and non-null, and parse replaces each one whole instead of adding to
	 * it.
	 */
	private HashMap<String,String> variables = new HashMap<String,String>();
	private HashMap<String,String> constants = new HashMap<String,String>();
	private String summary = "";
	private ArrayList<ServiceProvider> items = new ArrayList<ServiceProvider>();
	private String label = "";
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> values = new ArrayList<String>();

	private ArrayList<Body> entries = new ArrayList<Body>();
	private Body details = null;

	private String prefix = "";

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object.
	 */
	public ArrayList<Body> getEntries() {
		return entries;
	}

	public void setEntries(ArrayList<Body> entries) {
		this.entries = entries;
	}

	public ArrayList<String> getValues() {
		return values;
	}

	public void setValues(ArrayList<String> values) {
		this.values = values;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public ArrayList<String> getNames() {
		return names;
	}

	public void setNames(ArrayList<String> names) {
		this.names = names;
	}

	public ArrayList<ServiceProvider> getItems() {
		return items;
	}

	public void setItems(ArrayList<ServiceProvider> items) {
		this.items = items;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public HashMap<String,String> getConstants() {
		return constants;
	}

	public void setConstants(HashMap<String,String> constants) {
		this.constants = constants;
	}

	public HashMap<String,String> getVariables() {
		return variables;
	}

	public void setVariables(HashMap<String,String> variables) {
		this.variables = variables;
	}

	public Territory getLayout() {
		return layout;
	}

	public void setLayout(Territory layout) {
		this.layout = layout;
	}

	public ValueList getSource() {
		return source;
	}

	public void setSource(ValueList source) {
		this.source = source;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public Index getRange() {
		return range;
	}

	public void setRange(Index range) {
		this.range = range;
	}

	public Dictionary getSettings() {
		return settings;
	}

	public void setSettings(Dictionary settings) {
		this.settings = settings;
	}

	public Body getDetails() {
		return details;
	}

	public void setDetails(Body details) {
		this.details = details;
	}

	public ListBody.LangTexts getStyle() {
		return style;
	}

	public void setStyle(ListBody.LangTexts style) {
		this.style = style;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public InfoType getHeader() {
		return header;
	}

	public void setHeader(InfoType header) {
		this.header = header;
	}

	public static Document4 parse(Node node) throws Exception {
		// Accepts only an element whose local name matches table entry 21 and throws XmlException
		// otherwise.
		if(!(node.getLocalName().equals(STRINGS[21]))) {
			throw new XmlException(STRINGS[11]);
		}
		Document4 object = new Document4();
		// Keeps a reference to the source node through the base class.
		object.setNode(node);
		NodeList list = node.getChildNodes();
		for(int i = 0; i < list.getLength(); i++) {
			// getLocalName returns null for non-element nodes such as text and comments, so
			// whitespace between elements is skipped.
			if(list.item(i).getLocalName() == null) {
				continue;
			}
			// If a child name appears more than once, the later child overwrites the value from
			// the earlier one.
			if(list.item(i).getLocalName().equals(STRINGS[24])) {
				// Takes the node value of the element's first child only, so the element must have
				// at least one child node.
				String value = (list.item(i).getChildNodes().item(0).getNodeValue());
				object.setTitle(value);
			}
			else if((list.item(i).getLocalName().equals(STRINGS[8]))) {
				String value = (list.item(i).getChildNodes().item(0).getNodeValue());
				object.setSubject(value);
			}
			else if((list.item(i).getLocalName().equals(STRINGS[10]))) {
				InfoType value = InfoType.parse(list.item(i));
				object.setHeader(value);
			}
			else if((list.item(i).getLocalName().equals(STRINGS[15]))) {
				ListBody.LangTexts value = ListBody.LangTexts.parse(list.item(i));
				object.setStyle(value);
			}
			else if((list.item(i).getLocalName().equals(STRINGS[14]))) {
				Body value = Body.parse(list.item(i));
				object.setDetails(value);
			}
			else if((list.item(i).getLocalName().equals(STRINGS[4]))) {
				Dictionary value = Dictionary.parse(list.item(i));
				object.setSettings(value);
			}
			else if((list.item(i).getLocalName().equals(STRINGS[18]))) {
				Index value = Index.parse(list.item(i));
				object.setRange(value);
			}
			else if((list.item(i).getLocalName().equals(STRINGS[23]))) {
				String value = (list.item(i).getChildNodes().item(0).getNodeValue());
				object.setPrefix(value);
			}
			else if((list.item(i).getLocalName().equals(STRINGS[25]))) {
				ValueList value = ValueList.parse(list.item(i));
				object.setSource(value);
			}
			else if((list.item(i).getLocalName().equals(STRINGS[19]))) {
				Territory value = Territory.parse(list.item(i));
				object.setLayout(value);
			}
			else if((list.item(i).getLocalName().equals(STRINGS[2]))) {
				// Builds both maps fresh from this element's property children; a repeated
				// property name keeps its last value. Both maps replace the current ones even when
				// no matching child was found.
				HashMap<String,String> variables = new HashMap<String,String>();
				HashMap<String,String> constants = new HashMap<String,String>();
				NodeList list2 = list.item(i).getChildNodes();
				for(int j = 0; j < list2.getLength(); j++) {
					Node node1 = list2.item(j);
					if(node1.getLocalName() == null) {
						continue;
					}
					if((node1.getLocalName().equals(STRINGS[16]))) {
						Attribute property = Attribute.parse(node1);
						variables.put(property.getName(),property.getValue());
					}
					else if((node1.getLocalName().equals(STRINGS[6]))) {
						Attribute property = Attribute.parse(node1);
						constants.put(property.getName(),property.getValue());
					}
				}
				object.setConstants(constants);
				object.setVariables(variables);
			}
			else if((list.item(i).getLocalName().equals(STRINGS[7]))) {
				String value = (list.item(i).getChildNodes().item(0).getNodeValue());
				object.setSummary(value);
			}
			else if((list.item(i).getLocalName().equals(STRINGS[22]))) {
				// Only children with the item element name become ServiceProvider objects; other
				// children are skipped.
				NodeList nodes = list.item(i).getChildNodes();
				ArrayList<ServiceProvider> arr = new ArrayList<ServiceProvider>();
				for(int j = 0; j < nodes.getLength(); j++) {
					Node subnode = nodes.item(j);
					if (subnode.getLocalName() != null && subnode.getLocalName().equals(STRINGS[20])) {
						arr.add(ServiceProvider.parse(subnode));
					}
				}
				object.setItems(arr);
			}
			else if((list.item(i).getLocalName().equals(STRINGS[13]))) {
				String value = (list.item(i).getChildNodes().item(0).getNodeValue());
				object.setLabel(value);
			}
			else if((list.item(i).getLocalName().equals(STRINGS[0]))) {
				NodeList nodes = list.item(i).getChildNodes();
				ArrayList<String> arr = new ArrayList<String>();
				for(int j = 0; j < nodes.getLength(); j++) {
					Node subnode = nodes.item(j);
					// Each matching child adds the node value of its first child, in document
					// order.
					if (subnode.getLocalName() != null && subnode.getLocalName().equals(STRINGS[9])) {
						arr.add(subnode.getChildNodes().item(0).getNodeValue());
					}
				}
				object.setNames(arr);
			}
			else if((list.item(i).getLocalName().equals(STRINGS[12]))) {
				NodeList nodes = list.item(i).getChildNodes();
				ArrayList<String> arr = new ArrayList<String>();
				for(int j = 0; j < nodes.getLength(); j++) {
					Node subnode = nodes.item(j);
					if (subnode.getLocalName() != null && subnode.getLocalName().equals(STRINGS[1])) {
						// Keeps only the value of each parsed InfoType and discards the parsed
						// object.
						arr.add(InfoType.parse(subnode).getValue());
					}
				}
				object.setValues(arr);
			}
			else if((list.item(i).getLocalName().equals(STRINGS[5]))) {
				// Collects Body objects in document order from the children with the entry element
				// name.
				ArrayList<Body> arr = new ArrayList<Body>();
				NodeList nodes = list.item(i).getChildNodes();
				for(int j = 0; j < nodes.getLength(); j++) {
					Node subnode = nodes.item(j);
					if (subnode.getLocalName() != null && subnode.getLocalName().equals(STRINGS[17])) {
						arr.add(Body.parse(subnode));
					}
				}
				object.setEntries(arr);
			}
		}
		// Fields with no matching child keep their defaults.
		return object;
	}
}
