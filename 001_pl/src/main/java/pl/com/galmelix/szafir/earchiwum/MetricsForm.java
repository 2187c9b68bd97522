/*
 * Holds one filled-in metadata form: MetricsField objects built from a MetricsFormDefinition or
 * cloned from another form. Fields are reachable by index in definition order or by name. Callers
 * copy edits out of the Swing components with updateValues, serialize with toXML, and check the
 * XML against the schema from FormDefinitionFactory with validate or isCorrect; the validation
 * outcome is cached.
 */
package pl.com.galmelix.szafir.earchiwum;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.xml.XMLBuilder;

public class MetricsForm
{
	// ************************* Pola prywatne ***************************** //
	// Podstawowe parametry metadanych
	private String name = null;
	private String displayName = null;

	/**
	 * The list keeps definition order for XML output, and the map gives lookup by name; both hold
	 * the same objects. If two fields share a name, the list keeps both but the map keeps only the
	 * last.
	 */
	private ArrayList<MetricsField> fieldList = new ArrayList<MetricsField>();
	private Map<String, MetricsField> fieldMap = new TreeMap<String, MetricsField>();

	// Wynik walidacji (null - jeszcze nie walidowano)
	private Boolean validationResult = null;

	// Logowanie
	private static final Logger logger = Logger.getLogger(MetricsForm.class.getName());
	
	// ************************** Konstruktor ****************************** //
	public MetricsForm(MetricsFormDefinition form)
	{
		this.name = form.getName();
		this.displayName = form.getDisplayName();

		for (int i = 0; i < form.getFieldCount(); i++)
		{
			MetricsFieldDefinition fieldDefinition = form.getField(i);
			MetricsField field = new MetricsField(fieldDefinition);
			fieldList.add(field);
			fieldMap.put(field.getName(), field);
		}
	}
	
	public MetricsForm(MetricsForm form)
	{
		this.name = form.getName();
		this.displayName = form.getDisplayName();

		for (int i = 0; i < form.getFieldCount(); i++)
		{
			// Each field is cloned with its value, attributes and component state, so editing the
			// copy leaves this form's fields unchanged; validationResult is not copied, so the
			// copy starts unvalidated.
			MetricsField field = (MetricsField)form.getField(i).clone();
			fieldList.add(field);
			fieldMap.put(field.getName(), field);
		}
	}

	// ************************** Metody Puliczne ************************** //
	/**
	 * @return Nazwa metadanych
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return Nazwa metadanych prezentowana uzytkownikowi
	 */
	public String getDisplayName()
	{
		return displayName;
	}

	/**
	 * @return Liczba pol ewidencyjnych
	 */
	public int getFieldCount()
	{
		return fieldList.size();
	}

	/**
	 * Pobranie zdefiniowanego pola wg indeksu
	 * 
	 * @param index
	 *            Indeks pola
	 * @return Pole metadanych
	 */
	public MetricsField getField(int index)
	{
		return fieldList.get(index);
	}
	
	
	/**
	 * Pobranie zdefiniowanego pola wg nazwy
	 * 
	 * @param fieldName
	 *            Nazwa pola
	 * @return Pole metadanych
	 */
	public MetricsField getField(String fieldName)
	{
		return fieldMap.get(fieldName);
	}
	
	/**
	 * Uaktualnienie wartosci znajdujacych sie w komponentach
	 */
	public void updateValues()
	{
		// A field whose component was never created keeps its current value, since updateValue
		// changes nothing without a component.
		for (int i = 0; i < fieldList.size(); i++)
		{
			MetricsField field = fieldList.get(i);
			field.updateValue();
		}
	}

	/**
	 * @return XML zawierajacy wybrane dane z xml-a
	 */
	public String toXML()
	{
		XMLBuilder xml = new XMLBuilder();
		
		xml.openXML("1.0", "UTF-8", true);
		xml.startOpenTag("Document");
		
		xml.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		// The form name goes into xsi:type; MetricsHelper reads it back to choose the form
		// definition.
		xml.addAttribute("xsi:type", name);
		xml.addAttribute("xsi:noNamespaceSchemaLocation", "eArchiwum.xsd");
		xml.endOpenTag(true);
		
		for (int i = 0; i < fieldList.size(); i++)
		{
			MetricsField field = fieldList.get(i);
			
			// A field with an empty value is left out unless isEmptyValue allows it, in which case
			// it is written as an empty element.
			if (!StringUtil.isEmpty(field.getXMLValue()) || field.isEmptyValue())
			{
				xml.addString("    ");
				xml.startOpenTag(field.getName());

				if (field.getAttributeMap().size() > 0)
				{
					// TreeMap iterates keys in sorted order, so attributes come out
					// alphabetically.
					Iterator<String> names = field.getAttributeMap().keySet().iterator();
					
					while (names.hasNext())
					{
						String name  = names.next();
						String value = field.getAttributeMap().get(name);
						xml.addAttribute(name, value);
					}
				}
				
				xml.endOpenTag();
				
				if (!StringUtil.isEmpty(field.getXMLValue()))
				{
					xml.addString(field.getXMLValue());
				}
				
				xml.closeTag(field.getName(), true);
			}
		}
		
		xml.closeTag("Document", true);
		return xml.toXMLString();
	}
	
	/**
	 * Walidacja dla xml-a metadanych
	 */
	public void validate()
	{
		boolean result = true;
		String xml = toXML();
			
		if (StringUtil.isEmpty(xml))
		{
			result = false;
		}
		else
		{
			MetricsXMLErrorHandler errors = new MetricsXMLErrorHandler(); 

			try
			{
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				// Schema validation through the JAXP schemaLanguage and schemaSource properties
				// needs both namespace awareness and validating mode.
				factory.setValidating(true);
				
				SAXParser parser = factory.newSAXParser();
				parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaLanguage",	"http://www.w3.org/2001/XMLSchema");
				parser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaSource", FormDefinitionFactory.getXSDFile());
				parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), errors);
				
				// The handler also counts warnings, so a single warning makes the form incorrect.
				if (errors.getErrorCount() > 0)
				{
					result = false;
					logger.config(errors.getErrors());
				}
			}
			catch(Exception ex)
			{
				// A parser setup or IO exception fails validation.
				result = false;
				ex.printStackTrace();
			}
		}
		
		validationResult = result;
	}

	/**
	 * Info czy dane w metadanych sa poprawne
	 */
	public boolean isCorrect()
	{
		// Validates only on the first call; later calls return the cached result even after values
		// change, until validate is called again.
		if (validationResult == null)
		{
			validate();
		}
		
		return validationResult; 
	}
	
	/**
	 * @return Kopia metadanych prymetywnych
	 */
	@Override
	public Object clone()
	{
		return new MetricsForm(this);
	}
}
