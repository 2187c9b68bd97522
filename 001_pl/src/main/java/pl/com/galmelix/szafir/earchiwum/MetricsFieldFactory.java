/*
 * Builds Swing widgets for metadata fields. A field gets a right-aligned label from its display
 * name and a value editor chosen by its XML Schema type: a checkbox for xs:boolean, or else a
 * JFormattedTextField that uses the Format from getFormat, or no Format when the type has none.
 * The class also supplies an empty label and an invisible field for use as placeholders. Every
 * method is static and builds a new component on each call.
 */
package pl.com.galmelix.szafir.earchiwum;

import java.awt.Dimension;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import pl.com.galmelix.util.ParameterValidator;

public class MetricsFieldFactory
{
	private MetricsFieldFactory()
	{
	}
	
	/**
	 * @return Nowy obiekt etykieta dla pola metadanych
	 */
	public static JLabel getLabel(MetricsFieldDefinition field)
	{
		ParameterValidator.assertNotNull("field", field);
		return new JLabel(field.getDisplayName() + ":", SwingConstants.TRAILING);
	}
	
	/**
	 * @return Nowy komponent prezentujący wartość dla pola metadanych.
	 * @param field Definicja pola
	 */
	public static JComponent getComponentField(MetricsFieldDefinition field)
	{
		ParameterValidator.assertNotNull("field", field);
		JComponent result = null;
		
		// The type is compared ignoring case, so "XS:BOOLEAN" also gives a checkbox; a null type
		// goes to the else branch.
		if ("xs:boolean".equalsIgnoreCase(field.getType()))
		{
			JCheckBox checkBox = new JCheckBox("");
			checkBox.setPreferredSize(new Dimension(21, 21));
			result = checkBox;
		}
		else
		{
			Format format = getFormat(field.getType());
			if (format != null)
			{
				result = new JFormattedTextField(format);
			}
			else
			{
				// Reached for a null type and for any type other than the five handled in
				// getFormat, giving a text field with no format.
				result = new JFormattedTextField();
			}
		}

		// A null help text leaves the component without a tooltip.
		result.setToolTipText(field.getHelpText());

		return result;
	}
	
	/**
	 * @return Pusta etykieta.
	 */
	public static JLabel getEmptyLabel()
	{
		return new JLabel("", SwingConstants.TRAILING);
	}

	/**
	 * @return Komponent dla chowania pola.
	 */
	public static JComponent getHideComponent()
	{
		JFormattedTextField hidenField = new JFormattedTextField();
		hidenField.setVisible(false);
		return hidenField;
	}
	
	/**
	 * @return Nowa instancja do sformatowania wartości dla pola.
	 *  
	 * @param type Typ pola
	 */
	private static Format getFormat(String type)
	{
		Format result = null;
		
		if ("xs:date".equalsIgnoreCase(type))
		{
			result = new SimpleDateFormat("yyyy-MM-dd");
		}
		else if ("xs:time".equalsIgnoreCase(type))
		{
			result = new SimpleDateFormat("HH:mm:ss");
		}
		else if ("xs:dateTime".equalsIgnoreCase(type))
		{
			// Uses a space between date and time, the form MetricsField keeps internally;
			// MetricsField.getXMLValue turns it into the 'T' form for XML.
			result = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		else if ("xs:integer".equalsIgnoreCase(type))
		{
			NumberFormat format = NumberFormat.getIntegerInstance();
			// With grouping off, 12345 shows as "12345" rather than "12,345".
			format.setGroupingUsed(false);
			result = format;
		}
		else if ("xs:decimal".equalsIgnoreCase(type))
		{
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			// The separator is fixed to '.' whatever the default locale is, so 1234.5 shows as
			// "1234.5" even where the locale would give "1234,5".
			symbols.setDecimalSeparator('.');
			
			DecimalFormat format = new DecimalFormat();
			format.setDecimalFormatSymbols(symbols);
			// Lifts DecimalFormat's default limit of 3 fraction digits, so 0.12345 is shown as is
			// and not rounded to 0.123.
			format.setMaximumFractionDigits(Integer.MAX_VALUE);
			format.setGroupingUsed(false);
			result = format;
		}
		
		return result;
	}
}
