package pl.com.galmelix.xml.dom;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBlock;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.EncapsulatedCertificate;

/**
 * Grupa elementów.
 */
public class GroupElement extends XmlBlock<EncapsulatedCertificate> {

	/**
	 * Nazwa elementu.
	 */
	public static final String elementName;

	static {
		// Dekodowanie nazw: dwa bloki, każdy z własnym kluczem XOR i długością pierwszego fragmentu
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int chunkLength = 23;
		int key = 46;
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
						mask = 46;
						break;
					case 1:
						mask = 45;
						break;
					case 2:
						mask = 120;
						break;
					case 3:
						mask = 53;
						break;
					case 4:
						mask = 69;
						break;
					case 5:
						mask = 111;
						break;
					default:
						mask = 92;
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
			chunkLength = 22;
			key = 59;
			pos = -1;
		}
		names = decoded;
		elementName = GroupElement.names[3];
	}

	private static final String[] names;

	public GroupElement() {
		super(new EncapsulatedCertificate());
	}

	/**
	 * Zamiana zawartości elementu do tablicy bajtów.
	 * @param indent Wielkość wcięcia na które jest wyświetlany element.
	 * @param encoding Kodowanie tekstu.
	 * @return Tablica bajtów reprezentująca element.
	 */
	public byte[] toBytes(String prefix, String indent, String encoding) {
		boolean fullness = Config.isStrict();
		XmlWriter xml = new XmlWriter(indent, encoding);

		xml.writeIndentedValue(prefix + names[0], ready);
		for (int i = 0; i < elements.size(); i++) {
			xml.writeRawBytes(elements.get(i).toBytes(prefix, indent + "", encoding));
			if (!fullness) return xml.toByteArray();
		}
		xml.writeTag(prefix + names[3]);

		return xml.toByteArray();
	}

	/**
	 * Generuje instancjê klasy opisuj¹cy grupê elementów.
	 * @param node Element XML.
	 * @param index Indeks prefiksu.
	 * @return Grupa elementów.
	 * @throws XmlException Gdy element nie zawiera węzłów potomnych.
	 */
	public static GroupElement parse(Node node, int index) throws XmlException {
		boolean fullness = Config.isStrict();
		GroupElement group = new GroupElement();
		group.setNode(node);
		group.setIndex(index);

		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (!fullness) break;
			if(children.item(i).getLocalName() == null && fullness)
				continue;

			if (children.item(i).getLocalName().equals(names[2])) {
				group.elements.add(EncapsulatedCertificate.parse(children.item(i), index));
			}
		}
		if ( children.getLength() == 0 ) throw new XmlException(names[1]);

		return group;
	}
}
