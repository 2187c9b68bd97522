/*
 * Pulls IA5String values out of certificate extensions, assembles the ASN.1 pieces of a signed
 * request, turns a signer's authenticated attributes into Properties, finds a certificate by
 * issuer and serial number, and prints SHA-family digests of bytes and of XML nodes. Each
 * extraction method decodes the extension value with a template built on the spot and keeps only
 * the entries whose OID matches a fixed entry of the strings table. The request builders produce
 * an org.mozilla.jss.a.a value that buildEntry or buildEntryNamed then wraps together with a
 * signature. Every method is static; the only shared state is the strings table, filled once by
 * the static initializer and read by index everywhere else.
 */
package pl.com.galmelix.x509;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.NameFormat;
import org.mozilla.jss.pkix.primitive.RDN;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.CertificateHolder;
import pl.com.galmelix.asn1.GeneralName;
import pl.com.galmelix.asn1.KeyHolder;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;

/**
 * Static helper class; its methods keep no state between calls and read only the strings table.
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class CertUtils extends Object
{

    // Table read by fixed index throughout the class, used as dotted OIDs, message keys for
    // MessageManager, printed labels and charset names.
    private static final String[] strings;

    // Decodes the encoded string constants used by this class
    static 
    {
        // Holds 37 slots; count moves forward once for each segment decoded.
        String[] decoded = new String[37];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // Length of the first segment; each later segment length is read from the character that
        // follows the previous segment.
        char partLength = '\u0013';
        int key = 70;
        boolean lastBlock = false;
        // Starts at -1 so the increment at the top of the loop lands on index 0; on later passes
        // that same increment steps over the length character.
        int pos = -1;
        while (dataLength > 0)
        {
            pos++;
            char[] cx = data.substring(pos, pos + partLength).toCharArray();
            int idx = 0;
            do
            {
                int mask;
                // The mask depends on the character's position within its segment and repeats
                // every seven characters; it is combined with the block key before the XOR.
                switch (idx % 7)
                {
                    case 0:
                        mask = 115;
                        break;
                    case 1:
                        mask = 37;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 30;
                        break;
                    case 4:
                        mask = 102;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                cx[idx] = (char) (cx[idx] ^ (key ^ mask));
            }
            while (++idx < cx.length);
            decoded[count++] = new String(cx).intern();
            // Moves pos to the character just after the segment; if it is still inside the block,
            // that character is the next segment's length.
            if ((pos += partLength) < dataLength)
            {
                partLength = data.charAt(pos);
                continue;
            }
            // Both blocks have been consumed, so decoding stops.
            if (lastBlock)
            {
                break;
            }
            // the second block is decoded with its own key
            lastBlock = true;
            data = "";
            dataLength = ""
                    .length();
            // The second block gets a fresh first-segment length, a new key and pos reset to -1,
            // and the loop then runs over it exactly as over the first.
            partLength = 'B';
            key = 61;
            pos = -1;
        }
        strings = decoded;
    }

    public static List<String> extractStrings(Extension krs) 
    {
        // Describes one entry as SEQUENCE { OBJECT IDENTIFIER, GeneralName }; the extension value
        // is decoded as a SEQUENCE OF these.
        SEQUENCE.Template template = new SEQUENCE.Template();
        List<String> l = new ArrayList<String>();

        template.addElement(OBJECT_IDENTIFIER.getTemplate());
        template.addElement(GeneralName.getTemplate());

        String kt = krs.getExtnId().toDottedString();  // OBJECT IDENTIFIER
        // Extensions with any other OID return an empty list without being decoded.
        if (kt.equals(strings[4])) 
        {

            try 
            {
                SEQUENCE.OF_Template y3 = new SEQUENCE.OF_Template(template);
                ByteArrayInputStream bais = new ByteArrayInputStream(krs.getExtnValue().toByteArray());
                SEQUENCE seq = (SEQUENCE) y3.decode(bais);
                for (int i = 0; i < seq.size(); i++) 
                {
                    SEQUENCE entry = (SEQUENCE) seq.elementAt(i);
                    OBJECT_IDENTIFIER oid = (OBJECT_IDENTIFIER) entry.elementAt(0);
                    // Only entries whose OID equals strings[36] (compared ignoring case) are read;
                    // the GeneralName is kept only when its choice index is 6, the alternative
                    // whose value the code reads as an IA5String.
                    if ((oid != null) && oid.toDottedString().equalsIgnoreCase(strings[36])) 
                    {
                        GeneralName gn = (GeneralName) entry.elementAt(1);
                        if (gn.getChoiceIndex() == 6) 
                        {
                            l.add(((IA5String) gn.getValue()).toString());
                        }
                    }
                }
            } 
            catch (Exception ex1) 
            {
                ex1.printStackTrace();
            }

        }
        return l;
    }

    // Same decoding and filtering as extractStrings, but it accepts the extension OID strings[25]
    // and keeps entries whose OID is strings[29].
    public static List<String> extractValues(Extension krs) 
    {
        List<String> l = new ArrayList<String>();
        String ksa = krs.getExtnId().toDottedString();  // OBJECT IDENTIFIER
        SEQUENCE.Template template = new SEQUENCE.Template();
        template.addElement(OBJECT_IDENTIFIER.getTemplate());
        template.addElement(GeneralName.getTemplate());

        if (ksa.equals(strings[25])) 
        {
            try 
            {
                int i = 0;
                ByteArrayInputStream bais = new ByteArrayInputStream(krs.getExtnValue().toByteArray());
                SEQUENCE.OF_Template dr = new SEQUENCE.OF_Template(template);
                SEQUENCE seq = (SEQUENCE) dr.decode(bais);
                while (i < seq.size()) 
                {
                    SEQUENCE entry = (SEQUENCE) seq.elementAt(i);
                    OBJECT_IDENTIFIER oid = (OBJECT_IDENTIFIER) entry.elementAt(0);
                    if ((oid != null) && oid.toDottedString().equalsIgnoreCase(strings[29])) 
                    {
                        GeneralName gn = (GeneralName) entry.elementAt(1);
                        if (gn.getChoiceIndex() == 6) 
                        {
                            l.add(((IA5String) gn.getValue()).toString());
                        }
                    }
                    i += 1;
                }
            } 
            catch (Exception ex1) 
            {
                ex1.printStackTrace(); 
            }
        }
        return l;
    }

    // Returns the choice-6 GeneralName strings from every entry's first field, possibly in reverse
    // order.
    public static List<String> extractReversedStrings(Extension krs) 
    {
        ArrayList al = new ArrayList();
        String ktz = krs.getExtnId().toDottedString();  // OBJECT IDENTIFIER
        if (ktz.equals(strings[9])) 
        {
            try 
            {
                // Template for entries of the form SEQUENCE { [0] EXPLICIT CHOICE { [0] SEQUENCE
                // OF GeneralName, [1] RDN } OPTIONAL, [1] ANY OPTIONAL, [2] ANY OPTIONAL }.
                SEQUENCE.OF_Template y = new SEQUENCE.OF_Template(GeneralName.getTemplate());
                CHOICE.Template sr = new CHOICE.Template();
                sr.addElement(Tag.get(0L), y);
                sr.addElement(Tag.get(1L), new RDN.Template());
                SEQUENCE.Template template = new SEQUENCE.Template();
                template.addOptionalElement(new EXPLICIT.Template(new Tag(0L),sr));
                template.addOptionalElement(new EXPLICIT.Template(new Tag(1L),ANY.getTemplate()));
                template.addOptionalElement(new EXPLICIT.Template(new Tag(2L),ANY.getTemplate()));
                SEQUENCE ker = (SEQUENCE) new SEQUENCE.OF_Template(template).decode(new ByteArrayInputStream(krs.getExtnValue().toByteArray()));
                for (int i = 0; i < ker.size(); i++) 
                {
                    CHOICE choice = (CHOICE) ((EXPLICIT) ((SEQUENCE) ker.elementAt(i)).elementWithTag(new Tag(0L))).getContent();
                    // Only the [0] alternative, a list of GeneralNames, is read; an RDN
                    // alternative adds nothing.
                    if (choice.getTag().getNum() == 0) 
                    {
                        SEQUENCE names = (SEQUENCE) choice.getValue();
                        for (int idx = 0; idx < names.size(); idx++) 
                        {
                            GeneralName tt = (GeneralName) names.elementAt(idx);
                            if (tt.getChoiceIndex() == 6) 
                            {
                               al.add(((IA5String) tt.getValue()).toString());
                            }
                        }
                    }
                }
            } 
            catch (Exception ex1) 
            {
                ex1.printStackTrace();
            }
        }
        // The list is reversed only when it has at least two entries and its first entry starts
        // with strings[32]; for example ["a1","b","c"] with prefix "a" becomes ["c","b","a1"],
        // while a one-element list is left as it is.
        if ((al.size() > 1) && ((String) al.get(0)).startsWith(strings[32])) 
        {
            Collections.reverse(al);
        }
        return al;
    }

    // Builds SEQUENCE { requestInfo, AlgorithmIdentifier(signatureAlgorithm) with null parameters,
    // BIT STRING of the signature } in that order.
    public static SEQUENCE buildEntryNamed(org.mozilla.jss.a.a requestInfo, byte[] signature, OBJECT_IDENTIFIER signatureAlgorithm) 
    {
        // The second argument 0 sets the count of unused trailing bits, since the signature is
        // whole bytes.
        BIT_STRING o = new BIT_STRING(signature, 0);
        SEQUENCE ax = new SEQUENCE();
        ax.addElement(requestInfo);
        AlgorithmIdentifier addr = new AlgorithmIdentifier(signatureAlgorithm, null);
        ax.addElement(addr);
        ax.addElement(o);
        return ax;
    }

    // Same layout as buildEntryNamed, except that the algorithm OID is always strings[0].
    public static SEQUENCE buildEntry(org.mozilla.jss.a.a requestInfo, byte[] signature) 
    {
        BIT_STRING o = new BIT_STRING(signature, 0);
        SEQUENCE ax = new SEQUENCE();
        ax.addElement(requestInfo);
        AlgorithmIdentifier addr = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[0]), null);
        ax.addElement(addr);
        ax.addElement(o);
        return ax;
    }

    // Builds the a.a value from the integer 0, the name, the public key info and a one-element
    // attribute SEQUENCE; returns null if construction throws.
    public static org.mozilla.jss.a.a newRequestWithAttributes(SubjectPublicKeyInfo rsa, Name name, SEQUENCE elements) 
    {
        org.mozilla.jss.a.a enh = null;
        try 
        {
            INTEGER key = new INTEGER((long) 0);
            SET pdls = new SET();
            // A null elements argument is replaced by an empty SEQUENCE, so the SET always holds
            // exactly one member.
            if (elements == null) 
            {
                pdls.addElement(new SEQUENCE());
            } 
            else 
            {
                pdls.addElement(elements);
            }
            // The single attribute is SEQUENCE { OID strings[8], SET { elements } }.
            SEQUENCE set = new SEQUENCE();
            OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER(strings[8]);
            set.addElement(oid);
            set.addElement(pdls);
            SEQUENCE ax = new SEQUENCE();
            ax.addElement(set);
            enh = new org.mozilla.jss.a.a(key, name, rsa, ax);
        } 
        catch (Exception ex1) 
        {
            ex1.printStackTrace();
        }
        return enh;
    }

    // Exceptions here are swallowed without being printed; a failure shows up only as a null
    // return.
    public static org.mozilla.jss.a.a newRequest(SubjectPublicKeyInfo rsa, Name name) 
    {
        org.mozilla.jss.a.a enh = null;
        try 
        {
            INTEGER key = new INTEGER((long) 0);
            SEQUENCE elements = new SEQUENCE();
            SET pdls = new SET();
            pdls.addElement(elements);
            SEQUENCE set = new SEQUENCE();
            OBJECT_IDENTIFIER s2 = new OBJECT_IDENTIFIER(strings[26]);
            set.addElement(s2);
            set.addElement(pdls);
            SEQUENCE ax = new SEQUENCE();
            ax.addElement(set);
            ax = new SEQUENCE();
            enh = new org.mozilla.jss.a.a(key, name, rsa, ax);
        } 
        catch (Exception ex1) {
        }
        return enh;
    }

    // Same as newRequestWithAttributes, but it passes a KeyHolder to the a.a constructor instead
    // of SubjectPublicKeyInfo.
    public static org.mozilla.jss.a.a newRequestForHolder(KeyHolder kh, Name name, SEQUENCE elements) 
    {
        org.mozilla.jss.a.a enh = null;
        try 
        {
            INTEGER key = new INTEGER((long) 0);
            SET pdls = new SET();
            if (elements == null) 
            {
                pdls.addElement(new SEQUENCE());
            } 
            else 
            {
                pdls.addElement(elements);
            }
            SEQUENCE set = new SEQUENCE();
            OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER(strings[8]);
            set.addElement(oid);
            set.addElement(pdls);
            SEQUENCE ax = new SEQUENCE();
            ax.addElement(set);
            enh = new org.mozilla.jss.a.a(key, name, kh, ax);
        } 
        catch (Exception ex1) 
        {
            ex1.printStackTrace();
        }
        return enh;
    }

    // Maps each authenticated attribute to one property; decoding or formatting errors are thrown
    // to the caller.
    public static Properties toProperties(SignerInfo signature) throws Exception 
    {
        Properties h = new Properties();
        SET attrs = signature.getAuthenticatedAttributes();
        for (int i = 0; i < attrs.size(); i++) 
        {
            Attribute attr = (Attribute) attrs.elementAt(i);
            // Only the first value of each attribute is used; if two attributes map to the same
            // key, the later one overwrites the earlier.
            ASN1Value value = attr.getValues().elementAt(0);
            if (attr.getType().equals(new OBJECT_IDENTIFIER(strings[33]))) 
            {
                // The value is encoded back to DER and decoded with the OCTET STRING template, so
                // it can be turned into hex bytes under a localized key.
                h.setProperty(MessageManager.getMessage(strings[24]), CommonUtils.binToHex(((OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(value))).toByteArray()));
            } 
            else if (attr.getType().equals(new OBJECT_IDENTIFIER(strings[20]))) 
            {
                h.setProperty(MessageManager.getMessage(strings[3]), DateUtils.formatDate(((GeneralizedTime) ASN1Util.decode(GeneralizedTime.getTemplate(), ASN1Util.encode(value))).toDate())); 
            }
            else if (attr.getType().equals(new OBJECT_IDENTIFIER(strings[31]))) 
            {
                IssuerAndSerialNumber isr = (IssuerAndSerialNumber) ASN1Util.decode(IssuerAndSerialNumber.getTemplate(), ASN1Util.encode(value));
                // Fills the localized pattern with the issuer as an RFC 2253 string at {0} and the
                // decimal serial number at {1}.
                String issuerAndSerial = MessageFormat.format(MessageManager.getMessage(strings[2]), NameFormat.getRFC2253(isr.getIssuer()), isr.getSerialNumber().toString());
                h.setProperty(MessageManager.getMessage(strings[22]), issuerAndSerial);
            }
            else 
            {
                // Attribute types not listed above are keyed by their dotted OID, with the hex of
                // the value's full DER encoding.
                h.setProperty(attr.getType().toDottedString(), CommonUtils.binToHex(ASN1Util.encode(value)));
            }
        }
        return h;
    }

    // Returns the first certificate in the set whose issuer and serial number match; throws code
    // 1031 if any error occurs while scanning, and code 1032 if nothing matches.
    public static Certificate findCertificate(SET certStoreSet, IssuerAndSerialNumber issuerAndSN) throws CodedException 
    {
        Certificate certificate = null;
        certLookup : try 
        {
            for (int i = 0; i < certStoreSet.size(); i++) 
            {
                // Set members may be plain Certificates, which are wrapped as type 0 holders, or
                // CertificateHolders already; any other type fails the cast and leads to code
                // 1031.
                CertificateHolder holder = certStoreSet.elementAt(i) instanceof Certificate ? new CertificateHolder(0, (Certificate) certStoreSet.elementAt(i)) : (CertificateHolder) certStoreSet.elementAt(i);
                Certificate cert = null;
                // Holders of a type other than 0 are skipped, and the short-circuit means cert is
                // set only for type 0. Issuers are compared as RFC 2253 strings, and serials as
                // the INTEGER byte arrays.
                if ((holder.getType() == 0) && (NameFormat.getRFC2253((cert = holder.getCertificate()).getInfo().getIssuer()).equals(NameFormat.getRFC2253(issuerAndSN.getIssuer()))) && CommonUtils.compareBuffers(cert.getInfo().getSerialNumber().toByteArray(), issuerAndSN.getSerialNumber().toByteArray())) 
                {
                    certificate = cert;
                    // The labeled break leaves the try block at the first match, so later
                    // duplicates are never looked at.
                    break certLookup;
                }
            }
        } catch (Exception ex2) 
             {
                throw new CodedException(MessageManager.getMessage(strings[19]), 1031);
             }
        if (certificate == null) 
        {
            throw new CodedException(MessageManager.getMessage(strings[27]), 1032);
        } 
        else return certificate;
    }


    // Prints five digests of the same bytes, SHA-1 through SHA-512, each after its own label:
    // base64 when outPut is true, hex otherwise.
    public static void printHashes(byte[] hashedBytes, boolean outPut) 
    {
        try 
        {
            PublicProvider cryptProv = new PublicProvider();
            byte[] result = cryptProv.hashMessage(hashedBytes, SupportedDigestAlgorithm.SHA1);
            if (outPut) System.out.println(strings[5] + cryptProv.binToB64(result));
            else	System.out.println(strings[18] + ByteArrayUtil.toHexString(result));
            result = cryptProv.hashMessage(hashedBytes, SupportedDigestAlgorithm.SHA224);
            if (outPut) System.out.println(strings[23] + cryptProv.binToB64(result));
            else	System.out.println(strings[15] + ByteArrayUtil.toHexString(result));
            result = cryptProv.hashMessage(hashedBytes, SupportedDigestAlgorithm.SHA256);
            if (outPut) System.out.println(strings[30] + cryptProv.binToB64(result));
            else	System.out.println(strings[11] + ByteArrayUtil.toHexString(result));
            result = cryptProv.hashMessage(hashedBytes, SupportedDigestAlgorithm.SHA384);
            if (outPut) System.out.println(strings[21] + cryptProv.binToB64(result));
            else	System.out.println(strings[28] + ByteArrayUtil.toHexString(result));
            result = cryptProv.hashMessage(hashedBytes, SupportedDigestAlgorithm.SHA512);
            if (outPut) System.out.println(strings[17] + cryptProv.binToB64(result));
            else	System.out.println(strings[6] + ByteArrayUtil.toHexString(result));
        } 
        catch (Exception ex1) 
        {
            // A failure stops the sequence, but the digests already printed stay on standard
            // output.
            ex1.printStackTrace();
        }
    }

    // Prints a heading and then the five digests for the raw serialized node, followed by six
    // canonicalized forms: inclusive C14N, exclusive C14N and C14N 1.1, each without and with
    // comments.
    public static void printCanonicalHashes(final Node node, final boolean outPut) 
    {
        try 
        {
            String canonicalized = null;
            byte[] sourceBytes;
            System.out.println(strings[34]);
            // The raw serialization is hashed as it is, with no charset conversion, so it serves
            // as a baseline to compare the canonical forms against.
            sourceBytes = XmlSerializer.serializeNode(node);
            printHashes(sourceBytes, outPut);
            canonicalized = XmlUtils.encodeNodeToString(CanonicalMode.C14N_OMMIT_COMMENTS, node);
            System.out.println(strings[12]);
            // The first canonical form is turned into bytes with the charset named by strings[13],
            // and the remaining forms with strings[1].
            printHashes(canonicalized.getBytes(strings[13]), outPut);
            canonicalized = XmlUtils.encodeNodeToString(CanonicalMode.C14N_WITH_COMMENTS, node);
            System.out.println(strings[7]);
            printHashes(canonicalized.getBytes(strings[1]), outPut);
            canonicalized = XmlUtils.encodeNodeToString(CanonicalMode.C14N_EXC_OMMIT_COMMENTS, node);
            System.out.println(strings[35]);
            printHashes(canonicalized.getBytes(strings[1]), outPut);
            canonicalized = XmlUtils.encodeNodeToString(CanonicalMode.C14N_EXC_WITH_COMMENTS, node);
            System.out.println(strings[10]);
            printHashes(canonicalized.getBytes(strings[1]), outPut);
            canonicalized = XmlUtils.encodeNodeToString(CanonicalMode.C14N11_OMMIT_COMMENTS, node);
            System.out.println(strings[14]);
            printHashes(canonicalized.getBytes(strings[1]), outPut);
            canonicalized = XmlUtils.encodeNodeToString(CanonicalMode.C14N11_WITH_COMMENTS, node);
            System.out.println(strings[16]);
            printHashes(canonicalized.getBytes(strings[1]), outPut);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

}
