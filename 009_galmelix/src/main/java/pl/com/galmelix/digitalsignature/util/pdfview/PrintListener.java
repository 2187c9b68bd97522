/*
 * Passes each action event and the stored viewer to PdfPageViewer.invokeFitWidth, not to
 * invokeOnFitWidth.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintListener implements ActionListener {
	final PdfPageViewer viewer;

	PrintListener(PdfPageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PdfPageViewer.invokeFitWidth(viewer, e);
	}
}
