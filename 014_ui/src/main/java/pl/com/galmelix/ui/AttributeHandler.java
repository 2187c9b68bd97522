/*
 * Collects attribute values from SAX element events into a sorted map that getAttributes exposes
 * after parsing. startElement takes its element name, value-attribute name and key-attribute name
 * from the strings array, which the static initializer fills once at class load. Every parser
 * warning, error and fatal error is rethrown, so parsing stops at the first problem of any kind.
 */
package pl.com.galmelix.ui;

import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler collecting attribute pairs of matching elements into a map.<br>
 * <br>
 * Strings:
 * <li>0 - element name</li>
 * <li>1 - name of the value attribute</li>
 * <li>2 - name of the key attribute</li>
 */
class AttributeHandler extends DefaultHandler {
    /**
     * Raw TreeMap kept in natural String key order; a repeated key keeps only the last value put,
     * and a null key makes put throw NullPointerException.
     */
    private TreeMap attributes = new TreeMap();

    final Flags owner;
    private static final String[] strings;


    public AttributeHandler(Flags xmlFlags) {
        owner = xmlFlags;
    }

	// ===========================================================
	// Methods from SuperClass/Interface
	// ===========================================================

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // In alternate mode every element, whatever its tag, is stored under the element name from
        // strings[0], so each new element replaces the previous entry.
        boolean alternateMode = Flags.isAlternateMode();
        String nodeName = strings[0];
        String key;
        if (alternateMode) {
            key = nodeName;
        }
        else {
            if (!nodeName.equals(qName)) // match tag
                return;

            String attrName = strings[2];
            // getValue returns null when the element lacks the key attribute.
            String nodeValue = attributes.getValue(attrName);

            key = nodeValue;
        }
        // The value is null when the attribute is absent; TreeMap accepts null values.
        String value = attributes.getValue(strings[1]);
        this.attributes.put(key, value);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
    }

    /**
     * Rethrowing turns even warnings into parse failures.
     */
    @Override
    public void warning(SAXParseException exception) throws SAXException {
        throw exception;
    }

    @Override
    public void error(SAXParseException exception) throws SAXException {
        throw exception;
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXException {
        throw exception;
    }

	/**
	 * Getter for parsed attributes map.
	 * 
	 * @return map with parsed attributes
	 */
	public TreeMap getAttributes() {
			// Returns the field itself, so callers see and can change the handler's own entries.
			return attributes;
		}

		static {
		// Splits the packed text into segments: the first is 6 chars long and each later length is
		// read from the char after the previous segment; each segment is unmasked, interned and
		// stored in the next slot of values.
		String[] values = new String[3];
		int string_int = 0;
		char string_len = 6;
		String decoded_string = "";
		int decoded_string_len = decoded_string.length();
		String part = "";
		for (int idpart = 0; decoded_string_len > 0; idpart++) {
			part = decoded_string.substring(idpart, idpart + string_len);
			char[] chars = part.toCharArray();
			int i = 0;
			// at least one character is always decoded
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 125;
					break;
				case 1:
					mask = 45;
					break;
				case 2:
					mask = 23;
					break;
				case 3:
					mask = 26;
					break;
				case 4:
					mask = 109;
					break;
				case 5:
					mask = 3;
					break;
				default:
					mask = 37;
					break;
				}
				// Each char is XORed with 64 XOR a mask picked by its position modulo 7, so the
				// mask pattern repeats every seven chars.
				chars[i] = (char) (chars[i] ^ (64 ^ mask));
				i++;
			} while (i < chars.length);
			part = new String(chars);
			part = part.intern();
			values[string_int] = part;
			string_int += 1;
			// Together with the loop's idpart++, this moves past the segment and the length char
			// that follows it.
			idpart += string_len;
			if (idpart >= decoded_string_len) {
				break;
			}
			string_len = decoded_string.charAt(idpart);
		}
		strings = values;
	}
}
