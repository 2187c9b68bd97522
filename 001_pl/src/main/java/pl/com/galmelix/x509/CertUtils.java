package pl.com.galmelix.x509;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ab;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.p;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.v;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.a;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.s;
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

@SuppressWarnings({"unchecked","rawtypes"})
public class CertUtils extends Object
{

    private static final String[] strings;

    // Decodes the encoded string constants used by this class
    static 
    {
        String[] decoded = new String[37];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char partLength = '\u0013';
        int key = 70;
        boolean lastBlock = false;
        int pos = -1;
        while (true)
        {
            pos++;
            char[] cx = data.substring(pos, pos + partLength).toCharArray();
            int idx = 0;
            do
            {
                int mask;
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
            if ((pos += partLength) < dataLength)
            {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastBlock)
            {
                break;
            }
            // the second block is decoded with its own key
            lastBlock = true;
            data = "";
            dataLength = ""
                    .length();
            partLength = 'B';
            key = 61;
            pos = -1;
        }
        strings = decoded;
    }

    public static List<String> extractStrings(a krs) 
    {
        Z template = new Z();
        List<String> l = new ArrayList<String>();

        template.a(S.e());
        template.a(GeneralName.getTemplate());

        String kt = krs.a().b();  // OBJECT IDENTIFIER
        if (kt.equals(strings[4])) 
        {

            try 
            {
                Y y3 = new Y(template);
                ByteArrayInputStream bais = new ByteArrayInputStream(krs.c().a());
                ac seq = (ac) y3.decode(bais);
                for (int i1 = 0; i1 < seq.a(); i1++) 
                {
                    ac entry = (ac) seq.a(i1);
                    S oid = (S) entry.a(0);
                    if ((oid != null) && oid.b().equalsIgnoreCase(strings[36])) 
                    {
                        GeneralName gn = (GeneralName) entry.a(1);
                        if (gn.getChoiceIndex() == 6) 
                        {
                            l.add(((v) gn.getValue()).toString());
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

    public static List<String> extractValues(a krs) 
    {
        List<String> l = new ArrayList<String>();
        String ksa = krs.a().b();  // OBJECT IDENTIFIER
        Z template = new Z();
        template.a(S.e());
        template.a(GeneralName.getTemplate());

        if (ksa.equals(strings[25])) 
        {
            try 
            {
                int i = 0;
                ByteArrayInputStream bais = new ByteArrayInputStream(krs.c().a());
                Y dr = new Y(template);
                ac seq = (ac) dr.decode(bais);
                while (i < seq.a()) 
                {
                    ac entry = (ac) seq.a(i);
                    S oid = (S) entry.a(0);
                    if ((oid != null) && oid.b().equalsIgnoreCase(strings[29])) 
                    {
                        GeneralName gn = (GeneralName) entry.a(1);
                        if (gn.getChoiceIndex() == 6) 
                        {
                            l.add(((v) gn.getValue()).toString());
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

    public static List<String> extractReversedStrings(a krs) 
    {
        ArrayList al = new ArrayList();
        String ktz = krs.a().b();  // OBJECT IDENTIFIER
        if (ktz.equals(strings[9])) 
        {
            try 
            {
                Y y = new Y(GeneralName.getTemplate());
                q sr = new q();
                sr.a(ah.a(0L), y);
                sr.a(ah.a(1L), new org.mozilla.jss.pkix.primitive.q());
                Z template = new Z();
                template.b(new K(new ah(0L),sr));
                template.b(new K(new ah(1L),org.mozilla.jss.asn1.e.d()));
                template.b(new K(new ah(2L),org.mozilla.jss.asn1.e.d()));
                ac ker = (ac) new Y(template).decode(new ByteArrayInputStream(krs.c().a()));
                for (int i = 0; i < ker.a(); i++) 
                {
                    p choice = (p) ((J) ((ac) ker.a(i)).a(new ah(0L))).a();
                    if (choice.getTag().a() == 0) 
                    {
                        ac names = (ac) choice.a();
                        for (int idx = 0; idx < names.a(); idx++) 
                        {
                            GeneralName tt = (GeneralName) names.a(idx);
                            if (tt.getChoiceIndex() == 6) 
                            {
                               al.add(((v) tt.getValue()).toString());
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
        if ((al.size() > 1) && ((String) al.get(0)).startsWith(strings[32])) 
        {
            Collections.reverse(al);
        }
        return al;
    }

    public static ac buildEntryNamed(org.mozilla.jss.a.a requestInfo, byte[] signature, S signatureAlgorithm) 
    {
        org.mozilla.jss.asn1.j o = new org.mozilla.jss.asn1.j(signature, 0);
        ac ax = new ac();
        ax.a(requestInfo);
        org.mozilla.jss.pkix.primitive.d addr = new org.mozilla.jss.pkix.primitive.d(signatureAlgorithm, null);
        ax.a(addr);
        ax.a(o);
        return ax;
    }

    public static ac buildEntry(org.mozilla.jss.a.a requestInfo, byte[] signature) 
    {
        org.mozilla.jss.asn1.j o = new org.mozilla.jss.asn1.j(signature, 0);
        ac ax = new ac();
        ax.a(requestInfo);
        org.mozilla.jss.pkix.primitive.d addr = new org.mozilla.jss.pkix.primitive.d(new S(strings[0]), null);
        ax.a(addr);
        ax.a(o);
        return ax;
    }

    public static org.mozilla.jss.a.a newRequestWithAttributes(s rsa, Name name, ac elements) 
    {
        org.mozilla.jss.a.a enh = null;
        try 
        {
            ax key = new ax((long) 0);
            ab pdls = new ab();
            if (elements == null) 
            {
                pdls.a(new ac());
            } 
            else 
            {
                pdls.a(elements);
            }
            ac set = new ac();
            S oid = new S(strings[8]);
            set.a(oid);
            set.a(pdls);
            ac ax = new ac();
            ax.a(set);
            enh = new org.mozilla.jss.a.a(key, name, rsa, ax);
        } 
        catch (Exception ex1) 
        {
            ex1.printStackTrace();
        }
        return enh;
    }

    public static org.mozilla.jss.a.a newRequest(s rsa, Name name) 
    {
        org.mozilla.jss.a.a enh = null;
        try 
        {
            ax key = new ax((long) 0);
            ac elements = new ac();
            ab pdls = new ab();
            pdls.a(elements);
            ac set = new ac();
            S s2 = new S(strings[26]);
            set.a(s2);
            set.a(pdls);
            ac ax = new ac();
            ax.a(set);
            ax = new ac();
            enh = new org.mozilla.jss.a.a(key, name, rsa, ax);
        } 
        catch (Exception ex1) {
        }
        return enh;
    }

    public static org.mozilla.jss.a.a newRequestForHolder(KeyHolder kh, Name name, ac elements) 
    {
        org.mozilla.jss.a.a enh = null;
        try 
        {
            ax key = new ax((long) 0);
            ab pdls = new ab();
            if (elements == null) 
            {
                pdls.a(new ac());
            } 
            else 
            {
                pdls.a(elements);
            }
            ac set = new ac();
            S oid = new S(strings[8]);
            set.a(oid);
            set.a(pdls);
            ac ax = new ac();
            ax.a(set);
            enh = new org.mozilla.jss.a.a(key, name, kh, ax);
        } 
        catch (Exception ex1) 
        {
            ex1.printStackTrace();
        }
        return enh;
    }

    public static Properties toProperties(org.mozilla.jss.pkcs7.p signature) throws Exception 
    {
        Properties h = new Properties();
        ab attrs = signature.h();
        for (int i3 = 0; i3 < attrs.a(); i3++) 
        {
            org.mozilla.jss.pkcs7.a attr = (org.mozilla.jss.pkcs7.a) attrs.a(i3);
            org.mozilla.jss.asn1.i value = attr.b().a(0);
            if (attr.a().equals(new S(strings[33]))) 
            {
                h.setProperty(MessageManager.getMessage(strings[24]), CommonUtils.binToHex(((U) ASN1Util.decode(U.d(), ASN1Util.encode(value))).a()));
            } 
            else if (attr.a().equals(new S(strings[20]))) 
            {
                h.setProperty(MessageManager.getMessage(strings[3]), DateUtils.formatDate(((am) ASN1Util.decode(am.a_3(), ASN1Util.encode(value))).a())); 
            }
            else if (attr.a().equals(new S(strings[31]))) 
            {
                org.mozilla.jss.pkcs7.j isr = (org.mozilla.jss.pkcs7.j) ASN1Util.decode(org.mozilla.jss.pkcs7.j.c(), ASN1Util.encode(value));
                String issuerAndSerial = MessageFormat.format(MessageManager.getMessage(strings[2]), isr.a().getRFC2253(), isr.b().toString());
                h.setProperty(MessageManager.getMessage(strings[22]), issuerAndSerial);
            }
            else 
            {
                h.setProperty(attr.a().b(), CommonUtils.binToHex(ASN1Util.encode(value)));
            }
        }
        return h;
    }

    public static Certificate findCertificate(ab certStoreSet, org.mozilla.jss.pkcs7.j issuerAndSN) throws CodedException 
    {
        Certificate certificate = null;
        certLookup : try 
        {
            for (int i = 0; i < certStoreSet.a(); i++) 
            {
                CertificateHolder holder = (CertificateHolder) certStoreSet.a(i);
                Certificate cert = null;
                if ((holder.getType() == 0) && ((cert = holder.getCertificate()).getInfo().getIssuer().getRFC2253().equals(issuerAndSN.a().getRFC2253())) && CommonUtils.compareBuffers(cert.getInfo().getSerialNumber().toByteArray(), issuerAndSN.b().toByteArray())) 
                {
                    certificate = cert;
                    break certLookup;
                }
            }
        } catch (InvalidBERException ex2) 
             {
                throw new CodedException(MessageManager.getMessage(strings[19]), 1031);
             }
        if (certificate == null) 
        {
            throw new CodedException(MessageManager.getMessage(strings[27]), 1032);
        } 
        else return certificate;
    }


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
            ex1.printStackTrace();
        }
    }

    public static void printCanonicalHashes(final Node node, final boolean outPut) 
    {
        try 
        {
            String canonicalized = null;
            byte[] sourceBytes;
            System.out.println(strings[34]);
            sourceBytes = XmlSerializer.serializeNode(node);
            printHashes(sourceBytes, outPut);
            canonicalized = XmlUtils.encodeNodeToString(CanonicalMode.C14N_OMMIT_COMMENTS, node);
            System.out.println(strings[12]);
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
