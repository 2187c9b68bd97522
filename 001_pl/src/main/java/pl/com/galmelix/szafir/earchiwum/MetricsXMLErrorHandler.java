/*
 * Collects SAX validation problems. Each of warning, error and fatalError increments one shared
 * counter, appends the message and CRLF to a buffer, and prints the message to standard output.
 * None of them rethrows, so recoverable errors do not stop the parse. MetricsForm.validate reads
 * getErrorCount and getErrors once parsing is done.
 */
package pl.com.galmelix.szafir.earchiwum;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Obsługa zdarzeń podczas walidacji xmla
 */
public class MetricsXMLErrorHandler extends DefaultHandler implements ErrorHandler
{
	// ******************* Pola prywatne ********************** //
	private StringBuffer errorBuffer = new StringBuffer ();
	
	private int errorCount = 0;
	
	// ******************* Obsługa zdarzeń SAX **************** //
	@Override
	public void warning(SAXParseException ex) throws SAXException
	{
		// Warnings count the same as errors, so any warning makes MetricsForm treat the XML as
		// invalid.
		this.errorCount++;
		errorBuffer.append(ex.getMessage());
		errorBuffer.append("\r\n");
		System.out.println(ex.getMessage());
	}
	
	@Override
	public void error(SAXParseException ex) throws SAXException
	{
		this.errorCount++;
		errorBuffer.append(ex.getMessage());
		errorBuffer.append("\r\n");
		System.out.println(ex.getMessage());
	}
	
	@Override
	public void fatalError(SAXParseException ex) throws SAXException
	{
		this.errorCount++;
		errorBuffer.append(ex.getMessage());
		errorBuffer.append("\r\n");
		System.out.println(ex.getMessage());
	}
	
	// ******************* Metody publiczne ******************* //
	/**
	 * @return Liczba błędów dla walidacji
	 */
	public int getErrorCount()
	{
		return errorCount;
	}
	
	/**
	 * @return Tekst błedów dla walidacji
	 */
	public String getErrors()
	{
		// Messages come back in the order reported, each followed by CRLF; the result is empty
		// when nothing was reported.
		return errorBuffer.toString();
	}
}
