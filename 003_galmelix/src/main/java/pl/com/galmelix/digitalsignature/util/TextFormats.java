package pl.com.galmelix.digitalsignature.util;

import pl.com.galmelix.common.text.FontFamily;
import pl.com.galmelix.common.text.TextStyle;

public class TextFormats
{
	public static final FontFamily defaultFormat;
	public static final TextStyle boldFormat;
	public static final TextStyle valueFormat;
	public static final TextStyle labelFormat;
	public static final TextStyle titleFormat;

	private static final String[] strings = new String[]
	{
		xor(""),
		xor(""),
		xor("")
	};

	static
	{
		defaultFormat = new FontFamily(strings[0]);
		boldFormat = new TextStyle(true);
		valueFormat = new TextStyle(false, true);
		labelFormat = new TextStyle(strings[2], true, true);
		titleFormat = new TextStyle(strings[1], true, true);
	}

	private TextFormats()
	{
		// block instantiation
	}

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
