/*
 * On each slider change, reads the slider's current value and applies it as the text area's font
 * size.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.Font;

import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Suwak rozmiaru czcionki panelu tekstowego: ustawia rozmiar czcionki pola tekstowego. */
class SliderListener implements ChangeListener {
	final TextPanel panel;

	SliderListener(TextPanel panel) {
		this.panel = panel;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		JTextArea textArea = TextPanel.getTextArea(panel);
		Font font = textArea.getFont();
		// Deriving from the current font keeps its family and style, and the float cast selects
		// deriveFont(float), which sets the size; deriveFont(int) would set the style.
		textArea.setFont(font.deriveFont((float) TextPanel.getSlider(panel).getValue()));
	}
}
