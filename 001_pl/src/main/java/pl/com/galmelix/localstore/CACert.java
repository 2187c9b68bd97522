/*
 * Holds one CA certificate together with its parsed form, raw bytes, subject names, subject key
 * identifier, trust-list status and revocation sources (a CRL record, cached OCSP responses and an
 * OCSP responder address). The generateCACert overloads and createFromCertificate build instances
 * from DER bytes or an already parsed Certificate, and decode rebuilds one from an XML node that
 * toXML can produce. isOnTSL looks up the trust-list provider lazily and caches the answer in
 * onTslStatus. getRevocationInformation prefers CRL data and otherwise picks the newest matching
 * OCSP response. Element names, OIDs, digest names and format strings come from the strings table
 * built in the static initializer.
 */
package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.CertificateInfo;
import org.mozilla.jss.pkix.cert.CertificateParts;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.NameFormat;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.certificate.CertEntry;
import pl.com.galmelix.asn1.certificate.SignedData2;
import pl.com.galmelix.asn1.certificate.ReasonEntry;
import pl.com.galmelix.asn1.certificate.SignedMessage;
import pl.com.galmelix.asn1.certificate.TbsData;
import pl.com.galmelix.asn1.certificate.TypeValuePair;
import pl.com.galmelix.trustlist.Settings2;
import pl.com.galmelix.trustlist.TslInfoWrapper;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.x509.CertUtils;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

/***
 * Klasa przechowuje informację na temat certyfikatu CA - zarówno z poziomu
 * zaufanych jak i zaufanych warunkowo - zasadniczo certyfikat CA potrzebny jest
 * do weryfikacji certyfikatów końcowych
 * 
 */
public class CACert implements Comparable<CACert>
{
    /**
     * Parsed certificate; most getters, toString and the ID methods dereference it, so it must be
     * set before they are used.
     */
    private Certificate x509Certificate = null;

    /**
     * DER bytes as passed to the byte[] factories, or the re-encoding made by
     * createFromCertificate; getUID digests these bytes and toXML writes them as Base64.
     */
    private byte[] certBuffer = null;

    /**
     * Result of createSKI, either the extension's own value or a SHA-1 of the public key.
     */
    private byte[] subjectKeyIdentifier = null;

    /**
     * Sort key for compareTo; it stays "" when the byte[]/CRL factory swallows a name-extraction
     * failure.
     */
    private String rfc1485 = "";

    private String rfc2253 = "";

    private boolean qualifyingRoot = false;

    /**
     * May be null, in which case getRevocationInformation falls through to OCSP; toXML calls
     * getCRLAddress on it, so it must be set before serialising.
     */
    private CRLRevocationInfo crlRevocationInfo = null;

    private String ocspResponderAddress = null;

    /**
     * Starts empty; the Certificate factories replace it only with a non-empty list, while the
     * byte[]/List factory stores whatever list it is given.
     */
    private List<OCSPRevocationInfo> ocspRevocationList = new ArrayList<OCSPRevocationInfo>();

    /**
     * This and the other element-name fields are assigned at the end of the static initializer
     * from entries of strings.
     */
    public static final String cacertElementName;

    private static String certElementName;

    private static String crlUrlElementName;

    private static String ocspUrlElementName;

    private static String responderAddressElementName;

    /**
     * Text of an XML comment node read by decode, kept only for display.
     */
    private String comment = null;

    /**
     * Reports trust-list membership, querying LocalStore at most until a provider is found and
     * caching a positive result in onTslStatus.
     */
    public boolean isOnTSL()
    {
        boolean onTSL = false;

        {
            Certificate x509 = this.getX509Certificate();

            // The omit check runs before the cached status is read, so with the setting on, a
            // certificate that isPolishCertificate accepts reports false even if setOnTSL(YES) was
            // called earlier.
            if (ASN1Utils.isPolishCertificate(x509))
            {
                // Mechanizm listy TSL dla certyfikatów polskich
                boolean omitTSLforPoland = SdkSettings
                        .isOmitTSLforPoland();

                if (omitTSLforPoland)
                {

                    // Tutaj obsługa wyjątku - pomijanie listy TSL

                    return (onTSL);
                }
            }

            // A lookup happens only while the status is NOT_CHECKED and TSL use is enabled; a null
            // provider leaves NOT_CHECKED, so the next call retries, while success caches YES and
            // the provider.
            if (x509 != null)
            {
                if (onTslStatus == TslStatus.NOT_CHECKED
                        && SdkSettings.isUseTSL())
                {
                    Settings2 tspServiceProviderWrapper = LocalStore
                            .getCaCertTSLProvider(this);

                    if (tspServiceProviderWrapper != null)
                    {
                        onTSL = true;
                        this.onTslStatus = TslStatus.YES;
                        this.tspServiceProviderWrapper = tspServiceProviderWrapper;
                    }
                }
            }

            // The result always comes from the status, so after setOnTSL(YES) this is true without
            // any lookup, and any status other than YES gives false.
            onTSL = onTslStatus == TslStatus.YES;

        }

        return onTSL;
    }

    /**
     * Overrides the cached status; setting NOT_CHECKED makes the next isOnTSL call query
     * LocalStore again.
     */
    public void setOnTSL(TslStatus status)
    {
        this.onTslStatus = status;
    }

    public Settings2 getTspServiceProviderWrapper()
    {
        return tspServiceProviderWrapper;
    }

    public void setTspServiceProviderWrapper(
            Settings2 tspServiceProviderWrapper)
    {
        this.tspServiceProviderWrapper = tspServiceProviderWrapper;
    }

    /**
     * Filled by a successful lookup in isOnTSL or by the setter.
     */
    private Settings2 tspServiceProviderWrapper;

    public TslInfoWrapper getTslInfoWrapper()
    {
        return tslInfoWrapper;
    }

    public void setTslInfoWrapper(TslInfoWrapper tslInfoWrapper)
    {
        this.tslInfoWrapper = tslInfoWrapper;
    }

    private TslInfoWrapper tslInfoWrapper;

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    /**
     * Returns the cached responder URL, or else takes the first string of the extension whose OID
     * is strings[25] in the given certificate and caches it.
     */
    public String getOcspResponderAddress(Certificate cert)
    {
        if (ocspResponderAddress == null)
        {
            Extension cExt = cert.getInfo()
                    .getExtension(new OBJECT_IDENTIFIER(strings[25]));

            if (cExt == null)
            {
                return null;
            }

            List<String> urls = CertUtils.extractStrings(cExt);

            if (urls.isEmpty())
            {
                return null;
            }

            // Only the first extracted string is used; when the extension is absent or yields
            // nothing, nothing is cached and the extension is read again on the next call.
            String url = urls.get(0);

            if (url == null)
            {
                return null;
            }
            else
            {
                setOcspResponderAddress(url);
            }

            return url;
        }

        // Once an address is cached, the cert argument is ignored.
        return ocspResponderAddress;
    }

    /**
     * Looks in this CA's own OCSP list first and searches the caller's notifications only when
     * that finds no match, so the two lists are never merged or compared by date.
     */
    public OCSPRevocationInfo getOcspRevocationInfo(Certificate cert, List<OCSPRevocationInfo> notifications)
    {
        OCSPRevocationInfo ocspRevInfo = findLatestOcspRevocation(cert,x509Certificate,ocspRevocationList);

        if(ocspRevInfo==null && notifications!=null) {
            ocspRevInfo=findLatestOcspRevocation(cert,x509Certificate,notifications);
        }
        
        return ocspRevInfo;
    }
    
    /**
     * Returns the matching response with the latest producedAt among entries whose identifier
     * matches subjectcert as issued by issuercert; the list must be non-null because it is
     * iterated directly.
     */
    private static OCSPRevocationInfo findLatestOcspRevocation(Certificate subjectcert, Certificate issuercert, List<OCSPRevocationInfo> list) {

        OCSPRevocationInfo ocspRevInfo = null;
        
        for (Iterator<OCSPRevocationInfo> iterator = list.iterator(); iterator
                .hasNext();)
        {
            OCSPRevocationInfo revinfo = iterator
                    .next();

            ReasonEntry reasonEntry = revinfo.getOcspResponse();

            // Entries without a stored response are skipped.
            if (reasonEntry == null)
            {
                continue;
            }

        TypeValuePair typeValuePair = reasonEntry.getTypeValuePair();

        SignedMessage signedMessage;

        ASN1Value typeOid = typeValuePair.getType();

        // Only values typed VALUE_ID are decoded; any other type is ignored.
        if (typeOid.equals(TypeValuePair.VALUE_ID))
        {
            try
            {
                signedMessage = (SignedMessage) ASN1Utils
                        .decode(
                                SignedMessage.getTemplate(),
                                new ByteArrayInputStream(
                                        typeValuePair.getValue().toByteArray()));
            }
            catch (Exception e)
            {
                // An entry that fails to decode is skipped without reporting, so one bad response
                // does not stop the search.
                continue;
            }

            if (signedMessage == null)
            {
                continue;
            }

            TbsData tbsData = signedMessage.getTbs();

            if (tbsData == null)
            {
                continue;
            }

            // A single response can list several entries; each is checked on its own.
            for (int i = 0; i < tbsData.getInfoCount(); i++)
            {

                SignedData2 certEntry = tbsData.getInfo(i);

                CertEntry ce = certEntry.getVersion();

                // Builds an identifier for subjectcert under issuercert, passing the entry's own
                // issuer part, then compares it with the entry through sameCertId.
                CertEntry crtToCheck = ASN1Utils
                        .createCertIdentifier(subjectcert,
                                ce.getIssuer(), issuercert);

                if (ASN1Utils.sameCertId(ce, crtToCheck))
                {
                    // sprawdzenie czy znaleziona notyfikacja
                    // jest nowsza od dotychczasowej
                    if (ocspRevInfo == null)
                    {
                        ocspRevInfo = revinfo;
                    }
                    else if (ocspRevInfo.getProducedAt() != null
                            && revinfo.getProducedAt() != null
                            && ocspRevInfo.getProducedAt().toDate()
                                    .before(
                                            revinfo.getProducedAt()
                                                    .toDate()))
                    {
                        // A later match replaces the held one only when both producedAt values
                        // exist and the new one is strictly later; e.g. held 10:00, candidate
                        // 12:00 replaces it, but a second 10:00 or a missing date keeps the first
                        // match.
                        ocspRevInfo = revinfo;
                    }
                }
            }

        }
    }

        return ocspRevInfo;
}

    private void setOcspRevocationList(List<OCSPRevocationInfo> ocspRevocationList)
    {
        this.ocspRevocationList = ocspRevocationList;
    }

    public CRLRevocationInfo getCrlRevocationInfo()
    {
        return crlRevocationInfo;
    }

    public void setCrlRevocationInfo(CRLRevocationInfo crlRevocationInfo)
    {
        this.crlRevocationInfo = crlRevocationInfo;
    }

    public synchronized String getOcspResponderAddress()
    {
        return ocspResponderAddress;
    }

    public synchronized void setOcspResponderAddress(String ocspResponderAddress)
    {
        this.ocspResponderAddress = ocspResponderAddress;
    }

    private TslStatus onTslStatus = TslStatus.NOT_CHECKED;

    /**
     * CRL data wins whenever a current CRL or any historical CRL is present; a null CRL record, or
     * one with neither, falls through to the OCSP search.
     */
    public RevocationInformation getRevocationInformation(Certificate cert, List<OCSPRevocationInfo> revocations)
    {
        if (this.crlRevocationInfo != null)
        {
            if (this.crlRevocationInfo.getCurrentCrl() != null)
            {
                return crlRevocationInfo;
            }
            else if (!this.crlRevocationInfo.getHistoricalCRLs().isEmpty())
            {
                return crlRevocationInfo;
            }
        }

        return getOcspRevocationInfo(cert, revocations);
    }

    public boolean isQualifyingRoot()
    {
        return qualifyingRoot;
    }

    public void setQualifyingRoot(boolean qualifyingRoot)
    {
        this.qualifyingRoot = qualifyingRoot;
    }

    public byte[] getCertBuffer()
    {
        return certBuffer;
    }

    public void setCertBuffer(byte[] certBuffer)
    {
        this.certBuffer = certBuffer;
    }

    public String getRFC1485()
    {
        return rfc1485;
    }

    public void setRFC1485(String cn)
    {
        this.rfc1485 = cn;
    }

    public Certificate getX509Certificate()
    {
        return x509Certificate;
    }

    public void setX509Certificate(Certificate x509Certificate)
    {
        this.x509Certificate = x509Certificate;
    }

    public byte[] getSubjectKeyIdentifier()
    {
        return subjectKeyIdentifier;
    }

    public void setSubjectKeyIdentifier(byte[] subjectKeyIdentifier)
    {
        this.subjectKeyIdentifier = subjectKeyIdentifier;
    }

    /**
     * Returns the subject key identifier, taking it from the extension with OID strings[15] when
     * present and computing it from the public key otherwise.
     */
    public static byte[] createSKI(CertificateInfo certInfo)
            throws CryptoException
    {
        Extension extSKIAuth = certInfo
                .getExtension(new OBJECT_IDENTIFIER(strings[15]));

        ASN1Value skiEncodedValue = null;
        if (extSKIAuth != null)
        {
            try { // jss.jar's decode reports a malformed encoding as InvalidBERException
            skiEncodedValue = ASN1Util
                    .decode(OCTET_STRING.getTemplate(),
                            extSKIAuth
                                    .getExtnValue().toByteArray());
            } catch (InvalidBERException e) { throw new CryptoException(e.getMessage(), e); }

            // The extension value is itself an encoded OCTET STRING, so its content bytes are the
            // identifier.
            return ((OCTET_STRING) skiEncodedValue).toByteArray();
        }
        else
        {
            // Without the extension, the identifier is the SHA-1 of the subject public key bits,
            // giving a 20-byte value.
            byte[] pubKey = certInfo
                    .getSubjectPublicKeyInfo().getSubjectPublicKey().getBits();

            return new PublicProvider().hashMessage(
                    pubKey, SupportedDigestAlgorithm.SHA1);
        }
    }

    /**
     * Tworzy encję CACert na podstawie certyfikatu przekazanego w mierzeniu
     * 
     * @param rawCACert
     *            surowy certyfikat w postaci tablicy bajtów
     * @return encja CACert zawierająca podstawowe informacje z certyfikatu
     * @throws CryptoException
     *             rzumywany wyjątek z zakresu operacji kryptograficznych
     */
    public static CACert generateCACert(byte[] rawCACert, List<OCSPRevocationInfo> revocations)
            throws CryptoException
    {
        // Decoding and RFC 1485 extraction errors are rethrown as CryptoException, and the
        // revocation list is stored unchecked, so a null list later breaks getOcspRevocationInfo.
        CACert caCert = new CACert();

        try { // jss.jar's decode and getRFC1485 report a malformed encoding as InvalidBERException
        caCert.setX509Certificate((Certificate) ASN1Util
                .decode(Certificate.getTemplate(),
                        rawCACert));

        caCert.setCertBuffer(rawCACert);
        caCert.setRFC1485(caCert.getX509Certificate().getInfo()
                .getSubject().getRFC1485());
        } catch (InvalidBERException e) { throw new CryptoException(e.getMessage(), e); }

        // This call sits outside the try, so it runs only after decoding succeeded.
        caCert.setRFC2253(NameFormat.getRFC2253(caCert.getX509Certificate().getInfo().getSubject()));

        caCert.setOcspRevocationList(revocations);
        caCert.setSubjectKeyIdentifier(createSKI(caCert
                .getX509Certificate().getInfo()));

        return caCert;
    }

    /**
     * Builds from DER bytes with CRL data; unlike the list overload, subject-name failures are
     * swallowed here and leave the names at their defaults.
     */
    public static CACert generateCACert(byte[] rawCACert,
            CRLRevocationInfo crlRevocationInfo) throws CryptoException
    {
        CACert caCert = new CACert();

        try { // jss.jar's decode reports a malformed encoding as InvalidBERException
        caCert.setX509Certificate((Certificate) ASN1Util
                .decode(Certificate.getTemplate(),
                        rawCACert));
        } catch (InvalidBERException e) { throw new CryptoException(e.getMessage(), e); }

        caCert.setCertBuffer(rawCACert);


        // If RFC 1485 fails, both names stay "", and such certificates sort before all others in
        // compareTo.
        try
        {
            caCert.setRFC1485(caCert.getX509Certificate().getInfo()
                    .getSubject().getRFC1485());
            caCert.setRFC2253(NameFormat.getRFC2253(caCert.getX509Certificate().getInfo().getSubject()));

        }
        catch (Exception e)

        {
        }

        caCert.setCrlRevocationInfo(crlRevocationInfo);
        caCert.setSubjectKeyIdentifier(createSKI(caCert
                .getX509Certificate().getInfo()));

        return caCert;
    }

    /**
     * Same as the CRL overload but also stores the responder URL; any failure, including a
     * CryptoException from inside, is printed and wrapped in a new CryptoException.
     */
    public static CACert generateCACert(byte[] rawCACert,
            CRLRevocationInfo crlRevocationInfo, String odcSrvURL)
            throws CryptoException
    {
        try
        {
            CACert caCert = generateCACert(rawCACert,
                    crlRevocationInfo);

            caCert.setOcspResponderAddress(odcSrvURL);

            return caCert;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new CryptoException(e.getMessage(), e);
        }
    }

    public static CACert generateCACert(Certificate cert,
            CRLRevocationInfo crlRevocationInfo) throws CryptoException
    {
        // Delegates with no OCSP list, so the default empty list is kept.
        return generateCACert(cert, crlRevocationInfo, (List<OCSPRevocationInfo>)null);

    }

    public static CACert generateCACert(Certificate cert,
            List<OCSPRevocationInfo> ocspRevocations) throws CryptoException
    {
        // Delegates with no CRL record, so crlRevocationInfo stays null and revocation lookups go
        // straight to OCSP.
        return generateCACert(cert, null, ocspRevocations);

    }


    /**
     * Starts from createFromCertificate and applies only the revocation inputs that carry data.
     */
    public static CACert generateCACert(Certificate cert,
            CRLRevocationInfo crlRevocationInfo, List<OCSPRevocationInfo> ocspRevocationList) throws CryptoException
    {
        CACert caCert = createFromCertificate(cert);

        if (crlRevocationInfo != null)
        {
            caCert.setCrlRevocationInfo(crlRevocationInfo);
        }

        if (ocspRevocationList != null)
        {
            // An empty list is ignored, leaving the instance's own empty list in place.
            if(ocspRevocationList.isEmpty()==false)
            caCert.setOcspRevocationList(ocspRevocationList);
        }

        return caCert;
    }

    /**
     * Fills the certificate, bytes, both subject names and the SKI from a parsed certificate.
     */
    private static CACert createFromCertificate(Certificate cert)
            throws CryptoException
    {
        CACert caCert = new CACert();

        caCert.setX509Certificate(cert);
        // The buffer is a fresh encoding of the parsed object, so getUID here depends on the
        // encoder's output, not on bytes read from elsewhere.
        caCert.setCertBuffer(ASN1Util
                .encode(cert));
        try { // jss.jar's getRFC1485 reports a malformed name as InvalidBERException
        caCert.setRFC1485(caCert.getX509Certificate().getInfo()
                .getSubject().getRFC1485());
        } catch (InvalidBERException e) { throw new CryptoException(e.getMessage(), e); }
        caCert.setRFC2253(NameFormat.getRFC2253(caCert.getX509Certificate().getInfo().getSubject()));

        caCert.setSubjectKeyIdentifier(createSKI(caCert
                .getX509Certificate().getInfo()));
        return caCert;
    }

    /**
     * Despite the name, no revocation data is attached; this is createFromCertificate alone.
     */
    public static CACert generateCACertAndRevocation(Certificate cert)
            throws CryptoException
    {
        return createFromCertificate(cert);
    }

    /**
     * Serialises the certificate, CRL address and optional responder address to XML bytes in the
     * given encoding; level is used only for the debug comment.
     */
    public byte[] toXML(String encoding, boolean debug, int level)
            throws CryptoException
    {
        PublicProvider cryptoProvider = new PublicProvider();

        XmlWriter writer = new XmlWriter("", encoding);

        writer.writeIndentedValue(strings[0], true);

        if (debug)
        {
            // The debug text goes in as an XML comment, which decode later reads back into
            // comment.
            writer.writeComment(toDebugString(level));
        }

        writer.writeIndentedValue(certElementName,
                false);
        writer.writeEscaped(cryptoProvider
                .binToB64(certBuffer));

        writer.writeTag(certElementName);

        writer.writeIndentedValue(crlUrlElementName,
                false);
        // Requires crlRevocationInfo to be set.
        writer.writeEscaped(crlRevocationInfo.getCRLAddress());

        writer.writeTag(crlUrlElementName);

        // The responder element is written only when an address is known; decode then leaves the
        // address null.
        if (ocspResponderAddress != null)
        {
            writer.writeIndentedValue(responderAddressElementName,
                    false);
            writer.writeEscaped(ocspResponderAddress);

            writer.writeTag(responderAddressElementName);
        }
        writer.writeTag(cacertElementName);

        byte[] resultBuffer = writer.toByteArray();

        // Inicjalizacja tablicy węzłów w LocalStore, jeśli jej brak
        if (LocalStore.getXmlNodes() == null)
        {
            // Side effect on LocalStore: a four-slot node array is created only if none exists;
            // the returned bytes do not depend on it.
            LocalStore.setXmlNodes(new BaseXmlNode[4]);
        }

        return resultBuffer;
    }

    /**
     * Rebuilds a CACert from the child elements of node, matching them by local name.
     */
    public static CACert decode(Node node) throws XmlException,
            CryptoException
    {
        PublicProvider cryptoProvider = new PublicProvider();

        byte[] certBuffer = null;

        String crlAddress = "";

        String ocspResponderAddress = null;

        String comment = null;

        List<String> ocspAddressList = new ArrayList<>();

        for (int i = 0; i < node.getChildNodes().getLength(); i++)
        {
            // Children without a local name are skipped unless they are comment nodes; with
            // several comments, the last one wins.
            if (node.getChildNodes().item(i).getLocalName() == null)
            {
                if (node.getChildNodes().item(i).getNodeType() == Node.COMMENT_NODE)
                {
                    comment = node.getChildNodes().item(i).getTextContent();
                }
            }

            else if (node.getChildNodes().item(i).getLocalName()
                    .equals(certElementName))
            {
                // Each matched element must have a child node holding its value, since item(0) is
                // read directly.
                certBuffer = cryptoProvider
                        .b64ToBin(XmlSerializer.passThrough(node
                                .getChildNodes().item(i).getChildNodes().item(0)
                                .getNodeValue()));
            }
            else if (node.getChildNodes().item(i).getLocalName()
                    .equals(crlUrlElementName))
            {
                // A single CRL address is kept, the last one found; it stays "" when the element
                // is missing.
                crlAddress = XmlSerializer
                        .passThrough(node.getChildNodes().item(i)
                                .getChildNodes().item(0).getNodeValue());
            }
            else if (node.getChildNodes().item(i).getLocalName()
                    .equals(ocspUrlElementName))
            {
                // OCSP URLs accumulate in document order and all go into the CRL record.
                ocspAddressList.add(XmlSerializer.passThrough(node
                        .getChildNodes().item(i).getChildNodes().item(0)
                        .getNodeValue()));
            }
            else if (node.getChildNodes().item(i).getLocalName()
                    .equals(responderAddressElementName))
            {
                ocspResponderAddress = XmlSerializer
                        .passThrough(node
                                .getChildNodes().item(i).getChildNodes().item(0)
                                .getNodeValue());
            }

        }

        // Goes through the URL overload, so any failure, such as a missing certificate element,
        // arrives as CryptoException.
        CACert caCert = CACert.generateCACert(
                certBuffer, new CRLRevocationInfo(crlAddress,
                        ocspAddressList), ocspResponderAddress);

        if (comment != null)
        {
            caCert.setComment(comment);
        }

        return caCert;
    }

    /**
     * Hex digest, using the algorithm named by strings[17], of certBuffer.
     */
    public String getUID() throws NoSuchAlgorithmException
    {
        return ByteArrayUtil
                .toHexString(MessageDigest.getInstance(strings[17]).digest(certBuffer));
    }

    /**
     * Hex digest, using the algorithm named by strings[11], of the to-be-signed part only, so the
     * signature bytes do not affect the ID; any failure is printed and gives null.
     */
    public String generateID() {
        try {
            byte[] encoding = CertificateParts.getInfoEncoding(x509Certificate);

            return ByteArrayUtil.toHexString(MessageDigest.getInstance(strings[11]).digest(encoding));

        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }

    }


    /**
     * Formats the subject common name and the serial number in hexadecimal with the pattern
     * strings[18].
     */
    public String getShortInfo() throws InvalidBERException
    {
        String subjectCN = NameFormat.getCommonName(x509Certificate.getInfo()
                .getSubject()).toString();

        String serialNumber = x509Certificate.getInfo()
                .getSerialNumber().toString(16);

        return String.format(strings[18], subjectCN,
                serialNumber);

    }

    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();

        result.append(strings[3]);

        // Each field is read in its own try, so a failure drops only that field and its label
        // still appears.
        try
        {
            result.append(NameFormat.getFullRFC2253(x509Certificate.getInfo().getSubject(), ""));
        }
        catch (Exception e)
        {
        }

        result.append(strings[7]);

        try
        {
            result.append(NameFormat.getFullRFC2253(x509Certificate.getInfo().getIssuer(), ""));
        }
        catch (Exception e)
        {
        }

        result.append(strings[23]);

        try
        {
            // The serial number is printed in base 16, e.g. 255 becomes "ff".
            result.append(x509Certificate.getInfo().getSerialNumber().toString(16));

        }

        catch (Exception e)

        {

        }

        result.append(strings[6]);

        try
        {
            result.append(String.format(strings[12],
                    x509Certificate.getInfo().getNotBefore()));
            result.append(strings[13] + String.format(strings[12],
                    x509Certificate.getInfo().getNotAfter()));

        }
        catch (Exception e)
        {
        }

        result.append(strings[22]);
        // The TSL status is printed as cached, without triggering a lookup.
        result.append(onTslStatus.toString());

        return result.toString();
    }

    /**
     * Multi-line text for the XML debug comment, prefixed with the nesting level i.
     */
    private String toDebugString(int i)
    {
        StringBuilder result = new StringBuilder();
        StringBuilder debugLevel = new StringBuilder();

        debugLevel.append(strings[4]).append(i).append(strings[24]);

        result.append(debugLevel);

        result.append(strings[16]);

        try
        {
            result.append(NameFormat.getFullRFC2253(x509Certificate.getInfo().getSubject(), ""));
        }
        catch (Exception e)
        {
        }

        result.append(strings[8]);

        try
        {
            result.append(NameFormat.getFullRFC2253(x509Certificate.getInfo().getIssuer(), ""));
        }
        catch (Exception e)
        {
        }

        result.append(strings[19]);

        try
        {
            result.append(x509Certificate.getInfo().getSerialNumber().toString(16));

        }

        catch (Exception e)

        {

        }

        result.append(strings[9]);

        try
        {
            result.append(String.format(strings[21],
                    x509Certificate.getInfo().getNotBefore()));
            result.append(strings[2] + String.format(strings[12],
                    x509Certificate.getInfo().getNotAfter()));

        }
        catch (Exception e)
        {
        }

        return result.toString();
    }

    /**
     * Orders by the RFC 1485 subject string, case-sensitive; two certificates with the same
     * subject compare equal even if keys or serials differ.
     */
    @Override
    public int compareTo(CACert arg0)
    {
        return rfc1485.compareTo(arg0.rfc1485);
    }

    public String getRFC2253() {
        return rfc2253;
    }

    public void setRFC2253(String rfc2253) {
        this.rfc2253 = rfc2253;
    }


    /**
     * Lookup table filled once in the static initializer.
     */
    private static final String[] strings;

    // Odszyfrowanie tablicy napisów
    static {
        // Holds 26 entries; the last step copies five of them into the element-name fields.
        String[] s = new String[26];
        String s2 = "";
        int i = 0;
        int length = "".length();
        int j = 13;
        int key = 32;
        boolean lastPart = false;
        for (int i2 = -1; length > 0; ) {
            i2++;
            char[] chars = s2.substring(i2, i2 + j).toCharArray();
            int k = 0;
            do {
                int mask;
                // The mask cycles with period 7 by character position, and each character is XORed
                // with key ^ mask.
                switch (k % 7) {
                    case 0:
                        mask = 27;
                        break;
                    case 1:
                        mask = 106;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 29;
                        break;
                    case 4:
                        mask = 36;
                        break;
                    case 5:
                        mask = 116;
                        break;
                    default:
                        mask = 97;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            s[i++] = new String(chars).intern();
            // After each chunk, the character that follows it gives the length of the next chunk.
            if ((i2 += j) < length) {
                j = s2.charAt(i2);
                continue;
            }
            if (lastPart) {
                break;
            }
            // The second pass switches source, chunk length and key; lastPart ends the loop after
            // it.
            s2 = "";
            length = "".length();
            j = 2;
            i2 = -1;
            key = 84;
            lastPart = true;
        }
        strings = s;
        // Element names are assigned only after the table is complete, so they never refer to an
        // empty slot.
        cacertElementName = strings[14];
        certElementName = strings[20];
        crlUrlElementName = strings[5];
        ocspUrlElementName = strings[1];
        responderAddressElementName = strings[10];
    }
}
