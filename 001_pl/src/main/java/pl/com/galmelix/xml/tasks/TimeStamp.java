package pl.com.galmelix.xml.tasks;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class TimeStamp extends AbstractTimeStamp {
	public static final String TAG_NAME;
	private static final String[] strings;
	static {
		// decodes the string table in two blocks, each chunk prefixed by its length
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '&';
		int position = -1;
		int seed = 75;
		boolean lastBlock = false;
		while (dataLength > 0) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int charCount = chars.length;
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 29;
					break;
				case 1:
					key = 87;
					break;
				case 2:
					key = 23;
					break;
				case 3:
					key = 6;
					break;
				case 4:
					key = 113;
					break;
				case 5:
					key = 99;
					break;
				default:
					key = 127;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			} while (index < charCount);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = '\u0007';
			position = -1;
			seed = 49;
			lastBlock = true;
		}
		strings = decoded;
		TAG_NAME = strings[2];
	}

	public static TimeStamp decode(Node node) throws XmlException {
		TimeStamp timeStamp = new TimeStamp();
		boolean uninitialized = DataObject.isUninitialized();
		timeStamp.setNode(node);
		NamedNodeMap nodeAttributes = node.getAttributes();
		boolean postinitialized = uninitialized;
		try {
			if (nodeAttributes.getNamedItem(strings[6]) != null)
				timeStamp.setURI(new URI(nodeAttributes.getNamedItem(
						strings[1]).getNodeValue()));
		} catch (URISyntaxException err) {
			throw new XmlException(err.getMessage(), err);
		}
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			if (postinitialized)
				break;
			String nodeName = nodeList.item(i).getLocalName();
			if (nodeName == null)
				continue;
			nodeName = nodeList.item(i).getLocalName();
			if (nodeName.equals(strings[5]))
				timeStamp.setGMTTime(GMTTime.decode(nodeList.item(i)));
			else if (nodeList.item(i).getLocalName().equals(strings[3]))
				timeStamp.setTimeStampingCertificate(TimeStampingCertificate
						.decode(nodeList.item(i)));
		}

		if (nodeList.getLength() == 0)
			throw new XmlException(strings[0]);
		else
			return timeStamp;
	}

	public byte[] encodeXML(String indent, String encoding) {
		boolean uninitialized = DataObject.isUninitialized();
		XmlWriter writer = new XmlWriter(indent, encoding);
		boolean initialized = uninitialized;
		writer.writeIndented(strings[4]);
		if (!initialized) {
			if (uri != null)
				writer.writeAttribute(strings[1], uri.toASCIIString());
			writer.writeBlankLine(ready);
			writer.writeRawBytes(gmtTime.encodeXML(
					(new StringBuilder()).append(indent).append("").toString(),
					encoding));
			writer.writeRawBytes(timeStampingCertificate.encodeXML(
					(new StringBuilder()).append(indent).append("").toString(),
					encoding));
			writer.writeTag(strings[2]);
		}
		return writer.toByteArray();
	}

}
