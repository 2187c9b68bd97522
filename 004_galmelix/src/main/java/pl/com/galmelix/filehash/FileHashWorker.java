/*
 * Runs on its own thread to show pending data inside a ResultPanel. run first puts up a waiting
 * label. buildResult then picks a reader that fits the data, checks the data against an expected
 * hash when one is set, and loads it into that reader. run finally places the reader in the target
 * panel or shows a message. All shared state (file, viewer, context, busy flag, buttons) goes
 * through ResultPanel's static accessors, which this worker both reads and rewrites. setUri must
 * be called before start for the URI to appear in hash-mismatch messages.
 */
package pl.com.galmelix.filehash;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.CryptoUtils;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.digitalsignature.util.pdfview.ReaderFactory;
import pl.com.galmelix.transport.DataContainer;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.FileTypeResolver;

class FileHashWorker extends Thread {    
	private JPanel panel;
	/**
	 * With 0 the work stops after the hash check and no viewer is built, 2 uses the generic reader
	 * from newReader, and any other value loads the reader class named by the lookup; buildResult
	 * may change it to 2.
	 */
	private int mode;
	private String algorithm;
	private URI uri;
	final ResultPanel owner;
	/**
	 * Entries 0, 1, 3, 4 and 5 are used as MessageManager keys; entry 2 is a prefix joined to a
	 * detected file type to form a lookup key.
	 */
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
		// Each character is XORed with one of five keys picked by its index modulo 5, so applying
		// the same method again restores the input; the result is interned.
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
	
	public FileHashWorker(ResultPanel owner, JPanel panel, int mode, String algorithm) {
		super();
		this.owner = owner;
		// uri stays null until setUri is called; while null, mismatch messages name the algorithm
		// string instead.
		this.panel = null;
		this.uri = null;
		this.panel = panel;
		this.mode = mode;
		this.algorithm = algorithm;
	}
	
	public void run() {
		
		
		// Marks the owner busy for the run; it is set back to false only at the end of run.
		ResultPanel.getState(this.owner).value = true;
		JLabel label = new JLabel(MessageManager.getMessage(STRINGS[0]));
		label.setHorizontalAlignment(JLabel.CENTER);
		this.owner.removeAll();
		this.owner.add(label);
		this.owner.updateUI();
		
		// Does all detection, hash checking and loading; a non-null return is error text to show
		// to the user.
		String status = buildResult(ResultPanel.getPendingData(this.owner), label.getWidth(), label.getHeight());
		// This local shadows the field; the field (this.panel) is the container that receives the
		// viewer.
		final JPanel panel;
		
		ResultPanel.getPrimaryButton(this.owner).setEnabled(true); 
		
		ResultPanel.getSecondaryButton(this.owner).setEnabled(true);
		
		if (status != null) owner.showMessage(status);
		panel = ResultPanel.getViewer(this.owner);
		
		// If a viewer exists, it replaces the target panel's contents; otherwise the owner shows
		// the error or a default text.
		if (panel != null) {
			this.panel.removeAll();
			this.panel.add(ResultPanel.getViewer(this.owner));			
			this.panel.updateUI();
		}
		else  {
			if (status != null)
				owner.showMessage(status);
			else owner.showText(MessageManager.getMessage(STRINGS[1]));			
		}
		
		ResultPanel.getState(this.owner).value = false;
	}

	/**
	 * Picks a viewer for the source, checks the expected hash and loads the content.
	 * @return error message, or null on success
	 */
	private String buildResult(Object source, int width, int height) {
		Object result = source;
		String data = null;
		String hash = null;
		
		ReaderFactory formatter = ReaderFactory.getInstance();
		
		// A String source is used directly as the lookup key and stays the content to load; byte
		// and container sources are typed by their contents first.
		if (source instanceof String) {
			data = formatter.lookup((String) source);
		}
		else if (source instanceof byte[]) {
			hash = FileTypeResolver.getFileType((byte[]) source);
			data = formatter.lookup(new StringBuffer(STRINGS[2]).append(hash).toString());
		}
		else if (source instanceof DataContainer) {			
			try {
				DataContainer file = (DataContainer) source;
				// The container's file is stored on the owner first; its content bytes are used
				// instead when there is no file or its path does not exist.
				ResultPanel.setFile(this.owner, file.getFile());				
				if (ResultPanel.getFile(this.owner) == null) {
					result = file.getContent();
					hash = FileTypeResolver.getFileType((byte[]) result);
				}
				else if (!CryptoUtils.fileExists(ResultPanel.getFile(this.owner).getPath())) {
					result = file.getContent();
					hash = FileTypeResolver.getFileType((byte[]) result);
				}
				else {
					hash = new FileTypeResolver().getFileType(ResultPanel.getFile(this.owner));
					result = ResultPanel.getFile(this.owner);				
				}
				// Enveloped content, when present, replaces the content chosen above, but the type
				// detected above is kept.
				if (file.hasContent())
					result = file.getEnvelopedContent();
				data = formatter.lookup(new StringBuffer(STRINGS[2]).append(hash).toString());
			}
			catch (TransportException ex) {
				// Transport, I/O and unexpected failures share message 5; provider failures use
				// message 4.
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
		
		// The context records the stored file when there is one, otherwise the content bytes.
		ResultPanel.getContext(this.owner).setSourceName(algorithm);
		if (ResultPanel.getFile(this.owner) != null)
			ResultPanel.getContext(this.owner).setSourceFile(ResultPanel.getFile(this.owner));
		else ResultPanel.getContext(this.owner).setSourceData((byte[]) result);
		
		// A file is hashed with the default digest and bytes with the provider's message hash; a
		// mismatch or a hashing failure drops the viewer and returns message 3.
		byte[] expectedHash = ResultPanel.getData(this.owner);
		if (expectedHash != null) {
			try {
				PublicProvider provider = new PublicProvider();
				byte[] actualHash = result instanceof File
						? provider.hashFile((File) result, SupportedDigestAlgorithm.getDefault())
						: provider.hashMessage((byte[]) result);
				if (!CommonUtils.compareBuffers(ResultPanel.getData(this.owner), actualHash)) {
					ResultPanel.setViewer(this.owner, null);					
					if (uri != null)
						return MessageFormat.format(MessageManager.getMessage(STRINGS[3]), uri.toString());
					else return MessageFormat.format(MessageManager.getMessage(STRINGS[3]), algorithm);
				}
			} catch (ProviderException | FileNotFoundException e) {
				ResultPanel.setViewer(this.owner, null);
				if (uri != null) return MessageFormat.format(MessageManager.getMessage(STRINGS[3]), uri.toString());
				else return MessageFormat.format(MessageManager.getMessage(STRINGS[3]), algorithm);
			}
		}
		
		// No reader class was found, so unless mode is 0 the generic reader is forced and the hex
		// button selected; this keeps Class.forName from ever receiving null.
		if (data == null) {
			if (this.mode != 0) {
				this.mode = 2;
				ResultPanel.getContext(this.owner).getHexButton().setSelected(true);
			}
		}
		// Export is disabled whenever no reader type was found, whatever the mode.
		if (data == null) ResultPanel.getContext(this.owner).getExportButton().setEnabled(false);

		// Mode 0 ends here: the hash is checked and the context set, but no viewer is created or
		// loaded.
		if (mode == 0)
			return null;
		
		if (mode == 2) {
			ResultPanel.setViewer(this.owner, formatter.newReader(ResultPanel.isCompact(this.owner)));
		}
		else {
			// An existing viewer is reused only when its class name equals the looked-up name;
			// otherwise it is cleared and replaced.
			if (ResultPanel.getViewer(this.owner) != null) {
				if (!ResultPanel.getViewer(this.owner).getClass().getName().equals(data)) {
					ResultPanel.getViewer(this.owner).clear();
					ResultPanel.setViewer(this.owner, null);
				}
			}
			
			if (ResultPanel.getViewer(this.owner) == null) {
				try {
					ResultPanel.setViewer(this.owner, formatter.createReader(Class.forName(data), ResultPanel.isCompact(this.owner)));
				}
				catch (ClassNotFoundException ex) {
					// An unknown class name falls back to the default reader instead of failing.
					ResultPanel.setViewer(this.owner, formatter.fallback(ResultPanel.isCompact(this.owner)));
				}
			}
		}

		ResultPanel.getViewer(this.owner).setSize(width, height);
		
		try {
			// start and stop bracket the load; stop runs only when loading returns normally.
			ResultPanel.getSettings(this.owner).start();
			if (result instanceof String) {
				ResultPanel.getViewer(this.owner).loadText((String) result);
				ResultPanel.getSettings(this.owner).stop();
				return null;
			}
			else if (result instanceof byte[]) {
				ResultPanel.getViewer(this.owner).setData((byte[]) result, algorithm);
				ResultPanel.getSettings(this.owner).stop();
				return null;
			}
			else if (result instanceof File) {
				ResultPanel.getViewer(this.owner).loadFile((File) result);
			}
			ResultPanel.getSettings(this.owner).stop();
			return null;
		}
		catch (OutOfMemoryError ex) {
			
			// On running out of memory, the viewer is released and a collection is requested
			// before one retry with the fallback reader; if that also fails, the owner is emptied
			// and the viewer left null.
			ResultPanel.getViewer(this.owner).clear();
			ResultPanel.setViewer(this.owner, null);
			System.gc();
			ResultPanel.setViewer(this.owner, formatter.fallback(ResultPanel.isCompact(this.owner)));

			try {
				if (result instanceof String) {
					ResultPanel.getViewer(this.owner).loadText((String) result);
					return null;
				}
				else if (result instanceof byte[]) {
					ResultPanel.getViewer(this.owner).setData((byte[]) result, algorithm);
					return null;
				}
				else if (result instanceof File) {
					ResultPanel.getViewer(this.owner).loadFile((File) result);
					return null;
				}
			}
			catch (Exception ex2) {
				ResultPanel.setViewer(this.owner, null);
				this.owner.removeAll();
			}
						
		}
		catch (Exception ex) {
			// Any other load failure retries once with the fallback reader, without clearing the
			// old viewer first.
			ResultPanel.setViewer(this.owner, formatter.fallback(ResultPanel.isCompact(this.owner)));

			try {
				if (result instanceof String) {
					ResultPanel.getViewer(this.owner).loadText((String) result);
					return null;
				}
				else if (result instanceof byte[]) {
					ResultPanel.getViewer(this.owner).setData((byte[]) result, algorithm);
					return null;
				}
				else if (result instanceof File) {
					ResultPanel.getViewer(this.owner).loadFile((File) result);
					return null;
				}
			}
			catch (Exception ex2) {
				ResultPanel.setViewer(this.owner, null);
				this.owner.removeAll();
			}
		}
		
		return null;
	}

	/**
	 * Must be set before the thread starts to affect the mismatch messages built in buildResult.
	 */
	public void setUri(URI uri) {
		this.uri = uri;
	}
	
}
