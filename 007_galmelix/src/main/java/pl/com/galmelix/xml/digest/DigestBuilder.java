/*
 * Builds the canonical text or message digest that a signature over a SignedDocument covers. Each
 * method first finds the first SignedElement whose content is non-null, then canonicalizes the
 * document's part group, root node and optional extra node, plus items from that element's section
 * descriptor. It joins them in the order given by the descriptor's field order list.
 * buildSignedString returns the joined text, while computeDigest streams the parts through
 * updateDigest and then hashes the same kinds of pieces. Every method reads the static strings
 * table filled by the static initializer, and every content search consults the shared disabled
 * flag, which buildAttributeString can flip.
 */
package pl.com.galmelix.xml.digest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.xml.sax.SAXException;

import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XmlConfig;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.document.SignedDocument;
import pl.com.galmelix.xml.document.SignedElement;
import pl.com.galmelix.xml.document.SignedPart;
import pl.com.galmelix.xml.structure.Algorithm;
import pl.com.galmelix.xml.structure.Reference;
import pl.com.galmelix.xml.structure.Transform;
import pl.com.galmelix.xml.structure.items.AttributeInfo;
import pl.com.galmelix.xml.structure.items.ChildElement;
import pl.com.galmelix.xml.structure.items.ElementInfo;
import pl.com.galmelix.xml.structure.items.ValueEntry;
import org.apache.xml.security.c14n.CanonicalizationException;

/**
 * Holds only static members and has no instance state, so callers use the methods directly and
 * every result comes from the arguments plus the two static fields.
 */
public class DigestBuilder {
    /**
     * Starts false, because 10 != 10 is false. It is read by the stop condition of every
     * first-content search loop; while it is true, no element satisfies that condition, so those
     * loops keep advancing the index. It is public and mutable and is changed only by
     * buildAttributeString in this class.
     */
    public static boolean disabled = (10 != 10);
    /**
     * Sixteen slots, indices 0 to 15, each filled once by the static block below. Slot 5 is the
     * first argument of every canonicalize call, slot 1 is the charset name passed to getBytes,
     * and slot 7 is the algorithm name for MessageDigest.getInstance. The remaining slots are the
     * ids compared against the descriptor's field order.
     */
    private static final String[] strings = new String[16];

    static {
        // Decodes the string table
        char[] chars1 = "".toCharArray();
        // toCharArray returns a fresh array, so the in-place XOR below rewrites that copy and
        // never the literal itself.
        int len1 = chars1.length;
        int i1 = 0;
        // The guard keeps the do-while from running on a zero-length array; without it the body
        // would touch chars1[0] once and throw ArrayIndexOutOfBoundsException.
        if (len1 > 0) do {
            int key1;
            // The key cycles with period 5 by character position: positions 0, 5 and 10 take the
            // first case, and position 7 gives 7 % 5 = 2 and so takes the third case. The same
            // five-key cycle is repeated verbatim in all sixteen blocks.
            switch (i1 % 5) {
                case 0:
                    key1 = '\u002c';
                    break;
                case 1:
                    key1 = 'L';
                    break;
                case 2:
                    key1 = '\u0018';
                    break;
                case 3:
                    key1 = '\u001c';
                    break;
                default:
                    key1 = 't';
                    break;
            }
            // XOR with the same key is its own inverse, so applying this transform twice restores
            // each character; the cast keeps the 16-bit char width.
            chars1[i1] = (char) (chars1[i1] ^ key1);
            i1++;
        } while (i1 < len1);

        // Interning makes equal strings share one pooled instance, and the result is stored once
        // for the life of the class.
        String s1 = new String(chars1).intern();
        // Slot 0 is the field-order id that selects the fourth optional node.
        strings[0] = s1;

        // Repeats the same position-keyed XOR for the next slot; only the source literal and the
        // target index differ from block to block.
        char[] chars2 = "".toCharArray();
        int len2 = chars2.length;
        int i2 = 0;
        if (len2 > 0) do {
            int key2;
            switch (i2 % 5) {
                case 0:
                    key2 = '\u002c';
                    break;
                case 1:
                    key2 = 'L';
                    break;
                case 2:
                    key2 = '\u0018';
                    break;
                case 3:
                    key2 = '\u001c';
                    break;
                default:
                    key2 = 't';
                    break;
            }
            chars2[i2] = (char) (chars2[i2] ^ key2);
            i2++;
        } while (i2 < len2);

        String s2 = new String(chars2).intern();
        // Slot 1 is the charset name used to turn the hashed strings into bytes in computeDigest.
        strings[1] = s2;

        char[] chars3 = "".toCharArray();
        int len3 = chars3.length;
        int i3 = 0;
        if (len3 > 0) do {
            int key3;
            switch (i3 % 5) {
                case 0:
                    key3 = '\u002c';
                    break;
                case 1:
                    key3 = 'L';
                    break;
                case 2:
                    key3 = '\u0018';
                    break;
                case 3:
                    key3 = '\u001c';
                    break;
                default:
                    key3 = 't';
                    break;
            }
            chars3[i3] = (char) (chars3[i3] ^ key3);
            i3++;
        } while (i3 < len3);

        String s3 = new String(chars3).intern();
        // Slot 2 is the field-order id, or in computeDigest the id prefix, that selects element
        // infos.
        strings[2] = s3;

        char[] chars4 = "".toCharArray();
        int len4 = chars4.length;
        int i4 = 0;
        if (len4 > 0) do {
            int key4;
            switch (i4 % 5) {
                case 0:
                    key4 = '\u002c';
                    break;
                case 1:
                    key4 = 'L';
                    break;
                case 2:
                    key4 = '\u0018';
                    break;
                case 3:
                    key4 = '\u001c';
                    break;
                default:
                    key4 = 't';
                    break;
            }
            chars4[i4] = (char) (chars4[i4] ^ key4);
            i4++;
        } while (i4 < len4);

        String s4 = new String(chars4).intern();
        // Slot 3 is the field-order id that selects the child elements block.
        strings[3] = s4;

        char[] chars5 = "".toCharArray();
        int len5 = chars5.length;
        int i5 = 0;
        if (len5 > 0) do {
            int key5;
            switch (i5 % 5) {
                case 0:
                    key5 = '\u002c';
                    break;
                case 1:
                    key5 = 'L';
                    break;
                case 2:
                    key5 = '\u0018';
                    break;
                case 3:
                    key5 = '\u001c';
                    break;
                default:
                    key5 = 't';
                    break;
            }
            chars5[i5] = (char) (chars5[i5] ^ key5);
            i5++;
        } while (i5 < len5);

        String s5 = new String(chars5).intern();
        // Slot 4 is the field-order id that selects the concatenated value entries.
        strings[4] = s5;

        char[] chars6 = "".toCharArray();
        int len6 = chars6.length;
        int i6 = 0;
        if (len6 > 0) do {
            int key6;
            switch (i6 % 5) {
                case 0:
                    key6 = '\u002c';
                    break;
                case 1:
                    key6 = 'L';
                    break;
                case 2:
                    key6 = '\u0018';
                    break;
                case 3:
                    key6 = '\u001c';
                    break;
                default:
                    key6 = 't';
                    break;
            }
            chars6[i6] = (char) (chars6[i6] ^ key6);
            i6++;
        } while (i6 < len6);

        String s6 = new String(chars6).intern();
        // Slot 5 is passed as the first argument to every XmlUtils.canonicalize call in this
        // class, so changing it changes every canonical piece at once.
        strings[5] = s6;

        char[] chars7 = "".toCharArray();
        int len7 = chars7.length;
        int i7 = 0;
        if (len7 > 0) do {
            int key7;
            switch (i7 % 5) {
                case 0:
                    key7 = '\u002c';
                    break;
                case 1:
                    key7 = 'L';
                    break;
                case 2:
                    key7 = '\u0018';
                    break;
                case 3:
                    key7 = '\u001c';
                    break;
                default:
                    key7 = 't';
                    break;
            }
            chars7[i7] = (char) (chars7[i7] ^ key7);
            i7++;
        } while (i7 < len7);

        String s7 = new String(chars7).intern();
        // Slot 6 is the field-order id that selects the inner reference.
        strings[6] = s7;

        char[] chars8 = "".toCharArray();
        int len8 = chars8.length;
        int i8 = 0;
        if (len8 > 0) do {
            int key8;
            switch (i8 % 5) {
                case 0:
                    key8 = '\u002c';
                    break;
                case 1:
                    key8 = 'L';
                    break;
                case 2:
                    key8 = '\u0018';
                    break;
                case 3:
                    key8 = '\u001c';
                    break;
                default:
                    key8 = 't';
                    break;
            }
            chars8[i8] = (char) (chars8[i8] ^ key8);
            i8++;
        } while (i8 < len8);

        String s8 = new String(chars8).intern();
        // Slot 7 is the algorithm name handed to MessageDigest.getInstance in computeDigest.
        strings[7] = s8;

        char[] chars9 = "".toCharArray();
        int len9 = chars9.length;
        int i9 = 0;
        if (len9 > 0) do {
            int key9;
            switch (i9 % 5) {
                case 0:
                    key9 = '\u002c';
                    break;
                case 1:
                    key9 = 'L';
                    break;
                case 2:
                    key9 = '\u0018';
                    break;
                case 3:
                    key9 = '\u001c';
                    break;
                default:
                    key9 = 't';
                    break;
            }
            chars9[i9] = (char) (chars9[i9] ^ key9);
            i9++;
        } while (i9 < len9);

        String s9 = new String(chars9).intern();
        // Slot 8 is the field-order id that selects the descriptor's reference.
        strings[8] = s9;

        char[] chars10 = "".toCharArray();
        int len10 = chars10.length;
        int i10 = 0;
        if (len10 > 0) do {
            int key10;
            switch (i10 % 5) {
                case 0:
                    key10 = '\u002c';
                    break;
                case 1:
                    key10 = 'L';
                    break;
                case 2:
                    key10 = '\u0018';
                    break;
                case 3:
                    key10 = '\u001c';
                    break;
                default:
                    key10 = 't';
                    break;
            }
            chars10[i10] = (char) (chars10[i10] ^ key10);
            i10++;
        } while (i10 < len10);

        String s10 = new String(chars10).intern();
        // Slot 9 is the field-order id for algorithms; computeDigest treats it as a prefix that is
        // followed by an algorithm definition name.
        strings[9] = s10;

        char[] chars11 = "".toCharArray();
        int len11 = chars11.length;
        int i11 = 0;
        if (len11 > 0) do {
            int key11;
            switch (i11 % 5) {
                case 0:
                    key11 = '\u002c';
                    break;
                case 1:
                    key11 = 'L';
                    break;
                case 2:
                    key11 = '\u0018';
                    break;
                case 3:
                    key11 = '\u001c';
                    break;
                default:
                    key11 = 't';
                    break;
            }
            chars11[i11] = (char) (chars11[i11] ^ key11);
            i11++;
        } while (i11 < len11);

        String s11 = new String(chars11).intern();
        // Slot 10 is the field-order id that selects the descriptor's transform.
        strings[10] = s11;

        char[] chars12 = "".toCharArray();
        int len12 = chars12.length;
        int i12 = 0;
        if (len12 > 0) do {
            int key12;
            switch (i12 % 5) {
                case 0:
                    key12 = '\u002c';
                    break;
                case 1:
                    key12 = 'L';
                    break;
                case 2:
                    key12 = '\u0018';
                    break;
                case 3:
                    key12 = '\u001c';
                    break;
                default:
                    key12 = 't';
                    break;
            }
            chars12[i12] = (char) (chars12[i12] ^ key12);
            i12++;
        } while (i12 < len12);

        String s12 = new String(chars12).intern();
        // Slot 11 is the field-order id that selects the attribute infos block.
        strings[11] = s12;

        char[] chars13 = "".toCharArray();
        int len13 = chars13.length;
        int i13 = 0;
        if (len13 > 0) do {
            int key13;
            switch (i13 % 5) {
                case 0:
                    key13 = '\u002c';
                    break;
                case 1:
                    key13 = 'L';
                    break;
                case 2:
                    key13 = '\u0018';
                    break;
                case 3:
                    key13 = '\u001c';
                    break;
                default:
                    key13 = 't';
                    break;
            }
            chars13[i13] = (char) (chars13[i13] ^ key13);
            i13++;
        } while (i13 < len13);

        String s13 = new String(chars13).intern();
        // Slot 12 is the field-order id that selects the source reference.
        strings[12] = s13;

        char[] chars14 = "".toCharArray();
        int len14 = chars14.length;
        int i14 = 0;
        if (len14 > 0) do {
            int key14;
            switch (i14 % 5) {
                case 0:
                    key14 = '\u002c';
                    break;
                case 1:
                    key14 = 'L';
                    break;
                case 2:
                    key14 = '\u0018';
                    break;
                case 3:
                    key14 = '\u001c';
                    break;
                default:
                    key14 = 't';
                    break;
            }
            chars14[i14] = (char) (chars14[i14] ^ key14);
            i14++;
        } while (i14 < len14);

        String s14 = new String(chars14).intern();
        // Slot 13 is the field-order id that selects the second optional node.
        strings[13] = s14;

        char[] chars15 = "".toCharArray();
        int len15 = chars15.length;
        int i15 = 0;
        if (len15 > 0) do {
            int key15;
            switch (i15 % 5) {
                case 0:
                    key15 = '\u002c';
                    break;
                case 1:
                    key15 = 'L';
                    break;
                case 2:
                    key15 = '\u0018';
                    break;
                case 3:
                    key15 = '\u001c';
                    break;
                default:
                    key15 = 't';
                    break;
            }
            chars15[i15] = (char) (chars15[i15] ^ key15);
            i15++;
        } while (i15 < len15);

        String s15 = new String(chars15).intern();
        // Slot 14 is the field-order id that selects the third optional node.
        strings[14] = s15;

        char[] chars16 = "".toCharArray();
        int len16 = chars16.length;
        int i16 = 0;
        if (len16 > 0) do {
            int key16;
            switch (i16 % 5) {
                case 0:
                    key16 = '\u002c';
                    break;
                case 1:
                    key16 = 'L';
                    break;
                case 2:
                    key16 = '\u0018';
                    break;
                case 3:
                    key16 = '\u001c';
                    break;
                default:
                    key16 = 't';
                    break;
            }
            chars16[i16] = (char) (chars16[i16] ^ key16);
            i16++;
        } while (i16 < len16);

        String s16 = new String(chars16).intern();
        // Slot 15 is the field-order id that selects the first optional node.
        strings[15] = s16;
    }

    /**
     * Returns the canonical form of the document's root node XML, the same value the other methods
     * compute as eName. The second argument does not take part in the result.
     */
    static String encodeName(SignedDocument info, String n) throws CanonicalizationException,
            NoSuchFieldException, SAXException, IOException, XmlException,
            URISyntaxException, ParserConfigurationException {
        return XmlUtils.canonicalize(strings[5], info.getRootNode().toXml());
    }

    /**
     * Returns the canonicalized value entries of the first content-bearing element, concatenated
     * in list order. This is the same string the larger builders compute as eValues.
     */
    static String joinEntryValues(SignedDocument info) throws CanonicalizationException,
            NoSuchFieldException, SAXException, IOException, XmlException,
            URISyntaxException, ParserConfigurationException {

        // first element that carries content
        int i = 0;
        // Scans from index 0 and, while disabled is false, stops at the first element whose
        // getContent is non-null. For example, if elements 0 and 1 have null content and element 2
        // has content, i ends at 2.
        while (((SignedElement) info.getElements().get(i)).getContent() == null || (disabled)) {
            i++;
        }
        SignedElement element = (SignedElement) info.getElements().get(i);

        // The list is read here only for its size; each loop pass fetches the entry again through
        // the same getter chain.
        ArrayList eList =
                element.getContent()
                        .getSection().getDescriptor().getValueEntries();

        // Starts empty, so a descriptor with no value entries yields an empty result rather than
        // null.
        String entryValues = "";

        for (int j = 0; j < eList.size(); j++) {
            ValueEntry entry =
                    (ValueEntry) element
                            .getContent()
                            .getSection().getDescriptor().getValueEntries()
                            .get(j);
            String eValue = entry.toXml();
            // Each entry is canonicalized on its own and appended with no separator, so three
            // entries a, b and c give canon(a)+canon(b)+canon(c).
            entryValues += XmlUtils.canonicalize(strings[5], eValue);
        }

        return entryValues;
    }

    /**
     * Reads every part of the part group through XmlUtils.readPart, turns each result into a
     * String and appends them in part order. This is the text form of what updateDigest feeds into
     * a hash.
     */
    static String collectContent(SignedDocument info, VerifyingProperties properties) throws CanonicalizationException,
            ParserConfigurationException, SAXException, NoSuchFieldException,
            URISyntaxException, TransportException, IOException,
            ProviderException, TransformerFactoryConfigurationError,
            TransformerException {

        String content = "";

        // An empty part list leaves content as an empty string.
        ArrayList pList = info.getPartGroup().getParts();

        for (int i = 0; i < pList.size(); i++) {
            SignedPart p = (SignedPart) pList.get(i);
            content += new String(XmlUtils
                    .readPart(info, p, null,
                            null, properties));
        }

        return content;
    }

    /**
     * Feeds each part into md in list order through XmlUtils.digestPart, without building an
     * intermediate string. computeDigest calls it before adding any other piece, so the parts come
     * first in the hash input, just as dValue comes first in buildSignedString.
     */
    static void updateDigest(SignedDocument info, VerifyingProperties properties, MessageDigest md)
            throws CanonicalizationException, ParserConfigurationException, SAXException,
            NoSuchFieldException, URISyntaxException, TransportException,
            IOException, ProviderException,
            TransformerFactoryConfigurationError, TransformerException,
            NoSuchAlgorithmException {

        ArrayList pList = info.getPartGroup().getParts();

        for (int i = 0; i < pList.size(); i++) {
            SignedPart p = (SignedPart) pList.get(i);
            XmlUtils.digestPart(md, info, p, null,
                    null, properties);
        }
    }

    /**
     * Returns dValue + dName + eName + eName0 + oReference for the first content-bearing element.
     * The element infos are included only up to the excluded one. Any exception is caught and
     * printed, and the method then returns null, so callers must test for null. When the
     * descriptor has element infos, eiToExclude must be non-null, because its identity name is
     * read on each pass.
     */
    static String buildSignedString(SignedDocument info,
                                    ElementInfo eiToExclude,
                                    VerifyingProperties properties) throws UnsupportedEncodingException, CanonicalizationException {

        // Stays null unless every step completes and the assignment at the end runs.
        String toCompute = null;
        try {
            // first element that carries content
            int i = 0;
            // Uses the same first-content search as the other methods, so all pieces below
            // describe one and the same element.
            while (((SignedElement) info.getElements().get(i)).getContent() == null || (disabled)) {
                i++;
            }
            SignedElement element = (SignedElement) info.getElements().get(i);

            String dValue = "";

            // Builds the part text exactly as collectContent does; it is placed first in the
            // result.
            ArrayList pList = info.getPartGroup().getParts();

            for (int j = 0; j < pList.size(); j++) {
                SignedPart p = (SignedPart) pList.get(j);
                dValue += new String(XmlUtils
                        .readPart(info, p, null, null, properties));
            }

            // The part group's own XML is canonicalized separately from the part contents read
            // above.
            String dName = XmlUtils.canonicalize(strings[5], info.getPartGroup().toXml());

            String eName = XmlUtils.canonicalize(strings[5], info.getRootNode().toXml());

            String eName0 = "";
            // An absent extra node contributes an empty string, so the result simply has no such
            // segment.
            if (info.getExtraNode() != null) {
                eName0 = XmlUtils.canonicalize(strings[5], info.getExtraNode().toXml());
            }

            // As in joinEntryValues, the list serves only for its size and each entry is fetched
            // again inside the loop.
            ArrayList eList =
                    element.getContent()
                            .getSection().getDescriptor().getValueEntries();

            String eValues = "";

            for (int j = 0; j < eList.size(); j++) {
                ValueEntry entry =
                        (ValueEntry) element
                                .getContent()
                                .getSection().getDescriptor().getValueEntries()
                                .get(j);
                String v0 =
                        entry.toXml();
                eValues += XmlUtils.canonicalize(strings[5], v0);
            }

            // A missing reference leaves r0 empty, so a field-order entry naming it appends
            // nothing.
            Reference rReference =
                    element.getContent().getSection().getDescriptor().getReference();
            String r0 =
                    "";
            if (rReference != null) {
                r0 = XmlUtils.canonicalize(strings[5], rReference.toXml());
            }

            // The transform follows the same null-to-empty rule as the reference.
            Transform tReference =
                    element.getContent().getSection().getDescriptor().getTransform();
            String t0 =
                    "";
            if (tReference != null) {
                t0 = XmlUtils.canonicalize(strings[5], tReference.toXml());
            }

            String iReference = "";
            if (element.getContent().getSection().getDescriptor().getInnerReference() != null)
                iReference = XmlUtils.canonicalize(strings[5], element
                        .getContent().getSection().getDescriptor().getInnerReference()
                        .toXml());

            String sReference = "";
            if (element.getContent().getSection().getDescriptor().getSourceReference() != null)
                sReference = XmlUtils.canonicalize(strings[5], element
                        .getContent().getSection().getDescriptor().getSourceReference()
                        .toXml());

            String algorithms = "";

            // Every algorithm is canonicalized and joined in array order into one block, unlike
            // computeDigest, which picks one algorithm per field-order id.
            for (int j = 0; j < info.getAlgorithms().length; j++) {
                algorithms += XmlUtils.canonicalize(strings[5], info.getAlgorithms()[j].toXml());
            }

            String attrString = "";

            // Attribute infos are canonicalized one at a time and joined in list order.
            for (int j = 0; j < element
                    .getContent().getSection().getDescriptor().getAttributeInfos()
                    .size(); j++) {
                AttributeInfo aInfo =
                        (AttributeInfo) element
                                .getContent()
                                .getSection().getDescriptor().getAttributeInfos()
                                .get(j);
                String a0 = aInfo.toXml();
                attrString += XmlUtils.canonicalize(strings[5], a0);
            }

            String childElements = "";

            // Child elements are joined in the same way as attribute infos.
            for (int j = 0; j < element
                    .getContent().getSection().getDescriptor().getChildElements()
                    .size(); j++) {
                ChildElement cElement =
                        (ChildElement) element
                                .getContent()
                                .getSection().getDescriptor().getChildElements()
                                .get(j);
                String cName = cElement.toXml();
                childElements += XmlUtils.canonicalize(strings[5], cName);
            }

            // Each optional node starts empty and gains its canonical XML only when present, so +=
            // here acts as a plain assignment.
            String firstNode = "";
            if (element.getContent().getSection().getDescriptor()
                    .getFirstOptionalNode() != null) {
                firstNode +=
                        XmlUtils.canonicalize(strings[5], element
                                .getContent()
                                .getSection().getDescriptor().getFirstOptionalNode().toXml());
            }

            String secondNode = "";
            if (element.getContent().getSection().getDescriptor()
                    .getSecondOptionalNode() != null) {
                secondNode +=
                        XmlUtils.canonicalize(strings[5], element
                                .getContent()
                                .getSection().getDescriptor().getSecondOptionalNode().toXml());
            }

            String thirdNode = "";
            if (element.getContent().getSection().getDescriptor()
                    .getThirdOptionalNode() != null) {
                thirdNode +=
                        XmlUtils.canonicalize(strings[5], element
                                .getContent()
                                .getSection().getDescriptor().getThirdOptionalNode().toXml());
            }

            String fourthNode = "";
            if (element.getContent().getSection().getDescriptor()
                    .getFourthOptionalNode() != null) {
                fourthNode +=
                        XmlUtils.canonicalize(strings[5], element
                                .getContent()
                                .getSection().getDescriptor().getFourthOptionalNode().toXml());
            }

            // element infos up to, but not including, the excluded one
            String elementString = "";

            // Stops at the first info whose identity name equals that of eiToExclude, compared
            // case-sensitively. For infos A, B, C with B excluded, elementString is canon(A). If
            // no name matches, all infos are included.
            for (int j = 0; j < element
                    .getContent().getSection().getDescriptor().getElementInfos().size(); j++) {
                ElementInfo eInfo =
                        (ElementInfo) element
                                .getContent()
                                .getSection().getDescriptor().getElementInfos()
                                .get(j);
                if (eInfo.getIdentity().getName().equals(eiToExclude.getIdentity().getName())) {
                    break;
                }
                elementString += XmlUtils.canonicalize(strings[5], eInfo.toXml());
            }

            String oReference = "";

            // The field order decides which pieces appear and in what order. Ids are compared
            // case-insensitively and the first matching branch wins. An id listed twice appends
            // its piece twice, and an id matching no branch adds nothing.
            Iterator it = element.getContent()
                    .getSection().getDescriptor().getFieldOrder().iterator();

            while (it.hasNext()) {
                String attributeId = (String) it.next();

                // The branches test the slots in a fixed sequence, so an id equal to an earlier
                // slot never reaches a later branch.
                if (attributeId.equalsIgnoreCase(strings[4])) {
                    oReference += eValues;
                } else if (attributeId.equalsIgnoreCase(strings[8])) {
                    oReference += r0;
                } else if (attributeId.equalsIgnoreCase(strings[10])) {
                    oReference += t0;
                } else if (attributeId.equalsIgnoreCase(strings[6])) {
                    oReference += iReference;
                } else if (attributeId.equalsIgnoreCase(strings[12])) {
                    oReference += sReference;
                } else if (attributeId.equalsIgnoreCase(strings[9])) {
                    oReference += algorithms;
                } else if (attributeId.equalsIgnoreCase(strings[11])) {
                    oReference += attrString;
                } else if (attributeId.equalsIgnoreCase(strings[3])) {
                    oReference += childElements;
                } else if (attributeId.equalsIgnoreCase(strings[15])) {
                    oReference += firstNode;
                } else if (attributeId.equalsIgnoreCase(strings[13])) {
                    oReference += secondNode;
                } else if (attributeId.equalsIgnoreCase(strings[14])) {
                    oReference += thirdNode;
                } else if (attributeId.equalsIgnoreCase(strings[0])) {
                    oReference += fourthNode;
                } else if (attributeId.equalsIgnoreCase(strings[2])) {
                    oReference += elementString;
                }
            }

            /* Create text to be signed */
            toCompute = dValue + dName + eName + eName0 + oReference;
        } catch (Exception e) {
            // Exceptions from canonicalization, part reading or a null in the descriptor chain all
            // end here, and the method then returns null.
            e.printStackTrace();
        }

        return toCompute;
    }

    /**
     * Hashes, in this order, the part bytes, then dName, eName, eName0 and oReference with the
     * algorithm named in slot 7, and returns the digest or null on any exception. Unlike
     * buildSignedString, each algorithm and each element info is picked by its own field-order id,
     * and processing of the field order stops once the excluded element info is reached.
     */
    static byte[] computeDigest(SignedDocument info, ElementInfo eiToExclude,
                                VerifyingProperties properties) throws UnsupportedEncodingException, CanonicalizationException {

        // Remains null if any step throws before md.digest().
        byte[] toCompute = (byte[]) null;
        try {
            // first element that carries content
            int i = 0;
            while (((SignedElement) info.getElements().get(i)).getContent() == null || (disabled)) {
                i++;
            }
            SignedElement element = (SignedElement) info.getElements().get(i);

            // An unknown algorithm name throws NoSuchAlgorithmException, which the catch below
            // turns into a null result.
            MessageDigest md =
                    MessageDigest.getInstance(strings[7]);

            // Parts must go in before the strings below, because a digest depends on the order of
            // its updates.
            updateDigest(info, properties, md);

            String dName = XmlUtils.canonicalize(strings[5], info.getPartGroup().toXml());

            String eName = XmlUtils.canonicalize(strings[5], info.getRootNode().toXml());

            String eName0 = "";
            if (info.getExtraNode() != null) {
                eName0 = XmlUtils.canonicalize(strings[5], info.getExtraNode().toXml());
            }

            ArrayList eList =
                    element.getContent()
                            .getSection().getDescriptor().getValueEntries();

            String eValues = "";

            for (int j = 0; j < eList.size(); j++) {
                ValueEntry entry =
                        (ValueEntry) element
                                .getContent()
                                .getSection().getDescriptor().getValueEntries()
                                .get(j);
                String v0 =
                        entry.toXml();
                eValues += XmlUtils.canonicalize(strings[5], v0);
            }

            Reference rReference =
                    element.getContent().getSection().getDescriptor().getReference();
            String r0 =
                    "";
            if (rReference != null) {
                r0 = XmlUtils.canonicalize(strings[5], rReference.toXml());
            }

            Transform tReference =
                    element.getContent().getSection().getDescriptor().getTransform();
            String t0 =
                    "";
            if (tReference != null) {
                t0 = XmlUtils.canonicalize(strings[5], tReference.toXml());
            }

            String iReference = "";
            if (element.getContent().getSection().getDescriptor().getInnerReference() != null)
                iReference = XmlUtils.canonicalize(strings[5], element
                        .getContent().getSection().getDescriptor().getInnerReference()
                        .toXml());

            String sReference = "";
            if (element.getContent().getSection().getDescriptor().getSourceReference() != null)
                sReference = XmlUtils.canonicalize(strings[5], element
                        .getContent().getSection().getDescriptor().getSourceReference()
                        .toXml());

            String attrString = "";

            for (int j = 0; j < element
                    .getContent().getSection().getDescriptor().getAttributeInfos()
                    .size(); j++) {
                AttributeInfo aInfo =
                        (AttributeInfo) element
                                .getContent()
                                .getSection().getDescriptor().getAttributeInfos()
                                .get(j);
                String a0 = aInfo.toXml();
                attrString += XmlUtils.canonicalize(strings[5], a0);
            }

            String childElements = "";

            for (int j = 0; j < element
                    .getContent().getSection().getDescriptor().getChildElements()
                    .size(); j++) {
                ChildElement cElement =
                        (ChildElement) element
                                .getContent()
                                .getSection().getDescriptor().getChildElements()
                                .get(j);
                String cName = cElement.toXml();
                childElements += XmlUtils.canonicalize(strings[5], cName);
            }

            String firstNode = "";
            if (element.getContent().getSection().getDescriptor()
                    .getFirstOptionalNode() != null) {
                firstNode += XmlUtils.canonicalize(strings[5], element
                        .getContent().getSection().getDescriptor()
                        .getFirstOptionalNode().toXml());
            }

            String secondNode = "";
            if (element.getContent().getSection().getDescriptor()
                    .getSecondOptionalNode() != null) {
                secondNode += XmlUtils.canonicalize(strings[5], element
                        .getContent().getSection().getDescriptor()
                        .getSecondOptionalNode().toXml());
            }

            String thirdNode = "";
            if (element.getContent().getSection().getDescriptor()
                    .getThirdOptionalNode() != null) {
                thirdNode += XmlUtils.canonicalize(strings[5], element
                        .getContent().getSection().getDescriptor()
                        .getThirdOptionalNode().toXml());
            }

            String fourthNode = "";
            if (element.getContent().getSection().getDescriptor()
                    .getFourthOptionalNode() != null) {
                fourthNode += XmlUtils.canonicalize(strings[5], element
                        .getContent().getSection().getDescriptor()
                        .getFourthOptionalNode().toXml());
            }

            // Gathers the field-ordered pieces; the pieces computed above enter the hash only
            // through this string.
            String oReference = "";

            // Set once the excluded element info is met; it ends the field-order walk, so later
            // ids add nothing.
            boolean found = false;

            Iterator it = element.getContent()
                    .getSection().getDescriptor().getFieldOrder().iterator();

            while (it.hasNext()) {
                String attributeId = (String) it.next();

                if (attributeId.equalsIgnoreCase(strings[4])) {
                    oReference += eValues;
                } else if (attributeId.equalsIgnoreCase(strings[8])) {
                    oReference += r0;
                } else if (attributeId.equalsIgnoreCase(strings[10])) {
                    oReference += t0;
                } else if (attributeId.equalsIgnoreCase(strings[6])) {
                    oReference += iReference;
                } else if (attributeId.equalsIgnoreCase(strings[12])) {
                    oReference += sReference;
                } else if (attributeId.startsWith(strings[9])) {
                    for (int j = 0; j < info
                            .getAlgorithms().length; j++) {
                        Algorithm algorithm = info
                                .getAlgorithms()[j];

                        if (attributeId.equals(strings[9] + algorithm.getDefinition()
                                .getName())) {
                            oReference += XmlUtils.canonicalize(strings[5], info
                                    .getAlgorithms()[j].toXml());
                            break;
                        }
                    }
                } else if (attributeId.equalsIgnoreCase(strings[11])) {
                    oReference += attrString;
                } else if (attributeId.equalsIgnoreCase(strings[3])) {
                    oReference += childElements;
                } else if (attributeId.equalsIgnoreCase(strings[15])) {
                    oReference += firstNode;
                } else if (attributeId.equalsIgnoreCase(strings[13])) {
                    oReference += secondNode;
                } else if (attributeId.equalsIgnoreCase(strings[14])) {
                    oReference += thirdNode;
                } else if (attributeId.equalsIgnoreCase(strings[0])) {
                    oReference += fourthNode;
                } else if (attributeId.startsWith(strings[2])) {
                    for (int j = 0; j < element
                            .getContent().getSection().getDescriptor().getElementInfos().size(); j++) {
                        ElementInfo eInfo =
                                (ElementInfo) element
                                        .getContent()
                                        .getSection().getDescriptor().getElementInfos()
                                        .get(j);

                        // The loop stops at the first matching info, so duplicate identity names
                        // after it are never considered for this id.
                        if (attributeId.equalsIgnoreCase(strings[2]
                                + eInfo.getIdentity().getName())) {
                            if (eInfo.getIdentity()
                                    .getName()
                                    .equals(eiToExclude
                                            .getIdentity()
                                            .getName())) {
                                // The name test against eiToExclude is case-sensitive, whereas the
                                // id match above ignores case.
                                found = true;
                            } else {
                                oReference += XmlUtils.canonicalize(strings[5],
                                        eInfo.toXml());
                            }
                            break;
                        }
                    }
                    // nothing after the excluded element enters the digest
                    if (found)
                        break;
                }
            }

            // The four strings are encoded with the charset in slot 1 and fed in this fixed order.
            // Reordering them, or changing the charset, changes the digest, and an unknown charset
            // name ends in the catch with a null result.
            md.update(dName.getBytes(strings[1]));
            md.update(eName.getBytes(strings[1]));
            md.update(eName0.getBytes(strings[1]));
            md.update(oReference.getBytes(strings[1]));

            /* Make digest */
            toCompute = md.digest();

        } catch (Exception e) {
            // Any failure, including a bad algorithm or charset name, is printed here and the
            // method returns null.
            e.printStackTrace();
        }

        return toCompute;
    }

    /**
     * Returns the canonical root node XML, followed by the value entries, reference, transform,
     * inner reference and source reference, in field order. The reference and transform are read
     * without null checks, so both must be present, and no exception is caught here.
     */
    static String buildAttributeString(SignedDocument info) throws UnsupportedEncodingException, CanonicalizationException {

        // first element that carries content
        int i = 0;
        while (((SignedElement) info.getElements().get(i)).getContent() == null || (disabled)) {
            i++;
        }
        SignedElement element = (SignedElement) info.getElements().get(i);

        // The root node's canonical XML is the start of the result, and the field-ordered pieces
        // are appended after it.
        String eName = XmlUtils.canonicalize(strings[5], info.getRootNode().toXml());

        ArrayList eList =
                element.getContent()
                        .getSection().getDescriptor().getValueEntries();

        String eValues = "";

        for (int j = 0; j < eList.size(); j++) {
            ValueEntry entry =
                    (ValueEntry) element
                            .getContent()
                            .getSection().getDescriptor().getValueEntries()
                            .get(j);
            String v0 =
                    entry.toXml();
            eValues += XmlUtils.canonicalize(strings[5], v0);
        }

        // Unlike the builders above, a null reference is not mapped to an empty string here.
        String r0 = XmlUtils.canonicalize(
                strings[5],
                element
                        .getContent()
                        .getSection()
                        .getDescriptor()
                        .getReference()
                        .toXml());

        String t0 = XmlUtils.canonicalize(
                strings[5],
                element
                        .getContent()
                        .getSection()
                        .getDescriptor()
                        .getTransform()
                        .toXml());

        String iReference = "";
        if (element.getContent().getSection().getDescriptor().getInnerReference() != null)
            iReference = XmlUtils.canonicalize(
                    strings[5],
                    element
                            .getContent()
                            .getSection()
                            .getDescriptor()
                            .getInnerReference()
                            .toXml());

        String sReference = "";
        if (element.getContent().getSection().getDescriptor().getSourceReference() != null)
            sReference = XmlUtils.canonicalize(strings[5],
                    element.getContent().getSection().getDescriptor().getSourceReference().toXml());

        Iterator it = element.getContent()
                .getSection().getDescriptor().getFieldOrder().iterator();

        // Only five ids are recognised in this method; any other field-order entry is ignored.
        while (it.hasNext()) {
            String attributeId = (String) it.next();

            if (attributeId.equalsIgnoreCase(strings[4])) {
                eName += eValues;
            } else if (attributeId.equalsIgnoreCase(strings[8])) {
                eName += r0;
            } else if (attributeId.equalsIgnoreCase(strings[10])) {
                eName += t0;
            } else if (attributeId.equalsIgnoreCase(strings[6])) {
                eName += iReference;
            } else if (attributeId.equalsIgnoreCase(strings[12])) {
                eName += sReference;
            }
        }
        // When XmlConfig.toggleFlag is true, each call inverts the shared disabled flag: false
        // becomes true after one call and false again after a second. This changes the
        // first-content search of every later call to any method in the class.
        if (XmlConfig.toggleFlag)
            disabled = disabled ^ true;

        return eName;
    }

    /**
     * Builds the same field-ordered reference, transform, inner reference and source reference
     * text as buildAttributeString, but starts from an empty string, with no root node and no
     * value entries. The reference and transform must be non-null, since their toXml is called
     * directly.
     */
    static String buildHeaderString(SignedDocument info) throws UnsupportedEncodingException, CanonicalizationException {

        // first element that carries content
        int i = 0;
        while (((SignedElement) info.getElements().get(i)).getContent() == null || (disabled)) {
            i++;
        }
        SignedElement element = (SignedElement) info.getElements().get(i);

        // Starts empty, so a field order naming none of the four ids yields an empty string.
        String eName = "";

        String r0 = XmlUtils.canonicalize(
                strings[5],
                element
                        .getContent()
                        .getSection()
                        .getDescriptor()
                        .getReference()
                        .toXml());

        String t0 = XmlUtils.canonicalize(
                strings[5],
                element
                        .getContent()
                        .getSection()
                        .getDescriptor()
                        .getTransform()
                        .toXml());

        String iReference = "";
        // The inner reference is optional; when it is absent, its field-order entry appends
        // nothing.
        if (element
                .getContent()
                .getSection()
                .getDescriptor()
                .getInnerReference() != null)
            iReference = XmlUtils.canonicalize(
                    strings[5],
                    element
                            .getContent()
                            .getSection()
                            .getDescriptor()
                            .getInnerReference()
                            .toXml());

        String sReference = "";
        if (element.getContent().getSection().getDescriptor().getSourceReference() != null)
            sReference = XmlUtils.canonicalize(strings[5],
                    element.getContent().getSection().getDescriptor().getSourceReference().toXml());

        Iterator it = element.getContent()
                .getSection().getDescriptor().getFieldOrder().iterator();

        // The check order is reference, transform, inner, source, and a matching id appends its
        // piece once for each time it appears.
        while (it.hasNext()) {
            String attributeId = (String) it.next();

            if (attributeId.equalsIgnoreCase(strings[8])) {
                eName += r0;
            } else if (attributeId.equalsIgnoreCase(strings[10])) {
                eName += t0;
            } else if (attributeId.equalsIgnoreCase(strings[6])) {
                eName += iReference;
            } else if (attributeId.equalsIgnoreCase(strings[12])) {
                eName += sReference;
            }
        }
        return eName;
    }

}
