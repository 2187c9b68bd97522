package pl.com.galmelix.digitalsignature.util.pdfview;

/**
 * Shows the given (transformed) document text in the panel's browser; run on the event thread.
 */
class ShowXmlTask implements Runnable {

	private final BrowserPanel panel;
	private final String content;

	ShowXmlTask(BrowserPanel panel, String content) {
		this.panel = panel;
		this.content = content;
	}

	public void run() {
		// Replaces whatever the browser showed before with this text, set as HTML content.
		BrowserPanel.getBrowser(panel).setHTMLContent(content);
	}
}
