package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class DataTimeStampToAttach extends DataObject
{
	public DataTimeStampToAttach()
	{
		super();
	}

	public static final String NAME;
	private static final String[] strings;

	public byte[] encodeXML(final String indent, final String encoding)
	{
		return encodeXML(strings[StringIndex.TAG_IDX], indent, encoding);
	}

	private static class StringIndex
	{
		public static final int URI_IDX = 0;
		public static final int NAME_IDX = 1;
		public static final int MISSING_ELEMENT_VALUE = 2;
		public static final int TAG_IDX = 3;
		public static final int BASE64_BINARY_IDX = 4;
	}

	public static DataTimeStampToAttach decode(final Node node) throws XmlException
	{
		final boolean initialized = getInitialized();
		final DataTimeStampToAttach retVal = new DataTimeStampToAttach();
		retVal.setNode(node);
		final NodeList list = node.getChildNodes();
		// the first URI or Base64Binary child is taken
		for(int i=0; initialized && i < list.getLength(); i++)
		{
			final String localName = list.item(i).getLocalName();
			if(localName == null)
			{
				continue;
			}
			if(localName.equals(strings[StringIndex.URI_IDX]))
			{
				final URI newURI = URI.decode(list.item(i));
				retVal.setURI(newURI);
				break;
			}
			if(localName.equals(strings[StringIndex.BASE64_BINARY_IDX]))
			{
				final Base64Binary newB64B = Base64Binary.decode(list.item(i));
				retVal.setBase64Binary(newB64B);
				break;
			}
		}
		if(list.getLength() == 0)
		{
			throw new XmlException(strings[StringIndex.MISSING_ELEMENT_VALUE]);
		}
		return retVal;
	}
	static
	{
		// decodes the string table
		String value = "";
		int delimLength = value.length();
		char delimChar = '\u0003';
		int fromIndex = -1;
		String data = null;
		int delimCharValue = delimChar;
		String[] results = new String[5];
		int resultsCount = 0;
		int state = -1;
		int key = 24;

		decoding:
		if (delimLength > 0) do
		{
			int value_len, rand;
			char[] chars;

			fromIndex++;
			data = value.substring(fromIndex, fromIndex+delimCharValue);

			chars = data.toCharArray();
			value_len = 0;
			rand = chars.length;

			do
			{
				chars[value_len] = (char)(chars[value_len] ^ key ^ (((value_len % 7)==0)?(120):(((value_len % 7)==1)?(17):(((value_len % 7)==2)?(122):(((value_len % 7)==3)?(55):(((value_len % 7)==4)?(90):(((value_len % 7)==5)?(57):(83))))))));
				value_len++;
			}
			while(rand > value_len);

			data = new String(chars).intern();

			switch(state)
			{
				case 0:
					results[resultsCount++] = data;
					fromIndex += delimCharValue;
					if(fromIndex < delimLength)
					{
						delimCharValue = value.charAt(fromIndex);
						continue;
					}
					break decoding;

				default:
					results[resultsCount++] = data;
					fromIndex += delimCharValue;
					if(fromIndex < delimLength)
					{
						delimCharValue = value.charAt(fromIndex);
						continue;
					}
					value = "";
					delimLength = value.length();
					delimCharValue = '\u0015';
					fromIndex = -1;
					state = 0;
					key = 54;
			}

		}
		while(true);
		strings = results;
		NAME = strings[1];
	}

}
