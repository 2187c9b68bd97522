package pl.com.galmelix.xml.dom;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBlock;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Grupa opcji.
 */
public class FieldsElement extends XmlBlock<Group> {

	/**
	 * Nazwa elementu.
	 */
	public static final String elementName;

	static {
		// Dekodowanie nazw: fragmenty szyfrowane XOR, długość kolejnego fragmentu zapisana przed nim
		String[] decoded = new String[3];
		int count = 0;
		String encoded = "";
		int chunkLength = 7;
		int pos = -1;
		while (encoded.length() > 0) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 60;
						break;
					case 1:
						mask = 32;
						break;
					case 2:
						mask = 22;
						break;
					case 3:
						mask = 88;
						break;
					case 4:
						mask = 94;
						break;
					case 5:
						mask = 96;
						break;
					default:
						mask = 48;
						break;
				}
				chars[j] = (char) (chars[j] ^ (96 ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= encoded.length()) {
				break;
			}
			chunkLength = encoded.charAt(pos);
		}
		names = decoded;
		elementName = FieldsElement.names[1];
	}

	private static final String[] names;

	public FieldsElement() {
		super(new Group());
	}

	/**
	 * Zamiana zawartości elementu do tablicy bajtów.
	 * @param indent Wielkość wcięcia na które jest wyświetlany element.
	 * @param encoding Kodowanie tekstu.
	 * @return Tablica bajtów reprezentująca element.
	 */
	public byte[] toBytes(String prefix, String indent, String encoding) {
		XmlWriter xml = new XmlWriter(indent, encoding);

		boolean fullness = Config.isStrict();
		xml.writeIndentedValue(prefix + names[2], ready);
		for(int i = 0; i < elements.size(); i++) {
			xml.writeRawBytes(elements.get(i).serialize(prefix, indent+"", encoding));
			if (!fullness) return xml.toByteArray();
		}
		xml.writeTag(prefix + names[1]);

		return xml.toByteArray();
	}

	/**
	 * Generuje instancjê klasy opisuj¹cy grupê opcji.
	 * @param node Element XML.
	 * @param index Indeks prefiksu.
	 * @return Grupa opcji wewn¹trz standardu.
	 * @throws XmlException
	 */
	public static FieldsElement parse(Node node, int index) throws XmlException {
		FieldsElement fields = new FieldsElement();
		fields.setNode(node);
		boolean strict = Config.isStrict();
		fields.setIndex(index);

		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if(children.item(i).getLocalName() == null && strict) {
				continue;
			}
			
			if (children.item(i).getLocalName().equals(names[0])) {
				fields.elements.add(Group.parse(children.item(i), index));
			}
			if ( !strict ) break;
		}

		return fields;
	}
}
