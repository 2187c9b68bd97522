/*
 * Each action event goes, with the stored viewer, to the static PdfPageViewer.invokeOnFirstPage;
 * the listener keeps no other state.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstPageListener implements ActionListener {
	final PdfPageViewer viewer;

	FirstPageListener(PdfPageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PdfPageViewer.invokeOnFirstPage(viewer, e);
	}
}
