/*
 * Each action event goes, with the stored viewer, to PdfPageViewer.invokeGoPreviousPage, which is
 * distinct from invokeOnPreviousPage; no other state.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomResetListener implements ActionListener {
	final PdfPageViewer viewer;

	ZoomResetListener(PdfPageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PdfPageViewer.invokeGoPreviousPage(viewer, e);
	}
}
