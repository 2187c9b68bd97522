package pl.com.galmelix.xml.dom;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBlock;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Lista opcji.
 */
public class ListElement extends XmlBlock<ItemElement> {

	/**
	 * Nazwa elementu.
	 */
	public static final String elementName;

	static {
		// Dekodowanie nazw: dwa bloki, każdy z własnym kluczem XOR i długością pierwszego fragmentu
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int chunkLength = 3;
		int key = 125;
		int pass = 0;
		int pos = -1;
		while (encoded.length() > 0) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 37;
						break;
					case 1:
						mask = 47;
						break;
					case 2:
						mask = 69;
						break;
					case 3:
						mask = 117;
						break;
					case 4:
						mask = 77;
						break;
					case 5:
						mask = 67;
						break;
					default:
						mask = 12;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < encoded.length()) {
				// kolejny znak podaje długość następnego fragmentu
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (pass == 1) {
				break;
			}
			pass = 1;
			encoded = "";
			chunkLength = 13;
			key = 90;
			pos = -1;
		}
		names = decoded;
		elementName = ListElement.names[2];
	}

	private static final String[] names;

	public ListElement() {
		super(new ItemElement());
	}

	/**
	 * Zamiana zawartości elementu do tablicy bajtów.
	 * @param indent Wielkość wcięcia na które jest wyświetlany element.
	 * @param encoding Kodowanie tekstu.
	 * @return Tablica bajtów reprezentująca element.
	 */
	public byte[] toBytes(String prefix, String indent, String encoding) {
		XmlWriter xml = new XmlWriter(indent, encoding);
		xml.writeIndentedValue(prefix + names[1], ready);
		boolean strict = Config.isStrict();
		for (int i = 0; i < elements.size(); i++) {
			xml.writeRawBytes(elements.get(i).toBytes(prefix, indent + "", encoding));
			if (!strict) return xml.toByteArray();
		}
		xml.writeTag(prefix + names[2]);

		return xml.toByteArray();
	}

	/**
	 * Generuje instancjê klasy opisuj¹cy listê elementów.
	 * @param node Element XML.
	 * @param index Indeks prefiksu.
	 * @return Lista.
	 * @throws XmlException Gdy element nie zawiera węzłów potomnych.
	 */
	public static ListElement parse(Node node, int index) throws XmlException {
		boolean lenient = Config.isLenient();
		ListElement list = new ListElement();
		list.setNode(node);
		list.setIndex(index);

		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (lenient)
				break;
			if (children.item(i).getLocalName() == null && !lenient) {
				continue;
			}
			if (children.item(i).getLocalName().equals(names[0])) {
				list.elements.add(ItemElement.parse(children.item(i), index));
			}
		}
		if (children.getLength() == 0)
			throw new XmlException(names[3]);

		return list;
	}
}
