package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

/**       
 * Class represents an XML element. Can be used to write this 
 * element into XML file by method {@code encodeXML} or decode it from
 * input XML file by method {@code decode}.
 */
public class OCSPSingleResponse extends pl.com.galmelix.xml.BaseXmlNode {
	public static final String elementName; 
	private static final String[] decodedStrings;
	
	/* Builds array with strings to be used in class */
	static
	{
		String[] decoded_strings = new String[6];
		int current_index = 0;
		String encoded_string = "";
		int encoded_length = "".length();
		char chunk_length = '\u0013';
		int hidden_code = 126;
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
					case 0: xor_value = 40; break;
					case 1: xor_value = 14; break;
					case 2: xor_value = 98; break;
					case 3: xor_value = 54; break;
					case 4: xor_value = 112; break;
					case 5: xor_value = 121; break;
					default: xor_value = 48; break;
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
			chunk_length = '\u0012';
			hidden_code = 75;
			second_block = true;
			position = -1;
		}
        
        decodedStrings = decoded_strings;

		elementName = decodedStrings[5];
	}
	
	/**
	 * Constructor that creates empty class
	 */
    public OCSPSingleResponse() {
    }
    
    /**
     * Encodes this class and returns specified XML string
     */
 	public byte[] encodeXML(String indent, String encoding)
	{
	
		pl.com.galmelix.xml.XmlWriter ret = new pl.com.galmelix.xml.XmlWriter(indent, encoding);
		ret.writeIndentedValue(decodedStrings[4], ready);

		if (ocspCertStatus != null)
			ret.writeRawBytes(ocspCertStatus.encodeXML(indent, encoding));
		if (ocspUpdateTime != null)
			ret.writeRawBytes(ocspUpdateTime.encodeXML(indent, encoding));

		if (ocspSingleExtensions == null || ocspSingleExtensions.isEmpty())
		{
			ret.writeTag(decodedStrings[5]);
			return ret.toByteArray();
		}
		
		for (pl.com.galmelix.xml.tasks.OCSPSingleExtension ref : ocspSingleExtensions)
		{
			ret.writeRawBytes(ref.encodeXML(indent, encoding));
		}

		ret.writeTag(decodedStrings[5]);
		return ret.toByteArray();
	}
    
   	/**
     * Decodes class from input node and returns new {@link OCSPSingleResponse} class
     * with given values.
     * @param node [in] Parsed XML node to be decoded.
     * @return decoded element
     * @throws XmlException
     */
   public static OCSPSingleResponse decode(org.w3c.dom.Node node) throws XmlException
   {
	   
	   OCSPSingleResponse ret = new OCSPSingleResponse();

	   NodeList child_nodes = node.getChildNodes();
		   	
	   if (child_nodes.getLength() == 0)
		   throw new XmlException(decodedStrings[3]);
	   
	   ret.setNode(node);
	   
	   for (int i = 0; i < child_nodes.getLength(); i++)
	   {
		   if (child_nodes.item(i).getLocalName() != null
				   && child_nodes.item(i).getLocalName().equals(decodedStrings[1]))
		   {
			   
			  OCSPCertStatus status = OCSPCertStatus.decode(child_nodes.item(i));
			  
			  ret.setOcspCertStatus(status);
		   }
		   else if (child_nodes.item(i).getLocalName() != null
				   && child_nodes.item(i).getLocalName().equals(decodedStrings[2]))
		   {
			 
			  OCSPUpdateTime time = OCSPUpdateTime.decode(child_nodes.item(i));
			  
			  ret.setOcspUpdateTime(time);
		   }
		   else if  (child_nodes.item(i).getLocalName() != null 
				   && child_nodes.item(i).getLocalName().equals(decodedStrings[0]))
		   {
			  
			  OCSPSingleExtension extension = OCSPSingleExtension.decode(child_nodes.item(i));
			  
			  ret.addOcspSingleExtension(extension);
		   }
		   
	   }
	   
	   return ret;
   }
   
   private OCSPCertStatus ocspCertStatus;
   private OCSPUpdateTime ocspUpdateTime;
   private ArrayList< OCSPSingleExtension > ocspSingleExtensions = new ArrayList< OCSPSingleExtension >();
				
	//Get
	public OCSPCertStatus getOcspCertStatus() { return this.ocspCertStatus; }
	
	//Get
	public OCSPUpdateTime getOcspUpdateTime() { return this.ocspUpdateTime; }
	
	//Get
	public ArrayList< OCSPSingleExtension > getOcspSingleExtensions() { return this.ocspSingleExtensions; }
	
	//Set
	public void setOcspCertStatus(OCSPCertStatus ocspCertStatus) { this.ocspCertStatus = ocspCertStatus; }

	//Set
	public void setOcspUpdateTime(OCSPUpdateTime ocspUpdateTime) { this.ocspUpdateTime = ocspUpdateTime; }
	
	//Set
	public void setOcspSingleExtensions(ArrayList< OCSPSingleExtension > ocspSingleExtensions) { this.ocspSingleExtensions = ocspSingleExtensions; }
	
	/* Single relations */

	//Add
	public void addOcspSingleExtension(OCSPSingleExtension ret) { this.ocspSingleExtensions.add(ret); }
	}
