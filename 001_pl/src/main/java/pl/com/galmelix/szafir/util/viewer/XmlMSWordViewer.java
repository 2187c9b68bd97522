/*
 * Renders a Word XML document as HTML. The file is run through an XSLT stylesheet loaded from
 * resources, and the resulting HTML is kept in memory and handed to an embedded native browser.
 * Output of two characters or fewer counts as an invalid document and makes open throw, so
 * ViewerPanel falls back to another viewer.
 */
package pl.com.galmelix.szafir.util.viewer;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.StringUtil;

/**
 * Klasa do podglądu dokumentów xml MSWord
 */
public class XmlMSWordViewer extends AbstractViewer {
	
	private JWebBrowser webBrowser = null;
	private String htmlContent = null;
	
	public XmlMSWordViewer(boolean smallMode) {
		super(smallMode);
		initComponents();
		System.setProperty("sun.awt.disableMixing", "true");
	}

	private void initComponents() {
		setLayout(new BorderLayout());
	}
	
	/** {@inheritDoc}. */
	@Override
	public void open(File file) throws Exception {
		if (webBrowser != null) {
			close();
		}
		NativeInterface.open();
		webBrowser = new JWebBrowser();
		webBrowser.setBarsVisible(false);
		removeAll();
		add(webBrowser, BorderLayout.CENTER);
		InputStream xslInputStream = ResourceManager.getInputStreamByRelativePath("word2html.xsl");
		TransformerFactory factory = TransformerFactory.newInstance();
		try {
			// Sets the JAXP attribute that governs access to external DTDs. A factory that does
			// not know the attribute throws IllegalArgumentException, which is ignored so the
			// transformation proceeds without it.
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		} catch (IllegalArgumentException ex) {
			// implementacja nie obsługuje tego atrybutu
		}
		// Any stylesheet or transformation error propagates out of open, and ViewerPanel treats it
		// as a failed view.
		Transformer transformer = factory.newTransformer(new StreamSource(xslInputStream));
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		transformer.transform(new StreamSource(file), new StreamResult(buffer));
		// The bytes are decoded with the platform default charset.
		htmlContent = new String(buffer.toByteArray());
		
		// For example, the output "ok" has length 2 and is rejected, while "<p>" with length 3 is
		// accepted.
		if (!StringUtil.isEmpty(htmlContent) && htmlContent.length() > 2) {
			// invokeAndWait blocks the calling thread until the content is set, so it must not be
			// called from the event thread; ViewerPanel calls open from its worker thread.
			EventQueue.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					webBrowser.setHTMLContent(htmlContent);
					webBrowser.setDefaultPopupMenuRegistered(false);
					NativeInterface.runEventPump();
				}
			});
		} else {
			// Closing before throwing releases the native peer of the browser created above.
			close();
			throw new Exception("Invalid Document");
		}
	}
	
	/** {@inheritDoc}. */
	@Override
	public void close() {
		// Captured so that the queued disposal affects the browser present at this call even if
		// open later replaces the field.
		final JWebBrowser browser = webBrowser;
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				browser.setHTMLContent("<html></html>");
				browser.disposeNativePeer();
				NativeInterface.runEventPump();
			}
		});
	}
	
	@Override
	public void resize() {
		if (webBrowser != null) {
			webBrowser.repaint();
		}
	}
}
