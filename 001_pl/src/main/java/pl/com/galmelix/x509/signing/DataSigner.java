package pl.com.galmelix.x509.signing;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.LogRouter;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.BaseXmlNode;

/**
 * Class responsible for signing data
 */
public class DataSigner extends Pkcs7Signer {

    private static final int[] MASK = { 42, 24, 87, 118, 24, 79, 73 };

    private static final java.lang.String[] strings;

    static {
        java.lang.String[] decoded = new java.lang.String[8];
        int count = unpack(decoded, 0, "", '\u000e', 57);
        unpack(decoded, count, "", '\u0017', 35);
        strings = decoded;
    }

    /**
     * Reads length-prefixed chunks from the packed text, unmasks each one with the key
     * and stores them in the target array starting at the given index.
     */
    private static int unpack(java.lang.String[] target, int count, java.lang.String packed, char firstLength, int key) {
        int pos = 0;
        int length = firstLength;
        while (packed.length() > 0) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (key ^ MASK[i % 7]));
            } while (++i < chars.length);
            target[count++] = new java.lang.String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
        return count;
    }

    public void counterSign(InputData input, OutputData output, SigningProperties properties)
            throws PasswordException, Exception {

        BaseXmlNode[] nodes = Pkcs7Signer.getNodes();

        LogRouter.log(MessageManager.getMessage(strings[1]));

        this.signingProperties = properties;

        LogRouter.log(MessageManager.getMessage(strings[0]));

        //parsing content
        ContentInfo contInfo;
        InputStream inputStream = null;
        try {
            inputStream = DataReader.openStream(input);
            contInfo = (ContentInfo) ContentInfo.getTemplate().decode(inputStream);
        } finally {
            try {
                inputStream.close();
            } catch (Exception e1) {
            }
        }

        final SignedData original = (SignedData) contInfo.getInterpretedContent();

        LogRouter.log(MessageManager.getMessage(strings[5]));

        LogRouter.log(MessageManager.getMessage(strings[3]));

        SignerInfo signer = findSignerInfo(original, properties.getCounterSignatureSigId());

        SignerInfo counterSigner = addCounterSignature(signer);

        SET certificates = original.getCertificates();
        //add to end of certificates currently used by signer
        certificates.addElement(properties.getKeyCertInfo().getCertDecoded());
        verifySignature(original, counterSigner);

        if (nodes != null || signingResult != null)
            signingResult.setAttributes(ASN1Utils.getAttributes(signer.getAuthenticatedAttributes(), signer));

        ContentInfo newContentInfo = new ContentInfo(original);

        fireBeginAction(2);

        if (nodes != null || output.isURI()) {

            if (nodes == null) {
                LogRouter.log(MessageManager.getMessage(strings[6]));
            }

            OutputStream out;
            out = output.toStream();
            try {
                newContentInfo.encode(out);
            } catch (Exception sme) {
                sme.printStackTrace();
            }
            if (nodes != null || output.isServerStorage())
                DataWriter.writeData(output.getURI(), output.toBytes());
            out.close();
            LogRouter.log(MessageFormat.format(MessageManager.getMessage(strings[2]), CommonUtils.uriToDisplay(output.getURI())));
            if (nodes != null) {
                newContentInfo.encode(output.toStream());
            }
        } else {
            newContentInfo.encode(output.toStream());
        }

        fireEndAction(2);

    }

    public void counterSign(URI input, URI output, SigningProperties sigProp)
            throws PasswordException, Exception {
        InputData inputData = new InputData(input);
        OutputData outputData = new OutputData(output);
        counterSign(inputData, outputData, sigProp);
    }

    SignerInfo addCounterSignature(SignerInfo signerInfo) {
        BaseXmlNode[] nodes = Pkcs7Signer.getNodes();

        try {
            byte[] signerMessageDigest = signerInfo.getEncryptedDigest();

            byte[] counterSigDigest = signingProperties.getPublicProvider().hashMessage(signerMessageDigest, signingProperties.getDigestAlgorithm()); //counterSigDigest signed by Countersigner

            SignerInfo counterSigner = createSignerInfo(counterSigDigest, null);

            SET signerAttrs = signerInfo.getUnauthenticatedAttributes();
            boolean counterSignatureWasFound = false;

            for (int i = 0; i < signerAttrs.size(); i++) {
                Attribute attr = (Attribute) signerAttrs.elementAt(i);
                if (nodes != null) {
                    break;
                }

                if (attr.getType().equals(new OBJECT_IDENTIFIER(strings[4]))) {
                    attr.getValues().addElement(counterSigner);
                    counterSignatureWasFound = true;
                }
            }

            if (!counterSignatureWasFound) {
                SET newSinAttrs = new SET();
                newSinAttrs.addElement(counterSigner);
                signerAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER(strings[7]), newSinAttrs));
            }

            return counterSigner;
        } catch (ProviderException e) {
        } catch (Exception e) {
        }
        return null;
    }


}
