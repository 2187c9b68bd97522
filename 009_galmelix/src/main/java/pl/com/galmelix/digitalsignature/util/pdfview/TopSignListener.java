/*
 * Hands every action event to PdfPageViewer.invokeOpenFile along with the stored viewer, as
 * BottomSignListener does.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TopSignListener implements ActionListener {
	final PdfPageViewer viewer;

	TopSignListener(PdfPageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PdfPageViewer.invokeOpenFile(viewer, e);
	}
}
