/*
 * Turns DOM content into byte arrays. A whole Document is handed to DomUtil, while any Node goes
 * through a JAXP identity Transformer, which sets one output property from a decoded table when
 * indentation is asked for. Any failure on the Node path is rethrown as XmlException, keeping the
 * original exception as its cause.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import pl.common.xml.dom.core.util.DomUtil;

/**
 * Dump DOM objects to raw content
 * 
 */
public class XmlSerializer {

	public static String identity(String data) throws XmlException {
		return data;
	}

	public static byte[] serialize(Document data)
			throws UnsupportedEncodingException {
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DomUtil.serialize(data, buffer, true);
		return buffer.toByteArray();
	}

	public static byte[] serialize(Node data) throws XmlException {
		// The single-argument form never asks for indentation.
		return serialize(data, false);
	}

	public static byte[] serialize(Node data, boolean indent)
			throws XmlException {
		String[] _staticValues = BaseXmlNode.getStrings();
		try {
			final DOMSource source = new DOMSource(data);
			final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			final StreamResult result = new StreamResult(buffer);
			// A new factory and transformer are built on every call, so no transformer state
			// carries over between calls.
			final TransformerFactory factory = TransformerFactory.newInstance();
			final Transformer transformer = factory.newTransformer();
			// The transform runs only when the BaseXmlNode array is non-null; otherwise the buffer
			// is never written and an empty array is returned.
			if (_staticValues != null) {
				if (indent) {
					transformer.setOutputProperty(strings[1],
							strings[0]);
				}
				transformer.transform(source, result);
			}
			return buffer.toByteArray();
		} catch (final Exception e) {
			throw new XmlException(e.getMessage(), e);
		}
	}

	private static final String[] strings;
	// Decodes the packed output property strings
	static {
		// Single-pass decoder that XORs each character with 17 and this key, which repeats every
		// seven positions. The character after each chunk sets the next chunk's length, and up to
		// two slots are filled.
		final int[] key = { 95, 15, 107, 100, 12, 105, 89 };
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int chunkLength = 3;
		int pos = -1;
		while (packed.length() > 0) {
			pos++;
			char[] chunk = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				chunk[index] ^= 17 ^ key[index % 7];
				index++;
			} while (index < chunk.length);
			decoded[count++] = new String(chunk).intern();
			if ((pos += chunkLength) < packed.length()) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
	}

}
