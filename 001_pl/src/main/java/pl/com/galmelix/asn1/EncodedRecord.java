package pl.com.galmelix.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.text.ParseException;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.signature.SignedDocument;

/**
 * Encodes as a sequence of nine elements in a fixed order, from version to the bit string.
 */
public class EncodedRecord implements org.mozilla.jss.asn1.ASN1Value {

    /**
     * A no-arg instance starts at version 1, while every other field stays null until set.
     */
    private org.mozilla.jss.asn1.INTEGER version = new org.mozilla.jss.asn1.INTEGER(1L);
    private org.mozilla.jss.asn1.PrintableString identifier = null;
    private org.mozilla.jss.asn1.UTF8String algorithm = null;
    private org.mozilla.jss.asn1.SEQUENCE attributes = null;
    private org.mozilla.jss.asn1.SEQUENCE extras = null;
    private org.mozilla.jss.asn1.PrintableString firstTag = null;
    private org.mozilla.jss.asn1.PrintableString secondTag = null;
    private org.mozilla.jss.asn1.PrintableString thirdTag = null;
    private org.mozilla.jss.asn1.GeneralizedTime bitString = null;

    org.mozilla.jss.asn1.SEQUENCE sequence;
    private static final org.mozilla.jss.asn1.Tag TAG = org.mozilla.jss.asn1.SEQUENCE.TAG;
    /**
     * One shared template is returned by getEmpty to every caller.
     */
    private static final EncodedRecordTemplate EMPTY = new EncodedRecordTemplate();

    public EncodedRecord() {}

    public EncodedRecord(org.mozilla.jss.asn1.INTEGER version, org.mozilla.jss.asn1.PrintableString identifier,
                         org.mozilla.jss.asn1.UTF8String algorithm, org.mozilla.jss.asn1.SEQUENCE attributes,
                         org.mozilla.jss.asn1.SEQUENCE ext, org.mozilla.jss.asn1.PrintableString firstTag, org.mozilla.jss.asn1.PrintableString secondTag,
                         org.mozilla.jss.asn1.PrintableString thirdTag, org.mozilla.jss.asn1.GeneralizedTime bString) {
        this.version = version;
        this.identifier = identifier;
        this.algorithm = algorithm;
        this.attributes = attributes;
        this.extras = ext;
        this.firstTag = firstTag;
        this.secondTag = secondTag;
        this.thirdTag = thirdTag;
        this.bitString = bString;

        // This snapshot holds the argument objects, so setters that replace fields afterwards do
        // not change what encode writes.
        sequence = new org.mozilla.jss.asn1.SEQUENCE();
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
    private org.mozilla.jss.asn1.SEQUENCE buildSequence() {
      org.mozilla.jss.asn1.SEQUENCE seq = new org.mozilla.jss.asn1.SEQUENCE();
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
     public org.mozilla.jss.asn1.Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(java.io.OutputStream os) throws IOException {
        org.mozilla.jss.asn1.SEQUENCE seq = sequence;
        if (seq == null) {
          seq = buildSequence();
        }
    	seq.encode(os);
    }

    @Override
    public void encode(org.mozilla.jss.asn1.Tag tag, java.io.OutputStream os)
        throws IOException {

        // When the full constructor ran, the snapshot in sequence is encoded and later setter
        // calls are ignored; only a no-arg instance rebuilds from the current fields on each call.
        org.mozilla.jss.asn1.SEQUENCE seq = sequence;
        if (seq == null) {
          seq = buildSequence();
        }
        seq.encode(tag, os);
    }

    public static EncodedRecordTemplate getEmpty() {
      return EMPTY;
    }

    public org.mozilla.jss.asn1.GeneralizedTime getBitString() {
      return bitString;
    }

    public void setBitString(org.mozilla.jss.asn1.GeneralizedTime value) {
      this.bitString = value;
    }

    public org.mozilla.jss.asn1.SEQUENCE getExtras() {
      return extras;
    }

    public void setExtras(org.mozilla.jss.asn1.SEQUENCE value) {
      this.extras = value;
    }


    public org.mozilla.jss.asn1.UTF8String getAlgorithm() {
      return algorithm;
    }

    public void setAlgorithm(org.mozilla.jss.asn1.UTF8String value) {
      this.algorithm = value;
    }
    public org.mozilla.jss.asn1.SEQUENCE getAttributes() {
      return attributes;
    }

    public void setAttributes(org.mozilla.jss.asn1.SEQUENCE value) {
      this.attributes = value;
    }

    public org.mozilla.jss.asn1.PrintableString getFirstTag() {
      return firstTag;
    }

    public void setFirstTag(org.mozilla.jss.asn1.PrintableString value) {
      this.firstTag = value;
    }

    public org.mozilla.jss.asn1.PrintableString getSecondTag() {
      return secondTag;
    }

    public void setSecondTag(org.mozilla.jss.asn1.PrintableString value) {
      this.secondTag = value;
    }

    public org.mozilla.jss.asn1.PrintableString getThirdTag() {
      return thirdTag;
    }

    public void setThirdTag(org.mozilla.jss.asn1.PrintableString value) {
      this.thirdTag = value;
    }
    public org.mozilla.jss.asn1.PrintableString getIdentifier() {
      return identifier;
    }

    public void setIdentifier(org.mozilla.jss.asn1.PrintableString value) {
      this.identifier = value;
    }
    public org.mozilla.jss.asn1.INTEGER getVersion() {
      return version;
    }

    public org.mozilla.jss.asn1.UTF8String[] getAttributeArray() {
      // Throws NullPointerException when attributes was never set, as on a no-arg instance; an
      // empty sequence gives an empty array.
      org.mozilla.jss.asn1.UTF8String[] attrs = new org.mozilla.jss.asn1.UTF8String[attributes.size()];
      for (int i = 0; i< attrs.length; i++) {
        // Every element is cast to z, so a sequence holding any other type fails with
        // ClassCastException.
        attrs[i] = (org.mozilla.jss.asn1.UTF8String) attributes.elementAt(i);
      }
      return attrs;
    }
    public org.mozilla.jss.asn1.UTF8String[] getExtraArray() {
      // Same rules as getAttributeArray: null extras throws, and each element must be a z.
      org.mozilla.jss.asn1.UTF8String[] attrs = new org.mozilla.jss.asn1.UTF8String[extras.size()];
      for (int i = 0; i< attrs.length; i++) {
        attrs[i] = (org.mozilla.jss.asn1.UTF8String) extras.elementAt(i);
      }
      return attrs;
    }

    public static void main(String[] args) throws Exception{
    }

    /**
     * Each getter chain on element is dereferenced directly, so any absent part throws
     * NullPointerException before a record is built.
     */
    public static EncodedRecord fromElement(SignedDocument element) throws CharConversionException, ParseException {
      org.mozilla.jss.asn1.INTEGER vers = new org.mozilla.jss.asn1.INTEGER(element.getIssuer().getValue());
      org.mozilla.jss.asn1.PrintableString ident = new org.mozilla.jss.asn1.PrintableString(element.getSerialNumber().getValue());
      org.mozilla.jss.asn1.UTF8String algo = new org.mozilla.jss.asn1.UTF8String(element.getMethod().getValue());
      org.mozilla.jss.asn1.SEQUENCE attr = new org.mozilla.jss.asn1.SEQUENCE();
      // Entries keep their array order; with no entries the attributes sequence is empty, not
      // null.
      for (int i = 0; i < element.getEntryArray().length; i++) {
        org.mozilla.jss.asn1.UTF8String attribute = new org.mozilla.jss.asn1.UTF8String(element.getEntryArray()[i].getValue());
        attr.addElement(attribute);
      }
      org.mozilla.jss.asn1.SEQUENCE ext = new org.mozilla.jss.asn1.SEQUENCE();
      for (int i = 0; i < element.getItemArray().length; i++) {
        org.mozilla.jss.asn1.UTF8String attribute = new org.mozilla.jss.asn1.UTF8String(element.getItemArray()[i].getValue());
        ext.addElement(attribute);
      }
      // The timestamp value goes into the sixth slot, blob into the seventh and id into the
      // eighth, matching the constructor's firstTag, secondTag and thirdTag parameters.
      org.mozilla.jss.asn1.PrintableString timestamp = new org.mozilla.jss.asn1.PrintableString(element.getTimestamp().getValue());

      org.mozilla.jss.asn1.PrintableString blob = new org.mozilla.jss.asn1.PrintableString(element.getDigest().getValue());
      org.mozilla.jss.asn1.PrintableString id = new org.mozilla.jss.asn1.PrintableString(element.getCertificate().getValue());
      // The signature value is parsed by DateUtils.parseDate, and a ParseException from it aborts
      // the whole conversion.
      org.mozilla.jss.asn1.GeneralizedTime signature = new org.mozilla.jss.asn1.GeneralizedTime(DateUtils.parseDate(element.getSignatureValue().getValue()));

      return new EncodedRecord(vers, ident, algo, attr, ext, timestamp, blob, id, signature);
    }

    static org.mozilla.jss.asn1.Tag getSequenceTag() {
      return TAG;
    }
}
