/*
 * Holds a list of time stamp entries and a separate list of archive time stamp entries, and
 * converts them to and from XML. decode walks the child nodes of a DOM node and sends each child
 * whose local name matches one of two table entries to TimeStamp.decode or
 * ArchiveTimeStamp.decode. encodeXML writes an opening value, then each time stamp's bytes, then
 * each archive time stamp's bytes, then a closing tag. Both directions take their element names
 * from the static string table.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBlock;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class TimeStampList extends XmlBlock<AbstractTimeStamp> {

	public static final String tagName;

	private static final String[] strings;

	// Decodes the class's string table; the data is held in two length-prefixed parts.
	static {
		String[] decoded = new String[5];
		int index = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// Reading starts at offset 0 (offset begins at -1 and is incremented first) for
		// segmentLength chars, and the char right after each segment gives the next segment's
		// length.
		int segmentLength = 42;
		int offset = -1;
		int key = 67;
		boolean secondPart = false;
		while (encodedLength > 0) {
			offset++;
			char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 126;
						break;
					case 1:
						mask = 77;
						break;
					case 2:
						mask = 55;
						break;
					case 3:
						mask = 115;
						break;
					case 4:
						mask = 52;
						break;
					case 5:
						mask = 35;
						break;
					default:
						mask = 93;
						break;
				}
				// The same char is XORed with key and one of seven masks picked by position modulo
				// 7, so the mask cycle restarts at the start of every segment.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[index++] = new String(chars).intern();
			offset += segmentLength;
			if (offset < encodedLength) {
				segmentLength = encoded.charAt(offset);
				continue;
			}
			// When the first part runs out, the loop switches to the second part with its own
			// first length and key, and after the second part it stops.
			if (secondPart) {
				break;
			}
			secondPart = true;
			encoded = "";
			encodedLength = encoded.length();
			segmentLength = 13;
			offset = -1;
			key = 106;
		}
		strings = decoded;
		// The entry at index 3 is also the closing tag that encodeXML writes.
		tagName = strings[3];
	}

	/**
	 * Archive time stamps are kept apart from the inherited elements list, which holds the plain
	 * time stamps.
	 */
	private ArrayList<ArchiveTimeStamp> archiveTimeStamps = new ArrayList<ArchiveTimeStamp>();

	public TimeStampList()  {
		super(new AbstractTimeStamp());
	}
	
	public TimeStamp[] getTimeStamps() {
		TimeStamp[] rval = new TimeStamp[elements.size()];
		return elements.toArray(rval);
	}
	
	public ArchiveTimeStamp[] getArchiveTimeStamps() {
		ArchiveTimeStamp[] rval = new ArchiveTimeStamp[archiveTimeStamps.size()];
		return archiveTimeStamps.toArray(rval);
	}
	
	public void addArchiveTimeStamp(ArchiveTimeStamp archiveTimeStamp) {
		archiveTimeStamps.add(archiveTimeStamp);
	}
	
	public byte[] encodeXML(String indent, String encoding) {
		XmlWriter writer = new XmlWriter(indent, encoding);

		writer.writeIndentedValue(strings[1], ready); 
		// All time stamps are written before any archive time stamp, so the output is grouped by
		// kind, whatever order decode met them in.
		for (TimeStamp timeStamp : getTimeStamps()) {
			writer.writeRawBytes(timeStamp.encodeXML(indent + "", encoding));
		}
		for (ArchiveTimeStamp archiveTimeStamp : getArchiveTimeStamps()) {
			writer.writeRawBytes(archiveTimeStamp.encodeXML(indent + "", encoding));
		}

		writer.writeTag(strings[3]); 
		return writer.toByteArray();
	}
	
	public static TimeStampList decode(Node node) throws XmlException {
		TimeStampList rval = new TimeStampList();
		rval.setNode(node);
		
		NodeList members = node.getChildNodes();
		for (int i = 0; i < members.getLength(); i++) {
			String nodeName = members.item(i).getLocalName();
			if(nodeName != null) {
				// Both name tests run on each child, and children with no local name, such as text
				// nodes, are skipped.
				if(nodeName.equals(strings[4])) {
					rval.elements.add(TimeStamp.decode(members.item(i)));
				}
				if(members.item(i).getLocalName().equals(strings[2])){ 
					rval.addArchiveTimeStamp(ArchiveTimeStamp.decode(members.item(i)));
				}
			}
		}
		
		// Thrown only when the node has no children at all, so a node whose children all fail to
		// match still yields an empty list.
		if(members.getLength() == 0) throw new XmlException(strings[0]); 
		return rval;
	}

	private static XmlException passThrough(XmlException t){ 
		return t;
	}
}
