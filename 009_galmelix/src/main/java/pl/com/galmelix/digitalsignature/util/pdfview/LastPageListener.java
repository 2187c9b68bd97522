/*
 * Each action event goes, with the stored viewer, to the static PdfPageViewer.invokeOnLastPage;
 * the listener keeps no other state.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LastPageListener implements ActionListener {
	final PdfPageViewer viewer;

	LastPageListener(PdfPageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PdfPageViewer.invokeOnLastPage(viewer, e);
	}
}
