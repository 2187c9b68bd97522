package pl.com.galmelix.digitalsignature.util.pdfview;

import javax.swing.JPanel;

/** Panel wewnętrzny przechowujący treść podglądu (TextPanel go nie ustawia). */
public class ContentHolder extends JPanel {
	/**
	 * Fixed because JPanel is Serializable; it keeps the serialized form stable.
	 */
	private static final long serialVersionUID = 1L;
}
