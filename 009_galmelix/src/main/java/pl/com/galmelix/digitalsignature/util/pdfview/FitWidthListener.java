/*
 * Each action event goes, with the stored viewer, to PdfPageViewer.invokeOnFitWidth, which is
 * distinct from invokeFitWidth; no other state.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FitWidthListener implements ActionListener {
	final PdfPageViewer viewer;

	FitWidthListener(PdfPageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PdfPageViewer.invokeOnFitWidth(viewer, e);
	}
}
