package org.mozilla.jss.a;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.Attribute;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import pl.com.galmelix.xml.BaseXmlNode;

/**
 * A template for decoding {@link a}.
 */
public class b implements ASN1Template {

    SEQUENCE.Template a_2 = new SEQUENCE.Template();

    private static BaseXmlNode[] b;

    static {
        if (b() == null) {
            b(new BaseXmlNode[5]);
        }
    }

    public b() {
        a_2.addElement(INTEGER.getTemplate());
        a_2.addElement(Name.getTemplate());
        a_2.addElement(SubjectPublicKeyInfo.getTemplate());
        a_2.addElement(Tag.get(0L),
                new SET.OF_Template(Attribute.getTemplate()));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return (a.f.equals(tag));
    }


    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(a.f, istream);
    }


    @Override
    public ASN1Value decode(Tag implicitTag, InputStream istream)
            throws InvalidBERException, IOException {
        b();
        a certInfo;

        try {
            SEQUENCE seq =
                (SEQUENCE) a_2.decode(implicitTag, istream);

            certInfo = new a((INTEGER) (seq.elementAt(0)), (Name) seq.elementAt(1), (SubjectPublicKeyInfo) seq.elementAt(2),
                    (SET) seq.elementAt(3));

        } catch (Exception e) {
            throw new InvalidBERException(e.getMessage());
        }

        if (BaseXmlNode.getStrings() == null) {
            b(new BaseXmlNode[5]);
        }

        return certInfo;
    }

    public static void b(BaseXmlNode[] nodes) {
        b = nodes;
    }

    public static BaseXmlNode[] b() {
        return b;
    }
}
