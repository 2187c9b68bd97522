package pl.com.galmelix.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.text.ParseException;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.signature.SignedDocument;

/**
 * Encodes as a sequence of nine elements in a fixed order, from version to the bit string.
 */
public class EncodedRecord implements org.mozilla.jss.asn1.i {

    /**
     * A no-arg instance starts at version 1, while every other field stays null until set.
     */
    private org.mozilla.jss.asn1.ax version = new org.mozilla.jss.asn1.ax(1L);
    private org.mozilla.jss.asn1.w identifier = null;
    private org.mozilla.jss.asn1.z algorithm = null;
    private org.mozilla.jss.asn1.ac attributes = null;
    private org.mozilla.jss.asn1.ac extras = null;
    private org.mozilla.jss.asn1.w firstTag = null;
    private org.mozilla.jss.asn1.w secondTag = null;
    private org.mozilla.jss.asn1.w thirdTag = null;
    private org.mozilla.jss.asn1.am bitString = null;

    org.mozilla.jss.asn1.ac sequence;
    private static final org.mozilla.jss.asn1.ah TAG = org.mozilla.jss.asn1.ac.e;
    /**
     * One shared template is returned by getEmpty to every caller.
     */
    private static final EncodedRecordTemplate EMPTY = new EncodedRecordTemplate();

    public EncodedRecord() {}

    public EncodedRecord(org.mozilla.jss.asn1.ax version, org.mozilla.jss.asn1.w identifier,
                         org.mozilla.jss.asn1.z algorithm, org.mozilla.jss.asn1.ac attributes,
                         org.mozilla.jss.asn1.ac ext, org.mozilla.jss.asn1.w firstTag, org.mozilla.jss.asn1.w secondTag,
                         org.mozilla.jss.asn1.w thirdTag, org.mozilla.jss.asn1.am bString) {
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
        sequence = new org.mozilla.jss.asn1.ac();
        sequence.a(version);
        sequence.a(identifier);
        sequence.a(algorithm);
        sequence.a(attributes);
        sequence.a(ext);
        sequence.a(firstTag);
        sequence.a(secondTag);
        sequence.a(thirdTag);
        sequence.a(bString);

    }

    // builds a sequence from the current field values
    private org.mozilla.jss.asn1.ac buildSequence() {
      org.mozilla.jss.asn1.ac seq = new org.mozilla.jss.asn1.ac();
      seq.a(version);
      seq.a(identifier);
      seq.a(algorithm);
      seq.a(attributes);
      seq.a(extras);
      seq.a(firstTag);
      seq.a(secondTag);
      seq.a(thirdTag);
      seq.a(bitString);
      return seq;
    }

    @Override
     public org.mozilla.jss.asn1.ah getTag() {
        return TAG;
    }

    @Override
    public void encode(java.io.OutputStream os) throws IOException {
        org.mozilla.jss.asn1.ac seq = sequence;
        if (seq == null) {
          seq = buildSequence();
        }
    	seq.encode(os);
    }

    @Override
    public void encode(org.mozilla.jss.asn1.ah tag, java.io.OutputStream os)
        throws IOException {

        // When the full constructor ran, the snapshot in sequence is encoded and later setter
        // calls are ignored; only a no-arg instance rebuilds from the current fields on each call.
        org.mozilla.jss.asn1.ac seq = sequence;
        if (seq == null) {
          seq = buildSequence();
        }
        seq.encode(tag, os);
    }

    public static EncodedRecordTemplate getEmpty() {
      return EMPTY;
    }

    public org.mozilla.jss.asn1.am getBitString() {
      return bitString;
    }

    public void setBitString(org.mozilla.jss.asn1.am value) {
      this.bitString = value;
    }

    public org.mozilla.jss.asn1.ac getExtras() {
      return extras;
    }

    public void setExtras(org.mozilla.jss.asn1.ac value) {
      this.extras = value;
    }


    public org.mozilla.jss.asn1.z getAlgorithm() {
      return algorithm;
    }

    public void setAlgorithm(org.mozilla.jss.asn1.z value) {
      this.algorithm = value;
    }
    public org.mozilla.jss.asn1.ac getAttributes() {
      return attributes;
    }

    public void setAttributes(org.mozilla.jss.asn1.ac value) {
      this.attributes = value;
    }

    public org.mozilla.jss.asn1.w getFirstTag() {
      return firstTag;
    }

    public void setFirstTag(org.mozilla.jss.asn1.w value) {
      this.firstTag = value;
    }

    public org.mozilla.jss.asn1.w getSecondTag() {
      return secondTag;
    }

    public void setSecondTag(org.mozilla.jss.asn1.w value) {
      this.secondTag = value;
    }

    public org.mozilla.jss.asn1.w getThirdTag() {
      return thirdTag;
    }

    public void setThirdTag(org.mozilla.jss.asn1.w value) {
      this.thirdTag = value;
    }
    public org.mozilla.jss.asn1.w getIdentifier() {
      return identifier;
    }

    public void setIdentifier(org.mozilla.jss.asn1.w value) {
      this.identifier = value;
    }
    public org.mozilla.jss.asn1.ax getVersion() {
      return version;
    }

    public org.mozilla.jss.asn1.z[] getAttributeArray() {
      // Throws NullPointerException when attributes was never set, as on a no-arg instance; an
      // empty sequence gives an empty array.
      org.mozilla.jss.asn1.z[] attrs = new org.mozilla.jss.asn1.z[attributes.a()];
      for (int i = 0; i< attrs.length; i++) {
        // Every element is cast to z, so a sequence holding any other type fails with
        // ClassCastException.
        attrs[i] = (org.mozilla.jss.asn1.z) attributes.a(i);
      }
      return attrs;
    }
    public org.mozilla.jss.asn1.z[] getExtraArray() {
      // Same rules as getAttributeArray: null extras throws, and each element must be a z.
      org.mozilla.jss.asn1.z[] attrs = new org.mozilla.jss.asn1.z[extras.a()];
      for (int i = 0; i< attrs.length; i++) {
        attrs[i] = (org.mozilla.jss.asn1.z) extras.a(i);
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
      org.mozilla.jss.asn1.ax vers = new org.mozilla.jss.asn1.ax(element.getIssuer().getValue());
      org.mozilla.jss.asn1.w ident = new org.mozilla.jss.asn1.w(element.getSerialNumber().getValue());
      org.mozilla.jss.asn1.z algo = new org.mozilla.jss.asn1.z(element.getMethod().getValue());
      org.mozilla.jss.asn1.ac attr = new org.mozilla.jss.asn1.ac();
      // Entries keep their array order; with no entries the attributes sequence is empty, not
      // null.
      for (int i = 0; i < element.getEntryArray().length; i++) {
        org.mozilla.jss.asn1.z attribute = new org.mozilla.jss.asn1.z(element.getEntryArray()[i].getValue());
        attr.a(attribute);
      }
      org.mozilla.jss.asn1.ac ext = new org.mozilla.jss.asn1.ac();
      for (int i = 0; i < element.getItemArray().length; i++) {
        org.mozilla.jss.asn1.z attribute = new org.mozilla.jss.asn1.z(element.getItemArray()[i].getValue());
        ext.a(attribute);
      }
      // The timestamp value goes into the sixth slot, blob into the seventh and id into the
      // eighth, matching the constructor's firstTag, secondTag and thirdTag parameters.
      org.mozilla.jss.asn1.w timestamp = new org.mozilla.jss.asn1.w(element.getTimestamp().getValue());

      org.mozilla.jss.asn1.w blob = new org.mozilla.jss.asn1.w(element.getDigest().getValue());
      org.mozilla.jss.asn1.w id = new org.mozilla.jss.asn1.w(element.getCertificate().getValue());
      // The signature value is parsed by DateUtils.parseDate, and a ParseException from it aborts
      // the whole conversion.
      org.mozilla.jss.asn1.am signature = new org.mozilla.jss.asn1.am(DateUtils.parseDate(element.getSignatureValue().getValue()));

      return new EncodedRecord(vers, ident, algo, attr, ext, timestamp, blob, id, signature);
    }

    static org.mozilla.jss.asn1.ah getSequenceTag() {
      return TAG;
    }
}
