/*
 * Holds the three fields of a SignedRequest and encodes them through a JSS SEQUENCE that is
 * assembled once, in the constructor. Which optional fields go into that sequence, and which parts
 * toString prints, depends on whether ValidityRangeDecoder holds a node array at the time. A
 * static initializer fills the text table that toString uses and sets TAG to the universal
 * SEQUENCE tag, which RequestDecoder.tagMatch compares against.
 */
package pl.com.galmelix.cert.model.asn;

import java.io.IOException;
import java.io.OutputStream;


import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.xml.XmlBase;

/**
 * SignedRequest ::= SEQUENCE {
 *     certificate SEQUENCE,
 *     preActivation [0] ValidityRange OPTIONAL,
 *     postActivation [1] ValidityRange OPTIONAL
 * }
 */
public class SignedRequest implements ASN1Value
{
    public static final Tag TAG;

    private SEQUENCE certificate;
    private ValidityRange preActivation;
    private ValidityRange postActivation;

    /**
     * Fixed at construction: both encode methods write this sequence, so the getters and the
     * encoding only agree because the fields are never reassigned.
     */
    private SEQUENCE builder;

    private static final String[] TEXTS;

    public SignedRequest(SEQUENCE certificate, ValidityRange preActivation, ValidityRange postActivation)
    {
        // The node array is read once here, so a later ValidityRangeDecoder.setNodes call does not
        // change how this instance encodes.
        XmlBase[] nodes = ValidityRangeDecoder.getNodes();
        this.certificate = certificate;
        this.preActivation = preActivation;
        this.postActivation = postActivation;

        this.builder = new SEQUENCE();
        this.builder.addElement(certificate);
        // without nodes the [1] field is written whenever preActivation is present
        ValidityRange optional = preActivation;
        // With nodes, each optional field is tested on its own. For example, preActivation null
        // and postActivation set yields the certificate followed by [1] only.
        if (nodes != null) {
            if (optional != null) {
                this.builder.addElement(new Tag(0L), preActivation);
            }
            optional = postActivation;
        }
        if (optional != null) {
            this.builder.addElement(new Tag(1L), postActivation);
        }
    }

    @Override
    public void encode(OutputStream out) throws IOException
    {
        builder.encode(out);
    }

    @Override
    public void encode(Tag tag, OutputStream out) throws IOException
    {
        // A supplied tag replaces the outer SEQUENCE tag, so the request can be written under a
        // tag the enclosing structure chooses.
        builder.encode(tag, out);
    }

    @Override
    public Tag getTag()
    {
        return TAG;
    }

    public SEQUENCE getCertificate()
    {
        return certificate;
    }

    public ValidityRange getPreActivation()
    {
        return preActivation;
    }

    public ValidityRange getPostActivation()
    {
        return postActivation;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        // The branches follow the constructor: the certificate and the pre part print only when
        // nodes exist, and the post part prints under the same test that adds the [1] field.
        XmlBase[] nodes = ValidityRangeDecoder.getNodes();
        // TEXTS[1] opens the output and TEXTS[0] closes it; the other entries mark the start and
        // end of each field.
        builder.append(TEXTS[1]);
        if (nodes != null) {
            if (certificate != null) {
                builder.append(TEXTS[5]);
                builder.append(certificate);
                builder.append(TEXTS[4]);
            }
        }

        ValidityRange optional = preActivation;
        if (nodes != null) {
            if (optional != null) {
                builder.append(TEXTS[6]);
                builder.append(preActivation);
                builder.append(TEXTS[2]);
            }
            optional = postActivation;
        }

        if (optional != null) {
            builder.append(TEXTS[3]);
            builder.append(postActivation);
        }
        builder.append(TEXTS[0]);
        return builder.toString();
    }

    static
    {
        // unpacks the text table: each segment is preceded by its length
        String[] texts = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = 3;
        // Position starts at -1 because each pass first steps over one char before reading a
        // segment of segmentLength chars.
        int position = -1;
        int key = 91;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 84;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 66;
                        break;
                    case 5:
                        mask = 45;
                        break;
                    default:
                        mask = 64;
                        break;
                }
                // Each char is XORed with the key combined with a mask that repeats every seven
                // positions, counted from the start of the segment.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            texts[count++] = new String(chars).intern();
            position += segmentLength;
            // While input remains, the char at the current position gives the next segment length.
            // After the first packed string the loop restarts on the second with its own first
            // length and key, and it stops after that.
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
            } else if (!secondPart) {
                packed = "";
                packedLength = packed.length();
                segmentLength = 9;
                position = -1;
                key = 98;
                secondPart = true;
            } else {
                break;
            }
        }
        TEXTS = texts;
        // TAG is assigned last, after the table, so both static finals are set when the class
        // finishes initializing.
        TAG = SEQUENCE.TAG;
    }
}
