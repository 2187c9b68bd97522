package pl.com.galmelix.util.xml;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that makes the parse fail on the first error (validation errors too); warnings
 * are let pass.
 */
public class SimpleXMLErrorHandler extends DefaultHandler {

	/**
	 * Rethrowing stops the parse. DefaultHandler would let recoverable errors, such as validation
	 * failures, pass silently.
	 */
	public void error(SAXParseException ex) throws SAXException {
		throw ex;
	}

	public void fatalError(SAXParseException ex) throws SAXException {
		throw ex;
	}
}
