/*
 * Builds a CertificateType from a DOM element by reading an optional type attribute, then passing
 * each recognised child element to its own decoder (Subject, Issuer, Serial, ValidFrom, ValidTo,
 * Base64Binary) and storing the result through a setter. Element and tag names are looked up by
 * index in a private string table that a static initializer fills. Encoding hands a fixed root tag
 * from that table to the inherited encodeXML.
 */
package pl.com.galmelix.xml.tasks.certificate;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.AbstractCertificateType;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.ValidFrom;
import pl.com.galmelix.xml.tasks.ValidTo;

public class CertificateType extends AbstractCertificateType {

	public static final String rootTag2;
	
	public static CertificateType decode (Node node) throws XmlException{
		CertificateType certificate = new CertificateType();
		certificate.setNode(node);
		// cycle is 1 when the flag is set and gates both the type attribute and the child loop.
		int cycle = Config.getFlag() ? 1 : 0;
		NodeList childNodes;
		NamedNodeMap attributes = node.getAttributes();
		Node certType = attributes.getNamedItem(strings[3]);
		// A missing type attribute leaves the type unset rather than failing.
		if(cycle != 0 && certType != null) {
			certificate.setCertificateType(attributes.getNamedItem(strings[3]).getNodeValue());
		}
		// with the flag cleared the children are read from the attribute node
		childNodes = (cycle == 0 ? certType : node).getChildNodes();
		// The loop condition also tests cycle, so with the flag cleared no child is decoded.
		for(int i=0;i<childNodes.getLength() && cycle != 0; i++) {
			// Nodes with no local name, such as whitespace text between elements, are skipped
			// before the comparisons, which would otherwise throw on null.
			if(childNodes.item(i).getLocalName() == null) continue;
			Node item = childNodes.item(i);
			String subj = item.getLocalName();
			
			// Matching uses the local name only, a repeated child overwrites the earlier value,
			// and unrecognised names are ignored.
			if(subj.equals(strings[10]) ) {
				Subject subject = Subject.decode(childNodes.item(i));
				certificate.setSubject(subject);
			}
			else if(childNodes.item(i).getLocalName().equals(strings[2])) {
				Issuer issuer = Issuer.decode(childNodes.item(i));
				certificate.setIssuer(issuer);
			}
			else if(childNodes.item(i).getLocalName().equals(strings[0])) {
				Serial serial = Serial.decode(childNodes.item(i));
				certificate.setSerial(serial);
			}
			else if(childNodes.item(i).getLocalName().equals(strings[1])) {
				ValidFrom validFrom = ValidFrom.decode(childNodes.item(i));
				certificate.setValidFrom(validFrom);
			}
			else if(childNodes.item(i).getLocalName().equals(strings[9])) {
				ValidTo validTo = ValidTo.decode(childNodes.item(i));
				certificate.setValidTo(validTo);
			}
			else if(childNodes.item(i).getLocalName().equals(strings[6])) {
				certificate.setBase64Binary(Base64Binary.decode(childNodes.item(i)));
			}
		}
		// Only an empty node list raises; children that were all skipped or unrecognised still
		// pass.
		if(childNodes.getLength() == 0 ) {
			throw new XmlException(strings[5]);
		}
		return certificate;
	}
	
	public byte[] encode(String schemaAttrValue, String certificateType) {
		String schemaAttrVal = schemaAttrValue;
		String certificateTyp = certificateType;
		byte[] encodeXML = this.encodeXML(strings[7], schemaAttrVal, certificateTyp);
		return encodeXML;
	}
	
	/**
	 * Filled once by the static initializer below, and every index used in this class points into
	 * it.
	 */
	private static final String[] strings;
	// Decodes the packed string table: the first block with key 97, the second with key 98.
	static{
		String[] decoded = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 6;
		int position = -1;
		int key = 97;
		int[] mask = {43, 120, 72, 47, 97, 28, 104};
		while (packedLength > 0) {
			position++;
			// Each part's length is the character just before it, so the first part spans indices
			// 0 to 5 and the character at index 6 gives the next length.
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				chars[index] ^= (char) (key ^ mask[index % 7]);
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			// After the second block, decoding stops; otherwise the state switches to the second
			// block.
			if (key == 98) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = 7;
			position = -1;
			key = 98;
		}
		strings = decoded;
	}

	static {
		// Static initializers run in textual order, so this block has to stay after the one that
		// fills strings.
		rootTag2 = CertificateType.strings[8];
	}

}
