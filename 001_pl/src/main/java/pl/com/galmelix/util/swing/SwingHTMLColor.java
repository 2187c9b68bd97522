package pl.com.galmelix.util.swing;

import java.awt.Color;

/**
 * HTML's named colours that {@link Color} lacks.
 */
public final class SwingHTMLColor {

	/** HTML {@code orange}, #FFA500. */
	public static final Color ORANGE = new Color(0xFF, 0xA5, 0x00);

	/** HTML {@code orangered}, #FF4500. */
	public static final Color ORANGE_RED = new Color(0xFF, 0x45, 0x00);

	/**
	 * The class holds constants only and is never instantiated.
	 */
	private SwingHTMLColor() {
	}
}
