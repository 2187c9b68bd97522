/*
 * Holds an ordered list of Certificate children and converts it to and from XML. decode walks a
 * DOM node's direct children and passes each one whose local name matches a table entry to
 * Certificate.decode, then stores the results. encodeXML writes a header built with the encoding
 * name, an indented value, each certificate's own encoded bytes in list order, and finally the
 * closing tag. The list is the only state and both directions share it, so a decoded instance can
 * be encoded again as it stands.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class CertificateList extends BaseXmlNode {

    /**
     * Owned by this instance and never replaced; the getter hands out this same live list, so a
     * caller's edits change what encodeXML writes.
     */
    private List<Certificate> certificates = new ArrayList<>();

    public List<Certificate> getCertificateList() {
        return this.certificates;
    }

    public void setCertificateList(List<Certificate> list) {
        // Entries are copied into the existing list, and clearing first makes repeated calls
        // replace the contents rather than append to them. A null argument makes addAll throw
        // NullPointerException after the clear.
        certificates.clear();
        certificates.addAll(list);
    }

    public byte[] encodeXML(String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeString(StringUtil.replace(strings33[5], strings33[0], encoding), true);
        writer.writeIndentedValue(strings33[1], ready);
        // Certificates are written in list order; an empty list yields only the header, the value
        // and the end tag.
        for (int i = 0; i < certificates.size(); i++) {
            writer.writeRawBytes(certificates.get(i).encodeXML(indent,
                    encoding));
        }
        writer.writeTag(endTag);

        return writer.toByteArray();
    }

    public static CertificateList decode(Node node) throws XmlException {
        CertificateList ret = new CertificateList();
        ret.setNode(node);
        NodeList children = node.getChildNodes();
        List<Certificate> certs = new ArrayList<>();

        for (int i = 0; i < children.getLength(); i++) {
            // Text and comment children have a null local name, so the null check keeps them from
            // reaching equals.
            if ((children.item(i).getLocalName() != null)
                    && children.item(i).getLocalName().equals(strings33[4])) {
                certs.add(Certificate.decode(children.item(i)));
            }
        }
        ret.setCertificateList(certs);
        // This tests the count of children, not of matches. A node holding only whitespace text
        // passes with an empty list, and only a node with no children at all throws.
        if (children.getLength() == 0) {
            throw new XmlException(strings33[2]);
        }
        return ret;
    }

    private static final String[] strings33;

    public static final String endTag;

    // Decodes the string table: length-prefixed chunks XOR-ed with a key and
    // a rotating seven-entry mask, read from two source strings in turn.
    static {
        String str, str2 = "";
        int ptr = -1, len = str2.length();
        int modulus = 15, off = 0x69;
        String[] decrypted = new String[6];
        int mode = -1, idx = 0;

        while (str2.length() > 0) {
            ptr++;
            str = str2.substring(ptr, ptr + modulus);
            char[] chars = str.toCharArray();
            int chary = 0;
            do {
                chars[chary] = (char) (chars[chary] ^ (off ^ (chary % 7 == 0 ? 0x08 : chary % 7 == 1 ? 0x49 : chary % 7 == 2 ? 0x23 : chary % 7 == 3 ? 0x67 : chary % 7 == 4 ? 0x54 : chary % 7 == 5 ? 0x06 : 0x26)));
                chary++;
            } while (chary < chars.length);
            str = new String(chars).intern();
            decrypted[idx++] = str;
            ptr += modulus;
            if (ptr < len) {
                modulus = str2.charAt(ptr);
            } else if (mode == 0) {
                break;
            } else {
                str2 = "";
                len = "".length();
                modulus = 11;
                ptr = -1;
                off = 0x6f;
                mode = 0;
            }
        }
        strings33 = decrypted;
        endTag = strings33[3];
    }
}
