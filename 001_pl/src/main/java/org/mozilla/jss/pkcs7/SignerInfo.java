/*
 * Holds the fields of one PKCS#7 signer and writes them out as a SEQUENCE, with the two optional
 * attribute sets under implicit context tags [0] and [1]. Fields are filled either through the
 * setters or through the full constructor, and the getters hand them back, with the OID-based
 * getters mapping algorithm identifiers to JSS algorithm objects. The back-reference to a
 * SignedData, the countersigned flag and the countersignature list live only in memory and are
 * never written by encode. A shared Template instance is exposed for decoding, and toHtml renders
 * the fields as a table whose row captions come from the labels array built in the static
 * initializer.
 */
package org.mozilla.jss.pkcs7;

import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.crypto.DigestAlgorithm;
import org.mozilla.jss.crypto.SignatureAlgorithm;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.IssuerAndSerial;
import pl.com.galmelix.asn1.ObjectIds;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTableAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;

public class SignerInfo
    implements ASN1Value
{
    /* ++++ declarations of components ++++ */

     private INTEGER version;
     /**
      * Kept as the IssuerAndSerial wrapper; the setter below builds one from the JSS
      * IssuerAndSerialNumber type, while the full constructor stores the caller's wrapper
      * directly.
      */
     private IssuerAndSerial issuerAndSerialNumber;
     private AlgorithmIdentifier digestAlgorithm;
    /**
     * Null means the optional [0] element is left out of the encoding and
     * hasAuthenticatedAttributes reports false.
     */
    private SET authenticatedAttributes;

     private AlgorithmIdentifier digestEncryptionAlgorithm;

     private OCTET_STRING encryptedDigest;
    private SET unauthenticatedAttributes;

    /**
     * In-memory link to the enclosing structure; it takes no part in encode.
     */
    private SignedData signedData = null;
    /**
     * Set independently of the countersignatures list; nothing here keeps the flag and the list in
     * agreement.
     */
    private boolean countersigned = false;
    private ArrayList<SignerInfo> countersignatures = new ArrayList<SignerInfo>();

    public void setVersion(INTEGER version){
        this.version = version;
    }
    public void setIssuerAndSerialNumber(IssuerAndSerialNumber issuerAndSerialNumber){
        this.issuerAndSerialNumber = new IssuerAndSerial(issuerAndSerialNumber);
    }
    public void setDigestAlgorithm(AlgorithmIdentifier digestAlgorithm){
        this.digestAlgorithm = digestAlgorithm;
    }
    public void setAuthenticatedAttributes(SET authenticatedAttributes){
        this.authenticatedAttributes = authenticatedAttributes;
    }
    public void setDigestEncryptionAlgorithm(AlgorithmIdentifier digestEncryptionAlgorithm){
        this.digestEncryptionAlgorithm = digestEncryptionAlgorithm;
    }
    public void setEncryptedDigest(OCTET_STRING encryptedDigest){
        this.encryptedDigest = encryptedDigest;
    }
    /**
     * Returns the live list, so additions through it show up in this object.
     */
    public ArrayList<SignerInfo> getCountersignatures() {
        return countersignatures;
    }

    /**
     * Replaces the list reference outright rather than copying its entries.
     */
    public void setCountersignatures(ArrayList<SignerInfo> countersignatures) {
        this.countersignatures = countersignatures;
    }

    public void addCountersignature(SignerInfo sinfo) {
        this.countersignatures.add(sinfo);
    }

    public boolean isCountersigned() {
        return countersigned;
    }

    public void setCountersigned(boolean countersigned) {
        this.countersigned = countersigned;
    }

    public INTEGER getVersion() {
        return version;
    }

    public IssuerAndSerialNumber getIssuer() {
        return issuerAndSerialNumber.getIssuer();
    }

    public OCTET_STRING getSerialNumber() {
        return issuerAndSerialNumber.getSerialNumber();
    }

    public DigestAlgorithm getDigestAlgorithm()
        throws NoSuchAlgorithmException {
        // DigestAlgorithm.fromOID throws NoSuchAlgorithmException for an OID it has no mapping
        // for, and that exception reaches the caller.
        return DigestAlgorithm.fromOID(digestAlgorithm.getOID());
    }

    public AlgorithmIdentifier getDigestAlgorithmId() {
        return digestAlgorithm;
    }

    public SET getAuthenticatedAttributes() {
        return authenticatedAttributes;
    }

    public boolean hasAuthenticatedAttributes() {
        return (authenticatedAttributes != null);
    }

    public SignatureAlgorithm
        getDigestEncryptionAlgorithm()
        throws NoSuchAlgorithmException {
        // Same OID lookup as getDigestAlgorithm, but against the signature algorithm table.
        return SignatureAlgorithm.fromOID(
            digestEncryptionAlgorithm.getOID());
    }

    public AlgorithmIdentifier getDigestEncryptionAlgorithmId() {
        return digestEncryptionAlgorithm;
    }

    public byte[] getEncryptedDigest() {
        // Returns the raw content bytes of the OCTET_STRING, without the tag and length header.
        return encryptedDigest.toByteArray();
    }

    public SET getUnauthenticatedAttributes() {
        return unauthenticatedAttributes;
    }

    public void setUnauthenticatedAttributes(SET unauthenticatedAttributes) {
        this.unauthenticatedAttributes = unauthenticatedAttributes;
    }

    public boolean hasUnauthenticatedAttributes() {
        return (unauthenticatedAttributes != null);
    }

    ////////////////////////////////////////////////////////////////////
    // constructors
    ////////////////////////////////////////////////////////////////////

    /**
     * Creates an empty SignerInfo.
     */
    public SignerInfo() { }

    /**
     * The digest bytes are wrapped in a new OCTET_STRING here; every other argument is stored by
     * reference.
     */
    public SignerInfo(INTEGER version, IssuerAndSerial issuerAndSerialNumber, AlgorithmIdentifier digestAlgorithm, SET authenticatedAttributes, AlgorithmIdentifier digestEncryptionAlgorithm, byte[] encryptedDigest, SET unauthenticatedAttributes) {
        this.version = version;
        this.issuerAndSerialNumber = issuerAndSerialNumber;
        this.digestAlgorithm = digestAlgorithm;
        this.authenticatedAttributes = authenticatedAttributes;
        this.digestEncryptionAlgorithm = digestEncryptionAlgorithm;
        this.encryptedDigest = new OCTET_STRING(encryptedDigest);
        this.unauthenticatedAttributes = unauthenticatedAttributes;
    }

    ////////////////////////////////////////////////////////////////////
    // getTag
    ////////////////////////////////////////////////////////////////////
    public Tag getTag() {
        return getStaticTag();
    }

    ////////////////////////////////////////////////////////////////////
    // encode
    ////////////////////////////////////////////////////////////////////
    public void encode(OutputStream ostream) throws IOException {
        encode(getTag(), ostream);
    }

    /**
     * Encodes this object using the given implicit tag.
     */
    public void encode(Tag implicitTag, OutputStream ostream)
        throws IOException
    {
        // The elements are added in the exact order of the ASN.1 definition below, so reordering
        // these calls would produce a structure that no longer matches that definition.
        SEQUENCE seq = new SEQUENCE();
        seq.addElement(version);
        seq.addElement(issuerAndSerialNumber);
        seq.addElement(digestAlgorithm);
        if (authenticatedAttributes != null) {
            // Adding with Tag(0) replaces the SET tag with context tag [0], matching IMPLICIT in
            // the definition.
            seq.addElement(new Tag(0), authenticatedAttributes);
        }
        seq.addElement(digestEncryptionAlgorithm);
        seq.addElement(encryptedDigest);
        if (unauthenticatedAttributes != null) {
            // Context tag [1] likewise marks the unauthenticated attributes so a reader can tell
            // them apart from the [0] set.
            seq.addElement(new Tag(1), unauthenticatedAttributes);
        }
        // The caller's tag replaces the outer SEQUENCE tag; the one-argument encode passes the
        // plain SEQUENCE tag.
        seq.encode(implicitTag, ostream);
    }

    /*
     *  SignerInfo ::= SEQUENCE {
     *    version Version,
     *    issuerAndSerialNumber IssuerAndSerialNumber,
     *    digestAlgorithm DigestAlgorithmIdentifier,
     *    authenticatedAttributes
     *      [0] IMPLICIT Attributes OPTIONAL,
     *    digestEncryptionAlgorithm     DigestEncryptionAlgorithmIdentifier,
     *    encryptedDigest               EncryptedDigest,
     *    unauthenticatedAttributes
     *      [1] IMPLICIT Attributes OPTIONAL }
     */
    private static final Tag TAG = SEQUENCE.TAG;
    private static Template template;

    static {
            // Built once when the class loads; getTemplate hands this same instance to every
            // caller.
            template = new Template();
    }

    // JSS's SignedData decodes its signerInfos through SignerInfo.getTemplate(), typed Template
    public static class Template extends q { }

    public static Template getTemplate() {
        return template;
    }

    ////////////////////////////////////////////////////////////////////
    // getStaticTag
    ////////////////////////////////////////////////////////////////////
    static Tag getStaticTag() {
        return TAG;
    }


    /**
     * @return Returns the signedData.
     */
    public SignedData getSignedData() {
        return signedData;
    }

    /**
     * @param signedData The signedData to set.
     */
    public void setSignedData(SignedData signedData) {
        this.signedData = signedData;
    }
    /**
     * Outputs signing info in HTML format.
     */
    public void toHtml(HTMLBuilder html)
        throws InvalidBERException
    {
        // Each row pairs a bold caption taken from labels with a value cell; the captions are
        // drawn in the order 2, 0, 5, 1, 3, 6, 4, so the indices must match how the static
        // initializer fills the array.
        html.openTABLE(new HTMLTableAttributes(0));
        html.openTR();
        html.addTD(labels[2], new HTMLTextAttributes(true));
        html.addTD(version.toString());
        html.closeTR();
        html.openTR();
        html.addTD(labels[0], new HTMLTextAttributes(true));
        html.openTD();
        // Only the issuer part of the IssuerAndSerial is rendered in this row.
        ASN1Utils.toHtml(this.issuerAndSerialNumber.getIssuer(), html);
        html.closeTD();
        html.closeTR();
        html.openTR();
        html.addTD(labels[5], new HTMLTextAttributes(true));
        // The value cell shows the name that ObjectIds returns for the OID, not the raw
        // identifier.
        html.addTD(ObjectIds.getName(digestAlgorithm.getOID()));
        html.closeTR();
        html.openTR();
        html.addTD(labels[1],new HTMLTextAttributes(true));
        html.openTD();
        // A failure while rendering the attributes is caught and its message is written into the
        // cell, so the table is still closed properly.
        try {
            pl.com.galmelix.asn1.ASN1Utils.toHtml(authenticatedAttributes, html);
        } catch(Exception e) {
            html.addText(e.getMessage());
        }
        html.closeTD();
        html.closeTR();
        html.openTR();
        html.addTD(labels[3], new HTMLTextAttributes(true));
        html.addTD(ObjectIds.getName(digestEncryptionAlgorithm.getOID()));
        html.closeTR();
        html.openTR();
        html.addTD(labels[6], new HTMLTextAttributes(true));
        // The signature bytes are shown as hex with a space between bytes.
        html.addTD(ByteArrayUtil.toHexString(encryptedDigest.toByteArray()," "));
        html.closeTR();
        // Unlike the authenticated attributes, this row is skipped entirely when the set is null
        // or has no elements.
        if(unauthenticatedAttributes!=null && unauthenticatedAttributes.size()>0){
            html.openTR();
            html.addTD(labels[4], new HTMLTextAttributes(true));
            html.openTD();
            try{
                pl.com.galmelix.asn1.ASN1Utils.toHtml(unauthenticatedAttributes, html);
            }catch(Exception e) {
                html.addText(e.getMessage());
            }
            html.closeTD();
            html.closeTR();
        }
        html.closeTABLE();
    }

    /**
     * Seven captions read by toHtml at indices 0 through 6.
     */
    private static final String[] labels;
    // Decodes the HTML labels: each segment is XORed with its block key and a 7-value mask.
    static{
        String[] decoded = new String[7];
        int count = 0;
        int[] mask = {85, 82, 47, 98, 52, 4, 91};
        String data = "";
        int dataLength = data.length();
        // The first segment has a fixed length; the length of each later segment is read from the
        // single character that follows the previous segment.
        int segmentLength = 24;
        int position = -1;
        int key = 105;
        boolean secondBlock = false;
        while (dataLength > 0) {
            // Advancing position before the substring skips the length character, which is why
            // position starts at -1 for the first segment.
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            // A length character remains, so the loop reads the next segment of the same block.
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            // Stops after the second block has been consumed, so at most two blocks are read.
            if (secondBlock) {
                break;
            }
            // Switches to the second block, which has its own starting segment length and its own
            // key.
            data = "";
            dataLength = data.length();
            segmentLength = 28;
            position = -1;
            key = 69;
            secondBlock = true;
        }
        labels = decoded;
    }

}
