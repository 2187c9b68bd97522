package pl.com.galmelix.xml.xades;

import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transforms;
import org.w3c.dom.Document;

import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XmlUtils;

/**
 * Makes an enveloped XAdES signature: the signature is appended to the root element of the XML
 * document it signs (reference "" with the enveloped-signature transform), with the qualifying
 * properties, signing and time stamp of {@link XadesSigner}.
 */
public class EnvelopedXmlSigner extends XadesSigner {

    public void sign(InputData input, OutputData output, SigningProperties properties) throws Exception {
        signingProperties = properties;
        Document doc = XmlUtils.parseDocument(DataReader.readBytes(input));
        XMLSignature signature = newSignature(doc);
        // The signature is appended before its reference is added, so the enveloped-signature
        // transform finds the Signature element in the document and strips it when digesting.
        doc.getDocumentElement().appendChild(signature.getElement());
        Transforms transforms = new Transforms(doc);
        transforms.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE);
        transforms.addTransform(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
        // URI "" is the whole document holding the signature; the C14N step added above turns the
        // remaining nodes into bytes for the digest.
        signature.addDocument("", transforms, digestAlgorithm().getXmlAlgorithm());
        complete(signature, qualifyingProperties(signature));
        // Always plain XML output, never an ASiC container.
        write(doc, input, output, false);
    }
}
