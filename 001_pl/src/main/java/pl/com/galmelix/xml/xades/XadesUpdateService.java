package pl.com.galmelix.xml.xades;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

import org.apache.xml.security.utils.Constants;
import org.apache.xml.security.utils.XMLUtils;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.w3c.dom.Element;

import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SignerAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.x509.TimeStampClient;
import pl.com.galmelix.xml.XmlUtils;

/**
 * The XAdES upgrade service VerifyingAdapter and SigningAdapter hand their password container,
 * certificate factory and action listener, given to {@link XadesVerifier} and to the XAdES signers.
 * Of the upgrade it does the signature time stamp (XAdES-T) the signers ask for; adding validation
 * data (XAdES-C/A) is not written.
 */
public class XadesUpdateService extends SignerAdapter {

    /** Adds a SignatureTimeStamp over the canonical SignatureValue to the signature's unsigned properties. */
    public void addSignatureTimeStamp(Element signature, Element qualifying, SigningProperties properties,
            SigningResultWrapper result) throws Exception {
        TimeStampingProperties timeStamping = properties.getTimeStampingProperties();
        // The time stamp's digest algorithm comes from the time-stamping properties and may differ
        // from the signature's.
        SupportedDigestAlgorithm algorithm = timeStamping.getDigestAlgorithm();
        Element value = XMLUtils.selectDsNode(signature.getFirstChild(), Constants._TAG_SIGNATUREVALUE, 0);
        // The hash is taken over the SignatureValue element in C14N without comments. This must
        // match the CanonicalizationMethod written below, or the stamp cannot be checked.
        byte[] hash = properties.getPublicProvider().hashMessage(
                XmlUtils.encodeNode(CanonicalMode.C14N_OMMIT_COMMENTS, value), algorithm);
        TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
        // The result gets the wrapper before the request, and the client fills it in.
        if (result != null) {
            result.setTimeStampingWrapper(wrapper);
        }
        ContentInfo token = new TimeStampClient(timeStamping, passwordContainer).createTimeStampRequestInto(hash,
                algorithm, wrapper, properties.getLocalStore(), certificateInfoWrapperFactory);
        ByteArrayOutputStream der = new ByteArrayOutputStream();
        // The token is DER-encoded, then stored base64 in EncapsulatedTimeStamp.
        token.encode(der);
        // Existing unsigned containers are reused. Every call appends another SignatureTimeStamp.
        Element unsigned = XadesSigner.childOrNew(XadesSigner.childOrNew(qualifying, "UnsignedProperties"),
                "UnsignedSignatureProperties");
        Element stamp = XadesSigner.add(unsigned, "SignatureTimeStamp");
        XadesSigner.ds(stamp, Constants._TAG_CANONICALIZATIONMETHOD).setAttributeNS(null, Constants._ATT_ALGORITHM,
                CanonicalMode.C14N_OMMIT_COMMENTS.toString());
        XadesSigner.add(stamp, "EncapsulatedTimeStamp").setTextContent(Base64.getEncoder().encodeToString(der.toByteArray()));
    }
}
