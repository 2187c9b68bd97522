/*
 * Turns a DOM element into a value element with one of three export types and writes it back as
 * XML. decode checks the element's local name against a table entry and reads the first child's
 * text through XmlSerializer.passThrough. It then sets the type: a case-insensitive match to one
 * entry gives TYPE_BASE64, and a match to another entry or empty text gives TYPE_DEFAULT. Any
 * other text gives TYPE_URI. Names and messages come from a string table that the static
 * initializer fills once and StringIndex indexes, and decode also reads DataObject's shared
 * initialized flag.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.security.XmlValueElement;

public class DataExport extends XmlValueElement
{

	public static final String NAME;
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_BASE64 = 1;
	public static final int TYPE_URI = 2;

	/**
	 * Only decode assigns this, so instances created any other way report TYPE_DEFAULT.
	 */
	private int type = TYPE_DEFAULT;
	private static final String[] strings;

	public int getType()
	{
		return type;
	}

	public byte[] encodeXML(final String indent, final String encoding)
	{
		// NAME_IDX is slot 0, the same slot NAME is set from, so the written tag equals NAME.
		return toBytes(strings[StringIndex.NAME_IDX], indent, encoding);
	}

	/**
	 * Slots into strings, which has five entries, so every constant must stay between 0 and 4.
	 */
	private static class StringIndex
	{
		public static final int NAME_IDX = 0;
		public static final int DEFAULT_TYPE = 1;
		public static final int ELEMENT_NAME_IDX = 2;
		public static final int STRING_WRONG_ELEMENT = 3;
		public static final int BASE64_BINARY_TYPE = 4;
	}

	public static DataExport decode(final Node node) throws XmlException
	{
		final boolean uninitialized = DataObject.isUninitialized();
		if(!node.getLocalName().equals(strings[StringIndex.ELEMENT_NAME_IDX]))
		{
			throw new XmlException(strings[StringIndex.STRING_WRONG_ELEMENT]);
		}
		final DataExport retVal = new DataExport();
		retVal.setNode(node);
		// Only the first child is read, and an element with no children gives a null item and
		// therefore an empty value.
		final Node value = node.getChildNodes().item(0);
		if(!uninitialized&&value != null)
		{
			retVal.setValue(XmlSerializer.passThrough(value.getNodeValue()));
		}
		else
		{
			retVal.setValue("");
		}
		// When the shared flag is unset, both branches are skipped, so even empty text ends as
		// TYPE_URI.
		if(!uninitialized)
		{
			// Base64 is tested first, so text that matches both entries when case is ignored
			// becomes TYPE_BASE64, and non-empty text matching neither falls through to TYPE_URI.
			if(retVal.getValue().equalsIgnoreCase(strings[StringIndex.BASE64_BINARY_TYPE]))
			{
				retVal.type = TYPE_BASE64;
				return retVal;
			}
			if(retVal.getValue().equalsIgnoreCase(strings[StringIndex.DEFAULT_TYPE])||retVal.getValue().length()==0)
			{
				retVal.type = TYPE_DEFAULT;
				return retVal;
			}
		}
		// any other value
		retVal.type = TYPE_URI;
		return retVal;
	}
	/**
	 * Fills the five-slot table before NAME is assigned; each segment's length is the char just
	 * before it, and a second pass with a new key, start length and state 0 exits through break
	 * decoding.
	 */
	static
	{
		// decodes the string table
		String value = "";
		int delimLength = value.length();
		char delimChar = '\n';
		int fromIndex = -1;
		String data = null;
		int delimCharValue = delimChar;
		String[] results = new String[5];
		int resultsCount = 0;
		int state = -1;
		int key = 106;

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
				// Each char is XORed with key and with a mask chosen by value_len % 7, so
				// positions 1 and 8 share the same mask.
				chars[value_len] = (char)(chars[value_len] ^ key ^ (((value_len % 7)==0)?(19):(((value_len % 7)==1)?(126):(((value_len % 7)==2)?(126):(((value_len % 7)==3)?(111):(((value_len % 7)==4)?(31):(((value_len % 7)==5)?(36):(58))))))));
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
					delimCharValue = '\'';
					fromIndex = -1;
					state = 0;
					key = 96;
			}

		}
		while(true);
		strings = results;
		NAME = strings[0];
	}

}
