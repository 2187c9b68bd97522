package pl.com.galmelix.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.common.utils.DateUtils;

/**
 * The signed content of an ELS document (Pkcs7Signer3, SigningAdapter.createSignature): a sequence of
 * the document's fields in document order, each as a UTF8String, closed by its time stamp as a
 * GeneralizedTime (the date the signature's signing time is taken from). Read from the XML form as
 * EncodedRecord and TbsCertificate are: one field per child element of the document element, the last
 * one the date (DateUtils.parseDate).
 */
public class DocumentContent implements ASN1Value {

    private static final Tag TAG = SEQUENCE.TAG;

    private final SEQUENCE fields;
    private final GeneralizedTime timestamp;

    public DocumentContent(SEQUENCE fields, GeneralizedTime timestamp) {
        this.fields = fields;
        this.timestamp = timestamp;
    }

    public GeneralizedTime getTimestamp() {
        return timestamp;
    }

    /** The document element's child elements: all but the last as text fields, the last as the date. */
    public static DocumentContent fromXml(Document document) throws CharConversionException, ParseException {
        SEQUENCE fields = new SEQUENCE();
        Node last = null;
        for (Node n = document.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            // Only element children count. Text, whitespace and comments between them are skipped.
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // Each element is added one step late, so the last element never becomes a text field:
            // it stays in last and is parsed as the date.
            if (last != null) {
                // getTextContent returns all text inside the element, nested elements included.
                fields.addElement(new UTF8String(last.getTextContent()));
            }
            last = n;
        }
        // a document without elements has no date: NullPointerException, as the neighbours' missing elements
        return new DocumentContent(fields, new GeneralizedTime(DateUtils.parseDate(last.getTextContent())));
    }

    private SEQUENCE toSequence() {
        // The fields are copied into a fresh SEQUENCE on each encode, so they appear flat in the
        // outer SEQUENCE rather than nested.
        SEQUENCE seq = new SEQUENCE();
        for (int i = 0; i < fields.size(); i++) {
            seq.addElement(fields.elementAt(i));
        }
        // The timestamp always comes last, so the sequence has fields.size() + 1 elements. For
        // example, three child elements give two UTF8Strings and a GeneralizedTime.
        seq.addElement(timestamp);
        return seq;
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        toSequence().encode(ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        toSequence().encode(implicitTag, ostream);
    }
}
