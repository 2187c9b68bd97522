package pl.com.galmelix.util.xml;

/**
 * Builds an XML text piece by piece: the declaration, tags with attributes, text. Attribute
 * values and tag values given to {@link #addTag} are escaped; {@link #addString} adds text as it
 * is (indentation, values already escaped).
 */
public class XMLBuilder {

	private static final String NEW_LINE = "\n";

	private final StringBuilder xml = new StringBuilder();

	/** The XML declaration with the version and encoding. */
	public void openXML(String version, String encoding, boolean newLine) {
		// The version and encoding are written unescaped. The encoding named here must match the
		// one the text is later written in.
		xml.append("<?xml version=\"").append(version).append("\" encoding=\"").append(encoding).append("\"?>");
		newLine(newLine);
	}

	/** Starts an opening tag, so attributes can follow. */
	public void startOpenTag(String name) {
		// The tag stays open. endOpenTag must follow the attributes, or the output is not
		// well-formed.
		xml.append('<').append(name);
	}

	/** Adds an attribute to the opening tag started last. */
	public void addAttribute(String name, String value) {
		// Quotes in the value are escaped, so the value cannot end the attribute early. The name
		// is written as given.
		xml.append(' ').append(name).append("=\"").append(escape(value)).append('"');
	}

	/** Ends the opening tag started last. */
	public void endOpenTag() {
		endOpenTag(false);
	}

	/** Ends the opening tag started last, with a line break when asked. */
	public void endOpenTag(boolean newLine) {
		xml.append('>');
		newLine(newLine);
	}

	/** A whole opening tag without attributes. */
	public void openTag(String name, boolean newLine) {
		// Tag names are never escaped or checked here or in the other tag methods.
		xml.append('<').append(name).append('>');
		newLine(newLine);
	}

	public void closeTag(String name) {
		closeTag(name, false);
	}

	public void closeTag(String name, boolean newLine) {
		xml.append("</").append(name).append('>');
		newLine(newLine);
	}

	/** An element holding the (escaped) value. */
	public void addTag(String name, String value, boolean newLine) {
		xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
		newLine(newLine);
	}

	/** Adds the text as it is. */
	public void addString(String text) {
		// The caller must escape any & or < that is not markup.
		xml.append(text);
	}

	public String toXMLString() {
		return xml.toString();
	}

	public String toString() {
		return toXMLString();
	}

	private void newLine(boolean newLine) {
		if (newLine) {
			xml.append(NEW_LINE);
		}
	}

	/** The text with &amp;, &lt;, &gt;, &quot; and &apos; escaped; null gives "". */
	static String escape(String text) {
		// A null value gives an empty element, for example "<a></a>" from addTag, and an empty
		// attribute value.
		if (text == null) {
			return "";
		}
		StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				result.append("&amp;");
				break;
			case '<':
				result.append("&lt;");
				break;
			case '>':
				result.append("&gt;");
				break;
			case '"':
				result.append("&quot;");
				break;
			case '\'':
				result.append("&apos;");
				break;
			default:
				result.append(c);
			}
		}
		return result.toString();
	}
}
