package pl.com.galmelix.xml.tasks.signature;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.DataTimeStampToAttach;
import pl.com.galmelix.xml.tasks.SigningResult;
import pl.com.galmelix.xml.tasks.elements.ItemValue;

public class SignedItem extends AbstractSigningItem {
	private String keyName;
	private ItemValue keyInfo;
	private SignedInfo signedInfo;
	private DataTimeStampToAttach timeStamp;
	public static final String prefix;
	private static BaseXmlNode[] settings;
	private static final String[] names;

	// decodes the packed string table, which is stored in two parts
	static {
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		setSettings((BaseXmlNode[]) null);
		char partLength = '\r';
		int position = -1;
		int mask = 29;
		boolean secondPart = false;

		while (packedLength > 0) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 29;
					break;
				case 1:
					key = 29;
					break;
				case 2:
					key = 114;
					break;
				case 3:
					key = 33;
					break;
				case 4:
					key = 124;
					break;
				case 5:
					key = 13;
					break;
				default:
					key = 77;
					break;
				}
				chars[index] = (char) (chars[index] ^ (mask ^ key));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			partLength = '\u0002';
			position = -1;
			mask = 21;
			secondPart = true;
		}

		names = decoded;
		prefix = names[1];
	}
	
	public SignedItem() {
	}

	public DataTimeStampToAttach getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(DataTimeStampToAttach timeStamp2) {
		timeStamp = timeStamp2;
	}
	
	public SignedInfo getSignedInfo() {
		return signedInfo;
	}

	public void setSignedInfo(SignedInfo signedInfo) {
		this.signedInfo = signedInfo;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public ItemValue getKeyInfo() {
		return keyInfo;
	}

	public void setKeyInfo(ItemValue keyInfo) {
		this.keyInfo = keyInfo;
	}

	public byte[] encode(String indent, String encoding) {
		BaseXmlNode[] settings = getSettings();
		XmlWriter writer = new XmlWriter(indent, encoding);
		writer.writeIndented(names[8]);
		if (settings == null) {
			if (keyName != null) {
				writer.writeAttribute(names[7], keyName);
			}

			writer.writeBlankLine(true);
		}

		if (settings == null) {
			if (keyInfo != null) {
				writer.writeRawBytes(keyInfo.encode(indent + "", encoding));
			}
		}

		if (settings == null) {
			if (timeStamp != null) {
				writer.writeRawBytes(timeStamp.encodeXML(indent + "", encoding));
			}

			writer.writeRawBytes(signedInfo.encode(indent + "", encoding));
		}

		if (signingResult != null) {
			writer.writeRawBytes(signingResult.encodeXML(indent + "", encoding));
		}

		writer.writeTag(names[1]);
		byte[] bytes = writer.toByteArray();
		if (settings != null) {
			BaseXmlNode.setStrings(new String[1]);
		}

		return bytes;
	}

	public static SignedItem decode(Node node) throws XmlException {
		BaseXmlNode[] settings = getSettings();
		SignedItem item = new SignedItem();
		item.setNode(node);
		NamedNodeMap attributes = node.getAttributes();
		Node keyNameAttribute = attributes.getNamedItem(names[2]);
		// with settings present, the children are read from the attribute node instead
		Node parent = keyNameAttribute;
		if (settings == null) {
			if (keyNameAttribute != null) {
				item.setKeyName(attributes.getNamedItem(names[2]).getNodeValue());
			}
			parent = node;
		}

		NodeList childNodes = parent.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			if (settings != null) {
				break;
			}

			String localName = childNodes.item(i).getLocalName();
			if (localName == null) {
				continue;
			}

			if (localName.equals(names[0])) {
				item.setKeyInfo(ItemValue.parse(childNodes.item(i)));
			} else if (childNodes.item(i).getLocalName().equals(names[6])) {
				item.setSigningResult(SigningResult.decode(childNodes.item(i)));
			} else if (childNodes.item(i).getLocalName().equals(names[5])) {
				item.setSignedInfo(SignedInfo.parse(childNodes.item(i)));
			} else if (childNodes.item(i).getLocalName().equals(names[4])) {
				item.setTimeStamp(DataTimeStampToAttach.decode(childNodes.item(i)));
			}
		}

		if (childNodes.getLength() == 0) {
			throw new XmlException(names[3]);
		}

		return item;
	}

	public static void setSettings(BaseXmlNode[] settings) {
		SignedItem.settings = settings;
	}

	public static BaseXmlNode[] getSettings() {
		return settings;
	}
}
