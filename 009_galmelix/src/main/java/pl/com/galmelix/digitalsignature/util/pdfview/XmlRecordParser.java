/*
 * Parses an XML document held in a byte array into a list of records built by an XmlSaxHandler.
 * The text between the prologue markers is read first and handed to every handler as its encoding.
 * If the first parse gives no records and FileViewPanel.dialogs() returned null, parsing is
 * retried on text re-encoded with the charset named inside the document. A failed retry ends in
 * IllegalArgumentException.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;

import pl.com.galmelix.digitalsignature.dialogs.EscapeDialog;
import pl.com.galmelix.filehash.FileViewPanel;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlUtils;

/**
 * Klasa odpowiedzialna za parsowanie zawartości pliku XML i tworzenie listy rekordów.
 */
class XmlRecordParser 
{	
	/**
	 * Holds the text constants filled in below: parser property names used in parse, the marker
	 * searched for in findEncoding and the charset name used in readPrologue.
	 */
	private static final String[] strings;

	static 
	{
		// Odszyfrowanie tablicy napisow
		String[] a = new String[4];
		int n = 0;
		String s = "";
		int l = "".length();
		char c = '\b';
		int n0 = -1;
		int j = 88;
		boolean second = false;
		String s1 = l > 0 ? s.substring(++n0, n0 + c) : null;

		for (; l > 0;)
		{
			char cA[] = s1.toCharArray();
			int i = 0;

			do
			{
				int m;
				switch (i % 7)
				{
					case 0: m = 9; break;
					case 1: m = 58; break;
					case 2: m = 98; break;
					case 3: m = 1; break;
					case 4: m = 35; break;
					case 5: m = 8; break;
					default: m = 75; break;
				}
				cA[i] = (char) (cA[i] ^ (j ^ m));
				i++;
			}
			while (i < cA.length);

			a[n++] = new String(cA).intern();

			if ((n0 += c) < l)
				c = s.charAt(n0);
			else if (second)
				break;
			else
			{
				s = "";
				l = "".length();
				c = '-';
				n0 = -1;
				j = 83;
				second = true;
			}

			s1 = s.substring(++n0, n0 + c);
		}

		strings = a;
	}

	public XmlRecordParser()
	{
	}

	/**
	 * Metoda parsuje plik XML przekazany w postaci tablicy bajtow i
	 * zwraca liste wynikową.
	 */
	public List parse(byte[] av) 
	{
		List records = null; 
		XmlSaxHandler handler = null;
		EscapeDialog[] e = FileViewPanel.dialogs();
		// The prologue is read once and passed to both the first and the retry handler through
		// setEncoding.
		String encoding = this.readPrologue(av);
		
		try
		{
			handler = new XmlSaxHandler(this);
			handler.setEncoding(encoding);
			SAXParser parser = XmlUtils.newSaxParserFactory().newSAXParser();
			// The handler is also given to the parser as the value of the property named by
			// strings[1], besides serving as the content handler.
			parser.setProperty(strings[1], handler);
			parser.parse(new ByteArrayInputStream(av), handler);
				
			records = handler.getRecords();
		}
			
		catch (Exception e2)
		{
			// ponowna proba z wykrytym kodowaniem ponizej
		}
			
		// The retry runs only when dialogs() returned null and the first attempt produced no
		// records; otherwise records is returned as is, possibly null.
		if (e == null)
		{
			if (records == null)
			{
				// The bytes are turned into a String and encoded again with the charset found by
				// findEncoding, or with the platform default when none is found.
				String s = StringUtil.toString(av);
				String s1 = this.findEncoding(s);
			
				try
				{
					handler = new XmlSaxHandler(this);
					handler.setEncoding(encoding);
					SAXParser parser = XmlUtils.newSaxParserFactory().newSAXParser();
					parser.setProperty(strings[2], handler);
				
					if (s1 != null)
						parser.parse(new ByteArrayInputStream(s.getBytes(s1)), handler);
					else
						parser.parse(new ByteArrayInputStream(s.getBytes()), handler);
					records = handler.getRecords();
				}
				catch (Exception e3)
				{
					// A failed retry reaches the caller only as IllegalArgumentException, without
					// the original exception.
					throw new IllegalArgumentException();
				}
			}
		} 
		return records;
	}
	
	/**
	 * Metoda wydziela prolog pliku XML w postaci tekstowej. Zwraca zawartosc
	 * pomiedzy wyszukanymi znacznikami jako pojedynczy ciag tekstowy lub null.
	 */
	private String readPrologue(byte[] av)
	{
		EscapeDialog[] e = FileViewPanel.dialogs();
		String docType;
		
		try
		{
			// i and k are the start and end offsets of the prologue; for example i = 0 and k = 36
			// take bytes 0 through 37, since the length is k - i + 2 = 38.
			int i = ByteArrayUtil.search(av, new byte[0]);
			int k = ByteArrayUtil.search(av, new byte[0]);
		
			if (e == null)
			{	
				if (i >= 0 && k > 0)
				{
					byte[] a = ByteArrayUtil.getArray(av, i, k - i + 2);
					docType = new String(a);
					return docType;
				}
				i = ByteArrayUtil.search(av, new byte[0]);
			}
			
			int j = i;
			i = ByteArrayUtil.search(av, new byte[0]);

			if (e == null)
			{		
				if (j < 0)
					return null;
				k = i;
			}
			else
				k = j;

			if (k > 0)
			{	
				// The span runs from j to three bytes past i, gets one zero byte in front and is
				// decoded with the charset named by strings[3].
				byte[] a = ByteArrayUtil.getArray(av, j, i - j + 3);
				byte[] b = new byte[] {0};
				a = ByteArrayUtil.sum(b, a);
				docType = new String(a, strings[3]);
				return docType;
			}
			else return null;
		}

		catch (Exception e1) 
		{
		}
			
		// Any exception while searching or decoding gives null, and parse then goes on with a null
		// encoding.
		return null; 
	}
	
	/**
	 * Metoda wydziela kodowanie znakow pliku XML i zwraca je
	 * jako pojedynczy ciag tekstowy lub null.
	 */
	private String findEncoding(String docType)
	{	
		try
		{
			// A missing marker or delimiter gives an index that makes substring throw; the catch
			// turns that into a null result.
			int i = docType.indexOf("", docType.indexOf(strings[0])) + 1;
			int k = docType.indexOf("", i+1);
			String encoding = docType.substring(i, k);
			return encoding;
		}
		
		catch(Exception e)
		{
		}
		
		return null;
	}
}
