/*
 * Turns DOM trees into byte arrays. Whole documents go through the XML security library's
 * outputDOM, and single nodes go through a JAXP identity Transformer, optionally with one output
 * property set. The key and value of that property are filled once in a static block by
 * decodeTokens, before any method can run. passThrough returns its argument unchanged.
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

import org.apache.xml.security.utils.XMLUtils;

public class XmlSerializer {

  public static String passThrough(String xml) throws XmlException {
    return xml;
  }

  public static byte[] serializeDocument(Document xml) throws UnsupportedEncodingException {
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    // The true argument asks outputDOM to write the XML preamble before the tree.
    XMLUtils.outputDOM(xml, bo, true);
    return bo.toByteArray();
  }

  public static byte[] serializeNode(Node xml) throws XmlException {
    return serializeNodeFormatted(xml, false);
  }

  public static byte[] serializeNodeFormatted(Node xml, boolean format) throws XmlException {
    try {
      DOMSource xmlSource = new DOMSource(xml);
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      StreamResult result = new StreamResult(bo);
      // A new factory and transformer are created on every call, so no Transformer instance is
      // shared between calls.
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      // outputProperties[0] is the property key and outputProperties[1] its value.
      if(format)
        transformer.setOutputProperty(outputProperties[0], outputProperties[1]);
      transformer.transform(xmlSource, result);
      return bo.toByteArray();
    } catch(Exception e) {
      throw new XmlException(e.getMessage(), e);
    }
  }
  
  private static final String[] outputProperties;
  
  static {
    // Two slots, for the output property key and its value.
    String[] decoded = new String[2];
    decodeTokens(decoded, 0, "", 20, 58);
    outputProperties = decoded;
  }

  // XOR-decodes the chunks of source; every chunk after the first is preceded by a char holding its length
  private static int decodeTokens(String[] target, int index, String source, int firstLength, int key) {
    int[] mask = { 89, 30, 124, 103, 19, 37, 51 };
    int length = firstLength;
    int pos = 0;
    while (source.length() > 0) {
      char[] chars = source.substring(pos, pos + length).toCharArray();
      int i = 0;
      do {
        // Each char is XORed with key ^ mask[i % 7], so the mask repeats every seven chars; with
        // key 58 and i = 0 this is 58 ^ 89 = 99.
        chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
        i++;
      } while (i < chars.length);
      target[index++] = new String(chars).intern();
      pos += length;
      // Stops once the chunk reaches the end and returns the next free index in target.
      if (pos >= source.length()) {
        return index;
      }
      // The char after each chunk is read as a number, the length of the next chunk, and pos++
      // skips past it.
      length = source.charAt(pos);
      pos++;
    }
    return index;
  }
  
}
