package pl.com.galmelix.xml;

import com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315WithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclOmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclWithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_WithComments;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.security.BinaryContent;

public class XmlUtils2
{

    private static DocumentBuilderFactory namespaceAwareFactory;
    private static DocumentBuilderFactory whitespaceIgnoringFactory;
    private static DocumentBuilderFactory commentIgnoringFactory;

    public static synchronized DocumentBuilderFactory getNamespaceAwareFactory()
    {
        if (namespaceAwareFactory == null)
        {
            namespaceAwareFactory = DocumentBuilderFactory.newInstance();
            try
            {
                namespaceAwareFactory.setNamespaceAware(true);
                namespaceAwareFactory.setValidating(false);
                configureDocumentBuilderFactory(namespaceAwareFactory);
            }
            catch (ParserConfigurationException e)
            {
                System.err.println(e.getLocalizedMessage());
            }
        }
        return namespaceAwareFactory;
    }

    public static synchronized DocumentBuilderFactory getWhitespaceIgnoringFactory()
    {
        if (whitespaceIgnoringFactory == null)
        {
            whitespaceIgnoringFactory = DocumentBuilderFactory.newInstance();
            try
            {

                whitespaceIgnoringFactory.setNamespaceAware(true);
                whitespaceIgnoringFactory.setValidating(false);

                whitespaceIgnoringFactory.setIgnoringElementContentWhitespace(false);
                configureDocumentBuilderFactory(whitespaceIgnoringFactory);
            }
            catch (ParserConfigurationException e)
            {
                System.err.println(e.getLocalizedMessage());
            }
        }
        return whitespaceIgnoringFactory;
    }

    public static synchronized DocumentBuilderFactory getCommentIgnoringFactory()
    {
        if (commentIgnoringFactory == null)
        {
            commentIgnoringFactory = DocumentBuilderFactory.newInstance();
            commentIgnoringFactory.setNamespaceAware(true);
            commentIgnoringFactory.setValidating(false);

            commentIgnoringFactory.setIgnoringElementContentWhitespace(false);
            commentIgnoringFactory.setIgnoringComments(false);
            try
            {
                // only the JDK's built-in Xerces factory gets the features
                if (commentIgnoringFactory instanceof DocumentBuilderFactoryImpl)
                {
                    try
                    {
                        configureDocumentBuilderFactory(commentIgnoringFactory);
                    }
                    catch (ParserConfigurationException pce)
                    {
                        System.err.println(pce.getLocalizedMessage());
                    }
                }
            }
            catch (Throwable t)
            {
            }
        }
        return commentIgnoringFactory;
    }

    public static void configureDocumentBuilderFactory(DocumentBuilderFactory factory) throws ParserConfigurationException
    {
        try
        {
            factory.setFeature(lookupStrings[11], false);
            factory.setFeature(lookupStrings[34], false);
            factory.setFeature(lookupStrings[24], false);
            factory.setFeature(lookupStrings[33], false);
        }
        catch (Exception e)
        {
        }

    }

    public static SAXParserFactory createSaxParserFactory() throws SAXNotRecognizedException, SAXNotSupportedException,
            ParserConfigurationException
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        configureSaxParserFactory(factory);
        return factory;
    }

    public static void configureSaxParserFactory(SAXParserFactory factory)
            throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException
    {
        try
        {
            factory.setFeature(lookupStrings[34], false);
            factory.setFeature(lookupStrings[6], true);
        }
        catch (Exception e)
        {
        }

    }

    public static void configureXmlReader(XMLReader reader) throws SAXNotRecognizedException, SAXNotSupportedException
    {
        reader.setFeature(lookupStrings[19], false);
        reader.setFeature(lookupStrings[8], false);
        reader.setFeature(lookupStrings[14], false);
    }

    /**
     * Finds a node among the given node and its descendants whose identifying
     * attribute has the given value
     * 
     * @param id
     *            value of attribute of an element we are looking for
     * @param node
     *            node which is root of search
     * @return node fulfilling condition or null
     */
    public static Node findNodeByAttribute(String id, Node node)
    {
        Node foundNode = null;
        NodeList nl;
        Node id_attr;
        NamedNodeMap atts;
        atts = node.getAttributes();
        if (atts == null)
        {
            return null;
        }
        if (((id_attr = atts.getNamedItem(lookupStrings[16])) == null) && ((id_attr = atts.getNamedItem(lookupStrings[2])) == null))
        {
            id_attr = atts.getNamedItem(lookupStrings[25]);
        }
        if (id_attr != null)
        {
            if (((id_attr = atts.getNamedItem(lookupStrings[1])) == null)
                    && ((id_attr = atts.getNamedItem(lookupStrings[20])) == null))
            {
                id_attr = atts.getNamedItem(lookupStrings[27]);
            }
            if (id_attr != null && id_attr.getNodeValue().equals(id))
            {
                return node;
            }
        }
        nl = node.getChildNodes();
        if (nl != null)
        {
            for (int i = 0; i < nl.getLength(); i++)
            {
                if ((foundNode = findNodeByAttribute(id, nl.item(i))) != null)
                {
                    return foundNode;
                }
            }
        }
        return null;

    }

    public static Node findDescendantByAttribute(String id, Node node) throws IOException
    {
        Node foundNode = null;
        NodeList nl;
        Node id_attr;
        NamedNodeMap atts;
        atts = node.getAttributes();
        if (atts == null)
        {
            return null;
        }
        if (((id_attr = atts.getNamedItem(lookupStrings[1])) == null) && ((id_attr = atts.getNamedItem(lookupStrings[20])) == null))
        {
            id_attr = atts.getNamedItem(lookupStrings[27]);
        }
        if (id_attr != null)
        {
            Node matchedAttr = id_attr;
            if (((id_attr = atts.getNamedItem(lookupStrings[1])) == null)
                    && ((id_attr = atts.getNamedItem(lookupStrings[20])) == null))
            {
                id_attr = atts.getNamedItem(lookupStrings[27]);
            }
            if (id_attr.getNodeValue().equals(id))
            {
                foundNode = matchedAttr;
            }
        }
        nl = node.getChildNodes();
        if (nl != null)
        {
            for (int i = 0; i < nl.getLength(); i++)
            {
                if (foundNode != null)
                {
                    Node otherNode = findDescendantByAttribute(id, nl.item(i));

                    // a second match is an error
                    if (otherNode != null)
                        throw new IOException(lookupStrings[5]);

                }
                else
                    foundNode = findDescendantByAttribute(id, nl.item(i));
            }
        }
        return foundNode;

    }

    /**
     * Finds node by its name in descendant nodes of given node. Returns first
     * match.
     * 
     * @param name
     *            name of node to find
     * @param nd
     *            node containing nodes we seek
     * @return Node named name or null
     */
    public static Node findElementByLocalName(String name, Node nd)
    {
        Node foundNode = null;
        NodeList nl;
        String localName = nd.getLocalName();
        if (localName != null && localName.equals(name))
        {
            foundNode = nd;
            return foundNode;
        }
        nl = nd.getChildNodes();
        if (nl != null)
        {
            for (int i = 0; i < nl.getLength(); i++)
            {
                if ((foundNode = findElementByLocalName(name, nl.item(i))) != null)
                {
                    return foundNode;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first node in given XML doc whose identifying attribute has
     * the given value, skipping leading processing instructions and comments
     * 
     * @param name
     *            attribute value of the node we are looking for
     * @param doc
     *            document we are checking
     * @return matching node or null if nonexistent
     */
    public static Node findElementInDocument(String name, Document doc)
    {
        Node node = doc.getFirstChild();
        while ((node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) || (node.getNodeType() == Node.COMMENT_NODE))
        {
            node = node.getNextSibling();
        }
        return findNodeByAttribute(name, node);
    }

    /**
     * Checks whether a node of the document carries the given identifying
     * value, and that no more than one does.
     * 
     * @param name
     *            attribute value we are looking for in given XML doc
     * @param document
     *            DOC we are checking
     * @return whether a node of the document carries the value
     * @throws EngineException
     *             when more than one node carries the value
     */
    public static boolean checkElementInDocument(String name, Document document) throws EngineException
    {
        Node node = document.getFirstChild();

        while ((node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) || (node.getNodeType() == Node.COMMENT_NODE))
        {
            node = node.getNextSibling();
        }
        try
        {
            return findDescendantByAttribute(name, node) != null;
        }
        catch (IOException e)
        {
            throw new EngineException(MessageFormat.format(
                    MessageManager.getMessage(lookupStrings[4]), name), 1044);
        }
    }

    public static Node getRootElement(Document doc)
    {
        Node nd = doc.getFirstChild();
        while (nd.getNodeType() != Node.ELEMENT_NODE)
        {
            nd = nd.getNextSibling();
        }
        return nd;
    }

    /**
     * returns first element node child of given node
     * ignores all other node types
     * 
     * @param nd
     *            node whose first child we are looking for
     * @return first child node which is element
     */
    public static Node getFirstElementChild(Document nd)
    {
        Node resp = nd.getFirstChild();
        while (resp.getNodeType() != Node.ELEMENT_NODE)
        {
            resp = resp.getNextSibling();
        }
        return resp;
    }

    /**
     * Parses node with expected identifying attribute value from given bytes
     * 
     * @param name
     *            attribute value of node we are looking for
     * @param bytes
     *            from which to parse node
     * @return first node with that attribute value found in bytes
     * @throws javax.xml.parsers.ParserConfigurationException
     *             when the parser cannot be created
     * @throws org.xml.sax.SAXException
     *             when bytes are not an XML doc
     * @throws java.io.IOException
     *             when bytes cannot be parsed from
     * @throws NoSuchFieldException
     *             when such node is not found in bytes
     */
    public static Node parseNodeFromBytes(String name, byte[] bytes) throws NoSuchFieldException, ParserConfigurationException,
            SAXException, IOException
    {
        Node resp;
        InputStream stream = null;
        try
        {
            stream = new ByteArrayInputStream(bytes);
            resp = parseNodeFromStream(name, stream);
        }
        finally
        {
            if (stream != null)
            {
                stream.close();
            }
        }
        return resp;
    }

    public static Node parseNodeFromStream(String name, InputStream stream) throws NoSuchFieldException, ParserConfigurationException,
            SAXException, IOException
    {
        DocumentBuilderFactory dbf = getNamespaceAwareFactory();
        dbf.setNamespaceAware(true);
        dbf.setValidating(false);
        Document doc = dbf.newDocumentBuilder().parse(stream);
        Node node = doc.getFirstChild();
        // skip leading processing instructions
        while (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE)
        {
            node = node.getNextSibling();
        }
        node = findNodeByAttribute(name, node);
        if (node == null)
        {
            throw new NoSuchFieldException(lookupStrings[3] + name + "");

        }
        return node;
    }

    /**
     * Parses node with expected identifying attribute value and LocalName
     * from given stream
     * 
     * @param id
     *            attribute value of node we are looking for
     * @param stream
     *            from which to parse node
     * @param expectedLocalName
     *            LocalName the found node must have
     * @return first matching node found in stream
     * @throws javax.xml.parsers.ParserConfigurationException
     *             when the parser cannot be created
     * @throws org.xml.sax.SAXException
     *             when stream is not an XML doc
     * @throws java.io.IOException
     *             when stream cannot be parsed from
     * @throws NoSuchFieldException
     *             when node with expected attribute value and LocalName is not
     *             found in stream
     */
    public static Node parseNodeByLocalName(String id, InputStream stream, String expectedLocalName)
            throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException
    {
        Node resp = null;
        try
        {
            resp = parseNodeFromStream(id, stream);
            if (!resp.getLocalName().equals(expectedLocalName))
            {
                resp = null;
            }
        }
        catch (NoSuchFieldException e)
        {
        }
        if (resp == null)
        {
            throw new NoSuchFieldException(lookupStrings[15] + expectedLocalName + lookupStrings[22] + id + "");
        }
        return resp;
    }

    public static String readTextContent(String name, InputStream stream) throws Exception
    {
        Document document;
        Node node;
        try
        {
            document = getNamespaceAwareFactory().newDocumentBuilder().parse(stream);
            if ((node = findElementInDocument(name, document)) != null)
            {
                return new String(XmlSerializer.serializeNode(node), lookupStrings[10]);
            }
        }
        finally
        {
            if (stream != null)
            {
                stream.close();
            }
        }
        return null;

    }

    public static Document parseDocumentFromStream(InputStream stream) throws NoSuchFieldException, ParserConfigurationException,
            SAXException, IOException
    {
        DocumentBuilderFactory dbf = getNamespaceAwareFactory();
        DocumentBuilder bulid = dbf.newDocumentBuilder();
        Document doc = bulid.parse(stream);
        return doc;
    }

    /**
     * Parses given bytes into Document
     * 
     * @param bytes
     *            bytes to parse
     * @return document from bytes
     * @throws javax.xml.parsers.ParserConfigurationException
     *             when the parser cannot be created
     * @throws org.xml.sax.SAXException
     *             when bytes are not an XML doc
     * @throws java.io.IOException
     *             when bytes cannot be parsed from
     */
    public static Document parseDocumentFromBytes(byte[] bytes) throws NoSuchFieldException, ParserConfigurationException,
            SAXException, IOException
    {
        InputStream stream = new ByteArrayInputStream(bytes);
        return parseDocumentFromStream(stream);
    }

    /**
     * Parses given bytes into Element and imports it into Document containing
     * given node
     * 
     * @param node
     *            which we want to append to
     * @param bytes
     *            to parse element from
     * @return appended node from new doc
     * @throws java.io.UnsupportedEncodingException
     */
    public static Node appendDecodedXml(Node node, byte[] bytes) throws UnsupportedEncodingException, XmlException
    {
        Document doc;
        XMLDecoder decoder = new XMLDecoder();
        Node element;
        String namespaceURI = node.getNamespaceURI();
        String prefix = node.getPrefix();
        
        if (namespaceURI != null)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try
            {
                baos.write((lookupStrings[36] + prefix + lookupStrings[17] + namespaceURI + lookupStrings[32]).getBytes(lookupStrings[26]));
                baos.write(bytes);
                baos.write(lookupStrings[0].getBytes());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            doc = decoder.parse(bais);
            // Import the parsed element into the node's document
            element = node.getOwnerDocument().importNode(doc.getFirstChild().getFirstChild().cloneNode(true), true);
            return node.appendChild(element);
        }
        else
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            doc = decoder.parse(bais);
            element = node.getOwnerDocument().importNode(doc.getFirstChild().cloneNode(true), true);
            return node.appendChild(element);
        }
    }

    /**
     * Appends given xml String to node
     * 
     * @param node
     *            which we want to append to
     * @param xml
     *            String to transform into Element and append to node
     * @return appended node from new doc
     * @throws java.io.UnsupportedEncodingException
     */
    public static Node appendXmlString(Node node, String xml) throws UnsupportedEncodingException, XmlException
    {
        xml = lookupStrings[30] + xml + lookupStrings[9];
        XMLDecoder xmlParser = new XMLDecoder();
        Document doc = xmlParser.parse(xml.getBytes(lookupStrings[10]));
        // import into the node's document
        Node element = node.getOwnerDocument().importNode(doc.getFirstChild().getFirstChild().cloneNode(true), true);
        return node.appendChild(element);
    }

    public static Node appendXmlWithNamespace(Node node, String xmlContent)

    throws UnsupportedEncodingException, XmlException
    {
        String outerStart = lookupStrings[35];
        String namespace = node.getNamespaceURI();
        String nodePrefix = node.getPrefix();
        String inner = lookupStrings[18] + nodePrefix + lookupStrings[28] + namespace + lookupStrings[29] + xmlContent + lookupStrings[12];
        xmlContent = outerStart + inner + lookupStrings[9];

        XMLDecoder xmlParser = new XMLDecoder();
        Document doc = xmlParser.parse(xmlContent.getBytes(lookupStrings[10]));

        Node element = node.getOwnerDocument().importNode(
                doc.getFirstChild().getFirstChild().getFirstChild().cloneNode(true), true);
        Node retval = node.appendChild(element);
        return retval;
    }

    public static Node appendXmlBytes(Node node, byte[] xml) throws Exception
    {
        XMLDecoder xmlParser = new XMLDecoder();
        Document doc = xmlParser.parse(xml);
        Node element = node.getOwnerDocument().importNode(doc.getFirstChild().cloneNode(true), true);
        return node.appendChild(element);
    }

    public static Node appendXmlToDocument(Document document, byte[] xml) throws Exception
    {
        XMLDecoder xmlParser = new XMLDecoder();
        Document doc = xmlParser.parse(xml);
        Node element = document.importNode(doc.getFirstChild().cloneNode(true), true);
        return document.appendChild(element);
    }

    public static Node appendCopyOf(Node node, Node nd) throws Exception
    {
        Node element = node.getOwnerDocument().importNode(nd.cloneNode(true), true);
        return node.appendChild(element);
    }

    public static void removeChildNode(Node node, Node child) throws Exception
    {
        node.removeChild(child);
    }

    public static Document parseDocumentQuietly(byte[] b)
            throws ParserConfigurationException, SAXException
    {
        DocumentBuilderFactory dbf = getNamespaceAwareFactory();
        DocumentBuilder builder = dbf.newDocumentBuilder();
        Document doc = null;
        try
        {
            doc = builder.parse(new ByteArrayInputStream(b));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return doc;
    }

    public static Document parseDocumentFromStreamQuietly(ByteArrayInputStream bais)
            throws ParserConfigurationException, SAXException
    {
        DocumentBuilderFactory dbf = getNamespaceAwareFactory();
        DocumentBuilder builder = dbf.newDocumentBuilder();
        Document doc = null;
        try
        {
            doc = builder.parse(bais);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return doc;
    }

    public static String newUniqueId()
    {
        return appendRandomUuid(lookupStrings[37]);
    }

    public static String appendRandomUuid(String input)
    {
        return input + UUID.randomUUID().toString();
    }

    public static boolean hasChildElementsNamed(Node n)
    {
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++)
        {
            Node nd = nl.item(i);
            if (nd.hasChildNodes())
            {
                if (hasChildElementsNamed(nd))
                {
                    return true;
                }
            }
            if (nd.getLocalName() != null && nd.getLocalName().equalsIgnoreCase(lookupStrings[13]))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isWellFormedXml(byte[] b)
    {
        try
        {
            InputStream stream = new ByteArrayInputStream(b);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try
            {
                // keep the check from resolving external entities
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch (ParserConfigurationException e)
            {
                // parser does not support these features
            }
            DocumentBuilder builder = dbf.newDocumentBuilder();
            builder.parse(stream);
            stream.close();
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns an XML writer to use for given engine. WARNING! Returns null if
     * engine is unrecognized or not given
     * 
     * @return writer for the engine or null
     */
    public static CanonicalizerBase createWriterFor(CanonicalMode engine)
    {
        if (engine != null)
        {
            switch (engine)
            {
                case C14N_OMMIT_COMMENTS:
                    return new Canonicalizer20010315OmitComments();
                case C14N_WITH_COMMENTS:
                    return new Canonicalizer20010315WithComments();
                case C14N_EXC_OMMIT_COMMENTS:
                    return new Canonicalizer20010315ExclOmitComments();                  
                case C14N_EXC_WITH_COMMENTS:
                    return new Canonicalizer20010315ExclWithComments();
                case C14N11_OMMIT_COMMENTS:
                    return new Canonicalizer11_OmitComments();
                case C14N11_WITH_COMMENTS:
                    return new Canonicalizer11_WithComments();
                default:
                    return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Serializes given node with the writer of the given engine
     * 
     * @param engine
     *            engine selecting the writer
     * @param node
     *            to serialize
     * @return serialized bytes, empty when the engine has no writer
     */
    public static byte[] serializeNode(CanonicalMode engine, Node node) throws CanonicalizationException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        CanonicalizerBase writer = createWriterFor(engine);
        if (writer != null)
        {
            writer.engineCanonicalizeSubTree(node, output);
        }

        return output.toByteArray();
    }

    /**
     * Serializes given node with the writer of the given engine to String.
     * 
     * @param engine
     *            engine selecting the writer
     * @param node
     *            to serialize
     * @return serialized bytes as String
     */
    public static String serializeNodeToString(CanonicalMode engine,
            Node node) throws CanonicalizationException, UnsupportedEncodingException
    {
        byte[] serialized = serializeNode(engine, node);
        return new String(serialized);
    }

    /**
     * 
     * @param engine selecting the writer
     * @param node to serialize
     * @param digestMethod to use for digest
     * @return digest of the serialized node
     */
    public static byte[] digestNode(CanonicalMode engine, Node node, SupportedDigestAlgorithm digestMethod)
            throws NoSuchAlgorithmException, CanonicalizationException
    {
                
        // Create appropriated digest 
        MessageDigest md = MessageDigest.getInstance(digestMethod.toString());
        
        // Prepare output stream to derive hash of generated stream
        byte[] hash;
        CanonicalizerBase writer;
        try (DigestOutputStream output = new DigestOutputStream(md))
        {
            // Create a writer dedicated for given engine
            writer = createWriterFor(engine);
            
            // Serialize given Node to our stream
            writer.engineCanonicalizeSubTree(node, output);
            output.flush();
            
            // Extract digest result
            hash = output.getDigest();            
            
        }
        
        return hash;
    }
    
    /**
     * Extracts payload to be deciphered from given encrypted data.
     * 
     * @param encryptedNode
     *            encrypted data holding the payload
     * @throws ProviderException
     *             when the payload cannot be decoded
     */
    public static byte[] extractPayloadBytes(BinaryContent
            encryptedNode) throws ProviderException
    {

        byte[] cipherBytes;

        // Extract encryption data to determine payload bytes type
        String type = null;
        BinaryContent encryptedData = encryptedNode;
        
        // Determine type of payload to extract
        if (encryptedData.getType() != null)
        {
            type = encryptedData.getType();
            if (type.equals(lookupStrings[7]))
            {
                return encryptedData.getData();
            }
            return new PublicProvider().b64ToBin(encryptedData.getData());
        }
        // Extracts encryption type
        else
        {
            type = encryptedData.getName();
        }
        if (type != null)
        {
            if (type.equals(lookupStrings[21]))
            {
                cipherBytes = encryptedData.getData();
                return new PublicProvider().b64ToBin(cipherBytes);
            } 
        }
        else
        {
            PublicProvider provider = new PublicProvider();
                        
            // Let's strip eventual base64
            try
            {
                // If parseable then take it
                parseDocumentFromBytes(encryptedData.getData());
                return encryptedData.getData();
            } catch (Exception e)
            // Otherwise we assume it gone through b64
            {
                return provider.b64ToBin(encryptedData.getData());
            }
        }
        return encryptedData.getData();
    }

    /**
     * Extracts raw payload for given EncryptedData
     * @param datagram
     *      encrypted data
     * @return
     *      byte[] payload as it is
     */
    public static byte[] extractRawPayload(BinaryContent datagram) throws ProviderException
    {
        return datagram.getData();
    }
    
    /**
     * Creates new Document Builder with awarness of namespaces
     * @return new DocumentBuilder
     * @throws ParserConfigurationException can't create proper parser config
     */
    public static DocumentBuilder newDocumentBuilder2() throws ParserConfigurationException
    {
        // always return namespace-aware builders
        return getNamespaceAwareFactory().newDocumentBuilder();
    }        

    /**
     * Transforms a Document to new internal copy. 
     * 
     * @param source
     * @return an internal copy of source.
     */
    public static Document transformToDocument(Document source)
    {
        DOMResult result = new DOMResult();
        try
        {
            // Prepare the DOM document for writing
            DOMSource dom = new DOMSource(source);

            // Copy the DOM document into the result
            Transformer xformer = TransformerFactory.newInstance().newTransformer();

            xformer.transform(dom, result);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return (Document) result.getNode();
    }

    /**
     * Serializes a Document to bytes. 
     * 
     * @param source
     * @return serialized bytes of source.
     */
    public static byte[] serializeDocument(Document source)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        StreamResult result = new StreamResult(baos);

        try
        {
            // Prepare the DOM document for writing
            DOMSource dom = new DOMSource(source);

            // Write the DOM document to the byte stream
            Transformer xformer = TransformerFactory.newInstance().newTransformer();

            xformer.transform(dom, result);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

	/**
	 * Extracts the text between two markers.
	 * @param inputBytes
	 * 		text to search through.
	 * @return
	 * 		bytes found between the markers, or null.
	 */
	public static byte[] extractEnclosedBytes(byte[] inputBytes)
	{
		byte[] retVal = null;

		try
		{
			String text = new String(inputBytes);
			int startIndex = text.indexOf(lookupStrings[31]);
			int endIndex = text.indexOf(lookupStrings[23]) + 2;
			if (startIndex < 0)
			{
				return null;
			}
			if (endIndex > 2)
			{
				text = text.substring(
						startIndex, endIndex);
				retVal = text.getBytes();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return retVal;
	}

    /**
     * Returns node referenced by URI.
     * @param rootNode
     * 		document root if exists.
     * @param referenceURI
     * 		id of referenced node.
     * @return
     * 		node referenced URI fragment.
     */
    public static Node resolveUriFragment(Node rootNode, URI referenceURI)
    {
    	String refId;
    	Node refNode;

        if (rootNode.getOwnerDocument() == null)
        {
            refId = (referenceURI.toString().isEmpty() ? null : referenceURI.getFragment());
            
        	if (refId == null)
        	{
            	return rootNode;        		
        	}

            refNode = findNodeByAttribute(refId, rootNode);
            
        	return refNode;
        }

        refId = (referenceURI.toString().isEmpty() ? null : referenceURI.getFragment());

        if (refId == null)
        {
        	refNode = rootNode.getOwnerDocument();
        	return refNode;
        }
        
        refNode = findElementInDocument(referenceURI.getFragment(),
            rootNode.getOwnerDocument());
        
        return refNode;
    }

    private static final String[] lookupStrings;
    private static int counter;

    static
    {
        String[] decoded = new String[38];
        int decodedCount = 0;
        // two encoded blocks of length-prefixed chunks, each with its own key
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 7;
        int position = -1;
        int key = 32;
        boolean secondBlock = false;

        while (encodedLength > 0)
        {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0 :
                        mask = 15;
                        break;
                    case 1 :
                        mask = 83;
                        break;
                    case 2 :
                        mask = 69;
                        break;
                    case 3 :
                        mask = 64;
                        break;
                    case 4 :
                        mask = 88;
                        break;
                    case 5 :
                        mask = 31;
                        break;
                    default :
                        mask = 68;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            decoded[decodedCount++] = new String(chars).intern();

            position += chunkLength;
            if (position < encodedLength)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock)
            {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 12;
            position = -1;
            key = 73;
            secondBlock = true;
        }
        lookupStrings = decoded;
        counter = 0;
    }

}
