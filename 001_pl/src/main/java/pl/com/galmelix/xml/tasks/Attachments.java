package pl.com.galmelix.xml.tasks;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Holds a list of attachment URIs and a list of attachment buffers.
 */
public class Attachments extends BaseXmlNode {

	
	public static final String tag;

	private ArrayList<java.net.URI> attachmentUris = new ArrayList<java.net.URI>();
	private ArrayList<Base64Binary> attachmentBuffers = new ArrayList<Base64Binary>();

	
	public Attachments() {
		super();
	}

	/**
	 * Gets the value of the attachments property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 */
	public List<java.net.URI> getAttachments() {
		return this.attachmentUris;
	}

	private void setAttachments(List<java.net.URI> uriList) {
		this.attachmentUris.clear();
		this.attachmentUris.addAll(uriList);
	}
	
	/**
	 * Gets the value of the attachmentBuffers property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Base64Binary }
	 */
	public ArrayList<Base64Binary> getAttachmentsBuffers() {
		return this.attachmentBuffers;
	}

	private void setAttachmentsBuffers(ArrayList<Base64Binary> list) {
		this.attachmentBuffers = list;
		
	}

	
	
	public byte[] encodeXML(final String indent, final String encoding) {
		XmlWriter output = new XmlWriter(indent, encoding);
				
		output.writeIndentedValue(stringTable[0], ready);

		//write each attachment URI
		for (int i =0; i< attachmentUris.size(); i++)		{
			URI attachment = new URI();
			attachment.setValue(attachmentUris.get(i).toASCIIString());
			output.writeRawBytes(attachment.encodeXML(indent, encoding));
		}
		
		//write each attachment buffer
		for (int i=0; i< attachmentBuffers.size(); i++)
		{
			Base64Binary attachmentBuffer = new Base64Binary();
			attachmentBuffer.setValue(attachmentBuffers.get(i).getValue());
			attachmentBuffer.setURI(attachmentBuffers.get(i).getURI());
			output.writeRawBytes(attachmentBuffer.encodeXML(indent, encoding));
		}
			
		output.writeTag(stringTable[6]);
		
		return output.toByteArray();
	}
	
	
	/**
	 * Decodes the attachments element.
	 * Duplicate URIs are rejected, as is an element without child nodes.
	 * @throws XmlException 
	 */
	public static Attachments decode(final Node root) throws XmlException {
		Attachments result = new Attachments();
		result.setNode(root);

		NodeList nodes = root.getChildNodes();
		ArrayList<java.net.URI> tempUris = new ArrayList<java.net.URI>();
		ArrayList<Base64Binary> tempBuffers = new ArrayList<Base64Binary>();
		ArrayList<java.net.URI> alreadyUsedUris = new ArrayList<java.net.URI>();

		for(int i=0; i< nodes.getLength(); i++)
		{
			String cTag = null;
			if (nodes.item(i).getLocalName() != null)
				cTag = nodes.item(i).getLocalName();
			else
				continue;
				
			if ((cTag).equals(stringTable[5]))
			{
				URI uri = null;
				uri = URI.decode(nodes.item(i));
				try {
					tempUris.add(uri.toURI());
					if(alreadyUsedUris.contains(uri.toURI()))
						throw new XmlException(stringTable[2] + uri + stringTable[3] + stringTable[6]);
					alreadyUsedUris.add(uri.toURI());
				} catch (URISyntaxException e) {
					throw new XmlException(stringTable[4] + uri + stringTable[1] + stringTable[6]);
				}
			}
			else
			if (nodes.item(i).getLocalName().equals(stringTable[8]))
			{					
				Base64Binary buffer = Base64Binary.decode(nodes.item(i));
				java.net.URI attachmentBufferUri = buffer.getURI();
				
				if(attachmentBufferUri != null)
				{
					if(alreadyUsedUris.contains(attachmentBufferUri))
						throw new XmlException(stringTable[7] + attachmentBufferUri + stringTable[1] + stringTable[6]);
					alreadyUsedUris.add(attachmentBufferUri);
				}
				
				tempBuffers.add(buffer);
			}
		}
		result.setAttachments(tempUris);
		result.setAttachmentsBuffers(tempBuffers);
		
		if (nodes.getLength() == 0)
			throw new XmlException(stringTable[9]);

		return result;

	}
	
	
	


	private static final String[] stringTable;
	static {
		String[] strings = new String[10];
		int stringsCnt = 0;

		// first block: chunks are prefixed by their length, the first chunk is 11 chars long
		String allStrings = "";
		int length = allStrings.length();
		int chunkLength = 11;
		int pos = -1;
		while (length > 0) {
			pos++;
			strings[stringsCnt++] = decodeChunk(allStrings.substring(pos, pos + chunkLength), 32);
			pos += chunkLength;
			if (pos >= length)
				break;
			chunkLength = allStrings.charAt(pos);
		}

		// second block: same layout, the first chunk is 12 chars long
		allStrings = "";
		length = allStrings.length();
		chunkLength = 12;
		pos = -1;
		while (length > 0) {
			pos++;
			strings[stringsCnt++] = decodeChunk(allStrings.substring(pos, pos + chunkLength), 21);
			pos += chunkLength;
			if (pos >= length)
				break;
			chunkLength = allStrings.charAt(pos);
		}

		stringTable = strings;
		tag = stringTable[6];
	} // stringTable initializer

	private static String decodeChunk(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 116;
					break;
				case 1:
					mask = 108;
					break;
				case 2:
					mask = 27;
					break;
				case 3:
					mask = 82;
					break;
				case 4:
					mask = 96;
					break;
				case 5:
					mask = 11;
					break;
				default:
					mask = 101;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
	
}
