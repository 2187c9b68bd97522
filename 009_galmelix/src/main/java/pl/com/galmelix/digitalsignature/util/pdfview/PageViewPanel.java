package pl.com.galmelix.digitalsignature.util.pdfview;

import javax.swing.JPanel;

/** Panel strony dokumentu w {@link PdfPageViewer} (trzyma komponent renderujący stronę). */
class PageViewPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	final PdfPageViewer viewer;

	PageViewPanel(PdfPageViewer viewer) {
		// The viewer is set once here and is never replaced afterwards.
		this.viewer = viewer;
	}
}
