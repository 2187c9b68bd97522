package pl.com.galmelix.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Runs an XML document through the spooling pipeline and writes it out again:
 * {@link #prepare} moves the (large) content of the target element into a spool file and leaves a
 * {@link SourceFile} reference in its place; {@link #writeToStream}/{@link #writeToFile} put the referenced files'
 * content back.
 */
public class ParseContext {

    /**
     * Instances come only from the static methods, one per run, so no filter state is shared
     * between documents.
     */
    private ParseContext() {
    }

    /**
     * Copies the document, spooling the target element's content to a file once it passes 1 MB.
     *
     * @return whether the content was spooled
     */
    public static boolean prepare(InputStream in, OutputStream out) throws SAXException, IOException {
        return spool(in, out, true);
    }

    /**
     * As {@link #prepare}, but the spooled content itself is not kept (only the reference is written).
     */
    public static boolean prepareLarge(InputStream in, OutputStream out) throws SAXException, IOException {
        return spool(in, out, false);
    }

    /** Copies the document, replacing each file reference in the target element by the file's content. */
    public static void writeToStream(InputStream in, OutputStream out, boolean deleteSource)
            throws SAXException, IOException {
        ParseContext context = new ParseContext();
        IncludeFilter filter = new IncludeFilter(context, newReader(), deleteSource);
        run(filter, in, out);
    }

    /** {@link #writeToStream} into a file. */
    public static void writeToFile(InputStream in, File file, boolean deleteSource) throws SAXException, IOException {
        // The caller's file is created or truncated here and closed even when parsing fails,
        // possibly holding a partial document.
        OutputStream out = new FileOutputStream(file);
        try {
            writeToStream(in, out, deleteSource);
        } finally {
            out.close();
        }
    }

    private static boolean spool(InputStream in, OutputStream out, boolean retainOutput)
            throws SAXException, IOException {
        ParseContext context = new ParseContext();
        SpoolingFilter filter = new SpoolingFilter(context, newReader(), retainOutput);
        run(filter, in, out);
        // The flag is read only after the whole document has been parsed.
        return filter.getOverflowed();
    }

    private static XMLReader newReader() throws SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness gives the filters namespace URIs and local names for each element.
        factory.setNamespaceAware(true);
        try {
            return factory.newSAXParser().getXMLReader();
        } catch (ParserConfigurationException e) {
            // Wrapped so that callers deal with SAXException and IOException only.
            throw new SAXException(e);
        }
    }

    private static void run(XmlFilterBase filter, InputStream in, OutputStream out) throws SAXException, IOException {
        try {
            // An identity TransformerHandler writes the SAX events it receives as XML text; the
            // cast requires a factory with SAX support.
            TransformerHandler writer = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
            writer.setResult(new StreamResult(out));
            // The writer must be set before parsing: events flow reader, filter, writer.
            filter.setContentHandler(writer);
            filter.parse(new InputSource(in));
            // Flushed but not closed; the stream stays owned by the caller.
            out.flush();
        } catch (TransformerConfigurationException e) {
            throw new SAXException(e);
        }
    }
}
