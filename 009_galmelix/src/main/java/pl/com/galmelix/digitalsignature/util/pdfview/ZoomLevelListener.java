/*
 * Each action event goes, with the stored viewer, to PdfPageViewer.invokeFitHeight, which is
 * distinct from invokeOnFitHeight; no other state.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomLevelListener implements ActionListener {
	final PdfPageViewer viewer;

	ZoomLevelListener(PdfPageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PdfPageViewer.invokeFitHeight(viewer, e);
	}
}
