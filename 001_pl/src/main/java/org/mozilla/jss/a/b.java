package org.mozilla.jss.a;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ab;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ae;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.f;
import org.mozilla.jss.pkix.primitive.s;

import pl.com.galmelix.xml.BaseXmlNode;

/**
 * A template for decoding {@link a}.
 */
public class b implements h {

    Z a_2 = new Z();

    private static BaseXmlNode[] b;

    static {
        if (b() == null) {
            b(new BaseXmlNode[5]);
        }
    }

    public b() {
        a_2.a(ax.d());
        a_2.a(Name.getTemplate());
        a_2.a(s.c());
        a_2.a(ah.a(0L),
                new ae(f.c()));
    }

    @Override
    public boolean tagMatch(ah tag) {
        return (a.f.equals(tag));
    }


    @Override
    public i decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(a.f, istream);
    }


    @Override
    public i decode(ah implicitTag, InputStream istream)
            throws InvalidBERException, IOException {
        b();
        a certInfo;

        try {
            ac seq =
                (ac) a_2.decode(implicitTag, istream);

            certInfo = new a((ax) (seq.a(0)), (Name) seq.a(1), (s) seq.a(2),
                    (ab) seq.a(3));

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
