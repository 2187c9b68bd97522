package pl.com.galmelix.util.swing;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * A flatter look for tabbed panes: no focus rectangle on the selected tab and no border around
 * the content, only the line under the tabs.
 */
public class ExtBasicTabbedPaneUI extends BasicTabbedPaneUI {

	/**
	 * An empty body paints no focus rectangle.
	 */
	protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex,
			Rectangle iconRect, Rectangle textRect, boolean isSelected) {
	}

	protected Insets getContentBorderInsets(int tabPlacement) {
		// One pixel at the top only, for any tab placement, so the content fills the rest.
		return new Insets(1, 0, 0, 0);
	}

	/**
	 * The empty edge painters leave only the top content edge, which the base class paints under
	 * the tabs.
	 */
	protected void paintContentBorderLeftEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y,
			int w, int h) {
	}

	protected void paintContentBorderRightEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y,
			int w, int h) {
	}

	protected void paintContentBorderBottomEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y,
			int w, int h) {
	}
}
