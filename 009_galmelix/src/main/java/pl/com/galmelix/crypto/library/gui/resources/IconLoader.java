package pl.com.galmelix.crypto.library.gui.resources;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Obrazy okien biblioteki, czytane z zasobów (ścieżka względem tego pakietu albo bezwzględna, od "/").
 * Brak zasobu daje null.
 */
public final class IconLoader {

	private IconLoader() {
	}

	public static Image loadImage(String name) {
		URL url = IconLoader.class.getResource(name);
		// Toolkit loads the image lazily, so a broken image file still gives a non-null result.
		return url == null ? null : Toolkit.getDefaultToolkit().getImage(url);
	}

	public static Image load(String name) {
		return loadImage(name);
	}

	public static ImageIcon loadIcon(String name) {
		URL url = IconLoader.class.getResource(name);
		// Unlike loadImage, ImageIcon waits for the image to load before returning.
		return url == null ? null : new ImageIcon(url);
	}
}
