package pl.com.galmelix.szafir.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

/**
 * Pomocnicza klasa zawieraj¹ca przydatne statyczne metody
 *
 */
public class UIHelper {
	/**
	 * Sprawia, ¿e komponent wraz z wszystkimi zawartymi 
	 * komponentami mo¿e zostaæ uczynione aktywny badŸ nie
	 * (tak¿e dlaj ich potomków... )
	 * @param component
	 * @param enabled
	 */
	public static void setEnabled(Component component, boolean enabled) {
		// Walks the whole component tree, so it is O(number of descendants) and overrides each
		// child's own enabled state.
		component.setEnabled(enabled);
		if(component instanceof Container) {
			Container container = (Container)component;
			for(int i=0; i<container.getComponentCount(); i++) {
				Component temp = container.getComponent(i);
				setEnabled(temp, enabled);
			}	
		}
	}
	
	/**
	 * Powoduje ¿e etykieta border bêdzie wyœwietlona tekstem ustawionym jako bold
	 * @param titledBorder
	 */
	public static void setFontBold(TitledBorder titledBorder) {
		// Any failure, such as a border with no title font, is silently ignored and the font is
		// left unchanged.
		try {
			Font font = titledBorder.getTitleFont();		
			Font fontBold = new Font(font.getFamily(), Font.BOLD, font.getSize());
			titledBorder.setTitleFont(fontBold);
		} catch(Exception ex) {
			
		}
	}
	
	/**
	 * Ustawia pogrubiona czcionke komponentu
	 * @param component
	 */
	public static void setFontBold(JComponent component) {
		Font font = component.getFont();
		// Only family, style and size are carried over; other font attributes are dropped.
		Font fontBold = new Font(font.getFamily(), Font.BOLD, font.getSize());
		component.setFont(fontBold);
	}
	
	public static void setFontSize(JComponent component, int addValue) {
		Font font = component.getFont();
		// addValue may be negative; the result is not clamped.
		Font fontNew = new Font(font.getFamily(), font.getStyle(), font.getSize()+addValue);
		component.setFont(fontNew);
	}	
	
	/**
	 * Returns text such as "(3, 4)", or null for a null point.
	 */
	public static String toString(Point point) {
		if(point != null) {
			StringBuilder result = new StringBuilder();
			result.append("(");
			result.append(point.x);
			result.append(", ");
			result.append(point.y);
			result.append(")");
			return result.toString();
		} else {
			return null;
		}
	}
}
