/*
 * Holds nine ASN.1 values and encodes them, in a fixed order, as one SEQUENCE through the JSS
 * ASN1Value interface. Fields are set by the full constructor, by setters, or by fromElement,
 * which converts each text value of a SignedDocument into the matching ASN.1 type. Both encode
 * methods call buildSequence, so the output reflects the fields as they are at encode time, and
 * the two array getters unpack the attribute and extra sequences.
 */
package pl.com.galmelix.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.signature.SignedDocument;

public class EncodedRecord implements ASN1Value {

    /**
     * Defaults to 1 for the no-argument constructor. The full constructor and fromElement replace
     * it, and no setter exists, so it is fixed once construction ends.
     */
    private INTEGER version = new INTEGER(1L);
    private PrintableString identifier = null;
    private UTF8String algorithm = null;
    private SEQUENCE attributes = null;
    private SEQUENCE extras = null;
    private PrintableString firstTag = null;
    private PrintableString secondTag = null;
    private PrintableString thirdTag = null;
    /**
     * Holds a GeneralizedTime. fromElement fills it from the parsed signature value, and it is
     * encoded as the last element.
     */
    private GeneralizedTime bitString = null;

    SEQUENCE sequence;
    /**
     * Every record reports the universal SEQUENCE tag, which getTag and getSequenceTag both
     * return.
     */
    private static final Tag TAG = SEQUENCE.TAG;
    private static final EncodedRecordTemplate EMPTY = new EncodedRecordTemplate();

    public EncodedRecord() {}

    public EncodedRecord(INTEGER version, PrintableString identifier,
                         UTF8String algorithm, SEQUENCE attributes,
                         SEQUENCE ext, PrintableString firstTag, PrintableString secondTag,
                         PrintableString thirdTag, GeneralizedTime bString) {
        this.version = version;
        this.identifier = identifier;
        this.algorithm = algorithm;
        this.attributes = attributes;
        this.extras = ext;
        this.firstTag = firstTag;
        this.secondTag = secondTag;
        this.thirdTag = thirdTag;
        this.bitString = bString;

        // This snapshot holds the argument objects; encode rebuilds from the current fields, so
        // setters that replace fields afterwards change what encode writes.
        sequence = new SEQUENCE();
        sequence.addElement(version);
        sequence.addElement(identifier);
        sequence.addElement(algorithm);
        sequence.addElement(attributes);
        sequence.addElement(ext);
        sequence.addElement(firstTag);
        sequence.addElement(secondTag);
        sequence.addElement(thirdTag);
        sequence.addElement(bString);

    }

    // builds a sequence from the current field values
    private SEQUENCE buildSequence() {
      // The order of these calls fixes each field's position in the encoding: version is element 0
      // and bitString is element 8, and reordering them changes the encoded layout.
      SEQUENCE seq = new SEQUENCE();
      seq.addElement(version);
      seq.addElement(identifier);
      seq.addElement(algorithm);
      seq.addElement(attributes);
      seq.addElement(extras);
      seq.addElement(firstTag);
      seq.addElement(secondTag);
      seq.addElement(thirdTag);
      seq.addElement(bitString);
      return seq;
    }

    @Override
     public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(java.io.OutputStream os) throws IOException {
    	// Writes the record under its own SEQUENCE tag.
    	buildSequence().encode(os);
    }

    /**
     * A caller-supplied tag lets the record be implicitly tagged when it is nested inside another
     * structure.
     */
    @Override
    public void encode(Tag tag, OutputStream os)
        throws IOException {

        // Every instance rebuilds from the current fields on each call, so later setter calls
        // are included.
        buildSequence().encode(tag, os);
    }

    /**
     * Returns the same shared template instance on every call.
     */
    public static EncodedRecordTemplate getEmpty() {
      return EMPTY;
    }

    public GeneralizedTime getBitString() {
      return bitString;
    }

    public void setBitString(GeneralizedTime value) {
      this.bitString = value;
    }

    public SEQUENCE getExtras() {
      return extras;
    }

    public void setExtras(SEQUENCE value) {
      this.extras = value;
    }


    public UTF8String getAlgorithm() {
      return algorithm;
    }

    public void setAlgorithm(UTF8String value) {
      this.algorithm = value;
    }
    public SEQUENCE getAttributes() {
      return attributes;
    }

    public void setAttributes(SEQUENCE value) {
      this.attributes = value;
    }

    public PrintableString getFirstTag() {
      return firstTag;
    }

    public void setFirstTag(PrintableString value) {
      this.firstTag = value;
    }

    public PrintableString getSecondTag() {
      return secondTag;
    }

    public void setSecondTag(PrintableString value) {
      this.secondTag = value;
    }

    public PrintableString getThirdTag() {
      return thirdTag;
    }

    public void setThirdTag(PrintableString value) {
      this.thirdTag = value;
    }
    public PrintableString getIdentifier() {
      return identifier;
    }

    public void setIdentifier(PrintableString value) {
      this.identifier = value;
    }
    public INTEGER getVersion() {
      return version;
    }

    /**
     * Requires attributes to be non-null and to contain only UTF8String elements, as fromElement
     * builds it. A null field throws NullPointerException, another element type throws
     * ClassCastException, and an empty sequence gives a zero-length array.
     */
    public UTF8String[] getAttributeArray() {
      UTF8String[] attrs = new UTF8String[attributes.size()];
      for (int i = 0; i< attrs.length; i++) {
        attrs[i] = (UTF8String) attributes.elementAt(i);
      }
      return attrs;
    }
    /**
     * Unpacks extras the same way getAttributeArray unpacks attributes, with the same
     * preconditions.
     */
    public UTF8String[] getExtraArray() {
      UTF8String[] attrs = new UTF8String[extras.size()];
      for (int i = 0; i< attrs.length; i++) {
        attrs[i] = (UTF8String) extras.elementAt(i);
      }
      return attrs;
    }

    public static void main(String[] args) throws Exception{
    }

    public static EncodedRecord fromElement(SignedDocument element) throws CharConversionException, ParseException {
      // new INTEGER(String) parses the issuer text as a decimal number, so non-numeric issuer text
      // throws NumberFormatException before any other field is read.
      INTEGER vers = new INTEGER(element.getIssuer().getValue());
      // The PrintableString and UTF8String constructors throw CharConversionException when the
      // text holds characters the type cannot represent, which is why the method declares that
      // exception.
      PrintableString ident = new PrintableString(element.getSerialNumber().getValue());
      UTF8String algo = new UTF8String(element.getMethod().getValue());
      SEQUENCE attr = new SEQUENCE();
      // Each entry becomes one UTF8String, kept in document order; three entries, for example,
      // give a three-element attributes sequence.
      for (int i = 0; i < element.getEntryArray().length; i++) {
        UTF8String attribute = new UTF8String(element.getEntryArray()[i].getValue());
        attr.addElement(attribute);
      }
      SEQUENCE ext = new SEQUENCE();
      for (int i = 0; i < element.getItemArray().length; i++) {
        UTF8String attribute = new UTF8String(element.getItemArray()[i].getValue());
        ext.addElement(attribute);
      }
      // The timestamp, digest and certificate go into firstTag, secondTag and thirdTag in that
      // order, matching the constructor's parameter positions.
      PrintableString timestamp = new PrintableString(element.getTimestamp().getValue());

      PrintableString blob = new PrintableString(element.getDigest().getValue());
      PrintableString id = new PrintableString(element.getCertificate().getValue());
      // The signature value is read as a date string, and a failure in DateUtils.parseDate reaches
      // the caller as the declared ParseException.
      GeneralizedTime signature = new GeneralizedTime(DateUtils.parseDate(element.getSignatureValue().getValue()));

      return new EncodedRecord(vers, ident, algo, attr, ext, timestamp, blob, id, signature);
    }

    /**
     * Package-private access to the same SEQUENCE tag that getTag returns.
     */
    static Tag getSequenceTag() {
      return TAG;
    }
}
