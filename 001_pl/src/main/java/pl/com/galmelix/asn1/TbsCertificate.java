package pl.com.galmelix.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.asn1.z;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.element.XmlElement;

/**
 * Holds the fields of a certificate body and encodes them in the fixed order that
 * TbsCertificateTemplate decodes. The trailing four fields are written only when the version is 4.
 */
public class TbsCertificate implements ASN1Value {

    /**
     * When this is non-null, both encode methods write it as it is and ignore every field. Nothing
     * in this class assigns it, so the fields are what normally get encoded.
     */
    ac sequence;
    /**
     * The default is 3, so a certificate built with the no-argument constructor encodes only the
     * first nine fields unless the version is changed to 4.
     */
    private ax version = new ax(3L);
    private w serialNumber = null;
    private z signatureAlgorithm = null;
    private ac issuer = null;
    private ac subject = null;
    private w notBefore = null;
    private w notAfter = null;
    private am publicKey = null;
    private am issuerUniqueId = null;
    private z subjectUniqueId = null;
    private S extensions = null;
    private j trailer = null;
    private U tagged = null;
    private final static Tag TAG = ac.e;
    private final static TbsCertificateTemplate TEMPLATE = new TbsCertificateTemplate();

    public ax getVersion() {
        return version;
    }

    public void setVersion(ax version) {
        this.version = version;
    }

    public w getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(w serialNumber) {
        this.serialNumber = serialNumber;
    }

    public z getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(z signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public ac getIssuer() {
        return issuer;
    }

    public void setIssuer(ac issuer) {
        this.issuer = issuer;
    }

    public ac getSubject() {
        return subject;
    }

    public void setSubject(ac subject) {
        this.subject = subject;
    }

    public w getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(w notBefore) {
        this.notBefore = notBefore;
    }

    public w getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(w notAfter) {
        this.notAfter = notAfter;
    }

    public am getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(am publicKey) {
        this.publicKey = publicKey;
    }

    public am getIssuerUniqueId() {
        return issuerUniqueId;
    }

    public void setIssuerUniqueId(am issuerUniqueId) {
        this.issuerUniqueId = issuerUniqueId;
    }

    public z getSubjectUniqueId() {
        return subjectUniqueId;
    }

    public void setSubjectUniqueId(z subjectUniqueId) {
        this.subjectUniqueId = subjectUniqueId;
    }

    public S getExtensions() {
        return extensions;
    }

    public void setExtensions(S extensions) {
        this.extensions = extensions;
    }

    public j getTrailer() {
        return trailer;
    }

    public void setTrailer(j trailer) {
        this.trailer = trailer;
    }

    public U getTagged() {
        return tagged;
    }

    public void setTagged(U tagged) {
        this.tagged = tagged;
    }

    /**
     * Each element of issuer is cast to z, so an issuer holding any other element type throws
     * ClassCastException. A null issuer throws NullPointerException.
     */
    public z[] getIssuerElements() {
        z[] retour = new z[issuer.a()];

        for (int i = 0; i <  retour.length; i++) {
            retour[i] = (z)(issuer.a(i));
        }

        return retour;
    }

    /**
     * The same cast applies here, with the same failures for a null subject or a non-z element.
     */
    public z[] getSubjectElements() {
        z[] retour = new z[subject.a()];

        for (int i = 0; i < retour.length; i++) {
            retour[i] = (z)subject.a(i);
        }

        return retour;
    }

    public TbsCertificate() {
    }

    /** Constructors **/

    public TbsCertificate(ax version, w serialNumber,
                          z signatureAlgorithm, ac issuer,
                          ac subject, w notBefore,
                          w notAfter, am publicKey,
                          am issuerUniqueId, z subjectUniqueId,
                          S extensions, j trailer, U tagged) {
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

    private ac buildSequence() {
        ac retour = new ac();
        // The order of these calls must match the schema in TbsCertificateTemplate, because
        // decoding reads the fields back by position (0 to 12). This field also must not be null,
        // since intValue() is called on it below.
        retour.a(version);
        retour.a(serialNumber);
        retour.a(signatureAlgorithm);
        retour.a(issuer);
        retour.a(subject);
        retour.a(notBefore);
        retour.a(notAfter);
        retour.a(publicKey);
        retour.a(issuerUniqueId);

        // the trailing fields are only encoded for version 4
        if (version.intValue() == 4) {

            retour.a(subjectUniqueId);
            retour.a(extensions);
            retour.a(trailer);
            retour.a(tagged);

        }

        return retour;
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {

        // A cached sequence takes priority. Otherwise the sequence is rebuilt from the current
        // fields on every call, so setter changes take effect on the next encode.
        ac seq = sequence;
        if (seq == null) {

            seq = buildSequence();

        }
        seq.encode(ostream);

    }

    @Override
    public void encode(Tag tag, OutputStream ostream)
            throws IOException {

        // This does the same as encode(OutputStream) but writes under the caller's tag instead of
        // the sequence's own tag.
        ac seq = sequence;
        if (seq == null) {

            seq = buildSequence();

        }

        seq.encode(tag, ostream);

    }

    public static TbsCertificateTemplate getTemplate() {
        return TEMPLATE;
    }

    /** Initialize a TbsCertificate from Xml **/
    public static TbsCertificate fromXml(XmlElement xmlElement) throws CharConversionException, ParseException {

        // Every field up to issuerUniqueId is required. A missing XML element makes getValue()
        // fail with NullPointerException.
        ax version = new ax(xmlElement.getVersion().getValue());
        w serialNumber = new w(xmlElement.getSerialNumber().getValue());
        z signatureAlgorithm = new z(xmlElement.getSignatureAlgorithm().getValue());
        // The issuer and subject keep the order of the XML entries. An empty array gives an empty
        // sequence.
        ac issuer = new ac();

        for (int i = 0; i < xmlElement.getIssuer().length; i++) {

            z currIssuer = new z(xmlElement.getIssuer()[i].getValue());

            issuer.a(currIssuer);

        }

        ac subject = new ac();

        for (int i = 0; i < xmlElement.getSubject().length; i++) {

            z currIssuer = new z(xmlElement.getSubject()[i].getValue());
            subject.a(currIssuer);

        }

        w notBefore = new w(xmlElement.getNotBefore().getValue());
        w notAfter = new w(xmlElement.getNotAfter().getValue());


        // The public key and issuerUniqueId values are read as dates through DateUtils. Text that
        // cannot be parsed throws ParseException.
        am publicKey = new am(DateUtils.parseDate(xmlElement.getPublicKey().getValue()));

        am issuerUniqueId = new am(DateUtils.parseDate(xmlElement.getIssuerUniqueId().getValue()));

        // The remaining fields are optional. They stay null when the element or its value is
        // absent.
        z subjectUniqueId = null;

        if (xmlElement.getSubjectUniqueId() != null && xmlElement.getSubjectUniqueId().getValue() != null) {

            subjectUniqueId = new z(xmlElement.getSubjectUniqueId().getValue());

        }

        S extensions = null;

        if (xmlElement.getExtensions() != null && xmlElement.getExtensions().getValue() != null) {

            extensions = new S(xmlElement.getExtensions().getValue());

        }

        j trailer = null;

        if (xmlElement.getTrailer() != null && xmlElement.getTrailer().getValue() != null) {

            // getBytes() uses the platform default charset, so the bytes produced for non-ASCII
            // text depend on the JVM.
            trailer = new j(xmlElement.getTrailer().getValue().getBytes(), 0);

        }

        U tagged = null;

        if (xmlElement.getTagged() != null && xmlElement.getTagged().getValue() != null) {

            tagged = new U(xmlElement.getTagged().getValue().getBytes());

        }

        return new TbsCertificate(version, serialNumber, signatureAlgorithm, issuer, subject, notBefore,
                notAfter, publicKey, issuerUniqueId, subjectUniqueId, extensions, trailer, tagged);

    }

    static Tag getDefaultTag() {
        return TAG;
    }

}
