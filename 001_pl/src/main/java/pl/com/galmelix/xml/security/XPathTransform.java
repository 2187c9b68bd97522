package pl.com.galmelix.xml.security;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

public class XPathTransform extends XmlSecurityMethod {

    private String data = "";
    private static final String[] STRINGS;

    static {
        // the string constants are stored encoded in two blocks
        String[] strings = new String[11];
        int count = decodeBlock("", '\t', 113, strings, 0);
        decodeBlock("", '\u0005', 124, strings, count);
        STRINGS = strings;
    }

    /**
     * Decodes the length-prefixed parts of an encoded block into {@code out},
     * starting at index {@code count}, and returns the new count.
     */
    private static int decodeBlock(String block, int firstLength, int key, String[] out, int count) {
        int[] mask = {124, 61, 50, 88, 37, 13, 88};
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

    public static String getTypeName() {
        return STRINGS[8];
    }

    public XPathTransform(String data) {
        this.data = data;
    }

    public byte[] transformNode(Node node) throws CryptoException {
        byte[] result = null;
        try {
            Transform.registerDefaultAlgorithms();
            Transform xpath = new Transform((Element) this.node, "");
            XMLSignatureInput input = new XMLSignatureInput(node);
            input.setExcludeComments(true);
            input.setNeedsToBeExpanded(true);
            XMLSignatureInput output = xpath.performTransform(input, false);
            result = output.getBytes();
        } catch (Exception ex) {
            throw new CryptoException(STRINGS[10], ex);
        }
        return result;
    }


    public static XmlSecurityMethod fromNode(Node node) throws XmlException {
        XPathTransform resultObj = null;

        if (node.getLocalName().equals(STRINGS[5])) {
            try {
                String resultXML = new String(XmlSerializer.serializeNode(node), StandardCharsets.UTF_8);
                resultObj = new XPathTransform(resultXML);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else throw new XmlException(STRINGS[7]);

        return resultObj;
    }

    @Override
    public byte[] writeAttribute(String indent, String encoding) {
        String nsKir = null;
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        xmlWriter.writeIndented(Header.getPrefix() + STRINGS[3]);
        nsKir = XmlValueElement.getContext();
        String nodeName = STRINGS[9];

        String value = Header.getPrefix();
        if (nsKir != null) {
            if (value.length() > 0)
                nodeName += Header.getPrefix().substring(0, Header.getPrefix().length() - 1);
            xmlWriter.writeAttribute(nodeName, STRINGS[4]);
            value = keyName;
        }
        if (value != null) {
            xmlWriter.writeAttribute(STRINGS[0], keyName);
        }
        xmlWriter.writeBlankLine(true);

        try {
            DocumentBuilderFactory factory = XmlUtils.getWhitespaceDocumentBuilderFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new ByteArrayInputStream(data.getBytes()));
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(STRINGS[1], STRINGS[2]);
            StringWriter writer = new StringWriter();

            transformer.transform(new DOMSource(document.getFirstChild()), new StreamResult(writer));
            xmlWriter.writeRaw(writer.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        xmlWriter.writeTag(Header.getPrefix() + STRINGS[6]); // close tag

        return xmlWriter.toByteArray();
    }

    @Override
    public byte[] encryptWithKey(String tagPrefix, String indent, String encoding) {
        return null;
    }
}
