/*
 * Holds a serializable name and string value pair, both null until a constructor or setter fills
 * them. The int constructor stores decimal text, so 42 becomes "42". The static counting flag is
 * read by ItemRecord's three-argument constructor.
 */
package pl.com.galmelix.d.model;

import java.io.Serializable;

import pl.com.galmelix.model.Node;

public class NameValue
implements Serializable,
Node
{
	private static final long serialVersionUID = 1838656072428969357L;
	
	private String value = null;
	private String name = null;

	public static boolean counting;
	
	public NameValue ()
    {

    }

	public NameValue(String aName)
	{
		name = aName;
	}

	public NameValue(String aName, String aValue)
	{
		name = aName;
		value = aValue;
	}

	public NameValue(String aName, int aValue)
	{
		name = aName;
		value = Integer.toString(aValue);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String aName)
	{
		name = aName;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String aValue)
	{
		value = aValue;
	}
}
