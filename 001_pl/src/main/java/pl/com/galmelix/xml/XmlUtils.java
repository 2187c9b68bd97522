/*
 * Static helpers for DOM-based XML handling around signatures. Parser factories are built lazily,
 * cached, and configured to refuse external entities, external DTD loading and XInclude. Recursive
 * searches find nodes by an identifier attribute or a local name, and other helpers parse byte
 * fragments and import them under a destination node. Canonicalization and digesting go through
 * the Apache XML Security canonicalizers chosen by createEngine. The last group of accessors pulls
 * enveloped or detached data out of a SignedDocument. The parsing paths (parseDocument,
 * parseNodeByIdentifier, newDocumentBuilder, parseDocumentOrNull) all draw builders from the one
 * shared default factory, so settings changed on it hold for every later caller.
 */
package pl.com.galmelix.xml;


import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Base64;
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
import org.w3c.dom.Element;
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
import org.apache.xml.security.utils.Constants;
import org.apache.xml.security.transforms.Transforms;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.security.BinaryContent;
import pl.com.galmelix.xml.document.SignedDocument;
import pl.com.galmelix.xml.document.SignedPart;
import pl.com.galmelix.xml.elements.XmlRequest;

public class XmlUtils {

    /**
     * Shared factories, each created on the first call to its synchronized getter and reused
     * afterwards; a setting changed on one by any caller holds for all later callers of that
     * getter.
     */
    private static DocumentBuilderFactory documentBuilderFactory = null;
    private static DocumentBuilderFactory whitespaceBuilderFactory = null;
    private static DocumentBuilderFactory commentBuilderFactory = null;

    /**
     * Builds the default factory once: namespace aware, non-validating, with external entities and
     * DTD loading turned off before the extra features are applied. A configuration failure is
     * only printed, so the factory is still cached and returned.
     */
    public synchronized static DocumentBuilderFactory getDocumentBuilderFactory() {

        if (documentBuilderFactory == null) {
            documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setNamespaceAware(true);
            documentBuilderFactory.setValidating(false);
            disableExternalEntities(documentBuilderFactory);
            try {
                applySecureFeatures(documentBuilderFactory);
            } catch (ParserConfigurationException exc) {
                System.err.println(exc.getLocalizedMessage());
            }
        }
        return documentBuilderFactory;
    }

    /**
     * Same setup as the default factory, but whitespace in element content is explicitly kept as
     * text nodes, so the tree matches the source text more closely.
     */
    public synchronized static DocumentBuilderFactory getWhitespaceDocumentBuilderFactory() {

        if (whitespaceBuilderFactory == null) {
            whitespaceBuilderFactory = DocumentBuilderFactory.newInstance();
            whitespaceBuilderFactory.setNamespaceAware(true);
            whitespaceBuilderFactory.setValidating(false);
            whitespaceBuilderFactory.setIgnoringElementContentWhitespace(false);
            disableExternalEntities(whitespaceBuilderFactory);
            try {
                applySecureFeatures(whitespaceBuilderFactory);
            } catch (ParserConfigurationException exc) {
                System.err.println(exc.getLocalizedMessage());
            }
        }
        return whitespaceBuilderFactory;
    }

    /**
     * Like the whitespace factory, and also keeps comment nodes in the parsed tree, which matters
     * when a canonical form with comments is wanted.
     */
    public synchronized static DocumentBuilderFactory getCommentDocumentBuilderFactory() {

        if (commentBuilderFactory == null) {
            commentBuilderFactory = DocumentBuilderFactory.newInstance();
            commentBuilderFactory.setNamespaceAware(true);
            commentBuilderFactory.setValidating(false);
            commentBuilderFactory.setIgnoringElementContentWhitespace(false);
            commentBuilderFactory.setIgnoringComments(false);
            disableExternalEntities(commentBuilderFactory);
            try {
                applySecureFeatures(commentBuilderFactory);
            } catch (ParserConfigurationException exc) {
                System.err.println(exc.getLocalizedMessage());
            }
        }
        return commentBuilderFactory;
    }

    /**
     * Sets four table-named features to false on the factory inside one try block. Any exception,
     * including one for a feature the parser does not know, is swallowed, so features after the
     * failing one are left as they were and nothing is thrown from here.
     */
    public static void applySecureFeatures(DocumentBuilderFactory dbf)
            throws ParserConfigurationException {

        try {
            dbf.setFeature(lookupStrings[37], false);
            dbf.setFeature(lookupStrings[32], false);
            dbf.setFeature(lookupStrings[34], false);
            dbf.setFeature(lookupStrings[7], false);
        } catch (Exception ex) {
        }
    }

    /**
     * Each feature is set in its own try, so a parser that rejects one still gets the others;
     * rejections go to standard error. XInclude processing is turned off after the loop in every
     * case.
     */
    private static void disableExternalEntities(DocumentBuilderFactory dbf) {
        String[] features = {
            "http://xml.org/sax/features/external-general-entities",
            "http://xml.org/sax/features/external-parameter-entities",
            "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        for (String feature : features) {
            try {
                dbf.setFeature(feature, false);
            } catch (ParserConfigurationException exc) {
                System.err.println(exc.getLocalizedMessage());
            }
        }
        dbf.setXIncludeAware(false);
    }

    /**
     * Returns a fresh SAX factory on every call, not a cached one, after applySecureFeatures has
     * been run on it.
     */
    public static SAXParserFactory newSaxParserFactory()
            throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException {

        final SAXParserFactory factory = SAXParserFactory.newInstance();
        applySecureFeatures(factory);
        return factory;
    }

    /**
     * Turns one table-named feature off and another on; as in the builder version, an exception
     * silently stops the remaining setting.
     */
    public static void applySecureFeatures(SAXParserFactory factory)
            throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException {

        try {
            factory.setFeature(lookupStrings[3], false);
            factory.setFeature(lookupStrings[13], true);
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike the factory versions these settings are not guarded: a reader that does not recognize
     * or support a feature throws to the caller, and the features after it stay unchanged.
     */
    public static void applySecureFeatures(XMLReader xmlReader)
            throws SAXNotRecognizedException, SAXNotSupportedException {

        xmlReader.setFeature(lookupStrings[19], false);
        xmlReader.setFeature(lookupStrings[3], false);
        xmlReader.setFeature(lookupStrings[4], false);
    }

    /**
     * Depth-first, pre-order search from node for the first node whose identifier attribute,
     * looked up under three table names in a fixed order of preference, equals uri exactly. Only
     * the first name present is compared, so if the preferred attribute exists but differs the
     * other names are not tried. A node with no attribute map, such as a text node or a Document,
     * ends that branch, so callers pass an element.
     */
    public static Node findNodeByAttribute(String uri, Node node) {

        NamedNodeMap attributes = node.getAttributes();
        if (attributes == null) {
            return null;
        }
        Node idAttribute = attributes.getNamedItem(lookupStrings[20]);
        if (idAttribute == null) {
            idAttribute = attributes.getNamedItem(lookupStrings[17]);
            if (idAttribute == null) {
                idAttribute = attributes.getNamedItem(lookupStrings[10]);
            }
        }
        if (idAttribute != null) {
            idAttribute = attributes.getNamedItem(lookupStrings[20]);
            if (idAttribute == null) {
                idAttribute = attributes.getNamedItem(lookupStrings[17]);
                if (idAttribute == null) {
                    idAttribute = attributes.getNamedItem(lookupStrings[10]);
                }
            }
            // The comparison is exact and case-sensitive; a null uri never matches.
            if (idAttribute.getNodeValue().equals(uri)) {
                return node;
            }
        }

        NodeList children = node.getChildNodes();
        if (children != null) {
            for (int i = 0; i < children.getLength(); i++) {
                Node tnode = XmlUtils.findNodeByAttribute(uri, children.item(i));
                if (tnode != null) {
                    return tnode;
                }
            }
        }

        return null;
    }

    /**
     * Like findNodeByAttribute, but a node qualifies only when it also carries one of three
     * further table-named attributes (looked up in order), and the whole subtree is always
     * searched. Two qualifying nodes anywhere in the subtree raise IOException, which
     * containsNodeMatching turns into a CryptoException.
     */
    public static Node findNodeByAttributeRecursive(String uri, Node node)
            throws IOException {

        Node findNode = null;
        NamedNodeMap attributes = node.getAttributes();
        if (attributes == null) {
            return null;
        }
        Node attr = attributes.getNamedItem(lookupStrings[14]);
        if (attr == null) {
            attr = attributes.getNamedItem(lookupStrings[35]);
            if (attr == null) {
                attr = attributes.getNamedItem(lookupStrings[22]);
            }
        }
        if (attr != null) {
            Node idAttribute = attributes.getNamedItem(lookupStrings[20]);
            if (idAttribute == null) {
                idAttribute = attributes.getNamedItem(lookupStrings[17]);
                if (idAttribute == null) {
                    idAttribute = attributes.getNamedItem(lookupStrings[10]);
                }
            }
            if (idAttribute != null && idAttribute.getNodeValue().equals(uri)) {
                // What is returned is that further attribute node, not the element carrying it.
                findNode = attr;
            }
        }

        NodeList children = node.getChildNodes();
        if (children != null) {
            for (int i = 0; i < children.getLength(); i++) {
                // Children are searched until the first match; each later child is still searched
                // so that a second match can be detected and reported.
                if (findNode == null) {
                    findNode = findNodeByAttributeRecursive(uri, children.item(i));
                } else {
                    Node node2 = findNodeByAttributeRecursive(uri, children.item(i));
                    if (node2 != null) {
                        throw new IOException(lookupStrings[23]);
                    }
                }
            }
        }

        return findNode;
    }

    /**
     * Depth-first, pre-order search for the first node whose namespace-local name equals
     * localName. Nodes whose local name is null are not matched, but their children are still
     * searched.
     */
    public static Node findNodeByLocalName(String localName, Node node) {

        String nodeName = node.getLocalName();
        if (nodeName != null && nodeName.equals(localName)) {
            return node;
        }

        NodeList children = node.getChildNodes();
        if (children != null) {
            for (int i = 0; i < children.getLength(); i++) {
                Node tnode = XmlUtils.findNodeByLocalName(localName, children.item(i));
                if (tnode != null) {
                    return tnode;
                }
            }
        }

        return null;
    }

    /**
     * Skips leading processing instructions and comments under the document, so the search starts
     * at the first other child, normally the root element, whose attributes findNodeByAttribute
     * can read.
     */
    public static Node findRootNodeByAttribute(String uri, Document doc) {

        Node child = doc.getFirstChild();
        while (child.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE || child.getNodeType() == Node.COMMENT_NODE) {
            child = child.getNextSibling();
        }
        return XmlUtils.findNodeByAttribute(uri, child);
    }

    /**
     * Starts where findRootNodeByAttribute does, but uses the uniqueness-checking search and
     * reports only whether a match exists. A duplicate becomes a CryptoException with code 1044
     * whose text is a localized message formatted with uri.
     */
    public static boolean containsNodeMatching(String uri, Document doc)
            throws CryptoException {

        Node child = doc.getFirstChild();
        while (child.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE || child.getNodeType() == Node.COMMENT_NODE) {
            child = child.getNextSibling();
        }
        try {
            return XmlUtils.findNodeByAttributeRecursive(uri, child) != null;
        } catch (IOException e) {
            throw new CryptoException(MessageFormat.format(MessageManager.getMessage(lookupStrings[29]), uri), 1044);
        }
    }

    /**
     * Walks the document's children until the first element, passing over a doctype, comments and
     * processing instructions; for a parsed document this is the node getDocumentElement returns.
     */
    public static Node getRootElement(Document doc) {
        Node firstChild = doc.getFirstChild();
        while (firstChild.getNodeType() != Node.ELEMENT_NODE) {
            firstChild = firstChild.getNextSibling();
        }
        return firstChild;
    }

    /**
     * Same walk as getRootElement; both return the same node.
     */
    public static Node getFirstElementChild(Document doc) {
        Node firstChild = doc.getFirstChild();
        while (firstChild.getNodeType() != Node.ELEMENT_NODE) {
            firstChild = firstChild.getNextSibling();
        }
        return firstChild;
    }

    /**
     * Wraps the bytes in a stream and closes it in the finally block, whether the parse succeeds
     * or throws.
     */
    public static Node parseNodeByIdentifier(String uri, byte[] datas)
            throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {

        InputStream is = null;
        Node node;
        try {
            is = new ByteArrayInputStream(datas);
            node = XmlUtils.parseNodeByIdentifier(uri, is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return node;
    }

    /**
     * Parses with the shared factory; the two setters repeat its built-in settings, but on the
     * shared instance. Only processing instructions are skipped, so a comment before the root
     * element is handed to findNodeByAttribute, which finds nothing under it and leads to
     * NoSuchFieldException. The stream is left open for the caller.
     */
    public static Node parseNodeByIdentifier(String uri, InputStream is)
            throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {

        DocumentBuilderFactory dbf = getDocumentBuilderFactory();
        dbf.setNamespaceAware(true);
        dbf.setValidating(false);
        DocumentBuilder builder = dbf.newDocumentBuilder();
        Document document = builder.parse(is);
        Node child = document.getFirstChild();
        while (child.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
            child = child.getNextSibling();
        }
        final Node tempNode = XmlUtils.findNodeByAttribute(uri, child);
        if (tempNode == null) {
            // The message is a table prefix followed by uri.
            throw new NoSuchFieldException(lookupStrings[6] + uri + "");
        }
        return tempNode;
    }

    /**
     * Finds the node by identifier and then requires its local name to equal name. A missing
     * identifier and a name mismatch both end in the same NoSuchFieldException naming both values;
     * parse and configuration errors still propagate.
     */
    public static Node parseNodeByIdentifierAndName(String uri, InputStream is, String name)
            throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {

        Node tempNode = null;
        try {
            tempNode = XmlUtils.parseNodeByIdentifier(uri, is);
            if (!tempNode.getLocalName().equals(name)) {
                tempNode = null;
            }
        } catch (NoSuchFieldException e) {
        }

        if (tempNode == null) {
            throw new NoSuchFieldException(lookupStrings[28] + name + lookupStrings[31] + uri + "");
        }

        return tempNode;
    }

    /**
     * Parses the stream, searches from the root element for the identified node and serializes it
     * into a String decoded with a table-named charset. It returns null when nothing matches, and
     * the stream is closed in every case, so the caller must not reuse it.
     */
    public static String readTextByIdentifier(String identifier, InputStream is)
            throws Exception {

        String tempString = null;
        try {
            DocumentBuilder db = XmlUtils.newDocumentBuilder();
            Document document = db.parse(is);

            final Node tempNode = XmlUtils.findRootNodeByAttribute(identifier, document);

            if (tempNode != null) {
                tempString = new String(XmlSerializer.serializeNode(tempNode), lookupStrings[36]);
            }
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return tempString;
    }

    /**
     * Uses a new builder from the shared factory; the stream is not closed here.
     */
    public static Document parseDocument(InputStream in)
            throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {

        DocumentBuilderFactory dbf = getDocumentBuilderFactory();
        DocumentBuilder builder = dbf.newDocumentBuilder();
        return builder.parse(in);
    }

    public static Document parseDocument(byte[] datas)
            throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
        return parseDocument(new ByteArrayInputStream(datas));
    }

    /**
     * Parses source with XMLDecoder and appends an imported deep copy under destNode. When
     * destNode has a namespace, source is surrounded by table strings that include destNode's
     * prefix and namespace URI, and the node taken is the first child of the parsed document's
     * first child. Without a namespace the bytes are parsed as they are and the document's first
     * child is taken.
     */
    public static Node appendFragment(Node destNode, byte[] source)
            throws UnsupportedEncodingException, XmlException {
        final XMLDecoder decoder = new XMLDecoder();
        Document tempDoc = null;
        final String sourceNamespace = destNode.getNamespaceURI();
        final String sourceNamespacePrefix = destNode.getPrefix();

        if (sourceNamespace != null) {

            ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
            try {
                String s = lookupStrings[8] + sourceNamespacePrefix + lookupStrings[16] + sourceNamespace + lookupStrings[0];
                baos1.write(s.getBytes(lookupStrings[36]));

                baos1.write(source);
                baos1.write(lookupStrings[5].getBytes());
            } catch (Exception ex) {
                // A failure while assembling the bytes is printed, and parsing goes on with
                // whatever was written so far.
                ex.printStackTrace();
            }

            tempDoc = decoder.parse(new ByteArrayInputStream(baos1.toByteArray()));
            // The node is imported into destNode's document before appending, because DOM rejects
            // appending a node owned by another document (WRONG_DOCUMENT_ERR).
            final Node n = destNode.getOwnerDocument().importNode(tempDoc.getFirstChild().getFirstChild().cloneNode(true), true);

            return destNode.appendChild(n);

        } else {
            tempDoc = decoder.parse(new ByteArrayInputStream(source));

            final Node n = destNode.getOwnerDocument().importNode(tempDoc.getFirstChild().cloneNode(true), true);

            return destNode.appendChild(n);
        }
    }

    /**
     * Surrounds xmlString with two table strings, encodes it with a table-named charset and takes
     * the first child of the parsed document's first child. Only that one node is imported and
     * appended; any later top-level nodes of xmlString are dropped.
     */
    public static Node appendXmlString(Node destNode, String xmlString)
            throws UnsupportedEncodingException, XmlException {
        String ds = lookupStrings[12] + xmlString + lookupStrings[27];
        Document tempDoc = new XMLDecoder().parse(ds.getBytes(lookupStrings[11]));
        final Node n = destNode.getOwnerDocument().importNode(tempDoc.getFirstChild().getFirstChild().cloneNode(true), true);

        return destNode.appendChild(n);
    }

    /**
     * Builds text from table strings, destNode's prefix and namespace URI and xmlString, parses it
     * and takes the node three levels down. If destNode has no namespace or prefix, those parts
     * enter the text as the word null.
     */
    public static Node appendNamespacedFragment(Node destNode, String xmlString)
            throws UnsupportedEncodingException, XmlException {
        String ds = lookupStrings[15];

        final String sourceNamespace = destNode.getNamespaceURI();
        final String sourceNamespacePrefix = destNode.getPrefix();

        String s = lookupStrings[25] + sourceNamespacePrefix + lookupStrings[1] + sourceNamespace + lookupStrings[18] + xmlString + lookupStrings[21];

        ds += s;
        ds += lookupStrings[5];
        Document tempDoc = new XMLDecoder().parse(ds.getBytes(lookupStrings[36]));
        final Node n = destNode.getOwnerDocument().importNode(tempDoc.getFirstChild().getFirstChild().getFirstChild().cloneNode(true), true);
        final Node clonedNode = destNode.appendChild(n);
        return clonedNode;
    }

    /**
     * Appends an imported copy of whatever node comes first in the parsed document.
     */
    public static Node appendXmlBytes(Node destNode, byte[] xmlStringBytes)
            throws Exception {
        Document tempDoc = new XMLDecoder().parse(xmlStringBytes);
        final Node n = destNode.getOwnerDocument().importNode(tempDoc.getFirstChild().cloneNode(true), true);
        return destNode.appendChild(n);
    }

    /**
     * Appends the parsed document's first node directly under destDoc; DOM allows only one
     * document element, so destDoc must not already have one (HIERARCHY_REQUEST_ERR).
     */
    public static Node appendDocumentFragment(Document destDoc, byte[] documentBytes)
            throws Exception {

        return destDoc.appendChild(destDoc.importNode(new XMLDecoder().parse(documentBytes).getFirstChild().cloneNode(true), true));
    }

    /**
     * Imports a deep copy, so sourceNode may belong to any document and stays where it is.
     */
    public static Node appendClonedNode(final Node destNode, final Node sourceNode)
            throws Exception {
        return destNode.appendChild(destNode.getOwnerDocument().importNode(sourceNode.cloneNode(true), true));
    }

    /**
     * DOM throws NOT_FOUND_ERR when child is not a child of parent.
     */
    public static void removeChildNode(Node parent, Node child)
            throws Exception {
        parent.removeChild(child);
    }

    /**
     * Returns null instead of throwing only for IOException, which is printed; malformed XML still
     * throws SAXException.
     */
    public static Document parseDocumentOrNull(byte[] datas)
            throws ParserConfigurationException, SAXException {
        DocumentBuilderFactory dbf = getDocumentBuilderFactory();
        DocumentBuilder builder = dbf.newDocumentBuilder();
        Document doc = null;
        try {
            doc = builder.parse(new ByteArrayInputStream(datas));
        } catch (IOException exc) {
            exc.printStackTrace();
        }
        return doc;
    }

    /**
     * Same as the byte-array version: only an IOException is turned into a printed trace and a
     * null result.
     */
    public static Document parseDocumentOrNull(ByteArrayInputStream bais)
            throws ParserConfigurationException, SAXException {
        DocumentBuilderFactory dbf = getDocumentBuilderFactory();
        DocumentBuilder builder = dbf.newDocumentBuilder();
        Document doc = null;
        try {
            doc = builder.parse(bais);
        } catch (IOException exc) {
            exc.printStackTrace();
        }
        return doc;
    }

    /**
     * An identifier made of a table prefix followed by a random UUID, as built by
     * generateUniqueId.
     */
    public static String newId() {

        return generateUniqueId(lookupStrings[2]);
    }

    /**
     * Appends the 36-character text of a random (version 4) UUID to idNamespace; a null prefix
     * yields text starting with null.
     */
    public static String generateUniqueId(String idNamespace) {

        return idNamespace + UUID.randomUUID().toString();
    }

    /**
     * Searches every descendant, checking each child's own subtree before the child itself, for a
     * node whose local name equals a table name, ignoring case. parent itself is never checked.
     */
    public static boolean hasNestedChildNamed(Node parent) {

        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.hasChildNodes()) {
                if (XmlUtils.hasNestedChildNamed(node)) {
                    return true;
                }
            }
            if (node.getLocalName() != null && node.getLocalName().equalsIgnoreCase(lookupStrings[24])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses a fresh factory, not the shared one, with only external entities, DTD loading and
     * XInclude turned off. Any exception, including a configuration error, counts as not
     * well-formed.
     */
    public static boolean isWellFormedXml(byte[] datas) {

        boolean result = true;

        try {
            InputStream is = new ByteArrayInputStream(datas);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            disableExternalEntities(dbf);
            dbf.newDocumentBuilder().parse(is);
            is.close();
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * Maps each mode to a new Apache canonicalizer: inclusive C14N 1.0, exclusive C14N, or C14N
     * 1.1, each with or without comments. A null mode, or one not listed, gives null, which
     * callers must check.
     */
    public static CanonicalizerBase createEngine(CanonicalMode mode) {
        CanonicalizerBase engine = null;

        if (mode != null) {
            switch (mode) {
                case C14N_OMMIT_COMMENTS:
                    engine = new Canonicalizer20010315OmitComments();
                    break;
                case C14N_WITH_COMMENTS:
                    engine = new Canonicalizer20010315WithComments();
                    break;
                case C14N_EXC_OMMIT_COMMENTS:
                    engine = new Canonicalizer20010315ExclOmitComments();
                    break;
                case C14N_EXC_WITH_COMMENTS:
                    engine = new Canonicalizer20010315ExclWithComments();
                    break;
                case C14N11_OMMIT_COMMENTS:
                    engine = new Canonicalizer11_OmitComments();
                    break;
                case C14N11_WITH_COMMENTS:
                    engine = new Canonicalizer11_WithComments();
                    break;
                default:
                    break;
            }
        }
        return engine;
    }

    /**
     * Writes the subtree rooted at node in canonical form into a byte buffer; for a null or
     * unlisted mode nothing is written and an empty array is returned.
     */
    public static byte[] encodeNode(CanonicalMode canonicalizationAlgorithm, Node node)
            throws CanonicalizationException {

        final ByteArrayOutputStream temporaryOutputStream = new ByteArrayOutputStream();
        final CanonicalizerBase engine = createEngine(canonicalizationAlgorithm);
        if (engine != null) {
            engine.engineCanonicalizeSubTree(node, temporaryOutputStream);
        }
        return temporaryOutputStream.toByteArray();
    }

    /**
     * The canonical bytes are decoded with the platform's default charset.
     */
    public static String encodeNodeToString(CanonicalMode canonicalizationAlgorithm, Node node)
            throws CanonicalizationException, UnsupportedEncodingException {
        final byte[] bytes = XmlUtils.encodeNode(canonicalizationAlgorithm, node);
        return new String(bytes);
    }

    /**
     * Canonicalizes into a DigestOutputStream built on md and returns its digest after flushing.
     * digestAlgorithm's toString must be a name MessageDigest knows, or NoSuchAlgorithmException
     * is thrown. The stream is closed by try-with-resources after the digest is taken.
     */
    public static byte[] digestNode(CanonicalMode canonicalizationAlgorithm, Node node, SupportedDigestAlgorithm digestAlgorithm)
            throws NoSuchAlgorithmException, CanonicalizationException {

        final MessageDigest md = MessageDigest.getInstance(digestAlgorithm.toString());
        try (final DigestOutputStream dos = new DigestOutputStream(md)) {
            final CanonicalizerBase engine = createEngine(canonicalizationAlgorithm);
            engine.engineCanonicalizeSubTree(node, dos);
            dos.flush();
            return dos.getDigest();
        }
    }

    /**
     * Decides whether the content is raw or Base64 text. An explicit type wins (one table value
     * means raw, any other means Base64), then the name (one table value means Base64, any other
     * raw). With neither, the data is raw when it parses as an XML document and is Base64-decoded
     * otherwise.
     */
    public static byte[] resolveBinaryContent(BinaryContent binaryContent) throws ProviderException {

        if (binaryContent.getType() != null) {
            if (binaryContent.getType().equals(lookupStrings[33])) {
                return binaryContent.getData();
            } else {
                return new PublicProvider().b64ToBin(binaryContent.getData());
            }
        } else if (binaryContent.getName() != null) {
            if (binaryContent.getName().equals(lookupStrings[30])) {
                return new PublicProvider().b64ToBin(binaryContent.getData());
            } else {
                return binaryContent.getData();
            }
        } else {
            final PublicProvider base64Provider = new PublicProvider();
            try {
                // The parse is only a test; the resulting document is discarded.
                XmlUtils.parseDocument(binaryContent.getData());
                return binaryContent.getData();
            } catch (Exception ex) {
                return base64Provider.b64ToBin(binaryContent.getData());
            }
        }
    }

    /**
     * Returns the data as stored, with no decoding in either direction.
     */
    public static byte[] getDirectContent(BinaryContent binaryContent) throws ProviderException {

        return binaryContent.getData();
    }

    /**
     * Each call gives a new builder from the shared factory; JAXP builders are not thread-safe, so
     * each thread should take its own.
     */
    public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {

        return getDocumentBuilderFactory().newDocumentBuilder();
    }

    /**
     * Copies through an identity Transformer into a DOMResult. On failure the error is printed and
     * the result is whatever the DOMResult holds, possibly null.
     */
    public static Document copyDocument(Document source) {
        DOMResult resultantDoc = new DOMResult();
        DOMSource source2 = new DOMSource(source);
        Transformer transformer;
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(source2, resultantDoc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return (Document) resultantDoc.getNode();
    }

    /**
     * Identity-transforms the document to bytes with the Transformer's default output settings. On
     * failure the error is printed and whatever had been written, possibly nothing, is returned.
     */
    public static byte[] serializeDocument(Document source) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        StreamResult resultContent = new StreamResult(baos);
        Transformer transformer;
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(new DOMSource(source), resultContent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * Decodes with the default charset and cuts from the first start marker to two characters past
     * where the first end marker begins. Example: start found at 0 and end marker at 10 gives
     * characters 0 to 11. When either marker is missing, or the end marker comes before the start,
     * the result is null.
     */
    public static byte[] extractBetweenMarkers(byte[] datas) {

        byte[] tempBytes = null;
        try {
            String dataString = new String(datas);
            int startIndex = dataString.indexOf(lookupStrings[26]);
            int endIndex = dataString.indexOf(lookupStrings[9]) + 2;

            // endIndex > 2 means the end marker was found at position 1 or later; -1 (absent)
            // gives 1 and position 0 gives 2, both rejected.
            if (startIndex >= 0 && endIndex > 2) {
                tempBytes = dataString.substring(startIndex, endIndex).getBytes();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return tempBytes;
    }

    /**
     * Resolves a same-document reference. An empty URI, or one without a fragment, means the whole
     * owner document, or node itself when node has no owner. A fragment selects the node whose
     * identifier attribute equals it; example: #obj-1 gives the fragment obj-1. For a node inside
     * a document the search starts at that document's root element, not at node.
     */
    public static Node resolveUriNode(Node node, URI idURI) {

        if (node.getOwnerDocument() == null) {
            String idValue = idURI.toString();
            if (idValue.isEmpty()) {
                return node;
            }
            idValue = idURI.getFragment();
            if (idValue == null) {
                return node;
            }
            return XmlUtils.findNodeByAttribute(idValue, node);
        }

        String idValue = idURI.toString();
        if (idValue.isEmpty()) {
            return node.getOwnerDocument();
        }
        idValue = idURI.getFragment();
        if (idValue == null) {
            return node.getOwnerDocument();
        }
        return findRootNodeByAttribute(idValue, node.getOwnerDocument());
    }

    /**
     * Strings used throughout the class by fixed index, filled once by the static initializer
     * below before any method can run.
     */
    private static final String[] lookupStrings;

    static {
        // Decodes the XOR-masked string table used by this class.
        String[] list = new String[38];
        int size = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int segmentLength = 2;
        int offset = -1;
        int key = 77;
        boolean lastBlock = false;
        // Each entry is a run of characters whose length is read from the character just before
        // it; every character is combined with key and a mask cycling every seven positions. After
        // the first source is consumed, a second one is processed with its own key and first
        // length.
        while (encodedLength > 0) {
            offset++;
            char[] charArray = encoded.substring(offset, offset + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 65;
                        break;
                    case 1:
                        mask = 36;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 36;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 2;
                        break;
                }
                charArray[index] = (char) (charArray[index] ^ (key ^ mask));
                index++;
            } while (index < charArray.length);
            list[size++] = new String(charArray).intern();
            offset += segmentLength;
            if (offset < encodedLength) {
                segmentLength = encoded.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            encoded = "";
            encodedLength = encoded.length();
            segmentLength = 5;
            offset = -1;
            key = 97;
        }
        lookupStrings = list;
    }


    /**
     * The qualifying properties of a XAdES signature: the element child of one of the signature's
     * {@code Object} elements that {@link XmlRequest} names (its name is XmlRequest's hidden
     * {@code rootName}); null when none.
     */
    public static XmlRequest getQualifyingProperties(SignedDocument signature) {
        // Objects are tried in the order SignedDocument gives them; the first holding qualifying
        // properties wins, and a parse failure in any of them throws IllegalStateException and
        // stops the search.
        for (Element object : signature.getObjects()) {
            XmlRequest properties = getQualifyingProperties(object);
            if (properties != null)
                return properties;
        }
        return null;
    }

    /** The qualifying properties held by one {@code Object} element of a signature; null when it holds none. */
    public static XmlRequest getQualifyingProperties(Node object) {
        // Only direct children are examined, not deeper descendants; the first element whose local
        // name matches is parsed and later ones are ignored.
        for (Node n = object.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getLocalName() != null
                    && n.getLocalName().equals(XmlRequest.rootName)) {
                try {
                    return XmlRequest.parse(n);
                } catch (XmlException e) {
                    // The parse error is rethrown unchecked, keeping its message and cause.
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
        }
        return null;
    }

    /** A reference built from its pattern ({@link String#format}) and an element's Id. */
    public static String buildReference(String pattern, String id) {
        // Example: pattern #%s with id sig-1 gives #sig-1; a pattern without a format specifier
        // ignores id.
        return String.format(pattern, id);
    }

    /** The digest of the bytes by the default digest algorithm ({@link SupportedDigestAlgorithm#getDefault()}). */
    public static byte[] digest(byte[] data) throws NoSuchAlgorithmException {
        // MessageDigest.getInstance gives a new object per call, so concurrent calls share no
        // digest state.
        return MessageDigest.getInstance(SupportedDigestAlgorithm.getDefault().toString()).digest(data);
    }

    /** The digest of a node's canonical form (C14N, comments omitted) by the default digest algorithm. */
    public static byte[] digest(Node node) throws NoSuchAlgorithmException, CanonicalizationException {
        // Equivalent to digestNode with inclusive C14N without comments and the default algorithm.
        return digestNode(CanonicalMode.C14N_OMMIT_COMMENTS, node, SupportedDigestAlgorithm.getDefault());
    }

    /** The node as XML text (UTF-8). */
    public static byte[] serialize(Node node) {
        try {
            // A serializer failure becomes an unchecked IllegalStateException with the same
            // message and cause.
            return XmlSerializer.serializeNode(node);
        } catch (XmlException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * The element of an XML document whose {@code Id} attribute is the given identifier (a URI's
     * fragment); NoSuchFieldException when the document holds none.
     */
    public static Node selectFragment(String id, byte[] document)
            throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
        // Unlike parseNodeByIdentifier, matching uses only the un-namespaced attribute named by
        // Constants._ATT_ID, and the search starts at the document element.
        Document doc = parseDocument(document);
        Node found = findById(doc.getDocumentElement(), id);
        if (found == null)
            throw new NoSuchFieldException(id);
        return found;
    }

    private static Node findById(Node node, String id) {
        // Pre-order, depth-first: node is checked before its children, so the first match in
        // document order is returned.
        if (node.getNodeType() == Node.ELEMENT_NODE
                && id.equals(((Element) node).getAttributeNS(null, Constants._ATT_ID)))
            return node;
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            Node found = findById(n, id);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * The signature's enveloped data object: the signature's {@code Object} element that one of its
     * references names by fragment ({@code #Id}); null when the data is detached.
     */
    private static Element dataObject(SignedDocument signature) {
        // A signature with no SignedInfo is treated as having no enveloped data.
        if (signature.getSignedInfo() == null)
            return null;
        for (SignedPart part : signature.getSignedInfo().getParts()) {
            String uri = part.getContent();
            // Only same-document references (#Id) can name an Object; other and null URIs are
            // skipped.
            if (uri == null || !uri.startsWith("#"))
                continue;
            for (Element object : signature.getObjects()) {
                // Example: reference #obj-1 matches the Object whose Id is obj-1. References are
                // tried in SignedInfo order, and the first one that names an Object decides.
                if (uri.substring(1).equals(object.getAttributeNS(null, Constants._ATT_ID)))
                    return object;
            }
        }
        return null;
    }

    /** The first reference of the signature to data outside it (a URI that is no fragment), null when none. */
    private static SignedPart detachedPart(SignedDocument signature) {
        // A signature without SignedInfo has no detached reference.
        if (signature.getSignedInfo() == null)
            return null;
        for (SignedPart part : signature.getSignedInfo().getParts()) {
            String uri = part.getContent();
            // Null, empty and fragment URIs are skipped; in XML Signature an empty URI means the
            // enclosing document, not outside data.
            if (uri != null && uri.length() > 0 && !uri.startsWith("#"))
                return part;
        }
        return null;
    }

    /** Whether the signed data stands inside the signature (enveloping: a referenced {@code Object}). */
    public static boolean isDataInside(SignedDocument signature) {
        // True exactly when a reference names one of the signature's Objects; a signature whose
        // references all point outside gives false.
        return dataObject(signature) != null;
    }

    /**
     * The enveloped data: the referenced {@code Object}'s content, Base64-decoded when the object is
     * Base64-encoded (its Encoding), else its child elements in canonical form (C14N) or its text;
     * null when the data is detached.
     */
    public static byte[] getData(SignedDocument signature) {
        Element object = dataObject(signature);
        if (object == null)
            return null;
        String encoding = object.getAttributeNS(null, Constants._ATT_ENCODING);
        // Encoding is compared with the XML Signature base64 transform URI; the MIME decoder skips
        // line breaks and other characters outside the Base64 alphabet.
        if (Transforms.TRANSFORM_BASE64_DECODE.equals(encoding))
            return Base64.getMimeDecoder().decode(object.getTextContent().trim());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean elements = false;
        // Every element child is canonicalized in turn into one buffer, so several elements come
        // out concatenated, and text between them is left out.
        CanonicalizerBase engine = createEngine(CanonicalMode.C14N_OMMIT_COMMENTS);
        for (Node n = object.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                try {
                    engine.engineCanonicalizeSubTree(n, out);
                } catch (CanonicalizationException e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
                elements = true;
            }
        }
        // With no element child, the Object's whole text content encoded as UTF-8 is the data.
        return elements ? out.toByteArray()
                : object.getTextContent().getBytes(StandardCharsets.UTF_8);
    }

    /** The enveloped data ({@link #getData}) written to a new temporary file; null when detached. */
    public static File getDataFile(SignedDocument signature) throws IOException {
        byte[] data = getData(signature);
        if (data == null)
            return null;
        // The file gets a generated name starting with xades and the default .tmp suffix, and is
        // deleted when the JVM exits normally.
        File file = File.createTempFile("xades", null);
        file.deleteOnExit();
        Files.write(file.toPath(), data);
        return file;
    }

    /** The enveloped data object's MIME type (its {@code MimeType} attribute), null when none is given. */
    public static String getDataDescription(SignedDocument signature) {
        Element object = dataObject(signature);
        // hasAttributeNS is checked first because getAttributeNS returns an empty string, not
        // null, for a missing attribute.
        if (object == null || !object.hasAttributeNS(null, Constants._ATT_MIMETYPE))
            return null;
        return object.getAttributeNS(null, Constants._ATT_MIMETYPE);
    }

    /** The digest value of the reference to the detached data, null when there is none. */
    public static byte[] getDataHash(SignedDocument signature) {
        SignedPart part = detachedPart(signature);
        // The stored digest value is Base64 text, decoded with the MIME decoder, which tolerates
        // line breaks; a reference without a digest value gives null.
        return part == null || part.getDigestValue() == null ? null
                : Base64.getMimeDecoder().decode(part.getDigestValue());
    }

    /** The name (URI as written) of the detached data, null when there is none. */
    public static String getDataFileName(SignedDocument signature) {
        SignedPart part = detachedPart(signature);
        // The URI is returned exactly as written, neither resolved nor decoded.
        return part == null ? null : part.getContent();
    }
}
