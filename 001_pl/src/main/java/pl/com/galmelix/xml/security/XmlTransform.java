package pl.com.galmelix.xml.security;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

public class XmlTransform extends XmlSecurityMethod {
    private String data = "";
    private static final String[] STRINGS;

    static {
        // the string constants are stored encoded in two blocks
        String[] strings = new String[11];
        int count = decodeBlock("", '\u0005', 108, strings, 0);
        decodeBlock("", '\t', 92, strings, count);
        STRINGS = strings;
    }

    /**
     * Decodes the length-prefixed parts of an encoded block into {@code out},
     * starting at index {@code count}, and returns the new count.
     */
    private static int decodeBlock(String block, int firstLength, int key, String[] out, int count) {
        int[] mask = {56, 30, 48, 94, 56, 43, 10};
        int partLength = firstLength;
        int position = 0;
        while (block.length() > 0) {
            char[] chars = block.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            out[count++] = new String(chars).intern();
            position += partLength;
            if (position >= block.length()) {
                return count;
            }
            partLength = block.charAt(position);
            position++;
        }
        return count;
    }

    public String getData() {
        return data;
    }

    public XmlTransform(String data) {
        this.data = data;
        XPathFactory.newInstance().newXPath().setNamespaceContext(new NamespaceResolver());
    }

    @Override
    public byte[] writeAttribute(String indent, String encoding) {
        String nsKir = null;
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        xmlWriter.writeIndented(Header.getPrefix() + STRINGS[2]);
        nsKir = XmlValueElement.getContext();
        String nodeName = STRINGS[0];

        String value = Header.getPrefix();
        if (nsKir != null) {
            if (value.length() > 0)
                nodeName += Header.getPrefix().substring(0, Header.getPrefix().length() - 1);
            xmlWriter.writeAttribute(nodeName, STRINGS[10]);
            value = keyName;
        }
        if (value != null) {
            xmlWriter.writeAttribute(STRINGS[9], keyName);
        }
        xmlWriter.writeBlankLine(true);

        try {
            DocumentBuilderFactory factory = XmlUtils.getWhitespaceDocumentBuilderFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new ByteArrayInputStream(data.getBytes()));
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(STRINGS[4], STRINGS[8]);
            StringWriter writer = new StringWriter();

            transformer.transform(new DOMSource(document.getFirstChild()), new StreamResult(writer));
            xmlWriter.writeRaw(writer.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        xmlWriter.writeTag(Header.getPrefix() + STRINGS[5]); // close tag

        return xmlWriter.toByteArray();
    }

    @Override
    public byte[] encryptWithKey(String tagPrefix, String indent, String encoding) {
        return null;
    }

    public Node decodeNode(Node node) throws CryptoException {
        try {
            byte[] bytes = encode(node);
            XMLDecoder xmlDecoder = new XMLDecoder();
            Node resultNode = XmlUtils.getFirstElementChild(xmlDecoder.parse(bytes));

            return resultNode;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CryptoException(STRINGS[7], ex);
        }

    }

    public byte[] encode(Node node) throws CryptoException {
        byte[] result = null;
        try {
            result = toInput(node).getBytes();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CryptoException(STRINGS[3], ex);
        }
        return result;
    }

    private XMLSignatureInput toInput(Node input) throws XMLSecurityException, IOException {
        Transform.registerDefaultAlgorithms();
        return new Transform((Element) node, "").performTransform(new XMLSignatureInput(input), false);
    }


    public static XmlSecurityMethod fromNode(Node node) throws XmlException {
        XmlSecurityMethod resultObj = null;
        if (node.getLocalName().equals(STRINGS[6])) {
            try {
                String resultXml = new String(XmlSerializer.serializeNode(node), StandardCharsets.UTF_8);
                resultObj = new XmlTransform(resultXml);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else throw new XmlException(STRINGS[1]);

        return resultObj;
    }
}
