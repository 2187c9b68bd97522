/*
 * Creates, once in a static block, the shared alignment and text attribute objects that
 * HTML-building code passes to HTMLBuilder, such as the bold format used for labels.
 */
package pl.com.galmelix.digitalsignature.util;

import pl.com.galmelix.util.html.HTMLAlignAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;

public class TextFormats
{
	public static final HTMLAlignAttributes defaultFormat;
	public static final HTMLTextAttributes boldFormat;
	public static final HTMLTextAttributes valueFormat;
	public static final HTMLTextAttributes labelFormat;
	public static final HTMLTextAttributes titleFormat;

	/**
	 * Must stay above the static block, because static initializers run in textual order and the
	 * block reads these entries.
	 */
	private static final String[] strings = new String[]
	{
		xor(""),
		xor(""),
		xor("")
	};

	static
	{
		defaultFormat = new HTMLAlignAttributes(strings[0]);
		boldFormat = new HTMLTextAttributes(true);
		valueFormat = new HTMLTextAttributes(false, true);
		labelFormat = new HTMLTextAttributes(strings[2], true, true);
		titleFormat = new HTMLTextAttributes(strings[1], true, true);
	}

	private TextFormats()
	{
		// block instantiation
	}

	/**
	 * XORs each char with keys 24, 40, 102, 90 and 100, cycling by index modulo 5, and returns the
	 * interned result.
	 */
	private static String xor(String value)
	{
		char[] ca = value.toCharArray();

		for(int i = 0; i < ca.length; i++)
		{
			int k;

			switch(i % 5)
			{
				case 0:
					k = 24;
					break;

				case 1:
					k = 40;
					break;

				case 2:
					k = 102;
					break;

				case 3:
					k = 90;
					break;

				default:
					k = 100;
					break;
			}

			ca[i] = (char) (ca[i] ^ k);
		}

		return (new String(ca).intern());
	}
}
