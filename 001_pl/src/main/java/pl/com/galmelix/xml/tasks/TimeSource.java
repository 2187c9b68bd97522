/*
 * Models a choice among four time-source kinds, kept in separate fields with an int type tag
 * naming the active one. Setters store a child and may switch the tag. decode builds an instance
 * from a DOM element using the first child whose local name matches a table entry. encodeXML
 * writes the element back by delegating to the child the tag selects. Element names and the error
 * message come from a string table filled by the static initializer, which class initialization
 * runs before TAG_NAME or strings are read.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class TimeSource extends BaseXmlNode {
	/** Indicates that UserTime object is a time source */
	public static final int USER_TYPE = 0;
	/** Indicates that SystemTime object is a time source */
	public static final int SYSTEM_TYPE = 1;
	/** Indicates that TimeStampTime object is a time source */
	public static final int TIMESTAMP_TYPE = 2;
	/** Indicates that SigningTime object is a time source */
	public static final int SIGNING_TYPE = 3;
	public static final String TAG_NAME;
	private UserTime userTime = null;
	private SystemTime systemTime = null;
	private TimeStampTime timeStampTime = null;
	private SigningTime signingTime = null;
	/**
	 * Defaults to USER_TYPE, so a fresh instance encodes through userTime unless a setter or
	 * setType changes the tag.
	 */
	private int type = USER_TYPE;
	/**
	 * Indexed by decoding order; TAG_NAME is entry 0, and decode and encodeXML read entries 1 to
	 * 6.
	 */
	private static final String[] strings;
	static {
		// decodes the string table in two blocks, each chunk prefixed by its length
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\n';
		int position = -1;
		// Each block has its own seed; each character is XORed with the seed XORed with a key
		// chosen by the character's index modulo 7.
		int seed = 29;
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
					key = 10;
					break;
				case 1:
					key = 60;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 121;
					break;
				case 4:
					key = 111;
					break;
				case 5:
					key = 114;
					break;
				default:
					key = 110;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			} while (index < charCount);
			decoded[count++] = new String(chars).intern();
			// After a chunk, the next char in data gives the following chunk's length; when data
			// runs out, the first block hands over to the second, and the second ends the loop.
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = '\n';
			position = -1;
			seed = 47;
			lastBlock = true;
		}
		strings = decoded;
		TAG_NAME = strings[0];
	}

	public SystemTime getSystemTime() {
		return systemTime;
	}

	public void setSystemTime(SystemTime systemTime) {
		this.systemTime = systemTime;
		type = SYSTEM_TYPE;
	}

	public TimeStampTime getTimeStampTime() {
		return timeStampTime;
	}

	public void setTimeStampTime(TimeStampTime timeStampTime) {
		boolean initialized = DataObject.isUninitialized();
		if (!initialized) {
			this.timeStampTime = timeStampTime;
			if (timeStampTime == null)
				return;
		}
		// Reached with the field unassigned when isUninitialized() is true; when it is false, a
		// null argument leaves the old type in place.
		type = TIMESTAMP_TYPE;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public UserTime getUserTime() {
		return userTime;
	}

	public void setUserTime(UserTime userTime) {
		// Mirrors setTimeStampTime but is gated on getInitialized(): true stores the argument and
		// keeps the old type for null, while false only sets the tag.
		boolean initialized = DataObject.getInitialized();
		if (initialized) {
			this.userTime = userTime;
			if (userTime == null)
				return;
		}
		type = USER_TYPE;
	}

	public byte[] encodeXML(String indent, String encoding) {
		boolean initialized = DataObject.getInitialized();
		XmlWriter writer = new XmlWriter(indent, encoding);
		boolean preinitialized = initialized;
		// When getInitialized() is false, this opening write is the only output before the bytes
		// are returned.
		writer.writeIndentedValue(strings[6], ready);
		if (preinitialized) {
			// The child named by the type must be non-null, since its encodeXML is called directly
			// with the same indent. preinitialized is true here, so every guarded break is taken
			// and no case falls through.
			switch (getType()) {
			case USER_TYPE: {
				writer.writeRawBytes(userTime.encodeXML((new StringBuilder()).append(
						indent).append("").toString(), encoding));
				if (preinitialized)
					break;
				}
			case SYSTEM_TYPE: {
				writer.writeRawBytes(systemTime.encodeXML((new StringBuilder()).append(
						indent).append("").toString(), encoding));
				if (preinitialized)
					break;
				}
			case TIMESTAMP_TYPE: {
				writer.writeRawBytes(timeStampTime.encodeXML((new StringBuilder()).append(
						indent).append("").toString(), encoding));
				if (preinitialized)
					break;
				}
			case SIGNING_TYPE: {
				writer.writeRawBytes(signingTime.encodeXML((new StringBuilder()).append(
						indent).append("").toString(), encoding));
			}
			}
			writer.writeTag(TAG_NAME);
		}
		return writer.toByteArray();
	}

	public static TimeSource decode(Node node) throws XmlException {
		TimeSource timeSource = new TimeSource();
		boolean initialized = DataObject.getInitialized();
		timeSource.setNode(node);
		NodeList nodeList = node.getChildNodes();
		// If getInitialized() is false, the loop exits at once, leaving only the node set and the
		// default USER_TYPE.
		for (int i = 0; i < nodeList.getLength(); i++) {
			if (!initialized)
				break;
			String nodeName = nodeList.item(i).getLocalName();
			// Children without a local name, such as text nodes, are skipped.
			if (nodeName == null)
				continue;
			nodeName = nodeList.item(i).getLocalName();
			// decoding stops at the first recognised child
			if (nodeName.equals(strings[5])) {
				timeSource.setSystemTime(SystemTime
						.decode(nodeList.item(i)));
				// setUserTime and setTimeStampTime change the tag only conditionally, so each
				// branch sets the type explicitly after storing the child.
				timeSource.setType(SYSTEM_TYPE);
				break;
			}
			if (nodeList.item(i).getLocalName().equals(strings[1])) {
				timeSource.setUserTime(UserTime.decode(nodeList
						.item(i)));
				timeSource.setType(USER_TYPE);
				break;
			}

			if (nodeList.item(i).getLocalName().equals(strings[3])) {
				timeSource.setTimeStampTime(TimeStampTime.decode(nodeList
						.item(i)));
				timeSource.setType(TIMESTAMP_TYPE);
				break;
			}
			if (nodeList.item(i).getLocalName().equals(strings[4])) {
				timeSource.setSigningTime(SigningTime.decode(nodeList
						.item(i)));
				timeSource.setType(SIGNING_TYPE);
				break;
			}
		}

		// Only a node with no children at all is rejected; one with children but no recognised
		// element returns an instance with the default type.
		if (nodeList.getLength() == 0)
			throw new XmlException(strings[2]);
		else
			return timeSource;
	}

	public SigningTime getSigningTime() {
		return signingTime;
	}

	public void setSigningTime(SigningTime signingTime) {
		this.signingTime = signingTime;
		type = SIGNING_TYPE;
	}

}
