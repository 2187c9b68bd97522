/*
 * Links a data file to its metadata. loadMetricsForFile works out the path of a .metadata file
 * next to the data file and parses it with the inner SAX handler into a MetricsForm, whose
 * definition is chosen by the root element's xsi:type. It then overwrites FileName, FileSize and
 * LastModified with facts taken from the data file through setValue. A missing metadata file gives
 * null, and so does any failure, which is also logged as a warning.
 */
package pl.com.galmelix.szafir.earchiwum;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Klas doodatkowe (przydatne nie tylko do wczytywania metadanych)
 */
public class MetricsHelper
{
	/** Stała z rozrzeżeniem dla plikow metadanych */
	private static final String METRICS_FILE_EXT = ".metadata";

	// *************************** Metody Publiczne *************************** //
	private MetricsHelper()
	{
	}
	
	/**
	 * Ustawienie wartość dla pól formularza na podstawie pliku.
	 * 
	 * @param form
	 *            Forumlarz
	 * @param dataFile
	 *            Plik danych
	 */
	public static void setValue(MetricsForm form, File dataFile)
	{
		ParameterValidator.assertNotNull("form", form);
		ParameterValidator.assertNotNull("dataFile", dataFile);
		
		// Fields that the form's definition lacks come back null and are skipped.
		MetricsField fileName = form.getField("FileName");
		MetricsField fileSize = form.getField("FileSize");
		MetricsField lastModified = form.getField("LastModified");
		
		if (fileName != null)
		{
			fileName.setValue(dataFile.getName());
		}

		if (fileSize != null)
		{
			fileSize.setValue(Long.toString(dataFile.length()));
		}

		if (lastModified != null)
		{
			// The value is set directly with setValue, so no conversion is applied; the stored
			// text has a 'T' separator and milliseconds.
			lastModified.setValue(DateTimeHelper.toString(new Date(dataFile.lastModified()), "yyyy-MM-dd'T'HH:mm:ss.SSS"));
		}
	}

	/**
	 * Analiza pliku xml zawierajacego metadane
	 * @return Zdefniowane metadane
	 */
	public static MetricsForm loadMetricsForFile(File dataFile)
	{
		MetricsForm result = null;
		String fileName = null; 
		
		try
		{
			// Nazwa pliku danych
			fileName = dataFile.getAbsolutePath();
			// Wytwrzenie nazwy pliku z metaddaynymi
			if (fileName.lastIndexOf(".") > 0)
			{
				fileName = fileName.substring(0, fileName.lastIndexOf(".")) + METRICS_FILE_EXT;
			}
			else
			{
				fileName =  fileName + METRICS_FILE_EXT;
			}
			
			File metricsFile = new File(fileName);
			if(metricsFile.exists())
			{
				// Wczytanie pliku zawierajacego metadane
				String xml = FileUtil.loadTextFile(fileName);
				// Pobranie listy definicji formualrzy
				FormDefinitionFactory.getFormDefinitionList();
				// MetricsAnalizer is a non-static inner class, so it needs an outer instance, made
				// here with the private constructor.
				MetricsAnalizer analizer = new MetricsHelper().new MetricsAnalizer();
				// Bez rozwijania zewnętrznych encji
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Turning off both features stops the parser from loading or expanding external
				// entities declared in the metadata file.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser parser = factory.newSAXParser();
	
				parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), analizer);

				result = analizer.getResult();
				// Facts read from the file itself replace whatever the metadata file stored for
				// these three fields.
				MetricsHelper.setValue(result, dataFile);
			}
		}
		catch (Exception ex)
		{
			// Any exception, including the RuntimeExceptions the handler throws for unknown
			// elements or form types, ends in a null result.
			result = null;
			Logger.getLogger(MetricsHelper.class.getName()).log(Level.WARNING, "Analiza pliku: " + fileName, ex);
		}
		
		return result;
	}
	// ******************************** Parser ****************************************** //
	/**
	 * Podstawowy parser
	 */
	private class MetricsAnalizer extends DefaultHandler
	{
		private String startElement = null;
		private StringBuffer elementValue = null;
		
		private MetricsForm result = null;
		
		public MetricsAnalizer()
		{
		}
		
		// ******************************* Metody parsera ************************************ //
		@Override
		public void startDocument() throws SAXException
		{
		}
		
		@Override
		public void endDocument() throws SAXException
		{
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
		{
			try
			{
				if ("Document".equals(qName))
				{
					// The root's xsi:type picks the form definition, and a new, empty form is
					// created from it.
					String type = atts.getValue("xsi:type");
					MetricsFormDefinition formDefinition = FormDefinitionFactory.getFormDefinition(type);
					result = new MetricsForm(formDefinition);
				}
				else if (atts != null && atts.getLength() > 0)
				{
					MetricsField field = result.getField(qName);
					if (field != null)
					{
						for (int i = 0; i < atts.getLength(); i++)
						{
							String atrName = atts.getQName(i);
							String value = atts.getValue(i);
							field.getAttributeMap().put(atrName, value);
						}
					}
				}
	
				startElement = qName;
				// The text buffer is reset at each start tag, so it collects only the text of the
				// element most recently opened.
				elementValue = new StringBuffer();
			}
			catch (Throwable th)
			{
				// Any failure here, for example a type with no definition, is wrapped and
				// rethrown, which aborts the parse.
				throw new RuntimeException("Problem z definicją formularzy", th);
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			// Text may arrive in several chunks and is appended; between an end tag and the next
			// start tag the buffer is null, so whitespace between elements is dropped.
			if (elementValue != null)
			{
				elementValue.append(new String(ch, start, length));
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			if (!"Document".equals(qName))
			{
				//Ustawienie wartosci
				MetricsField field = result.getField(qName);
				if (field == null)
				{
					// An element the definition does not know stops the whole load.
					throw new RuntimeException("Definicja fomularza nie posiada pola: " + qName);
				}
				
				// setXMLValue turns xs:dateTime text from the 'T' form into the space-separated
				// form.
				field.setXMLValue(elementValue.toString());
			}
	
			startElement = null;
			elementValue = null;
		}
		
		/**
		 * The overrides below do nothing on purpose, so these events are ignored.
		 */
		@Override
		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
		{
		}
		
		@Override
		public void processingInstruction(String target, String data) throws SAXException
		{
		}
		
		@Override
		public void skippedEntity(String name) throws SAXException
		{
		}
		
		public MetricsForm getResult()
		{
			return result;
		}
	}
}
