package pl.com.galmelix.szafir.earchiwum;

import java.util.Date;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import pl.com.galmelix.util.DateTimeHelper;

/**
 * A field of a filled-in metadata form: the definition it copies plus the current string value,
 * XML attributes and lazily created Swing components.
 */
public class MetricsField extends MetricsFieldDefinition
{
	// ******************************** Pola prywatne ******************************** //
	
	// Wartość w struktórze XMLA
	private String value = null;
	
	// Atrybuty
	private TreeMap<String, String> attributeMap = new TreeMap<String, String>();

	// Componenty do wczytywania i zapisywania danych
	private JLabel label = null;
	private JComponent valueComponent = null;
	
	// ******************************** Konstruktory ********************************* //
	
	MetricsField(MetricsFieldDefinition field)
	{
		super(field);
	}
	
	/**
	 * Copy constructor used by clone(); a component is built only if the source had one, and its
	 * on-screen content is carried over rather than the stored value.
	 */
	MetricsField(MetricsField field)
	{
		super(field);
		
		// Wartość
		value = field.value;
		
		// Componenty do pobierania wartości
		if (field.valueComponent != null)
		{
			valueComponent = MetricsFieldFactory.getComponentField(this);

			// The new component comes from the same factory and type, so its class matches the
			// source component and the cast on the other side holds.
			if (valueComponent instanceof JTextField)
			{
				((JTextField)valueComponent).setText(((JTextField)field.valueComponent).getText());
			}
			else if (valueComponent instanceof JCheckBox)
			{
				((JCheckBox)valueComponent).setSelected(((JCheckBox)field.valueComponent).isSelected());
			}
		}
		
		// Atrybuty
		this.attributeMap.putAll(field.attributeMap);
	}
	
	// ******************************** Metody publiczne ***************************** //
	
	/**
	 * @return Wartość prezentowana w xml dokumentcie metadanych.
	 */
	public String getValue()
	{
		return value;
	}
	
	/**
	 * Ustawienie wartości pola dokumentcie metadanych.
	 * @param value Wartość pola
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * @return Etyketa dla pola metadanych
	 */
	public JLabel getLabel()
	{
		if (label == null)
		{
			label = MetricsFieldFactory.getLabel(this);
		}
		return label;
	}
	
	/**
	 * @return Definicja atrybutów dla metadancyh
	 */
	public TreeMap<String, String> getAttributeMap()
	{
		return attributeMap;
	}
	
	/**
	 * @return Komponent prezentujący wartość pola metadanych
	 */
	public JComponent getComponent()
	{
		// The component is created once and filled from value then; later calls return it as the
		// user left it, so edits not yet read back by updateValue are kept.
		if (valueComponent == null)
		{
			valueComponent = MetricsFieldFactory.getComponentField(this);
		
			if (valueComponent instanceof JTextField)
			{
				((JTextField)valueComponent).setText(value);
			}
			else if (valueComponent instanceof JCheckBox)
			{
				((JCheckBox)valueComponent).setSelected("true".equalsIgnoreCase(value));
			}
		}
		
		return valueComponent;
	}
	
	/**
	 * Aktualizacja wartości w zapisywanej informacji
	 */
	public void updateValue()
	{
		// Reads the edited content back into value; with no component yet created, value stays
		// unchanged.
		if (valueComponent instanceof JTextField)
		{
			value = ((JTextField)valueComponent).getText();
		}
		else if (valueComponent instanceof JCheckBox)
		{
			// Booleans are stored as the lowercase words that getComponent() compares against
			// case-insensitively.
			value = ((JCheckBox)valueComponent).isSelected() ? "true" : "false";
		}
	}
	
	// ******************************** Clonable ************************************* //
	@Override
	public Object clone()
	{
		return new MetricsField(this);
	}
	
	// ******************************** Wartości XML ********************************* //
	/**
	 * @return Wartość dla metadanych w xml
	 */
	public String getXMLValue()
	{
		// Null value yields null; for xs:dateTime the space separator is turned into the XML 'T'
		// form, e.g. "2020-01-02 03:04:05" becomes "2020-01-02T03:04:05".
		String result = null;

		if (value != null)
		{
			if ("xs:dateTime".equals(getType()))
			{
				try
				{
					Date date = DateTimeHelper.toDate(value, "yyyy-MM-dd HH:mm:ss");
					result = DateTimeHelper.toString(date, "yyyy-MM-dd'T'HH:mm:ss");
				}
				catch (Exception ex)
				{
					// A value that does not parse as a date is passed through unchanged instead of
					// failing.
					result = value;
				}
			}
			else
			{
				result = value;
			}
		}

		return result;
	}
	
	/**
	 * Ustawienie wartości z xmla
	 */
	public void setXMLValue(String value)
	{
		// Reverse of getXMLValue(): XML "yyyy-MM-dd'T'HH:mm:ss" becomes the display form with a
		// space, and unparsable text is kept as given.
		if (value != null)
		{
			if ("xs:dateTime".equals(getType()))
			{
				try
				{
					Date date = DateTimeHelper.toDate(value, "yyyy-MM-dd'T'HH:mm:ss");
					this.value = DateTimeHelper.toString(date, "yyyy-MM-dd HH:mm:ss");
				}
				catch (Exception ex)
				{
					this.value = value;
				}
			}
			else
			{
				this.value = value;
			}
		}
		else
		{
			this.value = null;
		}
	}
}
