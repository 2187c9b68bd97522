package pl.com.galmelix.digitalsignature.util.pdfview;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the href of the document's first xml-stylesheet processing instruction (the XSL that
 * BrowserPanel transforms the document with).
 */
class XmlHandler extends DefaultHandler {

	/**
	 * Group 1 captures the opening quote, and \1 requires the same quote to close. So href='a.xsl'
	 * and href="a.xsl" both give a.xsl, and the lazy group stops at the first matching quote.
	 */
	private static final Pattern HREF = Pattern.compile("href\\s*=\\s*(['\"])(.*?)\\1");

	private String stylesheetHref;

	XmlHandler(BrowserPanel panel) {
	}

	@Override
	public void processingInstruction(String target, String data) {
		Matcher m = HREF.matcher(data);
		// Only the first xml-stylesheet instruction that has an href is kept; later ones are
		// ignored.
		if (stylesheetHref == null && "xml-stylesheet".equals(target) && m.find()) {
			stylesheetHref = m.group(2);
		}
	}

	/** The stylesheet's address, null when the document names none. */
	String getStylesheetHref() {
		return stylesheetHref;
	}
}
