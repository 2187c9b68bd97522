/*
 * Creates an enveloped XML signature in a document. Both sign overloads set signingProperties and
 * call signXml. signXml parses the input and finds the last element with a fixed tag name. It then
 * SHA-1 hashes the canonical form of the whole document and builds a signature structure around
 * that digest. Next it inserts the structure temporarily, hashes part of it, signs that hash with
 * the private key and appends the final structure. The static sharedText and the messages table
 * are shared by all instances, and a null sharedText turns off several checks and steps.
 */
package pl.com.galmelix.xml.signature.enveloped;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.LogRouter;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SignerAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.encoding.Codec;
import pl.com.galmelix.xml.security.EncodedValueElement;
import pl.com.galmelix.xml.security.Header;
import pl.com.galmelix.xml.digest.Attribute;
import pl.com.galmelix.xml.digest.Transforms;
import pl.com.galmelix.xml.digest.XPathQuery;
import pl.com.galmelix.xml.digest.SignedInfo;
import pl.com.galmelix.xml.security.Properties2;
import pl.com.galmelix.xml.digest.Reference;
import pl.com.galmelix.xml.signature.SignatureValue;

public class XmlDocumentSigner extends SignerAdapter {
    /**
     * No signing method here reads this; only its accessors use it.
     */
    private boolean signing = false;
    /**
     * While null, signXml skips its first existence checks and resets BaseXmlNode strings, and
     * sign(InputData, OutputData) stops right after writing the stream.
     */
    private static String sharedText;
    private static final String messages[];

	// decodes the packed messages, read from two tables with different seeds
	static {
		// Filled from two tables in turn. The rest of the class reads them by index as message
		// keys, a tag name, algorithm identifiers and charset names.
		String saved[] = new String[21];
		int n = 0;
		String key = "";
		int max = "".length();
		// Makes sharedText non-null, so the checks it gates are active by default.
		setSharedText("");
		char counter = '\u0010';
		int rpos = -1;
		int factor = 29;
		boolean secondPass = false;
		while (max > 0)
		{
			rpos++;
			char[] arr = key.substring(rpos, rpos+counter).toCharArray();
			int rcount = 0;
			do
			{
				int xor;
				switch(rcount % 7)
				{
					case 0:
						xor = 74;
						break;

					case 1:
						xor = 101;
						break;

					case 2:
						xor = 106;
						break;

					case 3:
						xor = 79;
						break;

					case 4:
						xor = 107;
						break;

					case 5:
						xor = 9;
						break;

					default:
						xor = 83;
						break;
				}
				// The seven-value cycle is combined with factor, which is 29 for the first table
				// and 69 for the second.
				arr[rcount] = (char)(arr[rcount] ^ (factor ^ xor));
				rcount++;
			} while(rcount < arr.length);
			saved[n++] = new String(arr).intern();
			if((rpos += counter) < max)
			{
				counter = key.charAt(rpos);
				continue;
			}
			// When the first table is exhausted, the key, its length, the first chunk size and
			// factor are reset for the second table; the loop ends after that second pass.
			if(secondPass)
				break;
			key = "";
			max = "".length();
			counter = '\u001d';
			rpos = -1;
			factor = 69;
			secondPass = true;
		}
		messages = saved;
	}

    public boolean getSigning() {
        return signing;
    }

    public void setSigning(boolean sginging) {
        this.signing = sginging;
    }

    private Attribute buildSignature(String hashBase64) throws URISyntaxException {
        LogRouter.log(MessageManager.getMessage(messages[12]));
        Attribute envelope = new Attribute();
        // This global prefix is what EncodedValueElement.encode puts before its name, so clearing
        // it affects every later caller.
        Header.setPrefix("");
        envelope.setId(XmlUtils.newId());
        Reference resource = new Reference();
        // Under XML-DSig an empty URI points at the whole document that holds the signature.
        resource.setUri(new URI(""));
        XPathQuery stype = null;
		// A failure while building or writing the XPath transform is ignored, and stype goes into
		// Transforms as it stands.
		try {
			stype = new XPathQuery(messages[4]);
			stype.write(messages[7]);
		} catch (Exception e) {
			
		}
        Transforms details = new Transforms();
        details.addTransform(stype);
        resource.setTransforms(details);
		Properties2 props = new Properties2();
		props.setAlgorithm(messages[20]);
        EncodedValueElement style = new EncodedValueElement();
        style.setValue(hashBase64);
        resource.setProperties(props);
        resource.setEncodedValue(style);
        Properties2 path = new Properties2();
        path.setAlgorithm(CanonicalMode.C14N_WITH_COMMENTS.toString());
        Properties2 root = new Properties2();
        root.setAlgorithm(messages[14]);
        SignedInfo project = new SignedInfo();
        project.getReferences().add(resource);
        project.setCanonicalizationMethod(path);
        project.setSignatureMethod(root);
        envelope.setSignedInfo(project);
        LogRouter.log(MessageManager.getMessage(messages[15]));
        return envelope;
    }

    private Attribute addSignatureValue(Attribute project, byte[] signedData)
            throws PasswordException, Exception {
        // If signData throws, fireEndAction(1) is not reached.
        fireBeginAction(1);
        LogRouter.log(MessageManager.getMessage(messages[16]));
        // podpis bezposrednio hasha
        byte[] buffer = signingProperties.getKeyCertInfo().getPrivateProvider().signData(signedData, SupportedDigestAlgorithm.SHA1, signingProperties.getKeyCertInfo(), passwordContainer);
        LogRouter.log(MessageManager.getMessage(messages[2]));
        fireEndAction(1);
        
        SignatureValue seal = new SignatureValue();
        // The signature bytes are stored Base64-encoded, and the same Attribute object is updated
        // and returned.
        seal.setValue(signingProperties.getPublicProvider().binToB64(buffer));
        
        project.setSignatureValue(seal);
        project.setKeyInfo(Codec.encodeKeyInfo(signingProperties.getKeyCertInfo()));
        
        return project;
    }

    public byte[] signXml(InputData source) throws PasswordException,
            Exception {
        String p1 = messages[18];

        DocumentBuilder db = XmlUtils.getDocumentBuilderFactory().newDocumentBuilder();
        String p = getSharedText();
        Document doc = null;
        
        InputStream is = DataReader.openStream(source);
        		
        // On a parse failure the stream is closed first, and any close error is dropped so the
        // parse error is what propagates.
        try {
            doc = db.parse(is);
        }
        catch (Exception e)
        {
        	if(is != null) {
        		try {
					is.close();
				} catch (Exception e1) {
				}
        	}
        	throw e;
		}

        NodeList nl = doc.getElementsByTagName(p1);

        if (p != null) {
            if (nl == null)
                throw new Exception(messages[13] + p1 + "");
            if (nl.getLength() == 0)
                throw new Exception(messages[17] + p1 + "");
        }

        // The last matching element gets the signature; with three matches this is item(2). An
        // empty list asks for item(-1), which returns null and is caught below.
        Node resources = nl.item(nl.getLength() - 1);

        if (resources == null)
            throw new Exception(messages[17] + p1 + "");

        // SHA
        String hashDirty = XmlUtils.encodeNodeToString(CanonicalMode.C14N_WITH_COMMENTS, doc);
        // The document is hashed before any signature is inserted, so the digest covers it without
        // the signature.
        byte[] hashBuffer = signingProperties.getPublicProvider().hashMessage((hashDirty)
                .getBytes(messages[6]), SupportedDigestAlgorithm.SHA1);
        String hash64 = signingProperties.getPublicProvider().binToB64(hashBuffer);

        Attribute envelope = buildSignature(hash64);
        LogRouter.log(MessageManager.getMessage(messages[9]));
        // The structure is attached temporarily so its part can be canonicalized in document
        // context; the canonical form of the inserted node's second child is what gets hashed.
        Node insite = XmlUtils.appendClonedNode(resources, envelope.toNode("", messages[8]));

        // podpis hasza
        String sinfoDirty = XmlUtils.encodeNodeToString(CanonicalMode.C14N_WITH_COMMENTS, insite.getChildNodes().item(1));

        byte[] binary = signingProperties.getPublicProvider().hashMessage((sinfoDirty)
                .getBytes(messages[8]), SupportedDigestAlgorithm.SHA1);
        // The temporary copy is removed before the signed one goes in, so only one signature
        // structure is left.
        XmlUtils.removeChildNode(resources, insite);
        LogRouter.log(MessageManager.getMessage(messages[11]));
        // The digest, not the canonical text, goes to signData.
        Attribute modifiedProject = addSignatureValue(envelope, binary);
        XmlUtils.appendClonedNode(resources, modifiedProject.toNode("", messages[8]));

        byte[] signed = XmlSerializer.serializeNode((Node) doc);
        // With a null sharedText, BaseXmlNode strings are replaced by five null slots after
        // serialization.
        if (p == null)
            BaseXmlNode.setStrings(new String[5]);
        return signed;
    }

    /**
     * Reads from fh, writes the signed bytes to ph, and wraps that write in fireBeginAction(2) and
     * fireEndAction(2). sharedText is reset to "" afterwards if BaseXmlNode strings are null.
     */
    public void sign(URI fh, URI ph, SigningProperties bd)
            throws PasswordException, Exception {
        this.signingProperties = bd;
		
		LogRouter.log(MessageManager.getMessage(messages[3]));
        byte[] podpisany = signXml(new InputData(fh));
        LogRouter.log(MessageManager.getMessage(messages[1]));
        fireBeginAction(2);
        LogRouter.log(MessageManager.getMessage(messages[10]));
        DataWriter.writeData(ph, podpisany);
        LogRouter.log(MessageFormat.format(
                MessageManager.getMessage(messages[0]), new Object[] {
                        CommonUtils.uriToDisplay(ph) }));
        fireEndAction(2);
		if(BaseXmlNode.getStrings() == null)
			setSharedText("");
    }

    /**
     * Writes the signed document to the output stream and closes it. For server storage it also
     * writes the output bytes to its URI, and then fires action 2 begin and end back to back.
     */
    public void sign(InputData src, OutputData prs,
            SigningProperties key) throws PasswordException, Exception {

		String p = getSharedText();
        this.signingProperties = key;

        LogRouter.log(MessageManager.getMessage(messages[5]));
        OutputStream os = prs.toStream();
        os.write(signXml(src));
        os.flush();
        os.close();

		if(p == null)
			return;
        if (prs.isServerStorage())
            DataWriter.writeData(prs.getURI(), prs.toBytes());
        LogRouter.log(MessageManager
                .getMessage(messages[19]));
        fireBeginAction(2);
        fireEndAction(2);
    }

    /**
     * Static, so a change here affects every signer instance.
     */
    public static void setSharedText(String p) {
        sharedText = p;
    }

	public static String getSharedText()
	{
		return sharedText;
	}
	
}
