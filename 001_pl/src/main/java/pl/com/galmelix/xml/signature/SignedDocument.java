/*
 * Holds the parts of a signature record as value elements: issuer, serial number, method, ordered
 * lists of entries and items, timestamp, digest, certificate and signature value. A document is
 * built either by `parse`, which reads child nodes of a DOM element and dispatches on their local
 * names, or by `fromAsn1`, which copies fields of an `EncodedRecord` through `toString`. `build`
 * writes the parts back out as bytes in a fixed order. The static block fills the `LOOKUP` name
 * table used by both `build` and `parse`.
 */
package pl.com.galmelix.xml.signature;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.EncodedRecord;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SignedDocument extends BaseXmlNode {
    
	private static final String[] LOOKUP;
	public static final String NAMESPACE;

	static {
		// Thirteen slots, filled across both groups by the shared `count`, so group 1's chunks
		// follow directly after group 0's.
		String[] decoded = new String[13];
		int count = 0;
		// two packed groups, each with the length of its first chunk and its own key
		String[] packed = { "", "" };
		int[] firstLength = { 12, 18 };
		int[] key = { 64, 106 };
		int[] mask = { 40, 13, 114, 14, 59, 93, 116 };
		for (int group = 0; group < packed.length; group++) {
			String s = packed[group];
			int l = s.length();
			int step = firstLength[group];
			int i = 0;
			while (l > 0) {
				char[] chars = s.substring(i, i + step).toCharArray();
				for (int k = 0; k < chars.length; k++) {
					// The key depends on the group and the position: for group 1, position 0 uses
					// 106 ^ 40 = 66.
					chars[k] = (char) (chars[k] ^ (key[group] ^ mask[k % 7]));
				}
				decoded[count++] = new String(chars).intern();
				i += step;
				if (i >= l) {
					break;
				}
				// every further chunk is preceded by its length
				step = s.charAt(i);
				i++;
			}
		}
		LOOKUP = decoded;
		// The same entry serves as the closing tag written at the end of `build`.
		NAMESPACE = LOOKUP[9];
	}

	private Issuer2 issuer = null;
	private SerialNumber serialNumber = null;
	private Method method = null;
	/**
	 * Untyped lists: `entries` is meant for `Entry` objects and `items` for `Item` objects.
	 * `getEntryArray` and `getItemArray` depend on those element types.
	 */
	private ArrayList entries = new ArrayList();
	private ArrayList items = new ArrayList();
	private Timestamp timestamp = null;
	private Digest digest = null;
	private Certificate2 certificate = null;
	private SignatureValue signatureValue = null;
	
	/**
	 * Copies the list into a typed array. `toArray` throws `ArrayStoreException` if anything other
	 * than an `Entry` was put into the list returned by `getEntries`.
	 */
	public Entry[] getEntryArray() {
		Entry[] array = new Entry[entries.size()];
		return (Entry[])entries.toArray(array);
	}
	
	public Item[] getItemArray() {
		Item[] array = new Item[items.size()];
		return (Item[])items.toArray(array);
	}
    
    public SignatureValue getSignatureValue() {
        return signatureValue;
    }
    
    public void setSignatureValue(SignatureValue signatureValue) {
        this.signatureValue = signatureValue;
    }
    
    /**
     * Returns the live list, so changes made through it show up in later `build` calls.
     */
    public ArrayList getItems() {
        return items;
    }

    public Method getMethod() {
        return method;
    }
    
    public void setMethod(Method method) {
        this.method = method;
    }
    
    public ArrayList getEntries() {
        return entries;
    }
    
    public Timestamp getTimestamp() {
        return timestamp;
    }
    
    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }
    
    public Digest getDigest() {
        return digest;
    }
    
    public void setDigest(Digest digest) {
        this.digest = digest;
    }
    
    public Certificate2 getCertificate() {
        return certificate;
    }
    
    public void setCertificate(Certificate2 certificate) {
        this.certificate = certificate;
    }
    
    public SerialNumber getSerialNumber() {
        return serialNumber;
    }
    
    public void setSerialNumber(SerialNumber serialNumber) {
        this.serialNumber = serialNumber;
    }
    
    public Issuer2 getIssuer() {
        return issuer;
    }
    
    public void setIssuer(Issuer2 issuer) {
        this.issuer = issuer;
    }
	
    /**
     * Writes a header from `LOOKUP[3]`, with `LOOKUP[7]` replaced by the encoding, then the
     * opening value, then every part in a fixed order. Entries and items appear in insertion
     * order. Every single-valued part must be set first; a null one fails with
     * `NullPointerException` at its `build` call. Appending "" leaves the indent unchanged for
     * each child.
     */
    public byte[] build(String indent, String encoding) {
        XmlWriter wr = new XmlWriter(indent, encoding);
        wr.writeString(StringUtil.replace(LOOKUP[3], LOOKUP[7],
            encoding), true);
        wr.writeIndentedValue(LOOKUP[4], ready);
        wr.writeRawBytes(issuer.build(indent + "", encoding));
        wr.writeRawBytes(serialNumber.build(indent + "", encoding));
        wr.writeRawBytes(method.build(indent + "", encoding));
        for (int i = 0; i < getEntryArray().length; i++) {
            wr.writeRawBytes(getEntryArray()[i].build(indent + "", encoding));
        }
        for (int i = 0; i < getItemArray().length; i++) {
            wr.writeRawBytes(getItemArray()[i].build(indent + "", encoding));
        }
        wr.writeRawBytes(timestamp.build(indent + "", encoding));
        wr.writeRawBytes(digest.build(indent + "", encoding));
        wr.writeRawBytes(certificate.build(indent + "", encoding));
        wr.writeRawBytes(signatureValue.build(indent + "", encoding));
        wr.writeTag(LOOKUP[9]);
        return wr.toByteArray();
    }

    /**
     * Child nodes with a null local name, such as text nodes, are skipped, and unmatched names are
     * ignored. A repeated single-valued element overwrites the earlier one, while each entry or
     * item element is appended. Elements that are absent leave their fields null, which makes a
     * later `build` fail.
     */
    public static SignedDocument parse(Node node) throws XmlException {
        SignedDocument doc = new SignedDocument();
        doc.setNode(node);
        NodeList n = node.getChildNodes();
        for (int i = 0; i < n.getLength(); i++) {
            String localName = n.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(LOOKUP[1])) {
                doc.setIssuer(Issuer2.parse(n.item(i)));
            } else if (localName.equals(LOOKUP[11])) {
                doc.setSerialNumber(SerialNumber.parse(n.item(i)));
            } else if (localName.equals(LOOKUP[0])) {
                doc.setMethod(Method.parse(n.item(i)));
            } else if (localName.equals(LOOKUP[12])) {
                doc.addEntry(Entry.parse(n.item(i)));
            } else if (localName.equals(LOOKUP[2])) {
                doc.addItem(Item.parse(n.item(i)));
            } else if (localName.equals(LOOKUP[8])) {
                doc.setTimestamp(Timestamp.parse(n.item(i)));
            } else if (localName.equals(LOOKUP[6])) {
                doc.setDigest(Digest.parse(n.item(i)));
            } else if (localName.equals(LOOKUP[10])) {
                doc.setCertificate(Certificate2.parse(n.item(i)));
            } else if (localName.equals(LOOKUP[5])) {
                doc.setSignatureValue(SignatureValue.parse(n.item(i)));
            }
        }
        return doc;
    }
	
	/**
	 * Private, so entries and items are added only by `parse` and `fromAsn1`, or through the lists
	 * the getters return.
	 */
	private void addEntry(Entry entry) {
	    entries.add(entry);
	}
	
    private void addItem(Item item) {
        items.add(item);
    }

    /**
     * Fills every part from the record's `toString` values. Attributes become entries and extras
     * become items, in array order. Unlike `parse`, it never calls `setNode`.
     */
    public static SignedDocument fromAsn1(EncodedRecord ery) {
        SignedDocument doc = new SignedDocument();
        Issuer2 issuer = new Issuer2();
        issuer.setValue(ery.getVersion().toString());
        doc.setIssuer(issuer);
        SerialNumber number = new SerialNumber();
        number.setValue(ery.getIdentifier().toString());
        doc.setSerialNumber(number);
        Method mtd = new Method();
        mtd.setValue(ery.getAlgorithm().toString());
        doc.setMethod(mtd);
        for (int i = 0; i < ery.getAttributeArray().length; i++) {
            Entry etry = new Entry();
            etry.setValue(ery.getAttributeArray()[i].toString());
            doc.addEntry(etry);
        }
        for (int i = 0; i < ery.getExtraArray().length; i++) {
            Item item = new Item();
            item.setValue(ery.getExtraArray()[i].toString());
            doc.addItem(item);
        }
        Timestamp tst = new Timestamp();
        tst.setValue(ery.getFirstTag().toString());
        doc.setTimestamp(tst);
        Digest digest = new Digest();
        digest.setValue(ery.getSecondTag().toString());
        doc.setDigest(digest);
        Certificate2 cert = new Certificate2();
        cert.setValue(ery.getThirdTag().toString());
        doc.setCertificate(cert);
        SignatureValue sig = new SignatureValue();
        // Unlike the other parts, this value is the UTC-formatted date obtained from the record's
        // bit string.
        sig.setValue(DateUtils.formatUtc(ery.getBitString().toDate()));
        doc.setSignatureValue(sig);
        return doc;
    }
    
}
