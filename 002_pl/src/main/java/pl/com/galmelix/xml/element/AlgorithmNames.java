/*
 * Builds a 71-slot string table when the class loads, by XOR-unpacking two packed strings with
 * different keys, then exposes selected slots as public constants and uses others for XML
 * handling. fromNode accepts a DOM node only when its local name matches slot 29, and stores the
 * text of its first child. encode serialises through the inherited toBytes using slot 45. The four
 * isKnownName checks compare a name, ignoring case, against fixed groups of slots whose indices do
 * not overlap. Every member reads the shared names array, so it depends on the static block having
 * run.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class AlgorithmNames extends XmlValueElement {
	/**
	 * Public constants copied from fixed slots in the static block; Java requires each to be
	 * assigned exactly once there, after names is set.
	 */
	public static final String nameH;
	public static final String nameM;
	public static final String nameI2;
	public static final String nameT;
	public static final String nameK;
	public static final String nameC;
	public static final String nameO2;
	public static final String nameK2;
	public static final String nameS2;
	public static final String nameW2;
	public static final String nameB;
	public static final String nameT2;
	public static final String nameX;
	public static final String nameI;
	public static final String nameJ2;
	public static final String nameR;
	public static final String nameO;
	public static final String nameP;
	public static final String nameD;
	public static final String nameM2;
	public static final String nameJ;
	public static final String nameU;
	public static final String nameE;
	public static final String nameU2;
	public static final String nameQ2;
	public static final String nameN2;
	public static final String nameZ;
	public static final String nameS;
	public static final String nameR2;
	public static final String nameP2;
	public static final String nameY;
	public static final String nameH2;
	public static final String nameN;
	public static final String nameG;
	public static final String nameV;
	public static final String nameA2;
	public static final String nameQ;
	public static final String nameF;
	public static final String nameL;
	public static final String nameL2;

	/**
	 * Table shared by all methods, filled in unpack order: entries of the first part, then those
	 * of the second.
	 */
	private static final String[] names;

	// Распаковка таблицы строк из двух упакованных частей с разными ключами.
	static {
		// The capacity of 71 covers both parts together; count carries over, so the second part's
		// entries follow the first part's.
		String[] decoded = new String[71];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Only the first chunk length is fixed; each later length is the char stored right after
		// the previous chunk. With length 8, position goes from -1 to 0, the chunk is [0,8),
		// position becomes 8, and if text remains, charAt(8) gives the next length for a chunk
		// starting at 9.
		int chunkLength = 8;
		int position = -1;
		// Stops once the cursor reaches or passes the end after a chunk, so the packed text has to
		// end exactly on a chunk boundary.
		while (packedLength > 0) {
			position++;
			decoded[count++] = decode(packed.substring(position, position + chunkLength), 17);
			position += chunkLength;
			if (position >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(position);
		}
		packed = "";
		packedLength = packed.length();
		// Same layout as the first part, but with a fixed first length of 9 and key 74.
		chunkLength = 9;
		position = -1;
		while (packedLength > 0) {
			position++;
			decoded[count++] = decode(packed.substring(position, position + chunkLength), 74);
			position += chunkLength;
			if (position >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(position);
		}
		names = decoded;
		// Slot indices are fixed here, so any change to the order of the packed text shifts every
		// constant.
		nameH = names[29];
		nameM = names[24];
		nameI2 = names[49];
		nameT = names[52];
		nameK = names[70];
		nameC = names[55];
		nameO2 = names[11];
		nameK2 = names[31];
		nameS2 = names[43];
		nameW2 = names[65];
		nameB = names[42];
		nameT2 = names[27];
		nameX = names[7];
		nameI = names[48];
		nameJ2 = names[67];
		nameR = names[62];
		nameO = names[17];
		nameP = names[30];
		nameD = names[33];
		nameM2 = names[32];
		nameJ = names[53];
		nameU = names[25];
		nameE = names[15];
		nameU2 = names[12];
		nameQ2 = names[9];
		nameN2 = names[59];
		nameZ = names[36];
		nameS = names[35];
		nameR2 = names[37];
		nameP2 = names[18];
		nameY = names[54];
		nameH2 = names[68];
		nameN = names[44];
		nameG = names[46];
		nameV = names[5];
		nameA2 = names[40];
		nameQ = names[14];
		nameF = names[60];
		nameL = names[22];
		nameL2 = names[26];
	}

	/**
	 * Applies a per-character XOR with key ^ mask, where the mask cycles through seven values by
	 * index mod 7, so applying it twice restores the input. With key 17, index 0 uses 17 ^ 55 =
	 * 38, and index 8 (8 mod 7 = 1) uses 17 ^ 127 = 110. The chunk must be non-empty, because the
	 * do-while writes chars[0] before it tests the length. Results are interned, so equal entries
	 * share one instance.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 55;
					break;
				case 1:
					mask = 127;
					break;
				case 2:
					mask = 36;
					break;
				case 3:
					mask = 17;
					break;
				case 4:
					mask = 34;
					break;
				case 5:
					mask = 95;
					break;
				default:
					mask = 25;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Delegates to the inherited toBytes, passing slot 45 with the caller's indent and encoding.
	 */
	public byte[] encode(String indent, String encoding) {
		return toBytes(names[45], indent, encoding);
	}
	
	/**
	 * Checks the local name exactly and case-sensitively against slot 29, and otherwise throws
	 * XmlException with slot 51 as the message. Only the first child's value is read; with no
	 * child, the value becomes an empty string rather than null.
	 */
	public static AlgorithmNames fromNode(final Node node) throws XmlException {
		if (!node.getLocalName().equals(names[29])) {
			throw new XmlException(names[51]);
		}
		AlgorithmNames res = new AlgorithmNames();
		res.setNode(node);
		Node textNode = node.getChildNodes().item(0);
		if (textNode != null) {
			res.setValue(XmlSerializer.passThrough(textNode.getNodeValue()));
		}
		else {
			res.setValue("");
		}
		return res;
	}

	/**
	 * Tests membership, ignoring case, over 12 fixed slots and returns on the first match; name
	 * must be non-null because it is the receiver of equalsIgnoreCase.
	 */
	public static boolean isKnownNameA(final String name) {
		return (name.equalsIgnoreCase(names[2]))
			|| (name.equalsIgnoreCase(names[20]))
			|| (name.equalsIgnoreCase(names[21]))
			|| (name.equalsIgnoreCase(names[38]))
			|| (name.equalsIgnoreCase(names[56]))
			|| (name.equalsIgnoreCase(names[58]))
			|| (name.equalsIgnoreCase(names[3]))
			|| (name.equalsIgnoreCase(names[39]))
			|| (name.equalsIgnoreCase(names[23]))
			|| (name.equalsIgnoreCase(names[28]))
			|| (name.equalsIgnoreCase(names[63]))
			|| (name.equalsIgnoreCase(names[13]));
	}

	/**
	 * The same test over a separate group of 8 slots.
	 */
	public static boolean isKnownNameB(final String name) {
		return (name.equalsIgnoreCase(names[8]))
			|| (name.equalsIgnoreCase(names[61]))
			|| (name.equalsIgnoreCase(names[41]))
			|| (name.equalsIgnoreCase(names[0]))
			|| (name.equalsIgnoreCase(names[69]))
			|| (name.equalsIgnoreCase(names[66]))
			|| (name.equalsIgnoreCase(names[50]))
			|| (name.equalsIgnoreCase(names[6]));
	}

	/**
	 * The same test over a group of 5 slots.
	 */
	public static boolean isKnownNameC(final String name) {
		return (name.equalsIgnoreCase(names[34]))
			|| (name.equalsIgnoreCase(names[16]))
			|| (name.equalsIgnoreCase(names[47]))
			|| (name.equalsIgnoreCase(names[57]))
			|| (name.equalsIgnoreCase(names[1]));
	}

	/**
	 * The same test over 4 slots; no slot appears in more than one of the four groups.
	 */
	public static boolean isKnownNameD(final String name) {
		return (name.equalsIgnoreCase(names[10]))
			|| (name.equalsIgnoreCase(names[4]))
			|| (name.equalsIgnoreCase(names[19]))
			|| (name.equalsIgnoreCase(names[64]));
	}
}
