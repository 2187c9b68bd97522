/*
 * Holds the canonicalization mode and digest algorithm for digest calculation, and converts them
 * to and from an XML element. fromXml starts from an instance that already has defaults, then
 * replaces each value when a child element with the matching local name appears. serialize writes
 * names[2], each non-null value as a child element, and then names[0], and returns the result as
 * bytes. Both directions take their tag names from the same static table, which is built once when
 * the class loads.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.security.XmlValueElement;

public class DigestMethodSettings extends BaseXmlNode {

	/**
	 * Filled once by the static initializer. Entries are used by position: 0 is the closing tag, 1
	 * the digest tag, 2 is written first by serialize, and 3 the canonicalization tag.
	 */
	private static final String[] names;
	public final static String closingTag;
	// Decodes the obfuscated string table.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String[] sources = { "", "" };
		int[] firstLengths = { 10, 10 };
		int[] seeds = { 57, 42 };
		// Each source string is cut into chunks. The first chunk length comes from firstLengths,
		// and each later length is the char value that follows the previous chunk. Every char is
		// XORed with seeds[part] combined with a mask that repeats every 7 positions, so position
		// 8 uses the mask for 8 % 7 = 1.
		for (int part = 0; part < sources.length; part++) {
			String s = sources[part];
			int chunkLength = firstLengths[part];
			int pos = -1;
			while (s.length() > 0) {
				pos++;
				char[] chars = s.substring(pos, pos + chunkLength).toCharArray();
				int k = 0;
				do {
					int mask;
					switch(k % 7){
						case 0: mask = 0x2D; break;
						case 1: mask = 0x32; break;
						case 2: mask = 0x4A; break;
						case 3: mask = 0x6E; break;
						case 4: mask = 0x24; break;
						case 5: mask = 0x2C; break;
						default: mask = 0x5; break;
					}
					chars[k] ^= (char) (seeds[part] ^ mask);
					k++;
				} while (k < chars.length);
				// count is shared across both parts, so the second part's strings follow the first
				// part's in the array, and together they must fit its 4 slots.
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= s.length()) {
					break;
				}
				// The length marker char is not part of the next chunk, because the pos++ at the
				// top of the loop steps past it.
				chunkLength = s.charAt(pos);
			}
		}
		names = decoded;
		closingTag = names[0];
	}

	private String canonicalizationTag;
	private String digestTag;
	
	private CanonicalMode canonicalization;
	private SupportedDigestAlgorithm digestAlgorithm;
	
	
	/**
	 * fromXml depends on these defaults: a child element that is missing from the XML leaves the
	 * default value in place.
	 */
	public DigestMethodSettings() {
		canonicalizationTag = names[3];
		digestTag = names[1];
		canonicalization = CanonicalMode.C14N_OMMIT_COMMENTS;
		digestAlgorithm = SupportedDigestAlgorithm.getDefault();
	}

	public static DigestMethodSettings fromXml(Node rootNode) {
		DigestMethodSettings digestMethodSettings = new DigestMethodSettings();

		NodeList list = rootNode.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {

			String localName = list.item(i).getLocalName();
			// getLocalName is null for text and comment nodes and for nodes created without
			// namespace support, so all of these are skipped.
			if (localName == null) {
				continue;
			}
			boolean matches = localName.equals(digestMethodSettings.canonicalizationTag);
			if (matches){
				digestMethodSettings.setCanonicalization(CanonicalMode.fromString(XmlValueElement.textOf(list.item(i).getChildNodes().item(0))));
				continue;
			}
			matches = list.item(i).getLocalName().equals(digestMethodSettings.digestTag);
			if (matches){
				// Read with enum valueOf, which matches the constant name exactly and throws
				// IllegalArgumentException for any other text. This mirrors the name() written by
				// serialize.
				digestMethodSettings.setDigestAlgorithm(SupportedDigestAlgorithm.valueOf(XmlValueElement.textOf(list.item(i).getChildNodes().item(0))));
			}
		}

		return digestMethodSettings;
	}

	public void setCanonicalization(CanonicalMode value) {
		canonicalization = value;
	}

	public CanonicalMode getCanonicalization() {
		return canonicalization;
	}

	public void setDigestAlgorithm(SupportedDigestAlgorithm value) {
		digestAlgorithm = value;
	}

	public SupportedDigestAlgorithm getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public byte[] serialize(String indentationSequence, String charsetEncoding) {
		XmlWriter xmlWriter = new XmlWriter(indentationSequence, charsetEncoding);
		xmlWriter.writeIndentedValue(names[2], true);
		// Null values are left out. When parsed again, the missing element falls back to the
		// constructor default, so a null does not round-trip as null.
		if (canonicalization != null) {
			xmlWriter.writeIndentedValue(canonicalizationTag, false);
			xmlWriter.write(canonicalization.toString());
			xmlWriter.writeTag(canonicalizationTag);
		}
		if (digestAlgorithm != null) {
			xmlWriter.writeIndentedValue(digestTag, false);
			xmlWriter.write(this.digestAlgorithm.name());
			xmlWriter.writeTag(digestTag);
		}
		xmlWriter.writeTag(names[0]);
		return xmlWriter.toByteArray();
	}
}
