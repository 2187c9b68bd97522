/*
 * Passes each action event and the stored viewer to PdfPageViewer.invokeGoFirstPage, not to
 * invokeOnFirstPage.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetListener implements ActionListener {
	final PdfPageViewer viewer;

	ResetListener(PdfPageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PdfPageViewer.invokeGoFirstPage(viewer, e);
	}
}
