/*
 * Each action event goes, with the stored viewer, to PdfPageViewer.invokeGoLastPage, which is
 * distinct from invokeOnLastPage; no other state.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomPresetListener implements ActionListener {
	final PdfPageViewer viewer;

	ZoomPresetListener(PdfPageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PdfPageViewer.invokeGoLastPage(viewer, e);
	}
}
