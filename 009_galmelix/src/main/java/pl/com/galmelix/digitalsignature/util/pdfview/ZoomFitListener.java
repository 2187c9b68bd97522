/*
 * Passes each action event and the stored viewer to PdfPageViewer.invokeGoNextPage, not to
 * invokeOnNextPage.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomFitListener implements ActionListener {
	final PdfPageViewer viewer;

	ZoomFitListener(PdfPageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PdfPageViewer.invokeGoNextPage(viewer, e);
	}
}
