package pl.com.galmelix.crypto.library.gui.listener;

import java.awt.image.BufferedImage;

import com.lowagie.text.Rectangle;

/** Słuchacz obszaru podpisu zaznaczanego na stronie PDF (podgląd widocznego podpisu). */
public interface SignatureAreaListener {

	/** Obszar, obraz lub strona podpisu się zmieniły. */
	void areaChanged(String filePath, BufferedImage image, Rectangle area, int pageNumber, Integer pageLabel);

	/** Czy zaznaczony obszar nadaje się na podpis. */
	void setAreaValid(boolean valid);
}
