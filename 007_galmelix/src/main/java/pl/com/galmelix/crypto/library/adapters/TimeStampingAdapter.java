/*
 * Obtains time stamps through a time-stamping helper, attaches them to XML or CMS signatures, and
 * serializes or sends the signed result. The constructor builds a TimeStampHelper from the
 * properties and installs the password handler and logger. Each signing method hashes a value,
 * requests a stamp between notifyStart(0) and notifyEnd(0), and inserts the stamp into the
 * document. timestamp writes only an encoded request, to a local target or a remote URI, and turns
 * any exception into a ResultWrapper with status 1. The static SigningAdapter2.mode flag changes
 * where output is written and how CMS attributes are set.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.common.utils.LogHelper;
import pl.com.galmelix.crypto.common.utils.UtilityException;
import pl.com.galmelix.crypto.library.interfaces.ActionListener;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.ResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.helpers.CertificatePaths;
import pl.com.galmelix.signing.SigningException;
import pl.com.galmelix.signing.TimeStampHelper;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataSource;
import pl.com.galmelix.transport.DataTarget;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.elements.SignatureBlock;
import pl.com.galmelix.xml.elements.SignatureObject;
import pl.com.galmelix.xml.elements.ObjectContainer;
import pl.com.galmelix.xml.elements.ObjectEntry;
import pl.com.galmelix.xml.elements.ReferenceEntry;
import pl.com.galmelix.xml.elements.UriReference;
import pl.com.galmelix.xml.elements.ValueData;
import pl.com.galmelix.xml.elements.values.EntryKey;
import pl.com.galmelix.xml.elements.values.ValueEntry;
import pl.com.galmelix.xml.documents.SignedDocument;
import pl.com.galmelix.xml.documents.SignedElement;

public class TimeStampingAdapter extends BaseAdapter {

    /**
     * Built once in the constructor from the same properties; signCms creates its own local helper
     * instead of using this one.
     */
    private TimeStampHelper stamper;

    private TimeStampingProperties properties;

    /**
     * Passed to every time-stamp request and to CertificatePaths.createResultWrapper, together
     * with the inherited signingResult.
     */
    private LocalStore localStore;

    /**
     * Filled once by the static block below; index 0 is the text parsed as the attribute OID in
     * signCms, index 1 the format for the XML hash input, and index 2 the charset name used for
     * that input's bytes.
     */
    private static final String[] strings;

    // the strings are stored XOR-encoded and decoded once on class load
    static {
        String[] encoded = { "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 68;
                        break;
                    case 1:
                        key = 9;
                        break;
                    case 2:
                        key = 45;
                        break;
                    case 3:
                        key = 67;
                        break;
                    default:
                        key = 30;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            } while (i < chars.length);
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

    public TimeStampingAdapter(TimeStampingProperties properties, LocalStore localStore, IPasswordHandler handler, ILogger logger) {
        this.properties = properties;
        this.localStore = localStore;
        stamper = new TimeStampHelper(properties);
        // Called only for its effect; the returned instance is not kept.
        PasswordContainer.getInstance(handler);
        // The logger is installed through a static helper, so this instance does not hold it.
        LogHelper.setLogger(logger);
    }

    /**
     * Delegates to the inherited setListener, so the notifyStart and notifyEnd calls below reach
     * this listener.
     */
    public void registerListener(ActionListener listener) {
        setListener(listener);
    }

    /**
     * Does not contact a time-stamp authority itself: it hashes the source, builds a request from
     * that hash, encodes it as a ContentInfo and delivers those bytes. The ResultWrapper is built
     * from the encoded bytes, the local store and signingResult, and no exception leaves the
     * method.
     */
    public ResultWrapper timestamp(DataSource source, DataTarget target) {
        try {
            byte[] hash = source.computeHash();
            ContentInfo message = stamper.createRequest(hash);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            message.encode(byteArrayOutputStream);
            byte[] result = byteArrayOutputStream.toByteArray();
            // When mode is nonzero or the target is local, the bytes go to the target's own output
            // stream; only with mode 0 and a remote target are they sent to the target URI through
            // the configured proxy.
            if (SigningAdapter2.mode != 0 || !target.isRemote()) {
                target.openOutput().write(result);
            } else {
                DataWriter.writeData(target.getUri(), properties.getProxyProperties(), result);
                if (SigningAdapter2.mode != 0) {
                    target.openOutput().write(result);
                }
            }
            return CertificatePaths.createResultWrapper(result, localStore, signingResult);
        } catch (TransportException e) {
            ResultWrapper resultWrapper = new ResultWrapper();
            resultWrapper.setStatus(1);
            resultWrapper.setError(e.getMessage(), e.getCode());
            return resultWrapper;
        } catch (ProviderException e) {
            ResultWrapper resultWrapper = new ResultWrapper();
            resultWrapper.setStatus(1);
            resultWrapper.setError(e.getMessage(), e.getCode());
            return resultWrapper;
        } catch (SigningException e) {
            ResultWrapper resultWrapper = new ResultWrapper();
            resultWrapper.setStatus(1);
            resultWrapper.setError(e.getMessage(), e.getCode());
            return resultWrapper;
        } catch (UtilityException e) {
            ResultWrapper resultWrapper = new ResultWrapper();
            resultWrapper.setStatus(1);
            resultWrapper.setError(e.getMessage(), e.getCode());
            return resultWrapper;
        } catch (Exception e) {
            ResultWrapper resultWrapper = new ResultWrapper();
            resultWrapper.setStatus(1);
            resultWrapper.setError(e.getMessage(), 1999);
            return resultWrapper;
        }
    }

    /**
     * Hashes a text built from strings[1] and the signature id, requests a time stamp for that
     * hash, and places the base64 form of the encoded stamp into the first signature block found.
     * The stamp request fills resultWrapper, which is returned by whichever branch inserts the
     * entry.
     */
    public ResultWrapper signXmlDocument(SignedDocument signedDocument) throws Exception {
        String stringToHash = XmlUtils.formatString(strings[1], signedDocument.getSignatureParams().getId());
        byte[] hashed = properties.getPublicProvider().hashMessage(stringToHash.getBytes(strings[2]));
        // Only the stamp request is bracketed by event 0; the hashing before it and the XML
        // changes after it are not.
        notifyStart(0);
        ResultWrapper resultWrapper = new ResultWrapper();
        ContentInfo timeStamp = stamper.requestTimeStamp(hashed, resultWrapper, localStore, signingResult);
        notifyEnd(0);

        ObjectEntry objectEntry;
        // Type 1 produces a ValueEntry keyed by the signature URI; any other type produces a
        // ReferenceEntry holding a one-item list with that URI as its reference. Both carry the
        // same base64 value under a fresh id.
        if (signedDocument.getType() == 1) {
            ValueData valueData = new ValueData();
            valueData.setId(XmlUtils.newId());
            valueData.setValue(properties.getPublicProvider().binToB64(CertificatePaths.encode(timeStamp)));

            EntryKey entryKey = new EntryKey();
            // Concatenating with an empty string turns the URI value into a String before it is
            // used as the key.
            entryKey.setId(signedDocument.getSignatureParams().getUri() + "");

            ValueEntry valueEntry = new ValueEntry();
            valueEntry.setKey(entryKey);
            valueEntry.setValue(valueData);

            objectEntry = valueEntry;
        } else {
            UriReference uriReference = new UriReference();

            uriReference.setUri(new URI(signedDocument.getSignatureParams().getUri() + ""));

            ValueData valueData = new ValueData();
            valueData.setId(XmlUtils.newId());
            valueData.setValue(properties.getPublicProvider().binToB64(CertificatePaths.encode(timeStamp)));

            ReferenceEntry referenceEntry = new ReferenceEntry();
            referenceEntry.setValue(valueData);

            ArrayList uriReferenceList = new ArrayList();
            uriReferenceList.add(uriReference);

            referenceEntry.setReferences(uriReferenceList);

            objectEntry = referenceEntry;
        }

        ObjectContainer objectContainer = new ObjectContainer();
        ArrayList objectEntries = new ArrayList();
        objectEntries.add(objectEntry);
        objectContainer.setEntries(objectEntries);

        SignatureObject signatureObject = new SignatureObject();
        signatureObject.setObjectContainer(objectContainer);

        SignatureBlock signatureBlock = null;
        // Stops at the first signed element, in list order, whose signature block is not null.
        for (int i = 0; i < signedDocument.getSignedElements().size(); i++) {
            SignedElement signedElement = (SignedElement) signedDocument.getSignedElements().get(i);

            signatureBlock = signedElement.getSignatureBlock();

            if (signatureBlock != null)
                break;
        }

        // Three insertion cases follow, each updating both the element model and the XML. With no
        // signature object yet, the whole new object and its container are serialized and
        // attached. If the object has no container, only the new container is appended. Otherwise
        // only the new entry is added and serialized.
        if (signatureBlock.getSignatureObject() == null) {
            SignatureObject sObject = signatureObject;
            Node elSObject = signatureBlock.getElement();
            // The serialized object is appended under the signature block's element using the
            // owner document's XML encoding, and the attached result becomes the block's signature
            // object.
            signatureBlock.setSignatureObject(SignatureObject.attach(XmlUtils.appendChild(elSObject, sObject.serialize(signatureBlock.getContext(), "", signatureBlock.getElement().getOwnerDocument().getXmlEncoding())), signatureBlock.getContainer()));
            return resultWrapper;
        }

        if (signatureBlock.getSignatureObject().getObjectContainer() == null) {
            Node elObjectContainer = XmlUtils.appendChild(signatureBlock.getSignatureObject().getElement(),
                    objectContainer.serialize(signatureBlock.getContext(), "", signatureBlock.getSignatureObject().getElement().getOwnerDocument().getXmlEncoding()));
            signatureBlock.getSignatureObject().setObjectContainer(objectContainer);
            // The container model receives the appended node as its element, so a later call
            // reaches the third case and appends entries into it.
            signatureBlock.getSignatureObject().getObjectContainer().setElement(elObjectContainer);

            return resultWrapper;
        }

        ArrayList arrayList = signatureBlock.getSignatureObject().getObjectContainer().getEntries();
        // A container with no entry list gets the new one-entry list; otherwise the entry joins
        // the existing list, which keeps the model in step with the append below.
        if (arrayList == null) {
            signatureBlock.getSignatureObject().getObjectContainer().setEntries(objectEntries);
        } else {
            signatureBlock.getSignatureObject().getObjectContainer().getEntries().add(objectEntry);
        }

        // Only the new entry is serialized and appended to the container's existing element, never
        // the whole container again.
        if (objectEntry instanceof ReferenceEntry) {
            ReferenceEntry referenceEntry = (ReferenceEntry) objectEntry;
            XmlUtils.appendChild(signatureBlock.getSignatureObject().getObjectContainer().getElement(),
                    referenceEntry.serialize(signatureBlock.getContext(), "", signatureBlock.getSignatureObject().getObjectContainer().getElement().getOwnerDocument().getXmlEncoding()));
        } else {
            ValueEntry valueEntry = (ValueEntry) objectEntry;
            XmlUtils.appendChild(signatureBlock.getSignatureObject().getObjectContainer().getElement(),
                    valueEntry.serialize(signatureBlock.getContext(), "", signatureBlock.getSignatureObject().getObjectContainer().getElement().getOwnerDocument().getXmlEncoding()));
        }

        return resultWrapper;
    }

    /**
     * Time-stamps a CMS signer. The signer's encrypted digest is hashed and stamped, and the stamp
     * is added as an unauthenticated attribute on the same SignerInfo, which is changed in place.
     * If requestTimeStamp throws, the exception reaches the caller and notifyEnd(0) is not called.
     */
    public ResultWrapper signCms(SignerInfo message) throws PasswordException, ProviderException, SigningException {
        ResultWrapper resultWrapper = new ResultWrapper();

        notifyStart(0);

        byte[] prepare = message.getEncryptedDigest();

        TimeStampHelper stamper = new TimeStampHelper(properties);
        byte[] hashedData = properties.getPublicProvider().hashMessage(prepare);

        ContentInfo timeStamp = stamper.requestTimeStamp(hashedData, resultWrapper, localStore, signingResult);

        // get unsigned attributes
        SET unsignedAttributes = message.getUnauthenticatedAttributes();

        // With mode 0, an absent attribute set is created and stored on the signer first, so the
        // add below lands in the signer's own set; with any other mode, the set read above is
        // stored back as it was.
        if (SigningAdapter2.mode == 0) {
            if (unsignedAttributes != null) {
                unsignedAttributes = message.getUnauthenticatedAttributes();
            } else {
                unsignedAttributes = new SET();
                message.setUnauthenticatedAttributes(unsignedAttributes);
            }
        } else {
            message.setUnauthenticatedAttributes(unsignedAttributes);
        }

        // The attribute value is a SET holding the single stamp, under the OID parsed from
        // strings[0].
        SET attVals = new SET();
        attVals.addElement(timeStamp);
        unsignedAttributes.a(new Attribute(new OBJECT_IDENTIFIER(strings[0]), attVals));
        notifyEnd(0);

        return resultWrapper;
    }

    /**
     * Serializes the whole owner document, not only the signed element, and sends it; event 2
     * brackets only the network write.
     */
    public void sendXml(SignedDocument signedDocument, Proxy proxy, URI uri) throws Exception {
        byte[] data = XmlSerializer.toBytes(signedDocument.getElement().getOwnerDocument());

        notifyStart(2);
        DataWriter.writeData(uri, proxy, data);
        notifyEnd(2);
    }

    public byte[] serializeXml(SignedDocument signedDocument) throws Exception {
        byte[] data = XmlSerializer.toBytes(signedDocument.getElement().getOwnerDocument());
        // Nothing is sent here, yet event 2 still fires start and end back to back, so listeners
        // see the same pair as with sendXml.
        notifyStart(2);
        notifyEnd(2);
        return data;
    }

    public void sendCms(SignerInfo message, Proxy proxy, URI uri) throws Exception {
        // Wraps the SignedData that this signer belongs to in a ContentInfo and encodes it, so the
        // whole signed data is sent, including any stamp added by signCms.
        SignedData contentInfo = message.getSignedData();
        ContentInfo sendableMessage = new ContentInfo(contentInfo);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        sendableMessage.encode(byteArrayOutputStream);
        notifyStart(2);
        DataWriter.writeData(uri, proxy, byteArrayOutputStream.toByteArray());
        notifyEnd(2);
    }

    /**
     * Uses the same encoding as sendCms but returns the bytes instead of sending them; event 2
     * fires with no work between start and end.
     */
    public byte[] serializeCms(SignerInfo message) throws Exception {
        SignedData contentInfo = message.getSignedData();
        ContentInfo sendableMessage = new ContentInfo(contentInfo);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        sendableMessage.encode(byteArrayOutputStream);
        notifyStart(2);
        notifyEnd(2);
        return byteArrayOutputStream.toByteArray();
    }
}
