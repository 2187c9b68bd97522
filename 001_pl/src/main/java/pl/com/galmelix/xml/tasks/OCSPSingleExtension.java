package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;

/**       
 * Class represents an XML element. Can be used to write this 
 * element into XML file by method {@code encodeXML} or decode it from
 * input XML file by method {@code decode}.
 */
public class OCSPSingleExtension extends pl.com.galmelix.xml.security.XmlValueElement {
	public static final String elementName;
	public static final String attributeName; 
	
	private static final String[] decodedStrings;
	
	/* Builds array with strings to be used in class */
	static
	{
		String[] decoded_strings = new String[5];
		int current_index = 0;
		String encoded_string = "";
		int encoded_length = "".length();
		char chunk_length = '\u0007';
		int hidden_code = 22;
		boolean second_block = false;
		int position = -1;

		/* Strings are kept in two blocks, each decoded with its own key;    */
		/* every chunk is followed by a character holding the next length    */
		while (encoded_length > 0)
		{
			position++;
			char[] current_chars = encoded_string.substring(position, position + chunk_length).toCharArray();
			int loop_position = 0;
			int xor_value;

			/* Build the string */
			do
			{
				switch(loop_position % 7)
				{
					case 0: xor_value = 36; break;
					case 1: xor_value = 61; break;
					case 2: xor_value = 5; break;
					case 3: xor_value = 99; break;
					case 4: xor_value = 60; break;
					case 5: xor_value = 17; break;
					default: xor_value = 28; break;
				}

				current_chars[loop_position] = (char) (current_chars[loop_position] ^ (hidden_code ^ xor_value));

				loop_position++;
			}
			while(loop_position < current_chars.length);

			decoded_strings[current_index++] = new String(current_chars).intern();

			position += chunk_length;
			if(position < encoded_length)
			{
				chunk_length = encoded_string.charAt(position);
				continue;
			}
			if(second_block)
				break;

			encoded_string = "";
			encoded_length = "".length();
			chunk_length = '\u0013';
			hidden_code = 82;
			second_block = true;
			position = -1;
		}
        
        decodedStrings = decoded_strings;

		elementName = decodedStrings[3];
		attributeName = decodedStrings[1];
	}
	
	/**
	 * Constructor that creates empty class
	 */
    public OCSPSingleExtension() {
	}

    /**
     * Constructor that creates {@code OCSPSingleExtension} class with given value
     * @param value
     */
    public OCSPSingleExtension(String value, String oidNameValue)
    {
    	this.value = value;
		this.oidNameValue = oidNameValue;
    }
    
    /**
     * Decodes class from input node and returns new {@link OCSPSingleExtension} class
     * with given values.
     * @param node [in] Parsed XML node to be decoded.
     * @return decoded element
     * @throws XmlException
     */
    public static OCSPSingleExtension decode(org.w3c.dom.Node node) throws XmlException
    {
    	org.w3c.dom.Node current_node = null;
    	
    	if(node.getLocalName().equals(decodedStrings[3])) {
    		OCSPSingleExtension ret = new OCSPSingleExtension();
    		
    		/* Set Xml association if any */
    		ret.setNode(node);
    	            				
    		NamedNodeMap node_map = node.getAttributes();
    		
    		Node node1 = node_map.getNamedItem(decodedStrings[1]);
    		if (node1 != null)
    			ret.setOidNameValue(node_map.getNamedItem(decodedStrings[1]).getNodeValue());

    		current_node = node.getChildNodes().item(0);
    		if (current_node != null)
    			ret.setValue(pl.com.galmelix.xml.XmlSerializer.passThrough(current_node.getNodeValue()));
    		else
    			ret.setValue("");
    		
    	return ret; 	
    	}
    	throw new XmlException(decodedStrings[2]);
    }

 	public byte[] encodeXML(String indent, String encoding)
	{
			
		pl.com.galmelix.xml.XmlWriter ret = new pl.com.galmelix.xml.XmlWriter(indent, encoding);
		ret.writeIndented(decodedStrings[4]);
		
		if (oidNameValue != null)
			ret.writeAttribute(decodedStrings[0],  oidNameValue);
		
		ret.writeBlankLine(ready);
		
		if (value != null)
			ret.writeEscaped(value);
	    ret.writeTag(decodedStrings[3]);
		return ret.toByteArray();
	}	
 	
	protected String oidNameValue;

	public String getOidNameValue() { return this.oidNameValue; }

	public void setOidNameValue(String oidNameValue) { this.oidNameValue = oidNameValue; }
	
}
