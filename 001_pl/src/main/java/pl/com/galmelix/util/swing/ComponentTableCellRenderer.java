package pl.com.galmelix.util.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renders cells whose values are Swing components (labels, check boxes) by showing the component
 * itself, coloured for selection; other values are shown as text.
 */
public class ComponentTableCellRenderer implements TableCellRenderer {

	/** The background of every other row when stripes are on. */
	private static final Color STRIPE_COLOR = new Color(240, 240, 240);

	/**
	 * One shared renderer for every value that is not a component.
	 */
	private final DefaultTableCellRenderer textRenderer = new DefaultTableCellRenderer();

	private boolean defaultOpaque = false;

	private boolean backgroundWithStripes = false;

	/** Whether the components are painted opaque, so their background shows. */
	public void setDefaultOpaque(boolean defaultOpaque) {
		this.defaultOpaque = defaultOpaque;
	}

	/** Whether odd rows get a light grey background. */
	public void setBackgroundWithStripes(boolean backgroundWithStripes) {
		this.backgroundWithStripes = backgroundWithStripes;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Only JComponent values are shown as themselves; everything else is shown as text.
		if (!(value instanceof JComponent)) {
			return textRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		JComponent component = (JComponent) value;
		// The value component itself is returned, so opacity, colours and border are set on every
		// call. Otherwise the settings from the last cell painted would carry over.
		component.setOpaque(defaultOpaque);
		if (isSelected) {
			component.setBackground(table.getSelectionBackground());
			component.setForeground(table.getSelectionForeground());
		} else {
			// Stripes go on odd view rows (1, 3, ...) and show only when the component is opaque.
			component.setBackground(backgroundWithStripes && row % 2 == 1 ? STRIPE_COLOR : table.getBackground());
			component.setForeground(table.getForeground());
		}
		// A null border removes the focus border left by an earlier paint.
		component.setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null);
		return component;
	}
}
