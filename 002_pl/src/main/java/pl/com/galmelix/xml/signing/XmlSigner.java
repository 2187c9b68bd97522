/*
 * Signs an XML document by parsing it, hashing its canonical form with SHA-1 and appending an
 * enveloped signature under the last element whose tag name comes from the key table. signFile and
 * signStream store the signing properties, call signDocument and write the bytes it returns.
 * signDocument hashes the document, has buildSignature make the signature skeleton, hashes its
 * canonical SignedInfo part, and passes that hash to attachSignatureValue to be signed. Texts, tag
 * names, algorithm identifiers and charset names all come from messageKeys, filled once by the
 * static initializer. A static legacyMode flag, shared by every instance, changes which checks run
 * and what signStream writes.
 */
package pl.com.galmelix.xml.signing;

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
import pl.com.galmelix.crypto.common.utils.Logger;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.xml.XmlOptions;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils2;
import pl.com.galmelix.xml.digest.Attribute;
import pl.com.galmelix.xml.digest.Reference;
import pl.com.galmelix.xml.digest.SignedInfo;
import pl.com.galmelix.xml.digest.Transforms;
import pl.com.galmelix.xml.digest.XPathQuery;
import pl.com.galmelix.xml.security.EncodedValueElement;
import pl.com.galmelix.xml.security.Header;
import pl.com.galmelix.xml.security.Properties2;
import pl.com.galmelix.xml.signature.SignatureValue;
import pl.com.galmelix.xml.encoding.Codec;

public class XmlSigner extends SigningAdapter {

  /**
   * Static, so one signer changing it affects all others; the static initializer sets it to true
   * before the keys are built.
   */
  private static boolean legacyMode;

  /**
   * Holds 21 entries, read by index for log keys, the signature tag name, algorithm identifiers
   * and charset names.
   */
  private static final String messageKeys[];

  private boolean enabled = false;

  /**
   * Builds a signature with no value yet: one reference to the whole document (empty URI) with an
   * XPath transform, the given Base64 digest, canonicalization with comments, and the signature
   * method from key 19.
   */
  private Attribute buildSignature(final String digestValue) throws URISyntaxException {
    Logger.log(MessageManager.getMessage(messageKeys[2]));

    Attribute xmlSig = new Attribute();
    // The prefix setter is static, so the empty prefix also holds for any header written later.
    Header.setPrefix("");
    xmlSig.setId(XmlUtils2.generateId());

    final Reference reference = new Reference();
    reference.setUri(new URI(""));

    XPathQuery xPathQuery = null;
    // Any failure while building or writing the query is swallowed, so the transform list is
    // filled whatever happened here.
    try {
      xPathQuery = new XPathQuery(messageKeys[8]);
      xPathQuery.write(messageKeys[0]);
    }
    catch (Exception e) {
      // NIEISTOTNY WYJATEK
    }

    final Transforms transforms = new Transforms();

    transforms.addTransform(xPathQuery);

    reference.setTransforms(transforms);

    final Properties2 digestMethod = new Properties2();
    digestMethod.setAlgorithm(messageKeys[12]);
    reference.setProperties(digestMethod);

    EncodedValueElement referenceData = new EncodedValueElement();
    referenceData.setValue(digestValue);
    reference.setEncodedValue(referenceData);

    Properties2 canonicalizationMethod = new Properties2();
    canonicalizationMethod.setAlgorithm(CanonicalMode.C14N_WITH_COMMENTS.toString());

    Properties2 signatureMethod = new Properties2();
    signatureMethod.setAlgorithm(messageKeys[19]);

    SignedInfo signedInfo = new SignedInfo();
    signedInfo.getReferences().add(reference);

    signedInfo.setCanonicalizationMethod(canonicalizationMethod);
    signedInfo.setSignatureMethod(signatureMethod);

    xmlSig.setSignedInfo(signedInfo);

    Logger.log(MessageManager.getMessage(messageKeys[10]));

    return xmlSig;
  }

  /**
   * Signs the given bytes with the private provider of the key info, stores the result in Base64,
   * and adds key info encoded from the same key info. It changes xmlSig in place and also returns
   * it.
   */
  private Attribute attachSignatureValue(final Attribute xmlSig,
      final byte[] bytesToSign)
      throws PasswordException, Exception {
    stepStarted(1);
    Logger.log(MessageManager.getMessage(messageKeys[1]));
    final byte[] signatureValueBinary = signingProperties.getKeyCertInfo().getPrivateProvider()
        .signData(bytesToSign, SupportedDigestAlgorithm.SHA1,
            signingProperties.getKeyCertInfo(), signingContext);
    Logger.log(MessageManager.getMessage(messageKeys[17]));
    stepFinished(1);

    SignatureValue signatureValue = new SignatureValue();
    signatureValue.setValue(signingProperties.getPublicProvider()
        .binToB64(signatureValueBinary));
    xmlSig.setSignatureValue(signatureValue);
    xmlSig.setKeyInfo(Codec.encodeKeyInfo(signingProperties.getKeyCertInfo()));

    return xmlSig;
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public void setEnabled(final boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Signing properties must already be set by signFile or signStream, since the providers are read
   * from them.
   */
  public byte[] signDocument(final InputData source)
      throws PasswordException, Exception {
    final boolean legacy = isLegacyMode();
    final String signatureTag = messageKeys[7];

    final DocumentBuilder parser = XmlUtils2.getDocumentBuilderFactory()
        .newDocumentBuilder();

    final InputStream inStream = DataReader.openInputStream(source);

    final Document document;
    try {
      document = parser.parse(inStream);
    }
    catch (Exception e) {
      // Closes the stream on a failed parse and drops any close error, so the parse error is the
      // one thrown.
      if (inStream != null) {
        try {
          inStream.close();
        }
        catch (Exception closeError) {
          // the parse error is the one reported
        }
      }
      throw e;
    }

    inStream.close();

    final NodeList signatureNodeList = document
        .getElementsByTagName(signatureTag);

    if (legacy && signatureNodeList == null) {
      throw wrapException(new Exception(
          messageKeys[9] + signatureTag
          + ""));
    }
    if (legacy && signatureNodeList.getLength() == 0) {
      throw wrapException(new Exception(
          messageKeys[14] + signatureTag
          + ""));
    }

    // Takes the last match in document order. For an empty list the index is -1, and DOM item
    // returns null, so the check below also catches this when legacy checks are off.
    final Node signatureNode = signatureNodeList
        .item(signatureNodeList.getLength() - 1);

    if (signatureNode == null) {
      throw wrapException(new Exception(
          messageKeys[14] + signatureTag
          + ""));
    }

    // The whole document is hashed before any signature content is added, so the digest covers the
    // signature element as it stood in the input.
    final String canonicalizedDocument = XmlUtils2
        .serializeNodeToString(CanonicalMode.C14N_WITH_COMMENTS,
            document);

    final CryptoProvider publicProvider = signingProperties.getPublicProvider();

    // Text is turned into bytes with the charset named by key 18; the digest goes to
    // buildSignature as Base64.
    final byte[] digestValue = publicProvider
        .hashMessage(canonicalizedDocument
            .getBytes(messageKeys[18]), SupportedDigestAlgorithm.SHA1);

    final Attribute xmlSig = buildSignature(signingProperties.getPublicProvider()
        .binToB64(digestValue));

    Logger.log(MessageManager.getMessage(messageKeys[5]));

    // The skeleton is rendered with key 15 and handed to removeChildNode; the node it returns
    // serves as a placeholder whose second child is canonicalized next.
    final Node placeHolder = XmlUtils2
        .removeChildNode(signatureNode, xmlSig.toNode(
            "", messageKeys[15]));

    final String signedInfoCanonical = XmlUtils2
        .serializeNodeToString(CanonicalMode.C14N_WITH_COMMENTS,
            placeHolder.getChildNodes().item(1));

    // This hash of the canonical SignedInfo, encoded with the charset from key 15, is what gets
    // signed below.
    final byte[] signedInfoData = signingProperties.getPublicProvider().hashMessage(
        signedInfoCanonical
        .getBytes(messageKeys[15]),
        SupportedDigestAlgorithm.SHA1);

    // The placeholder is removed before the final copy is appended, so the signature element gets
    // only one signature.
    XmlUtils2.removeChildNode(signatureNode, placeHolder);

    Logger.log(MessageManager.getMessage(messageKeys[16]));

    attachSignatureValue(xmlSig, signedInfoData);

    // The skeleton is rendered again, now with signature value and key info, and a copy of it is
    // appended.
    XmlUtils2.appendCopyOf(signatureNode,
        xmlSig.toNode("", messageKeys[15]));

    final byte[] result = XmlSerializer.serializeNode((Node) document);

    if (legacy) {
      return result;
    }

    XmlOptions.setLegacyMode(XmlOptions.isLegacyMode());

    return result;
  }

  /**
   * Stores sigProps for signDocument, signs the input URI, then writes the result under step 2.
   */
  @Override
  public void signFile(final URI inputURI, final URI outputURI,
      final SigningProperties sigProps) throws PasswordException, Exception {
    signingProperties = sigProps;

    Logger.log(MessageManager.getMessage(messageKeys[3]));

    final byte[] xmlData = signDocument(new InputData(inputURI));

    Logger.log(MessageManager.getMessage(messageKeys[11]));

    stepStarted(2);

    Logger.log(MessageManager.getMessage(messageKeys[6]));

    // The flag is read before writing, so the value used at the end is the one that held during
    // signing.
    final boolean legacy = isLegacyMode();

    DataWriter.writeData(outputURI, xmlData);

    Logger.log(MessageFormat.format(
        MessageManager.getMessage(messageKeys[13]),
        CommonUtils.uriToDisplay(outputURI)));

    stepFinished(2);

    if (XmlOptions.isLegacyMode()) {
      return;
    }

    // Only runs when the XML options are not in legacy mode; the static flag is then set to the
    // inverse of the value read above.
    setLegacyMode(!legacy);
  }

  /**
   * The sink stream is flushed and closed here. In modern mode the method returns right after;
   * otherwise, for server storage, the sink bytes are also written to its URI.
   */
  @Override
  public void signStream(final InputData source, final OutputData sink,
      final SigningProperties sigProps)
      throws PasswordException, Exception {
    signingProperties = sigProps;

    final boolean modern = isModern();

    Logger.log(MessageManager.getMessage(messageKeys[4]));

    final OutputStream outStream = sink.toStream();

    outStream.write(signDocument(source));

    outStream.flush();
    outStream.close();

    if (modern) {
      return;
    }

    if (sink.isServerStorage()) {
      DataWriter.writeData(sink.getURI(), sink.toBytes());
    }

    Logger.log(MessageManager.getMessage(messageKeys[20]));

    stepStarted(2);
    stepFinished(2);
  }

  public static void setLegacyMode(final boolean legacyMode) {
    XmlSigner.legacyMode = legacyMode;
  }

  public static boolean isLegacyMode() {
    return legacyMode;
  }

  public static boolean isModern() {
    return !isLegacyMode();
  }

  /**
   * Returns the exception unchanged.
   */
  private static Exception wrapException(final Exception e) {
    return e;
  }

  static {
    setLegacyMode(true);

    final String[] keys = new String[21];
    int count = 0;

    // two packed strings of length-prefixed chunks, the first decoded with 58, the second with 123
    String packed = "";
    // The first chunk length is the character code of '5', not the digit five.
    int chunkLength = '5';
    int xorKey = 58;
    boolean secondPart = false;
    int pos = -1;

    // Each pass reads one chunk at pos, decodes it, then reads the next length from the character
    // right after it. For example, pos goes from -1 to 0, reads chunkLength characters, and the
    // character after them gives the next length, which the next increment of pos skips past. When
    // the first string ends, the second is read with a new key; at most 21 chunks fit in keys.
    while (packed.length() > 0) {
      pos++;
      final char[] c = packed.substring(pos, pos + chunkLength).toCharArray();

      for (int ix = 0; ix < c.length; ix++) {
        // Each character's mask is the current key combined with one of seven constants, chosen by
        // its position modulo 7 within the chunk.
        switch (ix % 7) {
          case 0:
            c[ix] ^= xorKey ^ 0x63;
            break;

          case 1:
            c[ix] ^= xorKey ^ 0x66;
            break;

          case 2:
            c[ix] ^= xorKey ^ 0x1D;
            break;

          case 3:
            c[ix] ^= xorKey ^ 0x73;
            break;

          case 4:
            c[ix] ^= xorKey ^ 0x72;
            break;

          case 5:
            c[ix] ^= xorKey ^ 0x1A;
            break;

          default:
            c[ix] ^= xorKey ^ 0x2A;
            break;
        }
      }
      keys[count++] = new String(c).intern();

      pos += chunkLength;
      if (pos < packed.length()) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      secondPart = true;
      packed = "";
      chunkLength = '*';
      xorKey = 123;
      pos = -1;
    }
    messageKeys = keys;
  }
}
