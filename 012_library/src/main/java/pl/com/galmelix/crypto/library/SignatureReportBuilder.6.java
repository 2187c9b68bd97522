package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.messages.MessageManagerLib;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.model.ContentElement;
import pl.com.galmelix.xml.model.DigestInput;
import pl.com.galmelix.xml.model.MainCertificate;
import pl.com.galmelix.xml.model.PublicKeyAlgorithm;
import pl.com.galmelix.xml.model.ReferenceEntry;
import pl.com.galmelix.xml.model.SignatureContext;
import pl.com.galmelix.xml.model.SignatureEntry;
import pl.com.galmelix.xml.model.SignatureReference;
import pl.com.galmelix.xml.model.VerificationReport;
import pl.com.galmelix.xml.model.common.SignatureAlgorithm;

public class SignatureReportBuilder {

    private static final String[] messageKeys;

    private PublicProvider provider;

    private Settings settings;
    private boolean enabled;
    private boolean strictMode;
    private boolean checkCertificates;

    /**
     * Builds one report entry per context, in context order, and one reference entry per digest
     * input. The entries are added to the report before they are filled, so a thrown exception
     * leaves a partly built entry in the report.
     */
    void processSignatures(VerificationReport report, SignatureContext[] contexts) throws Exception {
        // Iterate over each signature context.
        for (SignatureContext context : contexts) {
            // Create a container for the signature entry.
            SignatureEntry signatureEntry = new SignatureEntry();
            // Add the signature entry to the report.
            report.getSignatureEntries().add(signatureEntry);
            // Set the signature algorithm.
            signatureEntry.setSignatureAlgorithm(new SignatureAlgorithm(context.getHeader().getSignatureAlgorithm().getValue()));
            // Set the public key algorithm.
            signatureEntry.setPublicKeyAlgorithm(new PublicKeyAlgorithm(context.getHeader().getPublicKeyAlgorithm().getValue()));
            // Set the main certificate.
            if (context.getHeader().getMainCertificate() != null) {
                // The main certificate is optional in the header, so it is copied only when
                // present. The algorithm fields above are read without a null check and must
                // always exist.
                signatureEntry.setMainCertificate(new MainCertificate(context.getHeader().getMainCertificate().getValue()));
            }
            // Get the digest inputs.
            DigestInput[] digestInputs = context.getInputs();
            // An index loop is used because each handler receives the input's position i along
            // with the context, letting the results for one input be told apart from the others.
            for (int i = 0; i < digestInputs.length; i++) {
                // Get the current digest input.
                DigestInput digestInput = digestInputs[i];
                // Create a new reference entry.
                ReferenceEntry referenceEntry = new ReferenceEntry();
                // Set the reference descriptor.
                referenceEntry.setInput(digestInput);
                // Add the reference entry to the signature entry.
                signatureEntry.getReferenceEntries().add(referenceEntry);
                // Read the digest value.
                byte[] digestValue = null;
                // A missing external reference means the data is inline Base64. Otherwise it is
                // read from the referenced location. Either way the raw bytes are what the
                // detector inspects.
                if (digestInput.getExternalReference() == null) {
                    // If no external reference, decode from Base64.
                    digestValue = provider.b64ToBin(digestInput.getContent().getValue());
                }
                else {
                    // Read data from the external reference.
                    digestValue = DataReader.readData(digestInput.getExternalReference().getLocation());
                }
                // Detect the signature type.
                SignatureType signatureType = SignatureTypeDetector.detect(digestValue);
                // Process according to the detected signature type.
                if (signatureType.isPKCS7()) {
                    // Process PKCS7 signatures.
                    addPkcs7Signatures(context, referenceEntry, digestValue, i);
                }
                else if (signatureType.isPADES()) {
                    // Process PADES signatures.
                    addPadesSignatures(context, referenceEntry, digestValue, i);
                }
                else if (signatureType.isELS()) {
                    // Process ELS signatures.
                    addElsSignatures(context, referenceEntry, digestValue, i);
                }
                else if (signatureType.isXAdES() || signatureType.isEnveloped()) {
                    // Process XML signatures (XAdES or enveloped).
                    addXmlSignatures(context, referenceEntry, digestValue, i);
                }
                else if (signatureType.isASICSXAdES()) {
                    // Process ASICSXAdES signatures.
                    addAsicsXadesSignatures(context, referenceEntry, digestInput.getExternalReference(), i);
                }
                else if (signatureType.isASICSCAdES()) {
                    // Process ASICSCAdES signatures.
                    addAsicsCadesSignatures(context, referenceEntry, digestInput.getExternalReference(), i);
                }
                else if (signatureType.isSMIME()) {
                    // Process S/MIME signatures.
                    addSmimeSignatures(context, referenceEntry, digestValue, i);
                }
                else {
                    // Unrecognized signature type.
                    throw new Exception(SignatureReportBuilder.messageKeys[81]);
                }
                // Set certificate references if available.
                SignatureReference[] sigRefs = referenceEntry.getSignatureReferences();
                // Certificate references from the context are attached to every signature
                // reference the handler just produced for this input. When the handler left the
                // array null, or the context has no such references, nothing is attached.
                if ((sigRefs != null) && (context.getCertificateReferences() != null)) {
                    for (int k = 0; k < referenceEntry.getSignatureReferences().length; k++) {
                        referenceEntry.getSignatureReferences()[k].attach(context.getCertificateReferences());
                    }
                }
                // Set sign certificate references if available.
                sigRefs = referenceEntry.getSignatureReferences();
                // The signing-certificate references are attached in a second pass, after the
                // general certificate references, so each signature reference receives both sets
                // in that order.
                if ((sigRefs != null) && (context.getSignCertificateReferences() != null)) {
                    for (int k = 0; k < referenceEntry.getSignatureReferences().length; k++) {
                        referenceEntry.getSignatureReferences()[k].attach(context.getSignCertificateReferences());
                    }
                }
            }
        }
    }

    /**
     * Any failure here is turned into a null return, whether the external content is missing,
     * unreadable or null. Callers must treat null as "no content" rather than expect an exception.
     */
    public byte[] readContent(ContentElement content) {
        try {
            // If inline content exists, return it directly.
            if (content.getInlineContent() != null) {
                // Inline content takes precedence: when both inline and external content are set,
                // the external location is never read.
                return content.getInlineContent().getValue();
            }
            // Otherwise, read data from the external reference.
            return DataReader.readData(content.getExternalContent().getLocation());
        }
        catch (Exception ex) {
            // In case of error, return null.
            return null;
        }
    }

    /**
     * Configures timestamping on the verifying state from the shared settings. The properties
     * object comes from the settings, so the certificate and provider set here are stored on that
     * shared object, not on a private copy.
     */
    void applyTimeStamping(VerifyingProperties state, KeyCertInfo cert) throws EngineException {
        // Retrieve the timestamping settings from the settings object.
        TimeStampingProperties timeStampping = settings.getTimeStamping().getProperties();
        // If authorisation is required but no certificate is provided, throw an exception.
        if (timeStampping.isAuthorisation() && (cert == null)) {
            // A null certificate is rejected only when authorisation is switched on. Without
            // authorisation, null is accepted and stored as the key info.
            throw new EngineException(MessageManagerLib.getMessage(messageKeys[20]), 2015);
        }
        // Set the key certificate information in the timestamping properties.
        timeStampping.setKeyCertInfo(cert);
        // Assign a new PublicProvider instance for processing.
        timeStampping.setPublicProvider(new PublicProvider());
        // Apply the timestamping properties to the verifying properties.
        state.setTimeStampingProperties(timeStampping);
    }

    // Returns the given exception unchanged.
    private static Exception passThrough(Exception e) {
        // Returns its argument unchanged.
        return e;
    }
}
