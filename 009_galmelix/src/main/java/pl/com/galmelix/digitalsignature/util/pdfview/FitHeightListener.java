/*
 * Each action event goes, with the stored viewer, to the static PdfPageViewer.invokeOnFitHeight;
 * the listener keeps no other state.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FitHeightListener implements ActionListener {
	final PdfPageViewer viewer;

	FitHeightListener(PdfPageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PdfPageViewer.invokeOnFitHeight(viewer, e);
	}
}
