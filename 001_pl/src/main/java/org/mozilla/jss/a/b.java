/*
 * Decodes the SEQUENCE written by a, reading a version INTEGER, a Name, a SubjectPublicKeyInfo and
 * a [0] SET OF Attribute in that order, and builds an a from them. It also owns the static node
 * array that a.encode inspects to choose its element layout. The static block installs a fresh
 * five-element array when none is set, and decode does the same whenever BaseXmlNode.getStrings()
 * returns null.
 */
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

    /**
     * The four elements added in the constructor occupy positions 0 to 3, which are the indexes
     * decode reads back with elementAt.
     */
    SEQUENCE.Template seqTemplate = new SEQUENCE.Template();

    private static BaseXmlNode[] nodes;

    static {
        if (getNodes() == null) {
            setNodes(new BaseXmlNode[5]);
        }
    }

    public b() {
        seqTemplate.addElement(INTEGER.getTemplate());
        seqTemplate.addElement(Name.getTemplate());
        seqTemplate.addElement(SubjectPublicKeyInfo.getTemplate());
        seqTemplate.addElement(Tag.get(0L),
                new SET.OF_Template(Attribute.getTemplate()));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return (a.TAG.equals(tag));
    }


    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(a.TAG, istream);
    }


    @Override
    public ASN1Value decode(Tag implicitTag, InputStream istream)
            throws InvalidBERException, IOException {
        getNodes();
        a certInfo;

        try {
            SEQUENCE seq =
                (SEQUENCE) seqTemplate.decode(implicitTag, istream);

            // Always uses the SubjectPublicKeyInfo constructor, so a decoded a never carries a
            // KeyHolder.
            certInfo = new a((INTEGER) (seq.elementAt(0)), (Name) seq.elementAt(1), (SubjectPublicKeyInfo) seq.elementAt(2),
                    (SET) seq.elementAt(3));

        } catch (Exception e) {
            // Any failure, including a ClassCastException from the casts above, becomes an
            // InvalidBERException that carries only the original message.
            throw new InvalidBERException(e.getMessage());
        }

        if (BaseXmlNode.getStrings() == null) {
            setNodes(new BaseXmlNode[5]);
        }

        return certInfo;
    }

    public static void setNodes(BaseXmlNode[] nodes) {
        b.nodes = nodes;
    }

    public static BaseXmlNode[] getNodes() {
        return nodes;
    }
}
