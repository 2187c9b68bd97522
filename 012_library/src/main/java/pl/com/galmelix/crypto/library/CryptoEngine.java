package pl.com.galmelix.crypto.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import pl.com.galmelix.cms.CmsSignatureInfo;
import pl.com.galmelix.crypto.common.utils.FileUtil;
import pl.com.galmelix.crypto.common.utils.ReferenceUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.messages.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper2;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.XmlHelper;
import pl.com.galmelix.xml.XmlNormalizer;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.InputUri;
import pl.com.galmelix.xml.model.InputWrapper;
import pl.com.galmelix.xml.model.ReferenceGroup;
import pl.com.galmelix.xml.model.SignatureContext;
import pl.com.galmelix.xml.model.SignatureElement;
import pl.com.galmelix.xml.model.SignatureEntry;
import pl.com.galmelix.xml.model.SignatureObject;
import pl.com.galmelix.xml.model.SignatureProperties;
import pl.com.galmelix.xml.model.SignatureReference;
import pl.com.galmelix.xml.model.SignatureTimestamp;
import pl.com.galmelix.xml.model.SigningOptions;
import pl.com.galmelix.xml.model.TextValue;
import pl.com.galmelix.xml.model.TimeStampOptions;
import pl.com.galmelix.xml.model.TimeStampReference;
import pl.com.galmelix.xml.signature.XmlSignature;
import pl.com.galmelix.xml.utils.XmlSignatureUtils;

/**
 * Turns CMS and XML signatures found in input data into SignatureElement entries that describe
 * each signature, its references, timestamp options and the target of its output.
 */
public class CryptoEngine
{
    private Settings settings;
    private boolean enabled;
    private boolean strictMode;
    private static final String[] messageKeys;

    /**
     * Adds one element per CMS signature found in data, in the order getCmsSignatures returns
     * them. The element id is the index as a string, so the first signature gets "0" and the
     * second "1".
     */
    private void addSignatures(SignatureContext context, SignatureEntry entry, byte[] data, int inputIndex)
            throws Exception
    {
        TaskProcessor processors[] = ProcessorRegistry.getProcessors();
        org.mozilla.jss.pkcs7.SignerInfo signatures[] = SignatureHelper.getCmsSignatures(data);

        for (int i = 0; i < signatures.length;)
        {
            org.mozilla.jss.pkcs7.SignerInfo sig = signatures[i];


            SignatureElement element = new SignatureElement();
            element.setId(new URI(Integer.toString(i)));
            element.setDate(XmlHelper.currentDate());
            String documentName = CmsSignatureInfo.getDocumentName(sig);
            // Each CMS signature needs a document name. The first signature without one throws,
            // and elements already added to entry stay there.
            if (documentName == null)
            {
                throw new Exception(MessageManagerLib.getMessage(messageKeys[18]));
            }
            element.setTextValue(new TextValue(messageKeys[33]));

            // CMS signatures carry no reference group, so the timestamp options are built from
            // settings and the document name alone.
            TimeStampOptions timeStampOptions = buildTimeStampOptions(null, context.getOptions().getTimeStampSettings(), documentName);
            SignatureProperties properties = new SignatureProperties();
            properties.setTimeStampOptions(timeStampOptions);
            element.setProperties(properties);

            // A signature that already has a timestamp gets a timestamp target. One without a
            // timestamp gets a signed-object target instead, never both.
            if (CmsSignatureInfo.hasTimestamp(sig))
            {
                SigningOptions signTimeStamp = context.getOptions().getSigningOptions();
                // A null signing option or mode 0 adds no timestamp target. Mode 1 gives empty
                // binary data, and any other mode gives a file path.
                if (signTimeStamp != null
                        && signTimeStamp.getMode() != 0)
                {
                    SignatureTimestamp timestamp = new SignatureTimestamp();
                    if (signTimeStamp.getMode() == 1)
                    {
                        BinaryData binData = new BinaryData();
                        binData.setValue("");
                        timestamp.setBinaryData(binData);
                    }
                    else
                    {
                        InputUri inputUri = new InputUri();
                        String path = signTimeStamp.getPath();
                        // The file goes in the configured directory, named by the signature's
                        // suffix. With path "out" and suffix "a.tsr" the result is "out" plus a
                        // separator plus "a.tsr", turned into an ASCII file URI.
                        path = FileUtil.withTrailingSeparator(path)
                                + CmsSignatureInfo.getFileSuffix(sig);
                        inputUri.setUri(new File(path).toURI().toASCIIString());
                        timestamp.setInputUri(inputUri);
                    }
                    element.setTimestamp(timestamp);
                }
            }
            else
            {
                SignatureObject signatureObject = new SignatureObject();
                // inputIndex must be a valid index into context.getInputs(), or this throws.
                InputWrapper input = context.getInputs()[inputIndex];
                BinaryData binData = input.getBinaryData();
                // The signed object follows the form of the input: binary data or a file beside the input file.
                if (binData != null)
                {
                    // A fresh empty BinaryData is set, so the input's own binary data is never
                    // reused here.
                    binData = new BinaryData();
                    binData.setValue("");
                    signatureObject.setBinaryData(binData);
                }
                else
                {
                    InputUri inputUri = new InputUri();
                    String path = input.getInputUri().getUri();
                    // The signed-object file sits beside the input file, keeping its base path and
                    // replacing the ending with the signature suffix.
                    path = FileUtil.getBasePath(path)
                            + CmsSignatureInfo.getFileSuffix(sig);
                    inputUri.setUri(new File(path).toURI().toASCIIString());
                    signatureObject.setInputUri(inputUri);
                }
                element.setSignatureObject(signatureObject);
            }

            entry.getElements().add(element);

            i++;
        }
    }

    /**
     * Normalizes the XML first and passes the normalizer's result flag on, so signatures are
     * parsed from the normalized bytes rather than the raw input.
     */
    private void addXmlSignatures(SignatureContext context, SignatureEntry entry, byte[] data, int inputIndex)
            throws Exception
    {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        boolean isOok = XmlNormalizer.normalize(new ByteArrayInputStream(data), outStream);
        TaskProcessor processors[] = ProcessorRegistry.getProcessors();

        XmlSignature signatures[] = SignatureHelper.getXmlSignatures(outStream.toByteArray(), isOok);

        for (int i = 0; i < signatures.length;)
        {
            ReferenceGroup referenceGroup = null;
            XmlSignature sig = signatures[i];
            SignatureElement element = new SignatureElement();
            // XML signature ids must form a valid URI, or new URI throws and the loop stops.
            element.setId(new URI(sig.getId()));
            element.setDate(XmlHelper.currentDate());

            String documentName = XmlSignatureUtils.getDocumentName(sig);
            // Only XAdES or enveloped signatures collect references. For other types
            // referenceGroup stays null and no references are set.
            if (sig.getSignatureType().isXAdES()
                    || sig.getSignatureType().isEnveloped())
            {
                String referenceUris[] = ReferenceUtils.getSignedReferenceUris(sig);
                for (int j = 0; j < referenceUris.length;)
                {
                    SignatureReference reference = null;
                    ReferenceWrapper2 referenceWrapper = ReferenceUtils.toWrapper(
                            ReferenceUtils.getSignedReference(sig, referenceUris[j]));
                    // A null reference URI is still kept, built with a null URI, so the number of
                    // references matches the signed references.
                    if (referenceUris[j] != null)
                    {
                        reference = buildSignature(referenceWrapper,
                                new URI(referenceUris[j]));
                    }
                    else

                    {
                        reference = buildSignature(referenceWrapper, null);
                    }

                    // The group is created lazily, so a signature with no reference URIs ends up
                    // with a null group rather than an empty one.
                    if (referenceGroup == null)
                    {
                        referenceGroup = new ReferenceGroup();
                    }
                    referenceGroup.getSignatureReferences().add(reference);
                    j++;
                }
                // Archival forms also list their timestamp references, in the same group.
                if (sig.getSignatureType().isArchivalForm())
                {
                    referenceUris = ReferenceUtils.getTimeStampReferenceUris(sig);
                    for (int j = 0; j < referenceUris.length; j++)
                    {
                        ReferenceWrapper2 referenceWrapper = ReferenceUtils.toWrapper(
                                ReferenceUtils.getTimeStampReference(sig, referenceUris[j]));
                        TimeStampReference reference;
                        if (referenceUris[j] != null)
                        {
                            reference = buildTimeStamp(referenceWrapper,
                                    new URI(referenceUris[j]));
                        }
                        else
                        {

                            reference = buildTimeStamp(referenceWrapper, null);
                        }

                        if (referenceGroup == null)
                        {
                            referenceGroup = new ReferenceGroup();
                        }
                        referenceGroup.addTimeStampReference(reference);
                    }
                }

                element.setReferences(referenceGroup);
            }

            element.setSignatureFormat(sig.getSignatureType().getSignatureFormat());
            // The timestamp options get the reference group, which may be null.
            TimeStampOptions timeStampOptions = buildTimeStampOptions(referenceGroup, context.getOptions().getTimeStampSettings(), documentName);
            SignatureProperties properties = new SignatureProperties();
            properties.setTimeStampOptions(timeStampOptions);
            element.setProperties(properties);
            if (XmlSignatureUtils.hasTimestamp(sig))
            {
                SigningOptions signTimeStamp = context.getOptions().getSigningOptions();
                if (signTimeStamp != null
                        && signTimeStamp.getMode() != 0)
                {
                    SignatureTimestamp timestamp = new SignatureTimestamp();
                    if (signTimeStamp.getMode() == 1)
                    {
                        BinaryData binData = new BinaryData();
                        binData.setValue("");
                        timestamp.setBinaryData(binData);
                    }
                    else
                    {
                        InputUri inputUri = new InputUri();
                        String path = signTimeStamp.getPath();
                        URI uri = new URI(path);
                        // An existing directory as target: the file name is built inside it.
                        if (uri.getScheme() == null
                                || uri.getScheme().equalsIgnoreCase(messageKeys[6]))
                        {
                            File filePath = new File(uri.getPath());
                            if (filePath.exists()
                                    && filePath.isDirectory())
                            {
                                String fileName = "";
                                // These compare String references with ==/!=, not their content,
                                // so fileName == "" holds only while fileName is still the literal
                                // set above.
                                if (entry.getSource().getInputUri() != null
                                        && entry.getSource().getInputUri().getUri() != "")
                                {
                                    fileName = FileUtil.getFileName(entry.getSource().getInputUri().getUri());
                                }
                                // When there are several signatures, or no input file name, the
                                // signature suffix is appended so that each output name stays
                                // distinct. A single signature from a named input reuses that
                                // input's file name.
                                if (signatures.length > 1
                                        || signatures.length == 1
                                        && fileName == "")
                                {
                                    path = FileUtil.withTrailingSeparator(path) + fileName + XmlSignatureUtils.getFileSuffix(
                                            sig);
                                }
                                else
                                {
                                    path = FileUtil.withTrailingSeparator(path) + fileName;

                                }
                            }
                        }
                        // Unlike the CMS branch, this path is stored as given and is not turned
                        // into a file URI.
                        inputUri.setUri(path);
                        timestamp.setInputUri(inputUri);
                    }
                    element.setTimestamp(timestamp);
                }
            }

            entry.getElements().add(element);
            i++;
        }
    }

}
