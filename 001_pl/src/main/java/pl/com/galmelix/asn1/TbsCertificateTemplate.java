package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.asn1.z;

/**
 * Decodes a sequence into a TbsCertificate. Positions 0 to 8 are required and 9 to 12 are
 * optional, mirroring the order used by TbsCertificate.buildSequence.
 */
public class TbsCertificateTemplate implements ASN1Template {

    private Z schema;

    public TbsCertificateTemplate() {
        schema = new Z();

        schema.a(ax.d());
        schema.a(w.a_3());
        schema.a(z.a_3());
        // Issuer and subject are each nested sequences of z elements, which is why TbsCertificate
        // casts their elements to z.
        schema.a(new Y(z.a_3()));
        schema.a(new Y(z.a_3()));
        schema.a(w.a_3());
        schema.a(w.a_3());
        schema.a(am.a_3());
        schema.a(am.a_3());
        // optional trailing elements
        schema.b(z.a_3());
        schema.b(S.e());
        schema.b(j.f());
        schema.b(U.d());

    }

    @Override
    public boolean tagMatch(Tag tag) {
        return TbsCertificate.getDefaultTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream)
            throws InvalidBERException, IOException {
        return decode(TbsCertificate.getDefaultTag(), istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream)
            throws InvalidBERException, IOException {

        // An input whose fields do not match the schema in order or type fails here with
        // InvalidBERException, before any field is read.
        ac sequence = (ac)schema.decode(tag, istream);

        ax version = (ax)sequence.a(0);
        w serialNumber = (w)sequence.a(1);
        z signatureAlgorithm = (z)sequence.a(2);
        ac issuer = (ac)sequence.a(3);
        ac subject = (ac)sequence.a(4);
        w notBefore = (w)sequence.a(5);
        w notAfter = (w)sequence.a(6);
        am publicKey = (am)sequence.a(7);
        am issuerUniqueId = (am)sequence.a(8);
        z subjectUniqueId = null;

        // Optional slots are still present by index and are simply null when absent, so the
        // indexes 9 to 12 stay fixed.
        if (sequence.a(9) != null) {
            ASN1Value subjectUniqueIdTemp = sequence.a(9);
            subjectUniqueId = (z)subjectUniqueIdTemp;
        }

        S extensions = null;

        if (sequence.a(10) != null) {

            ASN1Value extensionsTemp = sequence.a(10);
            extensions = (S)extensionsTemp;

        }

        j trailer = null;

        if (sequence.a(11) != null) {

            ASN1Value trailerTemp = sequence.a(11);

            trailer = (j)trailerTemp;
        }

        U tagged = null;

        if (sequence.a(12) != null) {

            ASN1Value taggedTemp = sequence.a(12);

            tagged = (U)taggedTemp;

        }

        // The decoded sequence itself is not kept on the result, so re-encoding rebuilds it from
        // the fields. Optional fields are then dropped if the version is not 4.
        return new TbsCertificate(version, serialNumber, signatureAlgorithm, issuer, subject, notBefore, notAfter, publicKey, issuerUniqueId, subjectUniqueId,
                extensions, trailer, tagged);
    }
}
