/*
 * Builds XAdES signatures with Santuario and writes them out. Every entry point first stores the
 * job's SigningProperties in the inherited signingProperties field, because digestAlgorithm,
 * qualifyingProperties and complete all read it. A signing run follows a fixed order. newSignature
 * creates the ds:Signature, the caller adds its data references, and qualifyingProperties appends
 * the XAdES object, its SignedProperties reference and the KeyInfo. complete then digests every
 * reference and signs, and write serializes the result. counterSign follows the same order, but
 * nests the new signature inside the target signature's UnsignedSignatureProperties.
 */
package pl.com.galmelix.xml.xades;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;

import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.signature.ObjectContainer;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.Constants;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xml.security.utils.resolver.ResourceResolverContext;
import org.apache.xml.security.utils.resolver.ResourceResolverSpi;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.SignatureFileUtils;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SignerAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XmlUtils;

/**
 * Makes XAdES-BES signatures (XAdES-T when the signature type asks for a time stamp, through the
 * {@link XadesUpdateService}) with Santuario: a detached signature over a file (its name is the
 * reference), the data enveloped in the signature when the properties attach it, the file and its
 * signature in an ASiC-S container for the ASiC XAdES types, and counter signatures. The key signs
 * through the key's provider, as the other signers do. XML-DSig/XAdES names are the standards'.
 */
public class XadesSigner extends SignerAdapter {
    /**
     * Namespace bound to the "xades" prefix. Both QualifyingProperties builders declare it
     * explicitly, because xades only creates the prefixed element name.
     */
    static final String XADES_NS = "http://uri.etsi.org/01903/v1.3.2#";
    /**
     * Type URIs set on the reference to SignedProperties and on the reference to a countersigned
     * SignatureValue.
     */
    private static final String SIGNED_PROPERTIES = "http://uri.etsi.org/01903#SignedProperties";
    private static final String COUNTERSIGNED = "http://uri.etsi.org/01903#CountersignedSignature";

    /**
     * Optional: when null, no signature time stamp is added, even if the signature type asks for
     * one.
     */
    protected XadesUpdateService updateService;

    static {
        // Runs once at class load; Santuario must be initialised before any XMLSignature,
        // Transforms or Canonicalizer is built.
        Init.init();
    }

    public void setUpdateService(XadesUpdateService updateService) {
        this.updateService = updateService;
    }

    public void sign(URI input, URI output, SigningProperties properties) throws Exception {
        sign(new InputData(input), new OutputData(output), properties);
    }

    public void sign(InputData input, OutputData output, SigningProperties properties) throws Exception {
        signingProperties = properties;
        // Either the properties flag or an ASiC-S XAdES signature type selects container output.
        boolean asic = properties.isAsic() || properties.getSignatureType().isASICSXAdES();
        final byte[] data = DataReader.readBytes(input);
        final String name = input.getFileName();
        Document doc = XmlUtils.newDocumentBuilder().newDocument();
        XMLSignature signature = newSignature(doc);
        // The signature element is the document root, so the output holds only the signature and
        // the data it references.
        doc.appendChild(signature.getElement());
        // Data is enveloped when there is no file name to reference, or when attaching is asked
        // for outside ASiC. For example, "a.pdf" with attach on and ASiC off is enveloped, but
        // with ASiC on it is referenced by name, since the container carries the file.
        if (name == null || (properties.isDataAttach() && !asic)) {
            ObjectContainer object = new ObjectContainer(doc);
            object.setId(XmlUtils.newId());
            // The Object holds base64 text, and the base64-decode transform on its reference makes
            // the digest cover the original bytes, not their encoding.
            object.setEncoding(Transforms.TRANSFORM_BASE64_DECODE);
            object.appendChild(doc.createTextNode(Base64.getEncoder().encodeToString(data)));
            signature.appendObject(object);
            Transforms transforms = new Transforms(doc);
            transforms.addTransform(Transforms.TRANSFORM_BASE64_DECODE);
            signature.addDocument("#" + object.getId(), transforms, digestAlgorithm().getXmlAlgorithm());
        } else {
            // This resolver answers only a URI exactly equal to the file name, and returns the
            // bytes already read, so the detached reference is digested from memory.
            signature.addResourceResolver(new ResourceResolverSpi() {
                public boolean engineCanResolveURI(ResourceResolverContext context) {
                    return name.equals(context.uriToResolve);
                }

                public XMLSignatureInput engineResolveURI(ResourceResolverContext context) {
                    return new XMLSignatureInput(data);
                }
            });
            // No transforms: the digest is taken over the raw file bytes.
            signature.addDocument(name, null, digestAlgorithm().getXmlAlgorithm());
        }
        // Must run before complete: it adds the SignedProperties reference and KeyInfo, and
        // complete digests only the references present when it runs.
        Element properties2 = qualifyingProperties(signature);
        complete(signature, properties2);
        write(doc, input, output, asic);
    }

    /** Counter-signs the signature of the given id (the first one when null) of a signature document. */
    public void counterSign(InputData input, OutputData output, String signatureId, SigningProperties properties)
            throws Exception {
        signingProperties = properties;
        Document doc = XmlUtils.parseDocument(DataReader.readBytes(input));
        // Document order, so this also includes signatures nested as earlier counter signatures.
        NodeList signatures = doc.getElementsByTagNameNS(Constants.SignatureSpecNS, Constants._TAG_SIGNATURE);
        Element target = null;
        for (int i = 0; i < signatures.getLength() && target == null; i++) {
            Element candidate = (Element) signatures.item(i);
            // getAttributeNS returns an empty string for a missing Id, so a non-null signatureId
            // must match exactly; with a null id the first signature wins.
            if (signatureId == null || signatureId.equals(candidate.getAttributeNS(null, Constants._ATT_ID))) {
                target = candidate;
            }
        }
        if (target == null) {
            throw new IllegalArgumentException(signatureId);
        }
        Element value = XMLUtils.selectDsNode(target.getFirstChild(), Constants._TAG_SIGNATUREVALUE, 0);
        // The counter signature references the SignatureValue by Id, so one is created when
        // absent.
        if (!value.hasAttributeNS(null, Constants._ATT_ID)) {
            value.setAttributeNS(null, Constants._ATT_ID, XmlUtils.newId());
        }
        // Marks the attribute as a DOM ID so that "#id" resolves by getElementById when the
        // reference is digested.
        value.setIdAttributeNS(null, Constants._ATT_ID, true);
        // Looks for QualifyingProperties only directly under the target's Object children,
        // matching local names.
        Element qualifying = child(target, Constants._TAG_OBJECT, "QualifyingProperties");
        // A signature without XAdES properties gets a new Object and QualifyingProperties,
        // targeting it by its Id.
        if (qualifying == null) {
            ObjectContainer object = new ObjectContainer(doc);
            qualifying = xades(doc, "QualifyingProperties", XADES_NS);
            qualifying.setAttributeNS(Constants.NamespaceSpecNS, "xmlns:xades", XADES_NS);
            qualifying.setAttributeNS(null, "Target", "#" + target.getAttributeNS(null, Constants._ATT_ID));
            object.appendChild(qualifying);
            target.appendChild(object.getElement());
        }
        // Existing UnsignedProperties and UnsignedSignatureProperties are reused, but a new
        // CounterSignature is always added, so repeated counter signatures become siblings.
        Element unsigned = childOrNew(qualifying, "UnsignedProperties");
        Element counter = add(childOrNew(unsigned, "UnsignedSignatureProperties"), "CounterSignature");
        XMLSignature signature = newSignature(doc);
        counter.appendChild(signature.getElement());
        Transforms transforms = new Transforms(doc);
        transforms.addTransform(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
        signature.addDocument("#" + value.getAttributeNS(null, Constants._ATT_ID), transforms,
                digestAlgorithm().getXmlAlgorithm(), null, COUNTERSIGNED);
        // The counter signature gets its own QualifyingProperties inside its own Object, built
        // exactly as for a first signature.
        complete(signature, qualifyingProperties(signature));
        write(doc, input, output, false);
    }

    protected SupportedDigestAlgorithm digestAlgorithm() {
        SupportedDigestAlgorithm algorithm = signingProperties.getDigestAlgorithm();
        // Falls back to the library default when the job names no digest algorithm.
        return algorithm != null ? algorithm : SupportedDigestAlgorithm.getDefault();
    }

    protected XMLSignature newSignature(Document doc) throws Exception {
        String method;
        // Only RSA methods are chosen. SHA1, SHA224, SHA384 and SHA512 map to their RSA pairings,
        // and any other value, SHA256 included, gets RSA-SHA256.
        switch (digestAlgorithm()) {
            case SHA1: method = XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA1; break;
            case SHA224: method = XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA224; break;
            case SHA384: method = XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA384; break;
            case SHA512: method = XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA512; break;
            default: method = XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA256; break;
        }
        // SignedInfo is canonicalized with C14N without comments. The null argument is the base
        // URI.
        XMLSignature signature = new XMLSignature(doc, null, method, Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
        // The Id is what QualifyingProperties' Target points at.
        signature.setId(XmlUtils.newId());
        return signature;
    }

    /** The signature's QualifyingProperties (signing time, certificate, claimed role, commitment), referenced by it. */
    protected Element qualifyingProperties(XMLSignature signature) throws Exception {
        Document doc = signature.getDocument();
        // Parsed from the encoded certificate the key info holds; it supplies the digest, issuer,
        // serial and KeyInfo below.
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(signingProperties.getKeyCertInfo().getCert()));
        Element qualifying = xades(doc, "QualifyingProperties", XADES_NS);
        qualifying.setAttributeNS(Constants.NamespaceSpecNS, "xmlns:xades", XADES_NS);
        qualifying.setAttributeNS(null, "Target", "#" + signature.getId());
        Element signed = add(qualifying, "SignedProperties");
        String id = XmlUtils.newId();
        signed.setAttributeNS(null, Constants._ATT_ID, id);
        // Registered as a DOM ID so the "#id" reference added below can be resolved when digests
        // are generated.
        signed.setIdAttributeNS(null, Constants._ATT_ID, true);
        Element signatureProperties = add(signed, "SignedSignatureProperties");
        Date now = new Date();
        // The same instant goes both to the signing result and to SigningTime, so the two never
        // differ.
        if (signingResult != null) {
            signingResult.setTime(now);
        }
        // Instant.toString gives ISO-8601 in UTC with a trailing "Z".
        add(signatureProperties, "SigningTime").setTextContent(Instant.ofEpochMilli(now.getTime()).toString());
        Element cert = add(add(signatureProperties, "SigningCertificate"), "Cert");
        Element digest = add(cert, "CertDigest");
        ds(digest, Constants._TAG_DIGESTMETHOD).setAttributeNS(null, Constants._ATT_ALGORITHM,
                digestAlgorithm().getXmlAlgorithm());
        // The certificate digest uses the same algorithm as the signature, computed by the public
        // provider over the DER encoding.
        ds(digest, Constants._TAG_DIGESTVALUE).setTextContent(Base64.getEncoder().encodeToString(
                signingProperties.getPublicProvider().hashMessage(certificate.getEncoded(), digestAlgorithm())));
        Element issuerSerial = add(cert, "IssuerSerial");
        // The issuer is in RFC 2253 form, and the serial number is in decimal.
        ds(issuerSerial, Constants._TAG_X509ISSUERNAME).setTextContent(certificate.getIssuerX500Principal().getName());
        ds(issuerSerial, Constants._TAG_X509SERIALNUMBER).setTextContent(certificate.getSerialNumber().toString());
        // A SignerRole is written only when both the role and its value are set.
        if (signingProperties.getClaimedRole() != null && signingProperties.getClaimedRole().getValue() != null) {
            add(add(add(signatureProperties, "SignerRole"), "ClaimedRoles"), "ClaimedRole")
                    .setTextContent(signingProperties.getClaimedRole().getValue());
        }
        CommitmentType commitment = signingProperties.getCommitmentType();
        // A commitment without a URI is skipped. AllSignedDataObjects applies it to every
        // reference.
        if (commitment != null && commitment.getUri() != null) {
            Element indication = add(add(signed, "SignedDataObjectProperties"), "CommitmentTypeIndication");
            add(add(indication, "CommitmentTypeId"), "Identifier").setTextContent(commitment.getUri());
            add(indication, "AllSignedDataObjects");
        }
        ObjectContainer object = new ObjectContainer(doc);
        object.appendChild(qualifying);
        signature.appendObject(object);
        Transforms transforms = new Transforms(doc);
        transforms.addTransform(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
        // The Type URI marks this reference as the one covering SignedProperties.
        signature.addDocument("#" + id, transforms, digestAlgorithm().getXmlAlgorithm(), null, SIGNED_PROPERTIES);
        signature.addKeyInfo(certificate);
        return qualifying;
    }

    /** Digests the references, signs the canonical SignedInfo with the key's provider, time-stamps when asked. */
    protected void complete(XMLSignature signature, Element qualifying) throws Exception {
        // Computes DigestValue for every reference added so far; any reference added afterwards
        // would stay undigested.
        signature.getSignedInfo().generateDigestValues();
        ByteArrayOutputStream signedInfo = new ByteArrayOutputStream();
        // Writes the canonicalized SignedInfo, which is the exact byte string the signature value
        // must cover.
        signature.getSignedInfo().signInOctetStream(signedInfo);
        byte[] hash = signingProperties.getPublicProvider().hashMessage(signedInfo.toByteArray(), digestAlgorithm());
        fireBeginAction(1);
        // The private provider receives the precomputed hash together with the algorithm, not the
        // SignedInfo bytes. The begin and end events bracket the key operation.
        byte[] value = signingProperties.getKeyCertInfo().getPrivateProvider().signData(hash, digestAlgorithm(),
                signingProperties.getKeyCertInfo(), passwordContainer);
        fireEndAction(1);
        // Fills the SignatureValue that the XMLSignature constructor left empty.
        XMLUtils.selectDsNode(signature.getElement().getFirstChild(), Constants._TAG_SIGNATUREVALUE, 0)
                .setTextContent(Base64.getEncoder().encodeToString(value));
        // Time stamping happens only after SignatureValue is set, so the service receives a
        // completed signature.
        if (signingProperties.getSignatureType().hasTimestamp() && updateService != null) {
            fireBeginAction(0);
            updateService.addSignatureTimeStamp(signature.getElement(), qualifying, signingProperties, signingResult);
            fireEndAction(0);
        }
    }

    protected void write(Document doc, InputData input, OutputData output, boolean asic) throws Exception {
        byte[] signed = XmlUtils.serialize(doc);
        fireBeginAction(2);
        // The container is built from the signed XML and the input's URI, always labelled
        // XAdES-BES.
        if (asic) {
            SignatureFileUtils.createAsicContainer(signed, SignatureType.XAdES_BES, input.getInputURI(), output.getURI());
        } else {
            OutputStream out = output.toStream();
            out.write(signed);
            out.close();
            // For server storage, the bytes just streamed are also pushed to the output URI.
            if (output.isURI() && output.isServerStorage()) {
                DataWriter.writeData(output.getURI(), output.toBytes());
            }
        }
        fireEndAction(2);
    }

    static Element xades(Document doc, String name, String namespace) {
        // Only creates the prefixed element; the caller must declare xmlns:xades, as both
        // QualifyingProperties builders do.
        return doc.createElementNS(namespace, "xades:" + name);
    }

    static Element add(Element parent, String name) {
        // The child inherits the parent's namespace and prefix. For example, "SignedProperties"
        // under xades:QualifyingProperties becomes xades:SignedProperties in XADES_NS.
        Element element = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(),
                parent.getPrefix() == null ? name : parent.getPrefix() + ":" + name);
        parent.appendChild(element);
        return element;
    }

    static Element ds(Element parent, String name) {
        // Always uses the ds prefix in the XML-DSig namespace, whatever the parent's namespace is.
        Element element = parent.getOwnerDocument().createElementNS(Constants.SignatureSpecNS, "ds:" + name);
        parent.appendChild(element);
        return element;
    }

    /** The first child element of that local name, or (under != null) the first such child of a child named under. */
    private static Element child(Element parent, String under, String name) {
        // Searches at most two levels deep and compares local names only, ignoring namespaces.
        // With under set, only direct children of matching elements are checked.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && under == null && name.equals(n.getLocalName())) {
                return (Element) n;
            }
            Element found = n instanceof Element && under != null && under.equals(n.getLocalName())
                    ? child((Element) n, null, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Element childOrNew(Element parent, String name) {
        Element element = child(parent, null, name);
        // Reuses the first existing child of that name, or appends a new one in the parent's
        // namespace.
        return element != null ? element : add(parent, name);
    }
}
