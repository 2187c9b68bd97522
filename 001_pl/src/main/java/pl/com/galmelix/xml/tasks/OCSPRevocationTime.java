package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.XmlException;

/**       
 * Class represents an XML element. Can be used to write this 
 * element into XML file by method {@code encodeXML} or decode it from
 * input XML file by method {@code decode}.
 */
public class OCSPRevocationTime extends pl.com.galmelix.xml.security.XmlValueElement {
	public static final String elementName; 
	private static final String[] decodedStrings;
	
	/* Builds array with strings to be used in class */
	static
	{
		String[] decoded_strings = new String[3];
		int current_index = 0;
		String encoded_string = "";
		int encoded_length = "".length();
		char chunk_length = '\u0012';
		int hidden_code = 99;
		int position = -1;

		/* Every chunk is followed by a character holding the length of the next one */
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
					case 0: xor_value = 20; break;
					case 1: xor_value = 36; break;
					case 2: xor_value = 29; break;
					case 3: xor_value = 56; break;
					case 4: xor_value = 13; break;
					case 5: xor_value = 2; break;
					default: xor_value = 38; break;
				}

				current_chars[loop_position] = (char) (current_chars[loop_position] ^ (hidden_code ^ xor_value));

				loop_position++;
			}
			while(loop_position < current_chars.length);

			decoded_strings[current_index++] = new String(current_chars).intern();

			position += chunk_length;
			if(position >= encoded_length)
				break;
			chunk_length = encoded_string.charAt(position);
		}
        
        decodedStrings = decoded_strings;

		elementName = decodedStrings[1];
	}
	
	/**
	 * Constructor that creates empty class
	 */
    public OCSPRevocationTime() {
    }
    
    /**
     * Constructor that creates {@code OCSPRevocationTime} class with given value
     * @param value
     */
    public OCSPRevocationTime(String value)
    {
    	this.value = value;
    }
    
    /**
     * Decodes class from input node and returns new {@link OCSPRevocationTime} class
     * with given values.
     * @param node [in] Parsed XML node to be decoded.
     * @return decoded element
     * @throws XmlException
     */
    public static OCSPRevocationTime decode(org.w3c.dom.Node node) throws XmlException
    {
    	org.w3c.dom.Node current_node = null;
    	
    	if(node.getLocalName().equals(decodedStrings[0])) {
    		OCSPRevocationTime ret = new OCSPRevocationTime();
    		
    		/* Set Xml association if any */
    		ret.setNode(node);
    	            				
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
		return toBytes(decodedStrings[1], indent, encoding);
	}  	
}
