package pl.com.galmelix.digitalsignature.util.pdfview;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns an XML document into the records ListPanel lists: the prologue (which SAX does not report),
 * then one line per start tag with its attributes, text, comment and end tag, indented by depth; an
 * element with no content is one line ending in "/>".
 */
class XmlSaxHandler extends DefaultHandler implements LexicalHandler {

	private final List<String> records = new ArrayList<String>();
	/**
	 * Collects character data across calls, because SAX may report one text node in several
	 * pieces. It is written out trimmed before the next record.
	 */
	private final StringBuilder text = new StringBuilder();
	private String prologue;
	private int depth;
	private boolean open;

	/** Built by XmlRecordParser, which passes itself; the handler needs nothing of it. */
	XmlSaxHandler(XmlRecordParser parser) {
	}

	/** The document's prologue ({@code <?xml ... ?>}), listed first; null when it has none. */
	void setEncoding(String prologue) {
		this.prologue = prologue;
	}

	List<String> getRecords() {
		List<String> result = new ArrayList<String>();
		if (prologue != null) {
			result.add(prologue);
		}
		result.addAll(records);
		return result;
	}

	private String indent() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			b.append("  ");
		}
		return b.toString();
	}

	private void add(String line) {
		records.add(indent() + line);
		// Any record other than a start tag clears the open flag, so the element before it keeps a
		// separate end tag.
		open = false;
	}

	private void flushText() {
		String value = text.toString().trim();
		text.setLength(0);
		if (value.length() > 0) {
			add(value);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		flushText();
		StringBuilder b = new StringBuilder("<").append(qName);
		for (int i = 0; i < attributes.getLength(); i++) {
			b.append(' ').append(attributes.getQName(i)).append("=\"").append(attributes.getValue(i)).append('"');
		}
		add(b.append('>').toString());
		open = true;
		depth++;
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (text.toString().trim().length() > 0) {
			flushText();
		}
		text.setLength(0);
		// Depth drops before the end tag is written, so the end tag lines up with its start tag.
		depth--;
		if (open) {
			String start = records.remove(records.size() - 1);
			// Drops the trailing '>' of the start record, so '  <b x="1">' becomes '  <b x="1"/>'.
			// For <a><b/>text</a> the records are "<a>", "  <b/>", "  text", "</a>".
			records.add(start.substring(0, start.length() - 1) + "/>");
			open = false;
		} else {
			add("</" + qName + ">");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	/**
	 * SAX reports this only when the handler is registered as the parser's lexical handler.
	 */
	public void comment(char[] ch, int start, int length) {
		flushText();
		add("<!--" + new String(ch, start, length) + "-->");
	}

	public void startDTD(String name, String publicId, String systemId) {
	}

	public void endDTD() {
	}

	public void startEntity(String name) {
	}

	public void endEntity(String name) {
	}

	public void startCDATA() {
	}

	public void endCDATA() {
	}
}
