package pl.com.galmelix.x509;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.primitive.NameFormat;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.XmlDocument;

public class CertReport2 {

    private List<CertReport> entries = new ArrayList<>();

    public void addEntry(CertReport entry) {
        entries.add(entry);
    }

    public String toXml()
            throws ParserConfigurationException, UnsupportedEncodingException, TransformerException,
            DOMException, ProviderException, InvalidBERException {

        java.lang.String[] strings = CodedException.getStrings2();

        XmlDocument doc = new XmlDocument(texts[7]);

        for(CertReport certReport : entries) {
            KeyCertInfo info = certReport.getCertInfo();
            Element node = doc.getDocument().createElement(texts[10]);
            node.appendChild(doc.createElement(texts[0], NameFormat.getExtendedInterpretedRFC2253(info.getCertDecoded().getInfo().getSubject())));
            node.appendChild(doc.createElement(texts[4], NameFormat.getExtendedInterpretedRFC2253(info.getCertDecoded().getInfo().getIssuer())));
            node.appendChild(doc.createElement(texts[2], info.getSerial()));
            node.appendChild(doc.createElement(texts[9], info.getKeyUsage()));
            node.appendChild(doc.createElement(texts[6], DateUtils.formatUtc(info.getValidityNotBefore())));
            node.appendChild(doc.createElement(texts[11], DateUtils.formatUtc(info.getValidityNotAfter())));
            node.appendChild(doc.createElement(texts[5], new PublicProvider().binToB64(info.getCert())));
            node.appendChild(doc.createElement(texts[8], info.getModuleSerialNumber()));
            node.appendChild(doc.createElement(texts[1], Boolean.toString(certReport.isVerified())));
            node.appendChild(doc.createElement(texts[3], certReport.getStatusMessage()));
            if (strings == null) {
                break;
            }
            doc.appendChild(node);
        }

        return doc.toXmlString();

    }

    private static final int[] MASK = { 112, 4, 46, 90, 88, 63, 57 };

    private static final java.lang.String[] texts;

    static {
        java.lang.String[] decoded = new java.lang.String[12];
        int count = unpack(decoded, 0, "", '\u0007', 50);
        unpack(decoded, count, "", '\u000b', 49);
        texts = decoded;
    }

    /**
     * Reads length-prefixed chunks from the packed text, unmasks each one with the key
     * and stores them in the target array starting at the given index.
     */
    private static int unpack(java.lang.String[] target, int count, java.lang.String packed, char firstLength, int key) {
        int pos = 0;
        int length = firstLength;
        while (packed.length() > 0) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (key ^ MASK[i % 7]));
            } while (++i < chars.length);
            target[count++] = new java.lang.String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
        return count;
    }
}
