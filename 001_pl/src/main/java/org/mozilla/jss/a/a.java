package org.mozilla.jss.a;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.PublicKey;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import pl.com.galmelix.asn1.KeyHolder;
import pl.com.galmelix.xml.BaseXmlNode;

public class a implements ASN1Value {

    private INTEGER a = new INTEGER(0L);
    private Name b_2;
    private SubjectPublicKeyInfo c;
    private KeyHolder d;
    private SET e;

    static final Tag f;

    private static final b g;

    private static final String[] h;

    static {
        // decode the packed strings
        String[] strings = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\t';
        int pos = -1;
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 47;
                        break;
                    case 1:
                        key = 44;
                        break;
                    case 2:
                        key = 86;
                        break;
                    case 3:
                        key = 62;
                        break;
                    case 4:
                        key = 125;
                        break;
                    case 5:
                        key = 31;
                        break;
                    default:
                        key = 1;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (38 ^ key));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
            } else {
                break;
            }
        }
        h = strings;
        f = SEQUENCE.TAG;
        g = new b();
    }

    // constructor with subjectPublicKeyInfo
    public a(INTEGER v, Name sub, SubjectPublicKeyInfo key, SET exts) {
        a(v);
        a(sub);
        a(key);
        a(exts);
    }


    public a(INTEGER v, Name sub, KeyHolder ukey, SET exts) {
        a(v);
        a(sub);
        this.d = ukey;
        a(exts);
    }

    public void a(INTEGER v) {
        a((Object) v);
        a = v;
    }


    public INTEGER a() {
        return a;
    }

    public void a(Name sub) {
        a((Object) sub);
        this.b_2 = sub;
    }

    public Name b() {
        return b_2;
    }

    public void a(SubjectPublicKeyInfo keyInfo) {
        a((Object) keyInfo);
        this.c = keyInfo;
    }


    public void a(PublicKey key) throws InvalidBERException, IOException {
        a((Object) key);
        a(new SubjectPublicKeyInfo(key));
    }


    public SubjectPublicKeyInfo c() {
        return c;
    }

    public void a(SET exts) {
        this.e = exts;
    }

    public SET d() {
        return e;
    }


    private void a(Object o) {
        if (o == null) {
            throw new NullPointerException();
        }
    }

    @Override
    public Tag getTag() {
        return f;
    }


    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(f, ostream);
    }


    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        SEQUENCE seq = new SEQUENCE();
        BaseXmlNode[] strcache = b.b();

        seq.addElement(a);
        // the layout depends on whether the template's cache is set
        if (strcache == null) {
            seq.addElement(c);
        } else {
            seq.addElement(b_2);
            if (d == null) {
                seq.addElement(c);
            } else {
                seq.addElement(d);
                if (strcache == null) {
                    BaseXmlNode.setStrings(new String[3]);
                    seq.addElement(c);
                }
            }
        }
        seq.addElement(new Tag(0L), e);

        seq.encode(implicitTag, ostream);
    }

    public static b e() {
        return g;
    }

    /**
     * Dump the structure in human-friendly form.
     */
    public void a(PrintStream out) throws IOException, InvalidBERException {
        String[] strings = h;
        out.println(strings[2]);
        out.println(strings[0] + a);
        out.println(strings[1] + b_2.getRFC1485());
    }
}
