/*
 * Renders an HTML string in an embedded native browser. open() reads a file as text and passes it
 * to show(), which disposes any earlier browser, builds a fresh one filling the panel and loads
 * the markup on the event thread; close() clears and disposes the current one.
 */
package pl.com.galmelix.szafir.util.viewer;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.io.File;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.StringUtil;

/**
* HtmlWebBrowserViewer.
*/
public class HtmlWebBrowserViewer extends AbstractViewer {
	private JWebBrowser webBrowser = null;
	private String htmlContent = null;

/**
 * Constructor.
 */
	public HtmlWebBrowserViewer(boolean smallMode) {
		super(smallMode);
		initComponents();

		System.setProperty("sun.awt.disableMixing", "true");
	}

	private void initComponents() {
		setLayout(new BorderLayout());
	}

	public void open(File file) throws Exception {
		String html = FileUtil.loadTextFile(file);
		show(html);
	}

	public void close() {
		// dispose the browser that is current now, not the one present when the task runs
		final JWebBrowser browser = webBrowser;
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				browser.setHTMLContent("<html></html>");
				browser.disposeNativePeer();

				NativeInterface.runEventPump();
			}
		});
	}

	/**
	 * Each call replaces the browser instead of reloading it. Text that is empty or at most 2
	 * characters long, such as "ab", is rejected after the new browser is added; that browser is
	 * disposed before the exception is thrown.
	 */
	public void show(String html) throws Exception {
		if (webBrowser != null) {
			close();
		}

		NativeInterface.open();

		webBrowser = new JWebBrowser();
		webBrowser.setBarsVisible(false);

		removeAll();
		add(webBrowser, BorderLayout.CENTER);

		htmlContent = html;
		if (StringUtil.isEmpty(htmlContent) || htmlContent.length() <= 2) {
			close();
			throw new Exception("Invalid Document");
		}

		// The markup is loaded later on the event thread, after this method has returned.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				webBrowser.setHTMLContent(htmlContent);
				webBrowser.setDefaultPopupMenuRegistered(false);

				NativeInterface.runEventPump();
			}
		});
	}

	public void resize() {
		if (webBrowser != null) {
			webBrowser.repaint();
		}
	}
}
