/*
 * Obtains time-stamp tokens over a digest and attaches them in one of three ways: as raw bytes
 * written to a sink, as an unsigned-properties fragment inside a signed XML document, or as an
 * unsigned attribute on a CMS signer. Each path hashes the relevant bytes with the configured
 * digest algorithm, asks a TimeStampClient for a token and reports through a
 * TimeStampingResultWrapper. The send and to-bytes methods then serialise the changed XML or CMS
 * structure. Listener notices use operation 0 around the token request and operation 2 around
 * output. The static flag in SigningAdapterBase switches several branches.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.LogRouter;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.SecurityProviderException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.transport.DataSink;
import pl.com.galmelix.transport.DataSource;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.x509.TimeStampClient;
import pl.com.galmelix.x509.CodedException;
import pl.com.galmelix.tsp.TimeStampException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlSettings;
import pl.com.galmelix.xml.document.SignedDocument;
import pl.com.galmelix.xml.elements.EncapsulatedCertificate;
import pl.com.galmelix.xml.elements.UriElement;
import pl.com.galmelix.xml.xades.HashDataTimeStamp;
import pl.com.galmelix.xml.elements.XmlRequest;
import pl.com.galmelix.xml.elements.Footer2;
import pl.com.galmelix.xml.elements.XmlBlock;
import pl.com.galmelix.xml.parser.Option;
import pl.com.galmelix.xml.xades.v2.Include;
import pl.com.galmelix.xml.xades.v2.IncludeTimeStamp;

public class TimeStampingAdapter extends OperationAdapter
{
	private TimeStampingProperties properties;

	private LocalStore localStore;

	private TimeStampClient signer;

	public TimeStampingAdapter(
		TimeStampingProperties properties,
		LocalStore localStore,
		IPasswordHandler passwordHandler,
		ILogger logger)
	{
		this.properties = properties;
		this.localStore = localStore;

		// The client gets no password container. The password handler goes to the static
		// PasswordContainer.getInstance call instead.
		signer = new TimeStampClient(properties, (PasswordContainer) null);
		PasswordContainer.getInstance(passwordHandler);

		// LogRouter is set through a static call, so the logger is not tied to this adapter
		// instance.
		LogRouter.setPrimaryLogger(logger);
	}

	public void registerCallback(IAdapterActionListener callback)
	{
		setCallback(callback);
	}

	public TimeStampingResultWrapper signUris(URI uri, URI sink)
	{
		// Wraps both URIs and delegates, so failures come back as a failed wrapper rather than as
		// an exception.
		return signData(new DataSource(uri), new DataSink(sink));
	}

	public TimeStampingResultWrapper signData(DataSource dataSource, DataSink dataSink)
	{
		try
		{
			// Calculate digest

			byte[] hash = dataSource.hash(properties.getDigestAlgorithm());
			// The token request uses the same algorithm that produced the hash, so the digest and
			// its algorithm identifier stay consistent.
			ContentInfo request = signer.requestTimeStamp(hash, properties.getDigestAlgorithm());

			// The returned ContentInfo is ASN.1-encoded into memory. These bytes are both what
			// gets written and what the result wrapper is built from.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			request.encode(bos);
			byte[] response = bos.toByteArray();

			// File-scheme sinks go through DataWriter with the configured proxy settings unless
			// the flag is set. All other sinks, and every sink while the flag is set, are written
			// through their own output stream.
			if(!SigningAdapterBase.bypassFlag && dataSink.isFileScheme())
			{
				DataWriter.writeData(dataSink.getUri(), properties.getProxyProperties(), response);
			}
			else
			{
				OutputStream output = dataSink.openOutput();
				output.write(response);
				output.close();
			}

			return ASN1Utils.createTimeStampingWrapper(response, localStore, certificateInfoFactory);
		}
		catch(TransportException ex)
		{
			// Each typed failure maps to result 1 and carries the exception's message and code.
			TimeStampingResultWrapper rw = new TimeStampingResultWrapper();
			rw.setResult(1);
			rw.setFailureString(ex.getMessage(), ex.getCode());

			return rw;
		}
		catch(ProviderException ex)
		{
			TimeStampingResultWrapper rw = new TimeStampingResultWrapper();
			rw.setResult(1);
			rw.setFailureString(ex.getMessage(), ex.getCode());

			return rw;
		}
		catch(TimeStampException ex)
		{
			TimeStampingResultWrapper rw = new TimeStampingResultWrapper();
			rw.setResult(1);
			rw.setFailureString(ex.getMessage(), ex.getCode());

			return rw;
		}
		catch(CryptoException ex)
		{
			TimeStampingResultWrapper rw = new TimeStampingResultWrapper();
			rw.setResult(1);
			rw.setFailureString(ex.getMessage(), ex.getCode());

			return rw;
		}
		catch(Exception ex)
		{
			TimeStampingResultWrapper rw = new TimeStampingResultWrapper();
			rw.setResult(1);
			// Exceptions with no code of their own are reported with the fixed code 1999.
			rw.setFailureString(ex.getMessage(), 1999);

			return rw;
		}
	}

	/**
	 * The token covers a reference string built from the signature value's id, not the document
	 * bytes. The string is turned into bytes using the charset named by strings[0] and then
	 * hashed. The token is added to the document's qualifying properties in place, and rw is
	 * filled in by the client during the request.
	 */
	public TimeStampingResultWrapper signXml(SignedDocument signedDocument) throws Exception
	{
		String id = signedDocument.getSignatureValue().getId();
		String reference = XmlUtils.buildReference(strings[1], id);

		TimeStampingResultWrapper rw = new TimeStampingResultWrapper();

		byte[] hash = properties.getPublicProvider().hashMessage(reference.getBytes(strings[0]), properties.getDigestAlgorithm());

		// Only the token request is wrapped in the operation 0 notices. DOM changes below happen
		// after endOperation.
		beginOperation(0);

		ContentInfo request = signer.createTimeStampRequestInto(
			hash,
			properties.getDigestAlgorithm(),
			rw,
			localStore,
			certificateInfoFactory);

		endOperation(0);

		Option signature = null;

		// Version 1 documents get an IncludeTimeStamp that points at the signature value's
		// reference and carries the Base64 token.
		if(signedDocument.getVersion() == 1)
		{
			EncapsulatedCertificate signatureValue = new EncapsulatedCertificate();
			signatureValue.setId(XmlUtils.newId());
			signatureValue.setValue(properties.getPublicProvider().binToB64(ASN1Utils.encode(request)));

			Include reference2 = new Include();
			reference2.setUri("" + signedDocument.getSignatureValue().getReference());

			IncludeTimeStamp signedInfo = new IncludeTimeStamp();
			signedInfo.setInclude(reference2);
			signedInfo.setKey(signatureValue);

			signature = signedInfo;

			if(SigningAdapterBase.bypassFlag)
			{
				XmlSettings.counter++;
			}
		}

		// Documents other than version 1 get a HashDataTimeStamp that lists the reference as a
		// URI. While the flag is set this form replaces the Include one even for version 1.
		if(signature == null || SigningAdapterBase.bypassFlag)
		{
			UriElement uri = new UriElement();
			uri.setUri(new URI("" + signedDocument.getSignatureValue().getReference()));

			EncapsulatedCertificate signatureValue = new EncapsulatedCertificate();
			signatureValue.setId(XmlUtils.newId());
			signatureValue.setValue(properties.getPublicProvider().binToB64(ASN1Utils.encode(request)));

			HashDataTimeStamp signature2 = new HashDataTimeStamp();
			signature2.setKey(signatureValue);

			ArrayList<UriElement> uris = new ArrayList<UriElement>();
			uris.add(uri);
			signature2.setHashDataInfos(uris);

			signature = signature2;
		}

		// create timestamp node

		XmlBlock timeStampedData = new XmlBlock();

		// This one-element list is reused below as the options list when the existing block has
		// none.
		ArrayList<Option> list = new ArrayList<Option>();
		list.add(signature);

		timeStampedData.setOptions(list);

		Footer2 timeStamp = new Footer2();
		timeStamp.setContent(timeStampedData);

		XmlRequest notaryNode = null;

		// Scans the document objects for qualifying properties. Normally the loop stops at the
		// first match. With the flag set it runs to the end, so the last object's result is kept.
		for(int i = 0; i < signedDocument.getObjects().size(); i++)
		{
			Object o = signedDocument.getObjects().get(i);

			notaryNode = XmlUtils.getQualifyingProperties((Node) o);

			if(!SigningAdapterBase.bypassFlag && (notaryNode != null))
			{
				break;
			}
		}

		// There are three cases. If there is no unsigned-properties element, the whole Footer2 is
		// serialised, appended and parsed back. If that element has no timestamped block, the
		// block is appended. Otherwise only the new option is added to the existing block.
		if(notaryNode.getExtra() == null)
		{
			// Create the unsigned properties node

			notaryNode.setExtra(Footer2.parse(XmlUtils.appendFragment(notaryNode.getNode(), timeStamp.encode(notaryNode.getText(), "", notaryNode.getNode().getOwnerDocument().getXmlEncoding())), notaryNode.getIndex()));
		}
		else
		{
			XmlBlock parentTimeStampedData = notaryNode.getExtra().getContent();

			if(parentTimeStampedData == null)
			{
				// Create a new timestamped data node

				Node node = XmlUtils.appendFragment(notaryNode.getExtra().getNode(), timeStampedData.toBytes(notaryNode.getText(), "", notaryNode.getExtra().getNode().getOwnerDocument().getXmlEncoding()));

				// Write a new timestamped data node and signature to the parent

				notaryNode.getExtra().setContent(timeStampedData);
				// Binds the new DOM node to the model block, so later time-stamps can append into
				// it.
				notaryNode.getExtra().getContent().setNode(node);
			}
			else
			{
				// Add a signature to the existing timestamped data node

				ArrayList<Option> signatureList = parentTimeStampedData.getOptions();

				// Keeps the in-memory options list in step with the DOM fragment appended below.
				if(signatureList == null)
				{
					// Create a new list of signatures

					notaryNode.getExtra().getContent().setOptions(list);
				}
				else
				{
					// Append the signature to the existing list

					notaryNode.getExtra().getContent().getOptions().add(signature);
				}

				// Only the new option is serialised here, because its parent block already exists
				// in the DOM.
				if(signature instanceof HashDataTimeStamp)
				{
					// Write a new signatureUri only

					byte[] node = ((HashDataTimeStamp)signature).toBytes(notaryNode.getText(), "", notaryNode.getExtra().getContent().getNode().getOwnerDocument().getXmlEncoding());

					XmlUtils.appendFragment(notaryNode.getExtra().getContent().getNode(), node);
				}
				else
				{
					// Write a new signature only

					byte[] node = ((IncludeTimeStamp)signature).toBytes(notaryNode.getText(), "", notaryNode.getExtra().getContent().getNode().getOwnerDocument().getXmlEncoding());

					XmlUtils.appendFragment(notaryNode.getExtra().getContent().getNode(), node);
				}
			}
		}

		return rw;
	}

	/**
	 * Time-stamps the signer's encrypted digest, which is the signature value, and adds the token
	 * as an unsigned attribute of the signer. It uses a fresh TimeStampClient rather than the
	 * field.
	 */
	public TimeStampingResultWrapper signCms(SignerInfo signedDocument) throws PasswordException, ProviderException, TimeStampException, CodedException, SecurityProviderException
	{
		TimeStampingResultWrapper rw = new TimeStampingResultWrapper();

		beginOperation(0);

		byte[] content = signedDocument.getEncryptedDigest();

		TimeStampClient signingHandler = new TimeStampClient(properties, (PasswordContainer) null);

		ContentInfo signature1 = signingHandler.createTimeStampRequestInto(
			properties.getPublicProvider().hashMessage(content, properties.getDigestAlgorithm()),
			properties.getDigestAlgorithm(),
			rw,
			localStore,
			certificateInfoFactory);

		SET unauthenticatedAttributes = signedDocument.getUnauthenticatedAttributes();

		// Without the flag, a signer that has no unsigned attributes gets a new empty SET so the
		// token can be added. With the flag, the current value is written back unchanged.
		if(SigningAdapterBase.bypassFlag)
		{
			signedDocument.setUnauthenticatedAttributes(unauthenticatedAttributes);
		}
		else if(unauthenticatedAttributes == null)
		{
			unauthenticatedAttributes = new SET();
			signedDocument.setUnauthenticatedAttributes(unauthenticatedAttributes);
		}

		SET seq = new SET();
		seq.addElement(signature1);

		// The token goes into a one-element SET under the attribute type given by strings[2].
		Attribute signatureToken = new Attribute(new OBJECT_IDENTIFIER(strings[2]), seq);
		unauthenticatedAttributes.addElement(signatureToken);

		endOperation(0);

		return rw;
	}

	public void sendXml(SignedDocument signedDocument, Proxy proxyProperties, URI sinkUri) throws Exception
	{
		// Serialises the whole owner document, not just the signature element, so every change
		// made by signXml is included.
		byte[] xml = XmlSerializer.serializeNode((Node)signedDocument.getSignatureElement().getOwnerDocument());

		beginOperation(2);

		DataWriter.writeData(
			sinkUri,
			proxyProperties,
			xml);

		endOperation(2);
	}

	/**
	 * Fires the same operation 2 begin and end notices as sendXml, back to back, so listeners see
	 * a matching event sequence even though nothing is written.
	 */
	public byte[] toXmlBytes(SignedDocument signedDocument) throws Exception
	{
		byte[] xml = XmlSerializer.serializeNode((Node)signedDocument.getSignatureElement().getOwnerDocument());

		beginOperation(2);
		endOperation(2);

		return xml;
	}

	public void sendCms(SignerInfo signedDocument, Proxy proxyProperties, URI sinkUri)throws Exception
	{
		SignedData signedData = signedDocument.getSignedData();
		// The signer's SignedData is wrapped in a ContentInfo, so the output includes the unsigned
		// attributes added by signCms.
		ContentInfo cms = new ContentInfo(signedData);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		cms.encode(bos);

		beginOperation(2);

		DataWriter.writeData(
			sinkUri,
			proxyProperties,
			bos.toByteArray());

		endOperation(2);
	}

	/**
	 * Gives the same bytes as sendCms and fires its operation 2 notices, but returns the bytes
	 * instead of writing them.
	 */
	public byte[] toCmsBytes(SignerInfo signedDocument)throws Exception
	{
		SignedData signedData = signedDocument.getSignedData();
		ContentInfo cms = new ContentInfo(signedData);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		cms.encode(bos);

		beginOperation(2);
		endOperation(2);

		return bos.toByteArray();
	}

	/**
	 * Three values set by the static block: a charset name, an input to buildReference and an
	 * attribute type identifier.
	 */
	private static final String[] strings;

	// Strings are stored XOR-encoded and decoded at class initialization
	static
	{
		String[] decoded = new String[3];
		decoded[0] = decode("");
		decoded[1] = decode("");
		decoded[2] = decode("");
		strings = decoded;
	}

	/**
	 * Each character is XORed with a key chosen by its index modulo 5, so the five keys repeat in
	 * a cycle. For example, index 7 gives 7 % 5 = 2 and key 55. XOR undoes itself, so the same
	 * routine turns plain text into stored form and back. The result is interned.
	 */
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();

		for(int i = 0; i < chars.length; i++)
		{
			int key;

			switch(i % 5)
			{
				case 0:
					key = 122;
					break;
				case 1:
					key = 110;
					break;
				case 2:
					key = 55;
					break;
				case 3:
					key = 121;
					break;
				default:
					key = 19;
					break;
			}

			chars[i] = (char)(chars[i] ^ key);
		}

		return new String(chars).intern();
	}
}
