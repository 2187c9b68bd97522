package pl.com.galmelix.xml.tasks.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class TaskRequest extends BaseXmlNode {
	public static final String tagName;
	private TitleValue title = null;
	private KeyValue key = null;
	private TextElement data = null;
	public String getTitle() {
		if (title == null)
			return "";
		return title.getValue();
	}
	public void setTitle(TitleValue title) {
		this.title = title;
	}
	public String getKey() {
		if (key == null)
			return "";
		return key.getValue();
	}
	public void setKey(KeyValue key) {
		this.key = key;
	}
	public String getData() {
		if (data == null)
			return "";
		return data.getValue();
	}
	public void setData(TextElement data) {
		this.data = data;
	}
	public byte[] encode(String indent, String encoding) {
		XmlWriter writer = new XmlWriter(indent, encoding);
		writer.writeIndentedValue(names[4], ready);
		if (data != null)
			writer.writeRawBytes(data.encode(indent, encoding));
		if (title != null)
			writer.writeRawBytes(title.encode(indent, encoding));
		if (key != null)
			writer.writeRawBytes(key.encode(indent, encoding));
		writer.writeTag(names[2]);
		return writer.toByteArray();
	}
	public static TaskRequest parse(Node node) throws XmlException {
		TaskRequest taskRequest = new TaskRequest();
		taskRequest.setNode(node);
		NodeList list = node.getChildNodes();
		for (int index = 0; index < list.getLength(); index++)
			if (list.item(index).getLocalName() == null)
				continue;
			else if (list.item(index).getLocalName().equals(names[3]))
				taskRequest.setTitle(TitleValue.parse(list.item(index)));
			else if (list.item(index).getLocalName().equals(names[5]))
				taskRequest.setData(TextElement.decode(list
						.item(index)));
			else if (list.item(index).getLocalName().equals(names[0]))
				taskRequest.setKey(KeyValue.parse(list.item(index)));
		if (list.getLength() == 0)
			throw new XmlException(names[1]);

		return taskRequest;

	}

	public static void setState(int[] state) {
		TaskRequest.state = state;
	}

	public static int[] getState() {
		return state;
	}

	private static int[] state;

	private static final String[] names;

	// Unpacks the element names from two length-prefixed sources.
	static {
		String[] parts = new String[6];
		int count = 0;
		setState(new int[1]);
		String source = "";
		int length = source.length();
		char partLength = '\u000f';
		int pos = -1;
		while (length > 0) {
			pos++;
			parts[count++] = unscramble(source.substring(pos, pos + partLength), 98);
			if ((pos += partLength) < length)
				partLength = source.charAt(pos);
			else
				break;
		}
		source = "";
		length = source.length();
		partLength = '\u000e';
		pos = -1;
		while (length > 0) {
			pos++;
			parts[count++] = unscramble(source.substring(pos, pos + partLength), 20);
			if ((pos += partLength) < length)
				partLength = source.charAt(pos);
			else
				break;
		}
		names = parts;
		tagName = names[2];
	}

	private static String unscramble(String part, int key) {
		char[] chars = part.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 101;
				break;
			case 1:
				mask = 22;
				break;
			case 2:
				mask = 92;
				break;
			case 3:
				mask = 101;
				break;
			case 4:
				mask = 38;
				break;
			case 5:
				mask = 105;
				break;
			default:
				mask = 127;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
