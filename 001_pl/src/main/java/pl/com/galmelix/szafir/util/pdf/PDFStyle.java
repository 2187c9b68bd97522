/*
 * Collects cell formatting options as an ordered list of name/value pairs through chainable
 * setters, then applies them to an iText PdfPCell. Each setter appends a pair and returns the same
 * instance, so a call such as new PDFStyle().borderZero().alignCenter().padding(2) builds one
 * style. setStyle turns the list into "name: value;" text with toString and parses that back into
 * Properties with getProperties. It then sets the matching cell attributes in a fixed order.
 * Properties keeps one value per name, so a name added twice keeps its last value.
 */
package pl.com.galmelix.szafir.util.pdf;

import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfPCell;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import pl.com.galmelix.model.NameValue;
import pl.com.galmelix.util.StringUtil;

public class PDFStyle {

	/**
	 * Pairs are kept in call order, and duplicates stay in this list. They only collapse to the
	 * last value when setStyle parses them.
	 */
	private final List<NameValue> parameterList = new ArrayList<NameValue>();

	public PDFStyle() {
		super();
	}

	/**
	 * Used by clone. The new instance gets its own list holding the same NameValue references, so
	 * later setters on either style do not change the other.
	 */
	private PDFStyle(List<NameValue> parameterList) {
		super();
		this.parameterList.addAll(parameterList);
	}

	private PDFStyle(List<NameValue> parameterList,
			NameValue parameter) {
		super();
		this.parameterList.addAll(parameterList);
		this.parameterList.add(parameter);
	}

	@Override
	public String toString() {
		// Produces the text that getProperties parses. For example, border(0).alignCenter() gives
		// "border: 0; align: center;". getProperties splits on ';' and ':', so a value containing
		// either character does not come back whole.
		StringBuilder builder = new StringBuilder();
		Iterator<NameValue> iterator = parameterList.iterator();
		while (iterator.hasNext()) {
			NameValue parameter = iterator.next();
			if (builder.length() > 0) {
				builder.append(" ");
			}
			builder.append(parameter.getName());
			builder.append(": ");
			builder.append(parameter.getValue());
			builder.append(";");
		}
		return builder.toString();
	}

	/**
	 * Changes this instance and returns it, which is what lets every public setter be chained. A
	 * caller that needs a variant of a shared style should clone it first.
	 */
	private PDFStyle addParameter(NameValue parameter) {
		parameterList.add(parameter);
		return this;
	}

	/**
	 * Wartosci graniczne komorki
	 */
	public PDFStyle border(String value) {
		// setStyle passes this value to PdfPCell.setBorder as an int, so it must parse as an
		// integer. It is iText's side mask, not a width; 0 means no border, as borderZero uses.
		return addParameter(new NameValue("border", value));
	}

	public PDFStyle border(int value) {
		return border(Integer.toString(value));
	}

	public PDFStyle borderZero() {
		return border(0);
	}

	public PDFStyle borderTop(String value) {
		// The per-side values are parsed as floats and set as border widths, separately from the
		// border mask.
		return addParameter(new NameValue("borderTop", value));
	}

	public PDFStyle borderTop(int value) {
		return borderTop(Integer.toString(value));
	}

	public PDFStyle borderBottom(String value) {
		return addParameter(new NameValue("borderBottom", value));
	}

	public PDFStyle borderBottom(int value) {
		return borderBottom(Integer.toString(value));
	}

	public PDFStyle borderTopAndBottom(String top, String bottom) {
		// Adds two pairs in one call. The single-value and int overloads all end up here.
		return addParameter(new NameValue("borderTop", top))
				.addParameter(new NameValue("borderBottom", bottom));
	}

	public PDFStyle borderTopAndBottom(String value) {
		return borderTopAndBottom(value, value);
	}

	public PDFStyle borderTopAndBottom(int value) {
		return borderTopAndBottom(Integer.toString(value));
	}

	public PDFStyle borderTopAndBottom(int top, int bottom) {
		return borderTopAndBottom(Integer.toString(top), Integer
				.toString(bottom));
	}

	public PDFStyle borderLeft(String value) {
		return addParameter(new NameValue("borderLeft", value));
	}

	public PDFStyle borderLeft(int value) {
		return borderLeft(Integer.toString(value));
	}

	public PDFStyle borderRight(String value) {
		return addParameter(new NameValue("borderRight", value));
	}

	public PDFStyle borderRight(int value) {
		return borderRight(Integer.toString(value));
	}

	public PDFStyle borderLeftAndRight(String left, String right) {
		return addParameter(new NameValue("borderLeft", left))
				.addParameter(new NameValue("borderRight", right));
	}

	public PDFStyle borderLeftAndRight(String value) {
		return borderLeftAndRight(value, value);
	}

	public PDFStyle borderLeftAndRight(int value) {
		return borderLeftAndRight(Integer.toString(value));
	}

	public PDFStyle borderLeftAndRight(int left, int right) {
		return borderLeftAndRight(Integer.toString(left), Integer
				.toString(right));
	}

	/**
	 * Wartosci odleglosci od tresci w komorce
	 */
	public PDFStyle padding(String value) {
		// setStyle applies this before the per-side paddings, so a per-side value overrides it on
		// its side whatever order the calls were made in. For example, paddingTop(0).padding(4)
		// still yields a top of 0 and 4 on the other sides.
		return addParameter(new NameValue("padding", value));
	}

	public PDFStyle padding(int value) {
		return padding(Integer.toString(value));
	}

	public PDFStyle paddingTop(String value) {
		return addParameter(new NameValue("paddingTop", value));
	}

	public PDFStyle paddingTop(int value) {
		return paddingTop(Integer.toString(value));
	}

	public PDFStyle paddingBottom(String value) {
		return addParameter(new NameValue("paddingBottom", value));
	}

	public PDFStyle paddingBottom(int value) {
		return paddingBottom(Integer.toString(value));
	}

	public PDFStyle paddingTopAndBottom(String top, String bottom) {
		return addParameter(new NameValue("paddingTop", top))
				.addParameter(new NameValue("paddingBottom", bottom));
	}

	public PDFStyle paddingTopAndBottom(String value) {
		return paddingTopAndBottom(value, value);
	}

	public PDFStyle paddingTopAndBottom(int value) {
		return paddingTopAndBottom(Integer.toString(value));
	}

	public PDFStyle paddingTopAndBottom(int top, int bottom) {
		return paddingTopAndBottom(Integer.toString(top), Integer
				.toString(bottom));
	}

	public PDFStyle paddingLeft(String value) {
		return addParameter(new NameValue("paddingLeft", value));
	}

	public PDFStyle paddingLeft(int value) {
		return paddingLeft(Integer.toString(value));
	}

	public PDFStyle paddingRight(String value) {
		return addParameter(new NameValue("paddingRight", value));
	}

	public PDFStyle paddingRight(int value) {
		return paddingRight(Integer.toString(value));
	}

	public PDFStyle paddingLeftAndRight(String left, String right) {
		return addParameter(new NameValue("paddingLeft", left))
				.addParameter(new NameValue("paddingRight", right));
	}

	public PDFStyle paddingLeftAndRight(String value) {
		return paddingLeftAndRight(value, value);
	}

	public PDFStyle paddingLeftAndRight(int value) {
		return paddingLeftAndRight(Integer.toString(value));
	}

	public PDFStyle paddingLeftAndRight(int left, int right) {
		return paddingLeftAndRight(Integer.toString(left), Integer
				.toString(right));
	}

	/**
	 * Wysokosc wiersza
	 */
	public PDFStyle leading(int fixedLeading, int multipliedLeading) {
		// Always adds both pairs, because setStyle calls setLeading only when fixedLeading and
		// multipliedLeading are both present.
		return addParameter(new NameValue("fixedLeading", Integer
				.toString(fixedLeading)))
				.addParameter(new NameValue("multipliedLeading", Integer
						.toString(multipliedLeading)));
	}

	/**
	 * Wyrownanie poziome
	 */
	public PDFStyle align(String value) {
		// align: left, right, center, justify
		return addParameter(new NameValue("align", value));
	}

	public PDFStyle align(int value) {
		return align(Integer.toString(value));
	}

	/**
	 * The keywords left, right, center and justify are the only align values setStyle maps to an
	 * iText alignment. Any other value is left unapplied.
	 */
	public PDFStyle alignLeft() {
		return align("left");
	}

	public PDFStyle alignRight() {
		return align("right");
	}

	public PDFStyle alignCenter() {
		return align("center");
	}

	public PDFStyle alignJustify() {
		return align("justify");
	}

	/**
	 * Wyrownanie pionowe
	 */
	public PDFStyle valign(String value) {
		// valign: top, bottom, middle
		return addParameter(new NameValue("valign", value));
	}

	public PDFStyle valign(int value) {
		return valign(Integer.toString(value));
	}

	/**
	 * Only top, bottom and middle are mapped by setStyle; other valign values are ignored.
	 */
	public PDFStyle valignTop() {
		return valign("top");
	}

	public PDFStyle valignBottom() {
		return valign("bottom");
	}

	public PDFStyle valignMiddle() {
		return valign("middle");
	}

	/**
	 * Liczba kolumn
	 */
	public PDFStyle colspan(String value) {
		return addParameter(new NameValue("colspan", value));
	}

	public PDFStyle colspan(int value) {
		return colspan(Integer.toString(value));
	}

	/**
	 * Wysokosc komurki
	 */
	public PDFStyle minimumHeight(String value) {
		return addParameter(new NameValue("minimumHeight", value));
	}

	public PDFStyle minimumHeight(int value) {
		return minimumHeight(Integer.toString(value));
	}

	/**
	 * Tlo komorki
	 */
	public PDFStyle backgroundColor(int value) {
		// Expects a packed RGB int as produced by Color.getRGB, stored as its decimal string.
		return addParameter(new NameValue("background-color", Integer
				.toString(value)));
	}

	public PDFStyle backgroundColor(Color color) {
		// getRGB includes the alpha byte, so the stored text is a signed decimal: Color(35, 33,
		// 118) is stored as "-14474890". setStyle rebuilds it with new Color(int), which reads
		// only the low 24 bits, so the color comes back opaque.
		return addParameter(new NameValue("background-color", Integer
				.toString(color.getRGB())));
	}

	/**
	 * Returns an independent copy so a base style can be extended per cell without changing the
	 * original. It does not call super.clone.
	 */
	@Override
	public PDFStyle clone() {
		return new PDFStyle(parameterList);
	}

	/**
	 * Does nothing for a null style. Unknown align or valign keywords are ignored. A non-numeric
	 * border, padding, leading, height, colspan or color value throws NumberFormatException out of
	 * this method.
	 */
	public static void setStyle(PdfPCell cell, PDFStyle style) {
		if (style != null) {
			Properties prop = getProperties(style.toString());
			// Wyrownanie tekstu
			if (prop.getProperty("align") != null) {
				if ("left".equals(prop.getProperty("align"))) {
					cell.setHorizontalAlignment(Element.ALIGN_LEFT);
				} else if ("right".equals(prop.getProperty("align"))) {
					cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				} else if ("center".equals(prop.getProperty("align"))) {
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				} else if ("justify".equals(prop.getProperty("align"))) {
					cell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
				}
			}

			if (prop.getProperty("valign") != null) {
				if ("top".equals(prop.getProperty("valign"))) {
					cell.setVerticalAlignment(Element.ALIGN_TOP);
				} else if ("bottom".equals(prop.getProperty("valign"))) {
					cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
				} else if ("middle".equals(prop.getProperty("valign"))) {
					cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				}
			}

			// Obramowanie komorki
			if (prop.getProperty("border") != null) {
				cell.setBorder(Integer.parseInt(prop.getProperty("border")));
			}
			if (prop.getProperty("borderBottom") != null) {
				cell.setBorderWidthBottom(Float.parseFloat(prop
						.getProperty("borderBottom")));
			}
			if (prop.getProperty("borderTop") != null) {
				cell.setBorderWidthTop(Float.parseFloat(prop
						.getProperty("borderTop")));
			}
			if (prop.getProperty("borderLeft") != null) {
				cell.setBorderWidthLeft(Float.parseFloat(prop
						.getProperty("borderLeft")));
			}
			if (prop.getProperty("borderRight") != null) {
				cell.setBorderWidthRight(Float.parseFloat(prop
						.getProperty("borderRight")));
			}

			// Wartosci odleglosci tresci komorki
			if (prop.getProperty("padding") != null) {
				cell.setPadding(Float.parseFloat(prop.getProperty("padding")));
			}
			if (prop.getProperty("paddingTop") != null) {
				cell.setPaddingTop(Float.parseFloat(prop
						.getProperty("paddingTop")));
			}
			if (prop.getProperty("paddingBottom") != null) {
				cell.setPaddingBottom(Float.parseFloat(prop
						.getProperty("paddingBottom")));
			}
			if (prop.getProperty("paddingLeft") != null) {
				cell.setPaddingLeft(Float.parseFloat(prop
						.getProperty("paddingLeft")));
			}
			if (prop.getProperty("paddingRight") != null) {
				cell.setPaddingRight(Float.parseFloat(prop
						.getProperty("paddingRight")));
			}

			// Wysokosc wiersza
			if (prop.getProperty("fixedLeading") != null
					&& prop.getProperty("multipliedLeading") != null) {

				// Both parts were checked for null above, so neither parse receives null.
				cell.setLeading(Float.parseFloat(prop
						.getProperty("fixedLeading")), Float.parseFloat(prop
						.getProperty("multipliedLeading")));
			}

			if (prop.getProperty("minimumHeight") != null) {
				cell.setMinimumHeight(Float.parseFloat(prop
						.getProperty("minimumHeight")));
			}

			// Liczba scalonych kolumn
			if (prop.getProperty("colspan") != null) {
				cell.setColspan(Integer.parseInt(prop.getProperty("colspan")));
			}

			// Kolor tła
			if (prop.getProperty("background-color") != null) {
				cell.setBackgroundColor(new Color(Integer.parseInt(prop
						.getProperty("background-color"))));
			}

		}
	}

	/**
	 * Turns "name: value;" text into Properties. Each ';' token is split on ':' and its first two
	 * parts are trimmed into a name and a value. A token without a second part throws inside the
	 * try and is dropped silently instead of failing the whole style. Empty style text yields
	 * empty Properties.
	 */
	private static Properties getProperties(String style) {
		// Styl w postaci "nazwa: wartosc;" rozbijany na wlasciwosci

		String name;
		String value;

		Properties prop = new Properties();

		if (!StringUtil.isEmpty(style)) {

			String[] tokenArray = StringUtil.toTokenArray(style, ";");
			for (int i = 0; i < tokenArray.length; i++) {

				try {

					String token = tokenArray[i];
					String[] param = StringUtil.toTokenArray(token, ":");
					name = param[0].trim();
					value = param[1].trim();
					// setProperty replaces any earlier value for the same name, which is why the
					// last setter call wins.
					prop.setProperty(name, value);

				} catch (Exception ex) {
					// Niewlasciwa definicja stylu
				}
			}

			return prop;
		}

		return prop;
	}

}
