package pl.com.galmelix.filehash;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galmelix.crypto.common.utils.CheckUtils;
import pl.com.galmelix.crypto.common.utils.ContentUtils;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.TransportDocument;
import pl.com.galmelix.transport.TransportException;

class FileHashWorker extends Thread {    
	private JPanel panel;
	private int mode;
	private String algorithm;
	private URI uri;
	final ContentPanel owner;
	private static final String[] STRINGS = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};
	
	/**
	 * Decodes an XOR-encoded string constant.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 92;
					break;
				case 1:
					key = 2;
					break;
				case 2:
					key = 101;
					break;
				case 3:
					key = 96;
					break;
				default:
					key = 109;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public FileHashWorker(ContentPanel owner, JPanel panel, int mode, String algorithm) {
		super();
		this.owner = owner;
		this.panel = null;
		this.uri = null;
		this.panel = panel;
		this.mode = mode;
		this.algorithm = algorithm;
	}
	
	public void run() {
		
		
		ContentPanel.getStatus(this.owner).busy = true;
		JLabel label = new JLabel(MessageManager.getMessage(STRINGS[0]));
		label.setHorizontalAlignment(0);
		this.owner.removeAll();
		this.owner.add(label);
		this.owner.updateUI();
		
		String status = buildResult(ContentPanel.getSource(this.owner), label.getWidth(), label.getHeight());
		final JPanel panel;
		
		ContentPanel.getCopyButton(this.owner).setEnabled(true); 
		
		ContentPanel.getSaveButton(this.owner).setEnabled(true);
		
		if (status != null) owner.setStatusText(status);
		panel = ContentPanel.getViewer(this.owner);
		
		if (panel != null) {
			this.panel.removeAll();
			this.panel.add(ContentPanel.getViewer(this.owner));			
			this.panel.updateUI();
		}
		else  {
			if (status != null)
				owner.setStatusText(status);
			else owner.setStatusMessage(MessageManager.getMessage(STRINGS[1]));			
		}
		
		ContentPanel.getStatus(this.owner).busy = false;
	}

	/**
	 * Picks a viewer for the source, checks the expected hash and loads the content.
	 * @return error message, or null on success
	 */
	private String buildResult(Object source, int width, int height) {
		Object result = source;
		String data = null;
		String hash = null;
		
		TextFormatter formatter = TextFormatter.getInstance();
		
		if (source instanceof String) {
			data = formatter.format((String) source);
		}
		else if (source instanceof byte[]) {
			hash = ContentUtils.describe((byte[]) source);
			data = formatter.format(new StringBuffer(STRINGS[2]).append(hash).toString());
		}
		else if (source instanceof TransportDocument) {			
			try {
				TransportDocument file = (TransportDocument) source;
				ContentPanel.setFile(this.owner, file.getFile());				
				if (ContentPanel.getFile(this.owner) == null) {
					result = file.getBytes();
					hash = ContentUtils.describe((byte[]) result);
				}
				else if (!CheckUtils.exists(ContentPanel.getFile(this.owner))) {
					result = file.getBytes();
					hash = ContentUtils.describe((byte[]) result);
				}
				else {
					hash = ContentUtils.describe(ContentPanel.getFile(this.owner));
					result = ContentPanel.getFile(this.owner);				
				}
				if (file.hasContent())
					result = file.getContent();
				data = formatter.format(new StringBuffer(STRINGS[2]).append(hash).toString());
			}
			catch (TransportException ex) {
				return MessageFormat.format(MessageManager.getMessage(STRINGS[5]), ex.getMessage());
			}
			catch (IOException ex) {
				return MessageFormat.format(MessageManager.getMessage(STRINGS[5]), ex.getMessage());
			}
			catch (ProviderException ex) {
				return MessageFormat.format(MessageManager.getMessage(STRINGS[4]), ex.getMessage());
			}
			catch (Exception ex) {
				return MessageFormat.format(MessageManager.getMessage(STRINGS[5]), ex.getMessage());
			}
			
		}
		
		ContentPanel.getToolbar(this.owner).setSourceName(algorithm);
		if (ContentPanel.getFile(this.owner) != null)
			ContentPanel.getToolbar(this.owner).setSourceFile(ContentPanel.getFile(this.owner));
		else ContentPanel.getToolbar(this.owner).setSourceData((byte[]) result);
		
		byte[] expectedHash = ContentPanel.getExpectedHash(this.owner);
		if (expectedHash != null) {
			try {
				PublicProvider provider = new PublicProvider();
				byte[] actualHash = provider.hashMessage((byte[]) result);
				if (!CheckUtils.areEqual(ContentPanel.getExpectedHash(this.owner), actualHash)) {
					ContentPanel.setViewer(this.owner, null);					
					if (uri != null)
						return MessageFormat.format(MessageManager.getMessage(STRINGS[3]), uri.toString());
					else return MessageFormat.format(MessageManager.getMessage(STRINGS[3]), algorithm);
				}
			} catch (ProviderException e) {
				ContentPanel.setViewer(this.owner, null);
				if (uri != null) return MessageFormat.format(MessageManager.getMessage(STRINGS[3]), uri.toString());
				else return MessageFormat.format(MessageManager.getMessage(STRINGS[3]), algorithm);
			}
		}
		
		if (data == null) {
			if (this.mode != 0) {
				this.mode = 2;
				ContentPanel.getToolbar(this.owner).getHexButton().setSelected(true);
			}
		}
		if (data == null) ContentPanel.getToolbar(this.owner).getExportButton().setEnabled(false);

		if (mode == 0)
			return null;
		
		if (mode == 2) {
			ContentPanel.setViewer(this.owner, formatter.createHexViewer(ContentPanel.getEncodingName(this.owner)));
		}
		else {
			if (ContentPanel.getViewer(this.owner) != null) {
				if (!ContentPanel.getViewer(this.owner).getClass().getName().equals(data)) {
					ContentPanel.getViewer(this.owner).clear();
					ContentPanel.setViewer(this.owner, null);
				}
			}
			
			if (ContentPanel.getViewer(this.owner) == null) {
				try {
					ContentPanel.setViewer(this.owner, formatter.createViewer(Class.forName(data), ContentPanel.getEncodingName(this.owner)));
				}
				catch (ClassNotFoundException ex) {
					ContentPanel.setViewer(this.owner, formatter.createDefaultViewer(ContentPanel.getEncodingName(this.owner)));
				}
			}
		}

		ContentPanel.getViewer(this.owner).setSize(width, height);
		
		try {
			ContentPanel.getLoader(this.owner).update();
			if (result instanceof String) {
				ContentPanel.getViewer(this.owner).loadText((String) result);
				ContentPanel.getLoader(this.owner).show();
				return null;
			}
			else if (result instanceof byte[]) {
				ContentPanel.getViewer(this.owner).setData((byte[]) result, algorithm);
				ContentPanel.getLoader(this.owner).show();
				return null;
			}
			else if (result instanceof File) {
				ContentPanel.getViewer(this.owner).loadFile((File) result);
			}
			ContentPanel.getLoader(this.owner).show();
			return null;
		}
		catch (OutOfMemoryError ex) {
			
			ContentPanel.getViewer(this.owner).clear();
			ContentPanel.setViewer(this.owner, null);
			System.gc();
			ContentPanel.setViewer(this.owner, formatter.createDefaultViewer(ContentPanel.getEncodingName(this.owner)));

			try {
				if (result instanceof String) {
					ContentPanel.getViewer(this.owner).loadText((String) result);
					return null;
				}
				else if (result instanceof byte[]) {
					ContentPanel.getViewer(this.owner).setData((byte[]) result, algorithm);
					return null;
				}
				else if (result instanceof File) {
					ContentPanel.getViewer(this.owner).loadFile((File) result);
					return null;
				}
			}
			catch (Exception ex2) {
				ContentPanel.setViewer(this.owner, null);
				this.owner.removeAll();
			}
						
		}
		catch (Exception ex) {
			ContentPanel.setViewer(this.owner, formatter.createDefaultViewer(ContentPanel.getEncodingName(this.owner)));

			try {
				if (result instanceof String) {
					ContentPanel.getViewer(this.owner).loadText((String) result);
					return null;
				}
				else if (result instanceof byte[]) {
					ContentPanel.getViewer(this.owner).setData((byte[]) result, algorithm);
					return null;
				}
				else if (result instanceof File) {
					ContentPanel.getViewer(this.owner).loadFile((File) result);
					return null;
				}
			}
			catch (Exception ex2) {
				ContentPanel.setViewer(this.owner, null);
				this.owner.removeAll();
			}
		}
		
		return null;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}
	
}
