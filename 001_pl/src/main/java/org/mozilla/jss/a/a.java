/*
 * Holds an ASN.1 value made of a version, a subject name, either a SubjectPublicKeyInfo or a
 * KeyHolder, and an optional attribute SET, and writes it as a SEQUENCE. The element layout that
 * encode writes is chosen from the node array kept in static state by class b, so the output
 * depends on what b's static block and b.decode last stored there. Decoding goes through the
 * shared b instance returned by getTemplate, which always rebuilds the object with the
 * SubjectPublicKeyInfo constructor. print writes a short text dump using labels built when the
 * class loads.
 */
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

    /**
     * Starts at 0, but each constructor replaces it through setVersion, which rejects null.
     */
    private INTEGER version = new INTEGER(0L);
    private Name subject;
    private SubjectPublicKeyInfo subjectPublicKeyInfo;
    private KeyHolder keyHolder;
    /**
     * May be null, since setAttributes does not check its argument; encode writes it under context
     * tag [0].
     */
    private SET attributes;

    /**
     * Set to SEQUENCE.TAG in the static block; both getTag and b.tagMatch compare against it.
     */
    static final Tag TAG;

    private static final b templateInstance;

    private static final String[] labels;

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
        labels = strings;
        TAG = SEQUENCE.TAG;
        // Creating the template also loads class b, whose static block installs a five-element
        // node array when none is set, so b.getNodes() is non-null for any a unless setNodes(null)
        // has been called.
        templateInstance = new b();
    }

    // constructor with subjectPublicKeyInfo
    public a(INTEGER v, Name sub, SubjectPublicKeyInfo key, SET exts) {
        // Every setter used here throws NullPointerException on null except setAttributes, so
        // attributes is the only part that may be absent.
        setVersion(v);
        setSubject(sub);
        setSubjectPublicKeyInfo(key);
        setAttributes(exts);
    }


    public a(INTEGER v, Name sub, KeyHolder ukey, SET exts) {
        setVersion(v);
        setSubject(sub);
        // Assigned without a null check, and subjectPublicKeyInfo stays null in objects built this
        // way, so encode fills the key slot with keyHolder when the node array is set.
        this.keyHolder = ukey;
        setAttributes(exts);
    }

    public void setVersion(INTEGER v) {
        verifyNotNull(v);
        version = v;
    }


    public INTEGER getVersion() {
        return version;
    }

    public void setSubject(Name sub) {
        verifyNotNull(sub);
        this.subject = sub;
    }

    public Name getSubject() {
        return subject;
    }

    public void setSubjectPublicKeyInfo(SubjectPublicKeyInfo keyInfo) {
        verifyNotNull(keyInfo);
        this.subjectPublicKeyInfo = keyInfo;
    }


    public void setSubjectPublicKey(PublicKey key) throws InvalidBERException, IOException {
        verifyNotNull(key);
        // Exceptions from the SubjectPublicKeyInfo constructor propagate before the setter runs,
        // so the previous key info is kept on failure.
        setSubjectPublicKeyInfo(new SubjectPublicKeyInfo(key));
    }


    public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
        return subjectPublicKeyInfo;
    }

    public void setAttributes(SET exts) {
        this.attributes = exts;
    }

    public SET getAttributes() {
        return attributes;
    }


    /**
     * Throws a NullPointerException with no message; every setter except setAttributes calls it.
     */
    private void verifyNotNull(Object o) {
        if (o == null) {
            throw new NullPointerException();
        }
    }

    @Override
    public Tag getTag() {
        return TAG;
    }


    @Override
    public void encode(OutputStream ostream) throws IOException {
        // Uses TAG, the universal SEQUENCE tag, as the outer tag.
        encode(TAG, ostream);
    }


    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        SEQUENCE seq = new SEQUENCE();
        // Read once so the whole layout choice below uses one snapshot of b's static node array.
        BaseXmlNode[] strcache = b.getNodes();

        seq.addElement(version);
        // the layout depends on whether the template's cache is set
        if (strcache == null) {
            seq.addElement(subjectPublicKeyInfo);
        } else {
            // With nodes set and no keyHolder the order is version, subject, subjectPublicKeyInfo,
            // [0] attributes, the same four positions b's template reads; with keyHolder set it
            // takes the third slot; with nodes null the subject is left out, giving version,
            // subjectPublicKeyInfo, [0] attributes.
            seq.addElement(subject);
            if (keyHolder == null) {
                seq.addElement(subjectPublicKeyInfo);
            } else {
                seq.addElement(keyHolder);
                if (strcache == null) {
                    BaseXmlNode.setStrings(new String[3]);
                    seq.addElement(subjectPublicKeyInfo);
                }
            }
        }
        // The implicit context tag [0] matches the Tag.get(0L) element in b's template, so the
        // attribute SET is read back at position 3.
        seq.addElement(new Tag(0L), attributes);

        // The caller's implicitTag replaces the SEQUENCE tag on output, which lets this value sit
        // under a context tag inside an outer structure.
        seq.encode(implicitTag, ostream);
    }

    public static b getTemplate() {
        return templateInstance;
    }

    /**
     * Dump the structure in human-friendly form.
     */
    public void print(PrintStream out) throws IOException, InvalidBERException {
        // Relies on labels holding at least three entries; subject cannot be null here because
        // both constructors set it through setSubject.
        String[] strings = labels;
        out.println(strings[2]);
        out.println(strings[0] + version);
        out.println(strings[1] + subject.getRFC1485());
    }
}
