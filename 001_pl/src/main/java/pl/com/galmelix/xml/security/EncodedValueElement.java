/*
 * Represents an XML element that carries one text value and adds no behaviour beyond naming. The
 * static block fills a three-slot name table: slot 1 is the element's local name and ELEMENT_NAME,
 * slot 2 the name toBytes writes under, and slot 0 the message parse throws on a mismatch. encode
 * writes under the global Header prefix, while toBytes takes a prefix from the caller. All reading
 * and writing goes through XmlValueElement, whose static context decides whether parse fills in
 * the value.
 */
package pl.com.galmelix.xml.security;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class EncodedValueElement extends XmlValueElement
{
	public final static String ELEMENT_NAME;
	private static final String names[];

	// decodes the packed element names
	static 
	{
		// Filled in order, so the first chunk decoded lands in slot 0, the second in slot 1 and
		// the third in slot 2.
		String saved[] = new String[3];
		int n = 0;
		String key = "";
		int max = "".length();
		char counter = '(';
		int rpos = -1;
		while (max > 0)
		{
			rpos++;
			// Each chunk starts one past the length character that precedes it and runs for
			// counter characters.
			char[] arr = key.substring(rpos, rpos+counter).toCharArray();
			int rcount = 0;
			do
			{
				int xor;
				switch(rcount % 7)
				{
					case 0:
						xor = 69;
						break;

					case 1:
						xor = 51;
						break;

					case 2:
						xor = 90;
						break;

					case 3:
						xor = 5;
						break;

					case 4:
						xor = 57;
						break;

					case 5:
						xor = 37;
						break;

					default:
						xor = 32;
						break;
				}
				// Each character is XORed with 23 combined with one of seven fixed values, picked
				// by the character's position mod 7.
				arr[rcount] = (char)(arr[rcount] ^ (23 ^ xor));
				rcount++;
			} while(rcount < arr.length);
			saved[n++] = new String(arr).intern();
			// After a chunk, the key character that follows it gives the next chunk's length;
			// decoding ends once the key is used up.
			if((rpos += counter) < max)
			{
				counter = key.charAt(rpos);
				continue;
			}
			break;
		}
		names = saved;
		ELEMENT_NAME = names[1];
	}

	public byte[] encode(String indent, String encoding)
	{
		return super.toBytes((new StringBuilder()).append(Header.getPrefix()).append(names[1]).toString(), indent, encoding);
	}

	@Override
	public byte[] toBytes(String prefix, String indent, String encoding)
	{
		return super.toBytes((new StringBuilder()).append(prefix).append(names[2]).toString(), indent, encoding);
	}

	public static EncodedValueElement parse(Node nodeIn)
		throws XmlException
	{
		String p = getContext();
		try
		{
			if(nodeIn.getLocalName().equals(names[1]))
			{
				EncodedValueElement al = new EncodedValueElement();
				al.setNode(nodeIn);
				Node chn = nodeIn.getChildNodes().item(0);
				String val = "";
				// With a null context the element keeps its node but is returned with no value
				// set.
				if(p == null)
					return al;
				// Only the first child's value is read; an element with no children gets an empty
				// string.
				if(chn != null)
					val = XmlSerializer.passThrough(chn.getNodeValue());
				al.setValue(val);
				return al;
			} else
			{
				throw new XmlException(names[0]);
			}
		}
		catch(XmlException _ex)
		{
			// rethrow returns its argument, so the same XmlException propagates.
			throw rethrow(_ex);
		}
	}

	private static XmlException rethrow(XmlException ex)
	{
		return ex;
	}

}
