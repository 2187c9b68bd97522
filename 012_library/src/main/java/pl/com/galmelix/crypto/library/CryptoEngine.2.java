package pl.com.galmelix.crypto.library;

import java.io.File;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import pl.com.galmelix.common.DigestUtils;
import pl.com.galmelix.crypto.common.utils.FileUtil;
import pl.com.galmelix.crypto.common.utils.InputUtils;
import pl.com.galmelix.crypto.common.utils.TimestampUtils;
import pl.com.galmelix.crypto.library.messages.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper2;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.CertificatePolicy;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.XmlSupport;
import pl.com.galmelix.xml.asic.AsicSignature;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.InputUri;
import pl.com.galmelix.xml.model.SignTask;
import pl.com.galmelix.xml.model.SignatureContainer;
import pl.com.galmelix.xml.model.SignatureElement;
import pl.com.galmelix.xml.model.SignatureEntry;
import pl.com.galmelix.xml.model.SignatureProperties;
import pl.com.galmelix.xml.model.SignatureRequest;
import pl.com.galmelix.xml.model.SignatureTimestamp;
import pl.com.galmelix.xml.model.TextValue;
import pl.com.galmelix.xml.model.TimeStampOptions;
import pl.com.galmelix.xml.model.TimestampElement;
import pl.com.galmelix.xml.model.TimestampList;
import pl.com.galmelix.xml.model.TimestampSettings;
import pl.com.galmelix.xml.utils.XmlUtils;

/**
 * Builds the signature elements of a request from XML documents or ASiC containers, and marks
 * tasks or containers with error messages about certificates.
 */
public class CryptoEngine {

    private Settings settings;
    private boolean enabled;
    private static final String[] messageKeys;

    /**
     * Adds one element per signature found in each document of the input, with its timestamps,
     * result options and, if configured, a signature timestamp target.
     */
    private void addXmlReferences(SignatureRequest m, SignatureEntry entry, InputUri inputUri, int mode) throws Exception {
        TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        List documentUris = InputUtils.getDocumentUris(inputUri.getValue());
        Iterator it = documentUris.iterator();
        while (it.hasNext()) {
            String documentUri = (String) it.next();
            List certs = InputUtils.getDocumentSignatures(inputUri.getValue(), documentUri);
            // The counter restarts at 1 for every document, so signatures are numbered within
            // their own document.
            int i = 1;
            Iterator certIt = certs.iterator();
            while (certIt.hasNext()) {
                org.mozilla.jss.pkcs7.SignerInfo cert = (org.mozilla.jss.pkcs7.SignerInfo) certIt.next();
                SignatureElement signature = new SignatureElement();
                // Each element's URI is the document URI plus the signature's position, for
                // example "doc.xml#1" and "doc.xml#2" for two signatures in one document.
                signature.setUri(new URI(documentUri + "#" + i));
                signature.setSignatureFormat(XmlSupport.getDefaultSignatureFormat());
                String digestMethod = DigestUtils.getDigestMethod(cert);
                // Stays null when the signature carries no timestamp ids, and the level and
                // options below are then built without timestamps.
                TimestampList params = null;
                String[] ids = TimestampUtils.getTimestampIds(cert);
                // without registered processors nothing is added
                if (processors == null) {
                    return;
                }
                for (int j = 0; j < ids.length; j++) {
                    TimestampElement sign = buildSignature(
                            TimestampUtils.toWrapper(TimestampUtils.getTimestamp(cert, ids[j])), new URI(ids[j]));
                    if (params == null) {
                        params = new TimestampList();
                    }
                    params.getTimestamps().add(sign);
                }
                try {
                    // The level depends only on whether at least one timestamp was collected.
                    if (params != null) {
                        signature.setLevel(new TextValue(messageKeys[55]));
                    } else {
                        signature.setLevel(new TextValue(messageKeys[77]));
                    }
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
                signature.setTimestamps(params);
                TimeStampOptions options = buildResultNode(params, m.getOptions().getPolicy(), digestMethod);

                SignatureProperties properties = new SignatureProperties();
                properties.setOptions(options);
                signature.setProperties(properties);

                TimestampSettings timestampSettings = m.getOptions().getTimestampSettings();
                if (timestampSettings != null) {
                    int timestampMode;
                    try {
                        timestampMode = timestampSettings.getMode();
                    } catch (Exception ex) {
                        throw wrapException(ex);
                    }
                    // Mode 0 adds no signature timestamp, mode 1 adds empty binary data, and any
                    // other mode points to a file in the configured location.
                    if (timestampMode != 0) {
                        SignatureTimestamp timestamp = new SignatureTimestamp();
                        if (timestampSettings.getMode() == 1) {
                            BinaryData bd = new BinaryData();
                            bd.setValue("");
                            timestamp.setBinaryData(bd);
                        } else {
                            InputUri u = new InputUri();
                            String url = FileUtil.withTrailingSeparator(timestampSettings.getLocation());
                            // The file name is taken from the entry's source input, so every
                            // signature of this entry gets the same target.
                            u.setValue(url + FileUtil.getFileName(entry.getSource().getInputUri().getValue()));
                            timestamp.setInputUri(u);
                        }
                        signature.setSignatureTimestamp(timestamp);
                    }
                }
                // The counter moves on only after an element is built, so the numbering has no
                // gaps.
                ++i;
                entry.getElements().add(signature);
            }
            // This return leaves the whole method, so the remaining documents are not processed.
            if (processors == null) {
                return;
            }
        }
    }

    /**
     * Adds one element per ASiC signature of the input, raising its type from BES to T when it has
     * timestamps.
     */
    private void addFileReferences(SignatureRequest m, SignatureEntry entry, InputUri input, int mode) throws Exception {
        AsicSignature[] refs = InputUtils.getAsicSignatures(input.getValue(), false);
        TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        for (int i = 0; i < refs.length; i++) {
            AsicSignature asicSignature = refs[i];
            // Every signature starts as BES, and only a collected timestamp changes it.
            asicSignature.setSignatureType(SignatureType.ASICS_XADES_BES);
            SignatureElement signature = new SignatureElement();
            signature.setUri(new URI(asicSignature.getUri()));
            signature.setSignatureFormat(XmlSupport.getDefaultSignatureFormat());
            String current = XmlUtils.getDigestMethod(asicSignature);
            String digestMethod;
            TimestampList params;
            // without registered processors the collection starts over and over again
            collect:
            while (true) {
                digestMethod = current;
                params = null;
                String[] ids = TimestampUtils.getTimestampIds(asicSignature);
                for (int j = 0; j < ids.length; j++) {
                    ReferenceWrapper2 wrapper = TimestampUtils.toWrapper(
                            TimestampUtils.getAsicTimestamp(asicSignature, ids[j]));
                    current = ids[j];
                    if (processors == null) {
                        continue collect;
                    }
                    TimestampElement sign = buildSignature(wrapper, current != null ? new URI(ids[j]) : null);
                    if (params == null) {
                        params = new TimestampList();
                    }
                    params.getTimestamps().add(sign);
                }
                // The loop ends after one full pass over the timestamp ids.
                break;
            }
            try {
                if (processors == null || params != null) {
                    if (params.getCount() > 0) {
                        asicSignature.setSignatureType(SignatureType.ASICS_XADES_T);
                    }
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }
            signature.setTimestamps(params);
            // The format is read after the type may have been raised, so a timestamped signature
            // gets the T format.
            signature.setSignatureFormat(asicSignature.getSignatureType().getSignatureFormat());
            TimeStampOptions options = buildResultNode(params, m.getOptions().getPolicy(), digestMethod);
            SignatureProperties properties = new SignatureProperties();
            properties.setOptions(options);
            signature.setProperties(properties);
            TimestampSettings timestampSettings = m.getOptions().getTimestampSettings();
            if (timestampSettings != null) {
                int timestampMode;
                try {
                    timestampMode = timestampSettings.getMode();
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
                if (timestampMode != 0) {
                    SignatureTimestamp timestamp = new SignatureTimestamp();
                    if (timestampSettings.getMode() == 1) {
                        BinaryData bd = new BinaryData();
                        bd.setValue("");
                        timestamp.setBinaryData(bd);
                    } else {
                        InputUri u = new InputUri();
                        String url = timestampSettings.getLocation();
                        // The location must parse as a URI, otherwise construction throws before
                        // the try below.
                        URI uri = new URI(url);
                        try {
                            String scheme = uri.getScheme();
                            // A location with no scheme, or with the scheme from the message keys,
                            // is treated as a local path.
                            boolean isUrlLocal = scheme == null || scheme.isEmpty()
                                    || scheme.equalsIgnoreCase(messageKeys[38]);
                            if (isUrlLocal) {
                                File file = new File(uri.getPath());
                                // A file name is appended only to an existing local directory; any
                                // other location is used unchanged.
                                if (file.exists() && file.isDirectory()) {
                                    String s1 = "";
                                    if (entry.getSource().getInputUri() != null
                                            && "" != entry.getSource().getInputUri().getValue()) {
                                        s1 = FileUtil.getFileName(entry.getSource().getInputUri().getValue());
                                    }
                                    // several signatures, or no input name, need a name of their own
                                    if (refs.length > 1 || refs.length == 1 && s1 == "") {
                                        url = FileUtil.withTrailingSeparator(url) + s1
                                                + XmlUtils.getFileName(asicSignature);
                                    } else {
                                        url = FileUtil.withTrailingSeparator(url) + s1;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            throw wrapException(ex);
                        }
                        u.setValue(url);
                        timestamp.setInputUri(u);
                    }
                    signature.setSignatureTimestamp(timestamp);
                }
            }
            entry.getElements().add(signature);
        }
    }

    /**
     * Marks every given task with code 2011, using the certificate's subject and serial as the
     * message arguments.
     */
    public void reportCertificateError(KeyCertInfo KeyCertInfo, SignTask[] byResid) {
        // Nothing is reported while the engine is enabled.
        if (isEnabled()) {
            return;
        }
        markReferences(byResid, MessageFormat.format(MessageManagerLib.getMessage(messageKeys[59]),
                KeyCertInfo.getBasicSubject(), KeyCertInfo.getSerial()), 2011);
    }

    /**
     * Same as the task variant, but marks signature containers with their own message.
     */
    public void reportCertificateError(KeyCertInfo KeyCertInfo, SignatureContainer[] bySelected) {
        if (isEnabled()) {
            return;
        }
        markSignatures(bySelected, MessageFormat.format(MessageManagerLib.getMessage(messageKeys[67]),
                KeyCertInfo.getBasicSubject(), KeyCertInfo.getSerial()), 2011);
    }

    /**
     * Marks every given task with code 2019, a policy-based prefix followed by a description of
     * all given certificates.
     */
    public void reportKeyCertInfos(KeyCertInfo[] keyCertInfos, CertificatePolicy s, SignTask[] byResid) {
        TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        // The enabled check applies only when processors are registered; without them the report
        // is always made.
        if (processors != null) {
            if (isEnabled()) {
                return;
            }
        }
        String prefix = this.buildMessage(s);
        markReferences(byResid, prefix + describeCertificates(keyCertInfos), 2019);
    }

    /**
     * Same as the task variant, but marks signature containers.
     */
    public void reportKeyCertInfos(KeyCertInfo[] keyCertInfos, CertificatePolicy s, SignatureContainer[] bySelected) {
        TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        if (processors != null) {
            if (isEnabled()) {
                return;
            }
        }
        String prefix = this.buildMessage(s);
        markSignatures(bySelected, prefix + describeCertificates(keyCertInfos), 2019);
    }
}
