package pl.com.galmelix.szafir.earchiwum;

import java.util.ArrayList;

import pl.com.galmelix.util.ParameterValidator;

/**
 * Definicja formularza metadanych
 * 
 */
public class MetricsFormDefinition
{
	private String name = null;
	private String displayName = null;
	
	// Lista zdefoniowanych pol
	private ArrayList<MetricsFieldDefinition> fieldList = new ArrayList<MetricsFieldDefinition>();

	/**
	 * Nowa instancja definicji metadanych
	 * @param name Nazwa
	 * @param displayName Nazwa wyświetlana
	 */
	MetricsFormDefinition(String name, String displayName)
	{
		// The name is required; it is the form type written as xsi:type.
		ParameterValidator.assertNotEmpty("name", name);
		this.name = name;
		this.displayName = displayName;
	}
	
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
		// Falls back to the name when there is no display name.
		if (displayName != null)
		{
			return displayName;
		}
		
		return name;
	}
	
	/**
	 * @return Liczba pol ewidencyjnych
	 */
	public int getFieldCount()
	{
		return fieldList.size();
	}
	
	/**
	 * Dodanie pola do listy pol definiujacych metadane
	 * 
	 * @param field
	 *            Definicja pola
	 */
	public void addField(MetricsFieldDefinition field)
	{
		// Fields are kept in insertion order, which sets the order of XML elements.
		fieldList.add(field);
	}

	/**
	 * Pobranie zdefiniowanego pola wg indeksu
	 * 
	 * @param index
	 *            Indeks pola
	 * @return Pole metadanych
	 */
	public MetricsFieldDefinition getField(int index)
	{
		return fieldList.get(index);
	}
}
