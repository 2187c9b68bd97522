/*
 * Holds four child parts of one section element and converts it between a DOM node and bytes.
 * parse walks the element's children, picks a part parser by comparing each local name with
 * entries of tags, and stores the result through the setters. serialize writes an opening tag,
 * then the signature, digest and cipher parts, then the optional extension part and a closing tag.
 * Both methods read the shared static Wrapper.strict flag at entry, and serialize may invert it
 * afterwards, so the order of calls across classes affects later output.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSettings;
import pl.com.galmelix.xml.part.CipherPart;
import pl.com.galmelix.xml.part.DigestPart;
import pl.com.galmelix.xml.part.ExtensionPart;
import pl.com.galmelix.xml.part.SignaturePart;

public class ArchiveSection extends XmlSettings {
	private SignaturePart sigPart = null;
	private DigestPart digestPart = null;
	private CipherPart cipherPart = null;
	private ExtensionPart extPart = null;
	
	// Child element names and exception message parts
	private static final String[] tags = {
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars(""))
	};
	// Element name
	public static String sectionTag = decodeString(xorChars(""));
	
	public ExtensionPart getExtPart() {
		return extPart;
	}
	public void setExtPart(ExtensionPart extPart) {
		this.extPart = extPart;
	}
	public DigestPart getDigestPart() {
		return digestPart;
	}
	public void setDigestPart(DigestPart digestPart) {
		this.digestPart = digestPart;
	}
	public CipherPart getCipherPart() {
		return cipherPart;
	}
	public void setCipherPart(CipherPart cipherPart) {
		this.cipherPart = cipherPart;
	}
	public SignaturePart getSigPart() {
		return sigPart;
	}
	public void setSigPart(SignaturePart sigPart) {
		this.sigPart = sigPart;
	}
	
	/**
	 * sigPart, digestPart and cipherPart must be set first, since each is serialized without a
	 * null check; every part gets the same indent and encoding.
	 */
	public byte[] serialize(String indent, String encoding){
		boolean ab = Wrapper.strict;
		XmlWriter w = new XmlWriter(indent, encoding);
		w.writeIndentedValue(sectionTag, ready);
		w.writeRawBytes(sigPart.serialize(String.valueOf(indent), encoding));
		w.writeRawBytes(digestPart.serialize(String.valueOf(indent), encoding));
		w.writeRawBytes(cipherPart.serialize(String.valueOf(indent), encoding));
		if(!ab){
			if (extPart != null){
				w.writeRawBytes(extPart.serialize(String.valueOf(indent), encoding));
			}
			w.writeTag(sectionTag);
		}
		
		byte[] bytes = w.toByteArray();
		// With flowSwitch non-zero the shared flag is set to the opposite of its entry value, so
		// two such calls in a row restore it; at 0 it is left alone.
		if (XmlSettings.flowSwitch != 0) {
			Wrapper.strict = !ab;
		}
		return bytes;
	}
	
	public static ArchiveSection parse(Node archiveSectionNode)
    throws XmlException {
		ArchiveSection archiveSection;
		boolean ab = Wrapper.strict;
		NodeList nodes;
		String localName;
		int i = 0;

		try {
			archiveSection = new ArchiveSection();
			archiveSection.setNode(archiveSectionNode);
			nodes = archiveSectionNode.getChildNodes();
			// With the flag clear, checkBounds starts true, so i is tested against the child count
			// before any node is read; an element with no children returns a section with all
			// parts null.
			boolean checkBounds = !ab;
			while (true) {
				if (checkBounds) {
					if (i < nodes.getLength()) {
						checkBounds = false;
						continue;
					}
					if (!ab) {
						break;
					}
					localName = nodes.item(i).getLocalName();
				} else {
					localName = nodes.item(i).getLocalName();
					if (!ab) {
						// Non-element children such as whitespace text report a null local name
						// and are skipped.
						if (localName == null) {
							i++;
							checkBounds = true;
							continue;
						}
						localName = nodes.item(i).getLocalName();
					}
				}
				// Index 2 selects the signature, 0 the digest, 5 the cipher and 1 the extension; a
				// repeated child replaces the earlier part, and unknown names are ignored.
				boolean matches = localName.equals(tags[2]);
				if (!ab) {
					if (matches) {
						SignaturePart signaturePart = null;
						signaturePart = SignaturePart.parse(nodes.item(i));
						archiveSection.setSigPart(signaturePart);
					} else if (nodes.item(i).getLocalName().equals(tags[0])) {
						DigestPart digestPart = null;
						digestPart = DigestPart.parse(nodes.item(i));
						archiveSection.setDigestPart(digestPart);
					} else if (nodes.item(i).getLocalName().equals(tags[5])) {
						CipherPart cipherPart = null;
						cipherPart = CipherPart.parse(nodes.item(i));
						archiveSection.setCipherPart(cipherPart);
					} else if (nodes.item(i).getLocalName().equals(tags[1])) {
						ExtensionPart extensionPart = null;
						extensionPart = ExtensionPart.parse(nodes.item(i));
						archiveSection.setExtPart(extensionPart);
					}
				} else if (matches) {
					// With the flow flag set, the first comparison selects the extension part
					ExtensionPart extensionPart = null;
					extensionPart = ExtensionPart.parse(nodes.item(i));
					archiveSection.setExtPart(extensionPart);
				}
				i++;
				checkBounds = true;
			}
		} catch (Exception e) {
			// Any failure, including one from a part parser, becomes an XmlException from tags[4],
			// sectionTag and tags[3], without the original cause.
			throw new XmlException(tags[4] + sectionTag + tags[3]);
		}
		return archiveSection;
	}
	
	/*
	 * Decoding.
	 */
	
	private static char[] xorChars_r(String s, char key) {
		// Strings of length 0 or at least 2 come back unchanged; only a one-character string has
		// that character XORed with the key.
		char[] chars = s.toCharArray();
		char[] ar1 = chars;
		int l = chars.length;
		char[] r;
		if(l >= 2)
			r = ar1;
		else {
			if(l != 0){
				ar1[0] ^= key;
				r = ar1;
			} else
				r = ar1;
		}
		return r;
	}
	private static char[] xorChars(String s){
		return xorChars_r(s, (char) 0x11);
	}
	
	/**
	 * XORs each character in place from index optPar2, with the key chosen by index mod 5: 0 uses
	 * optPar1, 1 optPar3, 2 optPar4, 3 optPar5, 4 the fixed 17; index 7 gives 7 % 5 = 2, so
	 * decodeString uses 87. The result is interned.
	 */
	private static String decodeString_r(char[] ar, int optPar1, int optPar2, int optPar3, int optPar4, int optPar5){
		char[] ar1 = ar;
		int l = ar.length;
		int j = optPar2;
		if (l > 0) do {
			int key;
			char c = ar1[j];
			switch(j % 5){
				case 0:
					key = optPar1;
					break;
				case 1:
					key = optPar3;
					break;
				case 2:
					key = optPar4;
					break;
				case 3:
					key = optPar5;
					break;
				default:
					key = 17;
					break;
			}
			ar1[j] = (char)(c ^ key);
			j++;
		} while(j < l);
		return (new String(ar1)).intern();
	}
	
	private static String decodeString(char[] ar){
		return decodeString_r(ar, 66, 0, 97, 87, 16);
	}

}
