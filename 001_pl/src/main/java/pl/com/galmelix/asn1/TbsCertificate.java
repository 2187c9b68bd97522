/*
 * Models a to-be-signed certificate record as JSS ASN.1 values and writes it as a SEQUENCE built
 * from its fields in a fixed order. Values arrive through the constructors and setters, or through
 * fromXml, which converts the text of an XmlElement into the matching ASN.1 types. Decoding goes
 * through the shared TbsCertificateTemplate, whose element positions mirror buildSequence.
 * Encoding uses the sequence field when it is set, and otherwise rebuilds from the current fields
 * on each call. The version value decides whether the four trailing fields are written.
 */
package pl.com.galmelix.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.element.XmlElement;

public class TbsCertificate implements ASN1Value {

    /**
     * When non-null, both encode methods write this sequence as it is and do not consult the
     * individual fields.
     */
    SEQUENCE sequence;
    /**
     * Defaults to 3, so an instance built with the no-argument constructor encodes only the first
     * nine elements.
     */
    private INTEGER version = new INTEGER(3L);
    private PrintableString serialNumber = null;
    private UTF8String signatureAlgorithm = null;
    private SEQUENCE issuer = null;
    private SEQUENCE subject = null;
    private PrintableString notBefore = null;
    private PrintableString notAfter = null;
    private GeneralizedTime publicKey = null;
    private GeneralizedTime issuerUniqueId = null;
    private UTF8String subjectUniqueId = null;
    private OBJECT_IDENTIFIER extensions = null;
    private BIT_STRING trailer = null;
    private OCTET_STRING tagged = null;
    /**
     * The universal SEQUENCE tag, used by getTag and, through getDefaultTag, by the template to
     * recognise and decode this type.
     */
    private final static Tag TAG = SEQUENCE.TAG;
    private final static TbsCertificateTemplate TEMPLATE = new TbsCertificateTemplate();

    public INTEGER getVersion() {
        return version;
    }

    public void setVersion(INTEGER version) {
        this.version = version;
    }

    public PrintableString getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(PrintableString serialNumber) {
        this.serialNumber = serialNumber;
    }

    public UTF8String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(UTF8String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public SEQUENCE getIssuer() {
        return issuer;
    }

    public void setIssuer(SEQUENCE issuer) {
        this.issuer = issuer;
    }

    public SEQUENCE getSubject() {
        return subject;
    }

    public void setSubject(SEQUENCE subject) {
        this.subject = subject;
    }

    public PrintableString getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(PrintableString notBefore) {
        this.notBefore = notBefore;
    }

    public PrintableString getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(PrintableString notAfter) {
        this.notAfter = notAfter;
    }

    public GeneralizedTime getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(GeneralizedTime publicKey) {
        this.publicKey = publicKey;
    }

    public GeneralizedTime getIssuerUniqueId() {
        return issuerUniqueId;
    }

    public void setIssuerUniqueId(GeneralizedTime issuerUniqueId) {
        this.issuerUniqueId = issuerUniqueId;
    }

    public UTF8String getSubjectUniqueId() {
        return subjectUniqueId;
    }

    public void setSubjectUniqueId(UTF8String subjectUniqueId) {
        this.subjectUniqueId = subjectUniqueId;
    }

    public OBJECT_IDENTIFIER getExtensions() {
        return extensions;
    }

    public void setExtensions(OBJECT_IDENTIFIER extensions) {
        this.extensions = extensions;
    }

    public BIT_STRING getTrailer() {
        return trailer;
    }

    public void setTrailer(BIT_STRING trailer) {
        this.trailer = trailer;
    }

    public OCTET_STRING getTagged() {
        return tagged;
    }

    public void setTagged(OCTET_STRING tagged) {
        this.tagged = tagged;
    }

    /**
     * Requires issuer to be set. Each element is cast to UTF8String, which holds for sequences
     * built by fromXml or decoded by the template. An empty issuer gives an empty array.
     */
    public UTF8String[] getIssuerElements() {
        UTF8String[] retour = new UTF8String[issuer.size()];

        for (int i = 0; i <  retour.length; i++) {
            retour[i] = (UTF8String)(issuer.elementAt(i));
        }

        return retour;
    }

    /**
     * Same contract as getIssuerElements, applied to subject.
     */
    public UTF8String[] getSubjectElements() {
        UTF8String[] retour = new UTF8String[subject.size()];

        for (int i = 0; i < retour.length; i++) {
            retour[i] = (UTF8String)subject.elementAt(i);
        }

        return retour;
    }

    /**
     * Leaves every field except version null, to be filled through the setters.
     */
    public TbsCertificate() {
    }

    /** Constructors **/

    public TbsCertificate(INTEGER version, PrintableString serialNumber,
                          UTF8String signatureAlgorithm, SEQUENCE issuer,
                          SEQUENCE subject, PrintableString notBefore,
                          PrintableString notAfter, GeneralizedTime publicKey,
                          GeneralizedTime issuerUniqueId, UTF8String subjectUniqueId,
                          OBJECT_IDENTIFIER extensions, BIT_STRING trailer, OCTET_STRING tagged) {
        // Arguments are stored as given, without checks, so a null is kept and reaches
        // buildSequence unchanged.
        this.version = version;
        this.serialNumber = serialNumber;
        this.signatureAlgorithm = signatureAlgorithm;
        this.issuer = issuer;
        this.subject = subject;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.publicKey = publicKey;
        this.issuerUniqueId = issuerUniqueId;
        this.subjectUniqueId = subjectUniqueId;
        this.extensions = extensions;
        this.trailer = trailer;
        this.tagged = tagged;
    }

    /** ASN.1 Encoding/Decoding Functions **/

    private SEQUENCE buildSequence() {
        // Element positions 0 to 12 here must match the order in TbsCertificateTemplate, because
        // decoding reads values back by index.
        SEQUENCE retour = new SEQUENCE();
        retour.addElement(version);
        retour.addElement(serialNumber);
        retour.addElement(signatureAlgorithm);
        retour.addElement(issuer);
        retour.addElement(subject);
        retour.addElement(notBefore);
        retour.addElement(notAfter);
        retour.addElement(publicKey);
        retour.addElement(issuerUniqueId);

        // the trailing fields are only encoded for version 4
        if (version.intValue() == 4) {

            // For example, version 3 yields a nine-element sequence and version 4 yields thirteen;
            // any other number, such as 5, also stops at nine.
            retour.addElement(subjectUniqueId);
            retour.addElement(extensions);
            retour.addElement(trailer);
            retour.addElement(tagged);

        }

        return retour;
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {

        // Reading the field into a local reuses a cached sequence without storing a built one. The
        // field stays null, so each later call rebuilds from the current values.
        SEQUENCE seq = sequence;
        if (seq == null) {

            seq = buildSequence();

        }
        seq.encode(ostream);

    }

    @Override
    public void encode(Tag tag, OutputStream ostream)
            throws IOException {

        SEQUENCE seq = sequence;
        if (seq == null) {

            seq = buildSequence();

        }

        // Writes the same contents under the caller's tag in place of the SEQUENCE tag, for use as
        // an implicitly tagged member of an enclosing structure.
        seq.encode(tag, ostream);

    }

    /**
     * One template instance is shared by all callers; it holds only the fixed schema built in its
     * constructor.
     */
    public static TbsCertificateTemplate getTemplate() {
        return TEMPLATE;
    }

    /** Initialize a TbsCertificate from Xml **/
    public static TbsCertificate fromXml(XmlElement xmlElement) throws CharConversionException, ParseException {

        // Version and the eight leading fields after it are read unconditionally, so the
        // XmlElement must supply each of them. The PrintableString and UTF8String constructors
        // throw CharConversionException for characters their type cannot hold.
        INTEGER version = new INTEGER(xmlElement.getVersion().getValue());
        PrintableString serialNumber = new PrintableString(xmlElement.getSerialNumber().getValue());
        UTF8String signatureAlgorithm = new UTF8String(xmlElement.getSignatureAlgorithm().getValue());
        SEQUENCE issuer = new SEQUENCE();

        // Each issuer entry becomes one UTF8String in XML order, which is the order
        // getIssuerElements later returns.
        for (int i = 0; i < xmlElement.getIssuer().length; i++) {

            UTF8String currIssuer = new UTF8String(xmlElement.getIssuer()[i].getValue());

            issuer.addElement(currIssuer);

        }

        SEQUENCE subject = new SEQUENCE();

        for (int i = 0; i < xmlElement.getSubject().length; i++) {

            UTF8String currIssuer = new UTF8String(xmlElement.getSubject()[i].getValue());
            subject.addElement(currIssuer);

        }

        PrintableString notBefore = new PrintableString(xmlElement.getNotBefore().getValue());
        PrintableString notAfter = new PrintableString(xmlElement.getNotAfter().getValue());


        // The publicKey and issuerUniqueId texts are parsed as dates through DateUtils.parseDate
        // before being wrapped as GeneralizedTime.
        GeneralizedTime publicKey = new GeneralizedTime(DateUtils.parseDate(xmlElement.getPublicKey().getValue()));

        GeneralizedTime issuerUniqueId = new GeneralizedTime(DateUtils.parseDate(xmlElement.getIssuerUniqueId().getValue()));

        // The four trailing fields stay null unless both the element and its value are present, so
        // XML without them still builds an object.
        UTF8String subjectUniqueId = null;

        if (xmlElement.getSubjectUniqueId() != null && xmlElement.getSubjectUniqueId().getValue() != null) {

            subjectUniqueId = new UTF8String(xmlElement.getSubjectUniqueId().getValue());

        }

        OBJECT_IDENTIFIER extensions = null;

        if (xmlElement.getExtensions() != null && xmlElement.getExtensions().getValue() != null) {

            extensions = new OBJECT_IDENTIFIER(xmlElement.getExtensions().getValue());

        }

        BIT_STRING trailer = null;

        if (xmlElement.getTrailer() != null && xmlElement.getTrailer().getValue() != null) {

            // The text's bytes in the platform default charset become the bit string, with 0
            // unused bits so every bit of the last byte counts.
            trailer = new BIT_STRING(xmlElement.getTrailer().getValue().getBytes(), 0);

        }

        OCTET_STRING tagged = null;

        if (xmlElement.getTagged() != null && xmlElement.getTagged().getValue() != null) {

            tagged = new OCTET_STRING(xmlElement.getTagged().getValue().getBytes());

        }

        return new TbsCertificate(version, serialNumber, signatureAlgorithm, issuer, subject, notBefore,
                notAfter, publicKey, issuerUniqueId, subjectUniqueId, extensions, trailer, tagged);

    }

    /**
     * Package-private so TbsCertificateTemplate can match and decode under the same tag that
     * getTag reports.
     */
    static Tag getDefaultTag() {
        return TAG;
    }

}
