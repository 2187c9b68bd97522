package pl.com.galmelix.crypto.library;

import java.net.URI;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import pl.com.galmelix.cms.SignerInfoUtil;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.FileUtil;
import pl.com.galmelix.crypto.common.utils.SignatureDataUtil;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.SignedArchive;
import pl.com.galmelix.crypto.common.utils.SignedFileInfo;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper2;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.pdf.PdfDocument;
import pl.com.galmelix.xml.XmlSupport;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.DataReference;
import pl.com.galmelix.xml.model.DocumentReference;
import pl.com.galmelix.xml.model.ExternalDataOptions;
import pl.com.galmelix.xml.model.InputDocument;
import pl.com.galmelix.xml.model.InputUri;
import pl.com.galmelix.xml.model.ReferenceElement;
import pl.com.galmelix.xml.model.ReferenceList;
import pl.com.galmelix.xml.model.SignatureElement;
import pl.com.galmelix.xml.model.SignatureEntry;
import pl.com.galmelix.xml.model.SignatureProperties;
import pl.com.galmelix.xml.model.TextValue;
import pl.com.galmelix.xml.model.TimeStampElement;
import pl.com.galmelix.xml.model.TimeStampOptions;
import pl.com.galmelix.xml.model.VerificationRequest;

public class SignatureReportBuilder {

    private Settings settings;
    private boolean enabled;
    private boolean checkCertificates;
    private static final String[] messageKeys;

    /**
     * Adds one report element per signature found in the data, in parse order, to the given entry.
     */
    private void addSignatureList(VerificationRequest resultType,
                                  SignatureEntry xmlNode,
                                  byte[] data,
                                  int order)
            throws Exception {

        org.mozilla.jss.pkcs7.SignerInfo[] signatureList = SignatureHelper.parseSignatures(data);
        for (int count = 0; count < signatureList.length; count++) {
            org.mozilla.jss.pkcs7.SignerInfo signature = signatureList[count];
            SignatureElement xmlSignature = new SignatureElement();
            // Ids are the zero-based position of the signature in the parsed list, so they are
            // unique only within one document.
            xmlSignature.setId(new URI(Integer.toString(count)));
            xmlSignature.setCreated(XmlSupport.now());
            String signerName = SignerInfoUtil.getSigningTime(signature);
            ReferenceList xmlResultNode = null;
            String[] referenceList = SignatureDataUtil.getReferenceNames(signature);

            for (int refNumber = 0; refNumber < referenceList.length; refNumber++) {
                ReferenceElement xmlObjSignature = buildSignature(
                        SignatureDataUtil.toReference(
                                SignatureDataUtil.getReferenceData(signature, referenceList[refNumber])),
                        new URI(referenceList[refNumber]));
                // The reference list is created lazily, so a signature with no references leaves
                // it null and selects the other description below.
                if (xmlResultNode == null) {
                    xmlResultNode = new ReferenceList();
                }
                xmlResultNode.getReferences().add(xmlObjSignature);
            }

            // The description depends only on whether any reference was found.
            if (xmlResultNode != null) {
                xmlSignature.setDescription(new TextValue(messageKeys[80]));
            } else {
                xmlSignature.setDescription(new TextValue(messageKeys[22]));
            }
            xmlSignature.setReferences(xmlResultNode);

            // The result node is built even when the reference list is null; the signing time
            // value may also be null.
            TimeStampOptions resultNode = buildResultNode(xmlResultNode,
                    resultType.getOptions().getResultSettings(), signerName);
            SignatureProperties properties = new SignatureProperties();
            properties.setResult(resultNode);
            xmlSignature.setProperties(properties);

            // Only detached signatures point at external data, and only when the request asks for
            // it; attached ones always point back at the input document.
            if (SignerInfoUtil.isDetached(signature)) {
                ExternalDataOptions resultCrlList = resultType.getOptions().getExternalData();
                if (resultCrlList != null) {
                    // Mode 0 adds no data reference, mode 1 adds an empty inline value, and any
                    // other mode adds a URI under the configured location.
                    if (resultCrlList.getMode() != 0) {
                        DataReference inputRef = new DataReference();
                        if (resultCrlList.getMode() == 1) {
                            BinaryData data2 = new BinaryData();
                            // The inline value is left empty here; the element only marks that the
                            // data is carried inline.
                            data2.setValue("");
                            inputRef.setBinaryData(data2);
                        } else {
                            InputUri uri = new InputUri();
                            // The configured location is turned into a directory path so the
                            // signed file name can be appended directly.
                            String resourcePath = FileUtil.toDirectoryPath(resultCrlList.getLocation());

                            uri.setUri(resourcePath
                                    + SignerInfoUtil.getFileName(signature));
                            inputRef.setInputUri(uri);
                        }
                        xmlSignature.setDataReference(inputRef);
                    }
                }
            } else {
                DocumentReference inputRef = new DocumentReference();
                // The order argument selects the input document this data came from; it must be a
                // valid index into the request's input documents.
                InputDocument inputDocument = resultType.getInputDocuments()[order];
                if (inputDocument.getBinaryData() != null) {
                    BinaryData data2 = new BinaryData();
                    data2.setValue("");
                    inputRef.setBinaryData(data2);
                } else {
                    InputUri inputUri = new InputUri();
                    String resourcePath = FileUtil.getDirectory(inputDocument.getInputUri().getUri());
                    String signatureDescription = SignerInfoUtil.getFileName(signature);
                    // When the signature carries no file name, the name of the input document
                    // itself is used, then normalized before it is appended to that document's
                    // directory.
                    if (signatureDescription == null) {
                        signatureDescription = FileUtil.getFileName(
                                inputDocument.getInputUri()
                                        .getUri().toString());
                    }
                    signatureDescription = FileUtil.normalizeFileName(
                            signatureDescription);
                    resourcePath += signatureDescription;
                    inputUri.setUri(resourcePath);
                    inputRef.setInputUri(inputUri);
                }
                xmlSignature.setDocumentReference(inputRef);
            }
            xmlNode.getSignatures().add(xmlSignature);
        }
    }

    /**
     * Adds one report element per signed file in the archive, keyed by file name in map iteration
     * order, with its references and revision time stamps.
     */
    private void addFileSignatureList(VerificationRequest resultType,
                                      SignatureEntry signatureEntry,
                                      byte[] data,
                                      int order)
            throws Exception {

        LinkedHashMap signatureList =
                SignatureHelper.parseSignedFiles(data);

        for (Iterator iterator = signatureList.keySet().iterator(); iterator.hasNext(); ) {
            String signatureKey = (String) iterator.next();
            SignedFileInfo signedFile = (SignedFileInfo) signatureList.get(signatureKey);
            // Files with a null or empty signature array get no report element at all; only the
            // first signature of each file is reported.
            if (signedFile.getSignatures() == null) {
                continue;
            }
            if (signedFile.getSignatures().length <= 0) {
                continue;
            }

            org.mozilla.jss.pkcs7.SignerInfo signature = signedFile.getSignatures()[0];
            String signatureType = signedFile.getSignatureType();
            SignatureElement signatureElement = new SignatureElement();
            // The id must be a valid URI, so the file key is URL encoded first; the raw key has
            // already been used to read this entry from the map.
            signatureKey = URLEncoder.encode(signatureKey,
                    messageKeys[26]);
            signatureElement.setId(new URI(signatureKey));
            signatureElement.setCreated(XmlSupport.now());
            String signerName = SignerInfoUtil.getSigningTime(signature);
            // The archive is parsed again from the same bytes only to read entry dates.
            SignedArchive signedFileList = new SignedArchive(data);

            if (signerName == null) {
                // This lookup uses the key after URL encoding, so it finds the entry only when
                // encoding leaves the key unchanged; otherwise the archive entry date below is the
                // next source for the time.
                if (signatureList.get(signatureKey) != null) {
                    if (((SignedFileInfo) signatureList.get(signatureKey)).getSigningDate() != null) {
                        signerName = DateUtils.formatDate(
                                ((SignedFileInfo) signatureList.get(signatureKey)).getSigningDate());
                    }
                }
            }
            // fall back to the date stored with the archive entry
            if (signerName == null) {
                Date signatureTime =
                        signedFileList.getEntryDate(signatureKey);
                if (signatureTime != null) {
                    signerName = DateUtils.formatDate(signatureTime);
                }
            }

            ReferenceList xmlResultNode = null;
            String[] referenceList =
                    SignatureDataUtil.getReferenceNames(signature);
            for (int refNumber = 0; refNumber < referenceList.length; refNumber++) {
                ReferenceElement xmlObjSignature = buildSignature(
                        SignatureDataUtil.toReference(
                                SignatureDataUtil.getReferenceData(signature, referenceList[refNumber])),
                        new URI(referenceList[refNumber]));
                if (xmlResultNode == null) {
                    xmlResultNode = new ReferenceList();
                }
                xmlResultNode.getReferences().add(xmlObjSignature);
            }

            LinkedHashMap revisionList = signedFile.getRevisions();
            for (Iterator revIterator =
                 signedFile.getRevisions().keySet().iterator();
                 revIterator.hasNext(); ) {

                String key = (String)
                        revIterator.next();
                byte[] entry =
                        (byte[]) revisionList.get(key);
                ReferenceWrapper2 referenceWrapper =
                        SignatureDataUtil.toReference(entry);
                // Revision keys are encoded the same way so that each one can become a URI id for
                // its time stamp element.
                key = URLEncoder.encode(key, messageKeys[4]);
                TimeStampElement timeStampObject = buildTimeStamp(referenceWrapper, new URI(key));
                // The list may still be null when the signature had no references, so time stamps
                // alone are enough to create it.
                if (xmlResultNode == null) {
                    xmlResultNode = new ReferenceList();
                }
                xmlResultNode.addTimeStamp(timeStampObject);
            }

            if (xmlResultNode != null) {
                signatureElement.setDescription(new TextValue(messageKeys[88]));
            } else {
                signatureElement.setDescription(new TextValue(messageKeys[49]));
            }
            // A PAdES_LTV file always gets this description, overriding the one chosen from
            // whether references or time stamps were found.
            if (signatureType.
                    equalsIgnoreCase(SignatureType.PAdES_LTV.toString())) {
                signatureElement.setDescription(new TextValue(messageKeys[45]));
            }
            signatureElement.setReferences(xmlResultNode);
            TimeStampOptions resultNode =
                    buildResultNode(xmlResultNode, resultType.getOptions().getResultSettings(), signerName);
            SignatureProperties properties = new SignatureProperties();
            properties.setResult(resultNode);
            signatureElement.setProperties(properties);

            ExternalDataOptions resultCrlList = resultType.getOptions().getExternalData();
            if (resultCrlList != null) {
                if (resultCrlList.getMode() != 0) {
                    DataReference inputRef = new DataReference();
                    if (resultCrlList.getMode() == 1) {
                        BinaryData data2 = new BinaryData();
                        data2.setValue("");
                        inputRef.setBinaryData(data2);
                    } else {
                        InputUri inputUri = new InputUri();
                        String resourcePath = FileUtil.toDirectoryPath(resultCrlList.getLocation());
                        InputDocument resource = resultType.getInputDocuments()[order];

                        // The element name is the default description; when the input came from a
                        // URI it is replaced by that file's base name plus a fixed suffix.
                        String description = signatureElement.getName();

                        if (resource.getInputUri() != null) {
                            URI filePath = resource
                                    .getInputUri().getUri();
                            description = FileUtil.getBaseName(filePath) + messageKeys[48];
                        }
                        resourcePath += description;
                        inputUri.setUri(resourcePath);
                        inputRef.setInputUri(inputUri);
                    }
                    signatureElement.setDataReference(inputRef);
                }
            }
            signatureEntry.getSignatures().add(signatureElement);
        }
    }

    /**
     * Adds one report element per signature embedded in the PDF; all of them point at the same PDF
     * file name when a URI data reference is requested.
     */
    private void addPdfSignatures(VerificationRequest resultType,
                                  SignatureEntry signatureEntry,
                                  byte[] data,
                                  int order)
            throws Exception {

        PdfDocument formSignatureMap =
                new PdfDocument(data);

        // Signatures are parsed from the PDF's signature data, not from the raw file bytes.
        org.mozilla.jss.pkcs7.SignerInfo[] signatureList =
                SignatureHelper.parseSignatures(formSignatureMap.getSignatureData());
        for (int count = 0; count < signatureList.length; count++) {
            org.mozilla.jss.pkcs7.SignerInfo signature = signatureList[count];
            SignatureElement formSignatureElement = new SignatureElement();
            formSignatureElement.setId(new URI(Integer.toString(count)));
            formSignatureElement.setCreated(XmlSupport.now());
            String signerName = SignerInfoUtil.getSigningTime(signature);
            ReferenceList xmlResultNode = null;
            String[] referenceList = SignatureDataUtil.getReferenceNames(signature);

            for (int refNumber = 0; refNumber < referenceList.length; refNumber++) {
                ReferenceElement xmlObjSignature = buildSignature(
                        SignatureDataUtil.toReference(
                                SignatureDataUtil.getReferenceData(signature, referenceList[refNumber])),
                        new URI(referenceList[refNumber]));
                if (xmlResultNode == null) {
                    xmlResultNode = new ReferenceList();
                }
                xmlResultNode.getReferences().add(xmlObjSignature);
            }

            if (xmlResultNode != null) {
                formSignatureElement.setDescription(new TextValue(messageKeys[12]));
            } else {
                formSignatureElement.setDescription(new TextValue(messageKeys[13]));
            }

            formSignatureElement.setReferences(xmlResultNode);
            TimeStampOptions resultNode =
                    buildResultNode(xmlResultNode, resultType.getOptions().getResultSettings(), signerName);
            SignatureProperties properties = new SignatureProperties();
            properties.setResult(resultNode);
            formSignatureElement.setProperties(properties);
            ExternalDataOptions resultCrlList = resultType.getOptions().getExternalData();
            if (resultCrlList != null) {
                if (resultCrlList.getMode() != 0) {

                    DataReference inputRef = new DataReference();
                    if (resultCrlList.getMode() == 1) {
                        BinaryData data2 = new BinaryData();
                        data2.setValue("");
                        inputRef.setBinaryData(data2);
                    } else {
                        InputUri resource = new InputUri();
                        String resourcePath =
                                FileUtil.toDirectoryPath(resultCrlList.getLocation());
                        // The external data path is the configured directory followed by the PDF's
                        // own file name.
                        resource.setUri(resourcePath
                                + formSignatureMap.getFileName());
                        inputRef.setInputUri(resource);
                    }
                    formSignatureElement.setDataReference(inputRef);
                }
            }
            signatureEntry.getSignatures().add(formSignatureElement);
        }
    }
}
