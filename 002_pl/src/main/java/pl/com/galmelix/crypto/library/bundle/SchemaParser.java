/*
 * Checks an XML string against a schema loaded as a resource, then reads it with SAX into one
 * SchemaEntry whose key and value come from the text of two named elements. parse2 is the only
 * entry point, and it makes a new handler for each call, so result, currentElement and text are
 * never shared between calls. SAX drives the callbacks in order: startDocument creates the entry,
 * startElement opens a text buffer, characters fills it, and endElement copies it into the key or
 * value and then drops it.
 */
package pl.com.galmelix.crypto.library.bundle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import pl.com.galmelix.resources.ResourceLoader;
import pl.com.galmelix.util.ParameterValidator;
import org.xml.sax.helpers.DefaultHandler;
import pl.com.galmelix.xml.XmlUtils2;

public class SchemaParser extends DefaultHandler {

	private SchemaEntry result = null;
	private String currentElement = null;
	private StringBuffer text = null;

	private static SchemaFactory schemaFactory;

	/**
	 * Decoded constants used by index in parse2 and endElement; filled once by the static block.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[7];
		// The second call starts writing at count, the slot after the first group's last fragment,
		// so both groups end up in one array in order.
		int count = decodeAll("", 32, 84, decoded, 0);
		decodeAll("", 6, 39, decoded, count);
		strings = decoded;
		schemaFactory = null;
	}

	/**
	 * Rozpakowuje kolejne zaszyfrowane fragmenty: pierwszy ma podaną długość,
	 * każdy następny jest poprzedzony znakiem zawierającym jego długość.
	 */
	private static int decodeAll(String packed, int firstLength, int key, String[] target, int count) {
		// Worked case: with firstLength 3 and six packed chars whose fourth has value 2, chars 0
		// to 2 and then 4 to 5 are stored, pos reaches 6, and count grows by 2.
		int length = firstLength;
		int pos = 0;
		// The loop only tests for emptiness and ends through the return below; an empty packed
		// string returns count and leaves target untouched.
		while (packed.length() > 0) {
			target[count++] = decode(packed.substring(pos, pos + length), key);
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos);
			pos++;
		}
		return count;
	}

	/**
	 * Odszyfrowuje pojedynczy fragment tekstu.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		// Each char is XORed with the key combined with a mask that repeats every 7 positions, so
		// running the same key again restores the input.
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 97;
				break;
			case 1:
				mask = 59;
				break;
			case 2:
				mask = 8;
				break;
			case 3:
				mask = 79;
				break;
			case 4:
				mask = 9;
				break;
			case 5:
				mask = 33;
				break;
			default:
				mask = 18;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Instances exist only as the SAX handler built inside parse2.
	 */
	private SchemaParser() {
	}

	/**
	 * Parsuje schemat i zwraca stworzony obiekt. Metoda dokonuje także
	 * walidacji dokumentu XML. Wynik zostaje umieszczony w analizatorze.
	 * @param xml - skąd odczytać dane
	 * @return - odczytany wpis
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public static SchemaEntry parse2(String xml) throws SAXException, IOException, ParserConfigurationException {
		ParameterValidator.assertNotEmpty(SchemaParser.strings[1], xml);

		SchemaFactory factory = SchemaFactory.newInstance(SchemaParser.strings[0]);

		URL schemaResource = null;
		try {
			schemaResource = ResourceLoader.getResource(SchemaParser.strings[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (schemaResource == null) {
			throw new IOException(SchemaParser.strings[6]);
		}

		javax.xml.validation.Schema schema = factory.newSchema(schemaResource);
		javax.xml.validation.Validator validator = schema.newValidator();
		// Dokument nie może wczytywać zewnętrznych DTD ani schematów.
		validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		// Validation runs before parsing, so an invalid document throws here and no entry is
		// built.
		validator.validate(new javax.xml.transform.stream.StreamSource(new StringReader(xml)));

		SchemaParser parser = new SchemaParser();

		SAXParserFactory f = XmlUtils2.createSaxParserFactory();
		SAXParser saxParser = f.newSAXParser();
		saxParser.parse(new ByteArrayInputStream(xml.getBytes(SchemaParser.strings[3])), parser);

		return parser.getResult();
	}

	/**
	 * Zwraca wynik parsowania.
	 * @return
	 */
	public SchemaEntry getResult() {
		return this.result;
	}

	@Override
	public void startDocument() throws SAXException {
		// Each parsed document gets a new entry.
		this.result = new SchemaEntry();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String nsUri, String name, String qualName, Attributes attrs) throws SAXException {
		this.currentElement = qualName;
		// The buffer restarts at every start tag, so only text after the latest start tag is kept.
		this.text = new StringBuffer();
	}

	@Override
	public void endElement(String uri, String name, String qualName) throws SAXException {
		// Elements with any other name leave the entry unchanged.
		if (SchemaParser.strings[5].equals(qualName)) {
			SchemaParser.this.result.setKey(SchemaParser.this.text.toString());
		} else if (SchemaParser.strings[4].equals(qualName)) {
			SchemaParser.this.result.setValue(SchemaParser.this.text.toString());
		}
		this.currentElement = null;
		// With text set to null, text between an end tag and the next start tag is dropped.
		this.text = null;
	}

	@Override
	public void skippedEntity(String name) throws SAXException {

	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (this.text != null) {
			this.text.append(new String(ch, start, length));
		}
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {

	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

}
