package pl.com.galmelix.digitalsignature.util.pdfview;

import javax.swing.SwingUtilities;

import chrriis.dj.nativeswing.NSSystemProperty;
import chrriis.dj.nativeswing.NativeSwing;
import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.NativeInterfaceListener;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import java.awt.BorderLayout;
import java.io.File;
import java.io.UnsupportedEncodingException;

import pl.com.galmelix.filehash.FileViewPanel;
import pl.com.galmelix.xml.XmlUtils;

/**
 * The panel, that shows the XML content in Web Browser (internal or native). It
 * uses NativeSwing to display it. It also may transform the content by an
 * XSL stylesheet if an XSL href is included. It does not ask for confirmation, if there is a
 * possibility of remote content - everything is immediately put out.
 */
public class BrowserPanel extends FileViewPanel 
		implements NativeInterfaceListener {

	/** Generated serial version UID. */
	private static final long serialVersionUID = 1L;

	/** Internal browser. */
	private JWebBrowser browser;

	/** True, if the native interface is successfully initiated. */
	private boolean nativeReady;

	/**
	 * Constructor. Registers this panel as a native interface listener,
	 * unless the deployment type is the excluded one.
	 * @param hasOptionalPanel
	 *            Specify true, if the optional panel should be visible.
	 */
	public BrowserPanel(final boolean hasOptionalPanel) {
		super(hasOptionalPanel);

		nativeReady = false;
		if (strings[9].equals(NSSystemProperty.DEPLOYMENT_TYPE.get())) {
			return;
		}
		NativeInterface.addNativeInterfaceListener(this);
	}

	/**
	 * Inits browser.
	 */
	private void initBrowser() {
		if (!strings[0].equals(NSSystemProperty.DEPLOYMENT_TYPE.get()) 
                && !nativeReady) {
			NativeInterface.open();
		}
		setLayout(new BorderLayout());

		if (browser != null) {
			return;
		}
		browser = new JWebBrowser(JWebBrowser.destroyOnFinalization(),
				JWebBrowser.proxyComponentHierarchy());
		browser.setBarsVisible(false);
		browser.setStatusBarVisible(false);
		browser.setFocusable(false);
		browser.requestFocus(false);
	}

	/**
	 * Close native interface. Filters deployment type and nativeReady state.
	 */
	@Override
	public synchronized  void clear() {
		if (!strings[9].equals(
				NSSystemProperty.DEPLOYMENT_TYPE.get()) && nativeReady) {
			NativeInterface.close();
		}
	}

	/**
	 * Loads file selected by given name. A relative name is prefixed with
	 * a directory taken from a system property.
	 * @param fileName
	 *            File to be loaded.
	 * @throws Exception
	 *             In case of any problems.
	 */
	@Override
	public void loadText(final String fileName) throws Exception {
		String fName = fileName;
		File f = new File(fName);
		if (!f.isAbsolute()) { 
			fName = System.getProperty(strings[8]) 
					+ File.separatorChar + fName;
		}
		initBrowser();
		javax.swing.SwingUtilities.invokeLater(new OpenFileTask(this, fName));
		add(browser, 0);
	}

	/**
	 * Loads bytes and creates panel to display data.
	 * @param content
	 *            Content to be displayed.
	 * @param source
	 *            Source description of content.
	 * @throws Exception
	 *             In case of any problems.
	 */
	@Override
	public void setData(final byte[] content,
			final String source) throws Exception {
		String transformedContent = transformXml(content);
		initBrowser();
		javax.swing.SwingUtilities.invokeLater(new ShowXmlTask(this, 
		        transformedContent));
		add(browser, 0);
	}

	/**
	 * Shows the given file in the browser.
	 * @param f
	 *            Source file to show.
	 * @throws Exception
	 *             In case of any problems.
	 */
	@Override
	public void loadFile(final File f) throws Exception {
		String name = f.getAbsolutePath();
		initBrowser();
		SwingUtilities.invokeLater(new OpenFileTask(this, name));
		add(browser, 0);
	}
	

	/**
	 * Repaints the browser; errors are ignored.
	 */
	@Override
    public void refresh() {
		try {
			browser.repaint();
		} catch (Exception e) {
		}
	}


    /**
     * Do XML transform, by checking XSL href address. If it is not specified,
     * then simply load XML in browser as it was, making string from bytes array.
     * @param xmlData
     *            XML content.
     * @return Transformed content, plain content or an error description.
     */
    private synchronized String transformXml(final byte[] xmlData) {

        String result = null;
        String xslAddr = null;
        javax.xml.parsers.SAXParserFactory f = 
            javax.xml.parsers.SAXParserFactory.newInstance();
        javax.xml.transform.Transformer transformer = null;
        XmlHandler handler = null;
        javax.xml.transform.TransformerFactory factory = 
            javax.xml.transform.TransformerFactory.newInstance();
        javax.xml.parsers.SAXParser p = null;
        java.io.ByteArrayInputStream bais = null;
        try {
            XmlUtils.applySecureFeatures(f);
            // disable extension functions in the loaded stylesheet
            factory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // keep the transformer from loading external DTDs
            try {
                factory.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_DTD, "");
            } catch (IllegalArgumentException e) {
                // attribute not supported by this implementation
            }
            p = f.newSAXParser();
            handler = new XmlHandler(this);
            bais = new java.io.ByteArrayInputStream(xmlData);
            p.parse(bais, handler);
            bais.reset();
            xslAddr = handler.getStylesheetHref();
            if (xslAddr != null) {
                java.net.URI uri = new java.net.URI(xslAddr);
                if (!uri.isAbsolute()) {
                    java.net.URI baseUri = 
                        pl.com.galmelix.digitalsignature.util.UriProvider.getBaseUri();
                    if (baseUri != null) {
                        java.net.URI basePath = 
                            pl.com.galmelix.digitalsignature.util.UriProvider.getBaseUri();
                        xslAddr = basePath.toString() 
                            + xslAddr;
                        uri = new java.net.URI(xslAddr);
                    }
                }
                byte[] readData = pl.com.galmelix.transport.DataReader.readData(uri);
                byte[] resultData = null;
                javax.xml.transform.Source irHandler = 
                    new javax.xml.transform.stream.StreamSource(
                            new java.io.ByteArrayInputStream(readData));
                transformer = factory.newTransformer(irHandler);
                
                // compile final data
                javax.xml.transform.Source src = 
                    new javax.xml.transform.stream.StreamSource(bais);
                java.io.ByteArrayOutputStream baos = 
                    new java.io.ByteArrayOutputStream();
                javax.xml.transform.Result res = 
                    new javax.xml.transform.stream.StreamResult(baos);
                
                transformer.transform(src, res);
                
                resultData = baos.toByteArray();
                result = new String(resultData, strings[5]);
            }
            else {
                result = new String(xmlData, strings[7]);
            }
        } catch (Exception e) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(strings[6])
                    .append(e.getMessage()).append(strings[4]);
            try {
                String s = 
                    new String(xmlData, strings[7]);
                buffer.append(s);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            buffer.append(strings[1]);
            e.printStackTrace();
            result = buffer.toString();
        }
        
        
        return result;
    }
    
    /** Decoded string table. */
	private static final String [] strings;
	static {
		String [] __values = new String[10];
		int __index = 0;
		int __mask = 84;
		
		String __code = "";
		int __length = __code.length();
		char __size = '\u0006';
		int __i = -1;

		while (__length > 0) {
			__i++;
			char[] chars = __code.substring(__i, __i + __size).toCharArray();
			int __j = 0;
			do {
				chars[__j] ^= __mask ^ (__j % 7 == 0? 15:
					__j % 7 == 1? 56:
					__j % 7 == 2? 51:
					__j % 7 == 3? 28:
					__j % 7 == 4? 66:
					__j % 7 == 5? 78: 14);
				__j++;
			} while (__j < chars.length);
			__values[__index++] = new String(chars).intern();
			if ((__i += __size) < __length) {
				__size = __code.charAt(__i);
				continue;
			}
			break;
		}

		__mask = 48;
		__code = "";
		__length = __code.length();
		__size = '\b';
		__i = -1;

		while (__length > 0) {
			__i++;
			char[] chars = __code.substring(__i, __i + __size).toCharArray();
			int __j = 0;
			do {
				chars[__j] ^= __mask ^ (__j % 7 == 0? 15:
					__j % 7 == 1? 56:
					__j % 7 == 2? 51:
					__j % 7 == 3? 28:
					__j % 7 == 4? 66:
					__j % 7 == 5? 78: 14);
				__j++;
			} while (__j < chars.length);
			__values[__index++] = new String(chars).intern();
			if ((__i += __size) < __length) {
				__size = __code.charAt(__i);
				continue;
			}
			break;
		}
		strings = __values;

		if (strings[9] != null && !strings[9].equals(
				NSSystemProperty.DEPLOYMENT_TYPE.get())) {
			System.setProperty(strings[2], strings[3]);
			NativeSwing.initialize();
		}
	}

    public void nativeInterfaceClosed() {
        nativeReady = false;
    }

    public void nativeInterfaceInitialized() {
        // simply ignore this.
        
    }

    public void nativeInterfaceOpened() {
        nativeReady = true;
    }

    static JWebBrowser getBrowser(final BrowserPanel browserPanel) {
        return browserPanel.browser;
    }
    
}
