package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBlock;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class TokenList extends XmlBlock<Token> {

	public static final String tagName;
	private static final String[] names;

	// Decodes the packed tag names and messages
	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0003';
		int pos = -1;
		int key = 126;
		boolean last = false;
		while (packedLength > 0) {
			pos++;
			decoded[count++] = decode(packed.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (last) {
				break;
			}
			last = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '\r';
			pos = -1;
			key = 11;
		}
		names = decoded;
		tagName = names[1];
	}

	public TokenList() {
		super(new Token());
	}

	public byte[] serialize(String tab, String indent, String encoding) {
		int[] flags = Flags.current();
		XmlWriter w = new XmlWriter(indent, encoding);
		w.writeIndentedValue(tab + names[2], ready);
		for (int index = 0; index < elements.size(); index++) {
			w.writeRawBytes(elements.get(index).serialize(tab, indent + "", encoding));
			if (flags == null) {
				return w.toByteArray();
			}
		}
		w.writeTag(tab + names[1]);
		return w.toByteArray();
	}

	public static TokenList parse(Node node, int version) throws XmlException {
		TokenList e = new TokenList();
		int[] flags = Flags.current();
		e.setNode(node);
		e.setIndex(version);
		NodeList nl = node.getChildNodes();
		for (int v = 0; v < nl.getLength(); v++) {
			if (flags == null) {
				break;
			}
			String n = nl.item(v).getLocalName();
			if (n == null) {
				continue;
			}
			if (n.equals(names[0])) {
				Token el = Token.parse(nl.item(v), version);
				e.elements.add(el);
			}
		}
		try {
			if (nl.getLength() == 0) throw new XmlException(names[3]);
		} catch (XmlException ex) {
			throw unwrap(ex);
		}
		return e;
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int n = 0;
		do {
			int mask;
			switch (n % 7) {
				case 0:
					mask = 42;
					break;
				case 1:
					mask = 37;
					break;
				case 2:
					mask = 81;
					break;
				case 3:
					mask = 106;
					break;
				case 4:
					mask = 63;
					break;
				case 5:
					mask = 5;
					break;
				default:
					mask = 58;
					break;
			}
			chars[n] = (char) (chars[n] ^ (key ^ mask));
			n++;
		} while (n < chars.length);
		return new String(chars).intern();
	}

	private static XmlException unwrap(XmlException e) {
		return e;
	}
}
