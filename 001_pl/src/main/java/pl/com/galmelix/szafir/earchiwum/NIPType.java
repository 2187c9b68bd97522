package pl.com.galmelix.szafir.earchiwum;

import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Rodzaj NIPu
 * 
 */
public enum NIPType
{
	/**
	 * The constant names are also the keys used to look up display labels.
	 */
	PL, 
	Europe, 
	Other;
	
	/**
	 * @return Nazwa wyświetlana
	 */
	public String getLabel()
	{
		return ResourceManager.getString(NIPType.class, name());
	}
	
	/**
	 * @return Nazwa wyświetlana
	 */
	@Override
	public String toString()
	{
		// Returns the localized label, so combo boxes show it instead of the constant name.
		return getLabel();
	}
}
