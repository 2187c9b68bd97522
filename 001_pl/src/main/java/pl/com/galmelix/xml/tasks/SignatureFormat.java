/*
 * Models the XML element that holds a signature format value. decode reads the value from a DOM
 * node and encodeXML writes it back through toBytes. The is* methods sort a format string into a
 * family by comparing it, ignoring case, with entries of the VALUES table. The static initializer
 * fills VALUES once through unpack, and every tag name, error message and format constant is read
 * from that table.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class SignatureFormat extends XmlValueElement
{

	/**
	 * Element name used when encoding.
	 */
	public static final String FORMAT_ELEMENT;


	/**
	 * Decoded string table.
	 */
	private static final String VALUES[];



	/**
	 * Encodes this element to XML.
	 */
	public byte[] encodeXML(String indent, String encoding) {
		// Writes under VALUES[51], the same entry the static initializer assigns to
		// FORMAT_ELEMENT.
		return toBytes(VALUES[51], indent, encoding);
	}

	/**
	 * Creates the element from a DOM node.
	 *
	 * @param node Node holding the element.
	 * @return decoded element.
	 * @throws XmlException when the node cannot be decoded
	 */
	public static SignatureFormat decode(Node node) throws XmlException
	{
		// Only a node whose local name equals VALUES[10] is accepted; any other node raises
		// XmlException with VALUES[37] as its message.
		if (node.getLocalName().equals(VALUES[10])) {
			SignatureFormat protocol = new SignatureFormat();
			protocol.setNode(node);
			// Only the first child node supplies the value, passed through
			// XmlSerializer.passThrough; a node without children gets the empty string instead.
			Node child = node.getChildNodes().item(0);
			if (child != null)
				protocol.setValue(XmlSerializer.passThrough(child.getNodeValue()));
			else
				protocol.setValue("");
			return protocol;
		} else
			throw new XmlException(VALUES[37]);
	}


	/**
	 * Returns true when format matches any of twelve table entries, ignoring case; format must not
	 * be null, since equalsIgnoreCase is called on it.
	 */
	public static boolean isXAdes(String format) {
		return (format.equalsIgnoreCase(VALUES[58]) ||
				format.equalsIgnoreCase(VALUES[52]) ||
				format.equalsIgnoreCase(VALUES[47]) ||
				format.equalsIgnoreCase(VALUES[70]) ||
				format.equalsIgnoreCase(VALUES[24]) ||
				format.equalsIgnoreCase(VALUES[19]) ||
				format.equalsIgnoreCase(VALUES[44]) ||
				format.equalsIgnoreCase(VALUES[35]) ||
				format.equalsIgnoreCase(VALUES[68]) ||
				format.equalsIgnoreCase(VALUES[65]) ||
				format.equalsIgnoreCase(VALUES[55]) ||
				format.equalsIgnoreCase(VALUES[16]));
	}


	/**
	 * Same rule as isXAdes, over eight table entries; format must not be null.
	 */
	public static boolean isPkcs7(String format) {

		return (format.equalsIgnoreCase(VALUES[32]) ||
				format.equalsIgnoreCase(VALUES[63]) ||
				format.equalsIgnoreCase(VALUES[20]) ||
				format.equalsIgnoreCase(VALUES[9]) ||
				format.equalsIgnoreCase(VALUES[59]) ||
				format.equalsIgnoreCase(VALUES[45]) ||
				format.equalsIgnoreCase(VALUES[7]) ||
				format.equalsIgnoreCase(VALUES[1]));
	}

	/**
	 * Same rule over five table entries; format must not be null.
	 */
	public static boolean isPAdES(String format) {

		return (format.equalsIgnoreCase(VALUES[46]) ||
				format.equalsIgnoreCase(VALUES[64]) ||
				format.equalsIgnoreCase(VALUES[62]) ||
				format.equalsIgnoreCase(VALUES[33]) ||
				format.equalsIgnoreCase(VALUES[2]));
	}

	/**
	 * Same rule over four table entries; format must not be null.
	 */
	public static boolean isASIC(String format) {
		return (format.equalsIgnoreCase(VALUES[26]) ||
				format.equalsIgnoreCase(VALUES[69]) ||
				format.equalsIgnoreCase(VALUES[29]) ||
				format.equalsIgnoreCase(VALUES[25]));
	}

	/**
	 * Splits a packed string into table entries and unmasks each of them.
	 * Every entry after the first is preceded by a char holding its length.
	 *
	 * @return next free index of the table
	 */
	private static int unpack(String packed, int length, int seed, String[] table, int index)
	{
		// The k % 7 index reuses this seven-value mask for longer entries, so char 7 is masked
		// like char 0.
		int[] mask = { 58, 36, 70, 7, 27, 97, 37 };
		int position = 0;
		while (packed.length() > 0) {
			// position marks the start of the current entry; the first entry's length comes from
			// the length argument rather than from a prefix char.
			char[] chars = packed.substring(position, position + length).toCharArray();
			int k = 0;
			do {
				// Each char is XORed with seed ^ mask[k % 7]; with seed 42, char 0 gets 42 ^ 58 =
				// 16. Because the do loop touches chars[0] before its test, every length must be
				// at least 1.
				chars[k] ^= seed ^ mask[k % 7];
				k++;
			} while (k < chars.length);
			// Interning lets equal table entries share one String instance.
			table[index++] = new String(chars).intern();
			position += length;
			// Stops as soon as the last entry has been consumed, so no length prefix is read past
			// the end of packed.
			if (position >= packed.length())
				return index;
			// The numeric code of this char becomes the length of the next entry, and position
			// then skips past it.
			length = packed.charAt(position);
			position++;
		}
		return index;
	}

	static {
		// The table has 71 slots, and VALUES[70] is the highest index read anywhere in the class.
		String tmpVALUES[] = new String[71];
		// The second call starts at the index returned by the first, so entries from both packed
		// strings fill consecutive slots.
		int tmp_index = unpack("", 7, 42, tmpVALUES, 0);
		unpack("", 14, 60, tmpVALUES, tmp_index);

		VALUES = tmpVALUES;

		// The public format constants are assigned only after VALUES is set, each taken from a
		// fixed slot of the table.
		CADES_FORMAT = VALUES[28];
		XADES_C_FORMAT = VALUES[4];
		RAW_FORMAT = VALUES[67];
		XADES_LT_FORMAT = VALUES[61];
		PADES_ARCHIVE_FORMAT = VALUES[3];
		ENVELOPING_FORMAT = VALUES[31];
		CADES_BES_FORMAT = VALUES[17];
		DETACHED_FORMAT = VALUES[18];
		XADES_X_FORMAT = VALUES[43];
		TIMESTAMP_FORMAT = VALUES[66];
		ASIC_XADES_FORMAT = VALUES[22];
		XADES_FORMAT = VALUES[12];
		PADES_FORMAT = VALUES[36];
		CMS_FORMAT = VALUES[11];
		BASE64_FORMAT = VALUES[6];
		XADES_BASIC_FORMAT = VALUES[42];
		MANIFEST_FORMAT = VALUES[57];
		FORMAT_ELEMENT = VALUES[51];
		XADES_EPES_FORMAT = VALUES[13];
		PKCS7_FORMAT = VALUES[49];
		ASIC_S_FORMAT = VALUES[21];
		ENCAPSULATED_FORMAT = VALUES[40];
		PADES_BES_FORMAT = VALUES[48];
		XADES_BASELINE_FORMAT = VALUES[30];
		XADES_T_FORMAT = VALUES[34];
		XADES_XL_FORMAT = VALUES[14];
		ENVELOPED_FORMAT = VALUES[5];
		AND_SIGN1_FORMAT = VALUES[8];
		PKCS7_ENVELOPED_FORMAT = VALUES[56];
		XADES_A_FORMAT = VALUES[39];
		ASIC_E_FORMAT = VALUES[23];
		PADES_LTV_FORMAT = VALUES[53];
		PADES_EPES_FORMAT = VALUES[27];
		XADES_ARCHIVE_FORMAT = VALUES[15];
		PKCS7_DETACHED_FORMAT = VALUES[50];
		DEFAULT_FORMAT = VALUES[0];
		CADES_T_FORMAT = VALUES[54];
		SIGNED_DATA_FORMAT = VALUES[60];
		ASIC_CADES_FORMAT = VALUES[41];
		ASIC_FORMAT = VALUES[38];

	}

	/**
	 * Blank final constant, assigned in the static initializer from VALUES[12].
	 */
	public final static String XADES_FORMAT;

	public final static String XADES_T_FORMAT;

	public final static String XADES_C_FORMAT;

	public final static String XADES_X_FORMAT;

	public final static String PKCS7_FORMAT;

	public final static String PKCS7_DETACHED_FORMAT;

	public final static String PADES_FORMAT;

	public final static String PADES_BES_FORMAT;

	public final static String PADES_LTV_FORMAT;

	public final static String ASIC_FORMAT;

	public final static String ASIC_E_FORMAT;

	public final static String ASIC_S_FORMAT;

	public final static String CADES_FORMAT;

	public final static String CADES_BES_FORMAT;

	public final static String CADES_T_FORMAT;

	public final static String XADES_EPES_FORMAT;

	public final static String XADES_A_FORMAT;

	public final static String XADES_BASELINE_FORMAT;

	public final static String PADES_ARCHIVE_FORMAT;

	public final static String PADES_EPES_FORMAT;

	public final static String ASIC_CADES_FORMAT;

	public final static String ASIC_XADES_FORMAT;

	public final static String ENVELOPED_FORMAT;

	public final static String ENVELOPING_FORMAT;

	public final static String DETACHED_FORMAT;

	public final static String CMS_FORMAT;

	public final static String MANIFEST_FORMAT;

	public final static String RAW_FORMAT;

	public final static String BASE64_FORMAT;

	public final static String DEFAULT_FORMAT;

	public final static String SIGNED_DATA_FORMAT;

	public final static String PKCS7_ENVELOPED_FORMAT;

	public static final String AND_SIGN1_FORMAT;

	public static final String ENCAPSULATED_FORMAT;

	public final static String XADES_LT_FORMAT;

	public final static String XADES_ARCHIVE_FORMAT;

	public final static String XADES_XL_FORMAT;

	public final static String XADES_BASIC_FORMAT;

	public final static String TIMESTAMP_FORMAT;
}
