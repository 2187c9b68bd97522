package pl.com.galmelix.szafir.earchiwum;

import java.io.Serializable;

import pl.com.galmelix.util.ParameterValidator;

/**
 * Static description of one metadata field, copied into every MetricsField built from it.
 */
public class MetricsFieldDefinition implements Serializable
{
	// ************************** Pola prywatne ******************************** //
	// Parmaetry podstawowe
	private String name = null;
	private String type = null;
	private String displayName = null;
	private String helpText = null;
	private boolean hidden = false; 
	private boolean emptyValue = false;
	
	// **************************** Koskruktory ******************************** //
	MetricsFieldDefinition(String name)
	{
		// The name is required because forms index fields by it and it becomes the XML element
		// name.
		ParameterValidator.assertNotEmpty("name", name);
		this.name = name;
	}
	
	/**
	 * Copies every definition property; subclasses rely on it to carry the definition into a
	 * filled-in field.
	 */
	MetricsFieldDefinition(MetricsFieldDefinition field)
	{
		// Podstawowe pola
		this.name = field.name;
		this.type = field.type;
		this.displayName = field.displayName;
		this.helpText = field.helpText;
		this.hidden = field.hidden;
		this.emptyValue = field.emptyValue;
	}

	// **************************** Metody publiczne ********************************** //
	/**
	 * @return Nazwa pola
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return Typ pola
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * @return Nazwa wyświetlana
	 */
	public String getDisplayName()
	{
		// Falls back to the internal name when no display name is set, so labels are never built
		// from null.
		if (displayName != null)
		{
			return displayName;
		}
		
		return name;
	}

	/**
	 * @return Opis pola
	 */
	public String getHelpText()
	{
		return helpText;
	}

	/**
	 * @return Identyfikator blokady wyświetlania pola dla użytkownika.
	 */
	public boolean isHidden()
	{
		return hidden;
	}

	/**
	 * @return Informacja czy wartość dla pole może być pusta
	 */
	public boolean isEmptyValue()
	{
		// When true, the field is written to XML even with an empty value, as an empty element.
		return emptyValue;
	}

	// ************************** Metody ustawiające ********************************* //
	/**
	 * Ustawienie typu dla pola
	 * @param type Typ pola
	 */
	void setType(String type)
	{
		this.type = type;
	}
	
	/**
	 * Ustawienie nazwy wyświetlanej
	 * @param displayName Nazwa wyświetlana
	 */
	void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	
	/**
	 * Ustawienie opisu dla pola
	 * @param helpText Opis pola
	 */
	void setHelpText(String helpText)
	{
		this.helpText = helpText;
	}
	
	/**
	 * Ustawienie czy pole może być wyświetlane
	 * @param hidden Identyfikator blokady wyświetlania
	 */
	void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
	
	/**
	 * Ustawienie parametru informującego czy wartość dla pola może
	 * być pusta
	 * @param emptyValue Identyfikator wartości
	 */
	public void setEmptyValue(boolean emptyValue)
	{
		this.emptyValue = emptyValue;
	}
}
