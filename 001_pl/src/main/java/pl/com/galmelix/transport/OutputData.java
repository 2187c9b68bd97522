/*
 * Represents a destination for output data: either a URI or an in-memory buffer, plus optional
 * input bytes and a fragment. The constructor used sets the mode, toStream opens a file or buffer
 * according to the URI scheme, toBytes returns what was buffered, and closeStream releases the
 * opened stream, which finalization also does. Scheme names are built once, at class load, from
 * packed encoded text.
 */
package pl.com.galmelix.transport;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.xml.tasks.DataObject;

public class OutputData {

	private URI uri = null;
	private ByteArrayOutputStream buffer = null;
	private OutputStream stream = null;
	private byte[] inputData = null;
	private String fragment = null;
	

	/**
	 * Names matched case-insensitively against the URI scheme: entries 0 and 1 make toStream
	 * buffer in memory, entries 2 and 3 mark server storage.
	 */
	private static final String[] schemes;

	static {
		String[] decoded = new String[4];
		int count = 0;
		count = decodeStrings("", 4, 25, decoded, count);
		decodeStrings("", 5, 66, decoded, count);
		schemes = decoded;
	}

	// Decodes length-prefixed, XOR-encoded segments of the packed string into out, starting at index count.
	private static int decodeStrings(String packed, int firstLength, int key, String[] out, int count) {
		// pos starts at -1 because each loop pass first increments it, which skips the
		// length-prefix character before each segment after the first.
		int pos = -1;
		int length = firstLength;
		while (packed.length() > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 64;
						break;
					case 1:
						mask = 68;
						break;
					case 2:
						mask = 31;
						break;
					case 3:
						mask = 27;
						break;
					case 4:
						mask = 105;
						break;
					case 5:
						mask = 96;
						break;
					default:
						mask = 105;
						break;
				}
				// Each character is XORed with key combined with a mask chosen by its index modulo
				// 7.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			// Returns the advanced count so the second call in the static block fills the slots
			// after the first call's.
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			// The character right after a segment gives the next segment's length.
			length = packed.charAt(pos);
		}
		return count;
	}

	
	public boolean isURI() {
		return (this.uri != null);
	}

	public OutputData(URI uri) {
		super();
		this.buffer = null;
		this.stream = null;
		this.inputData = null;
		this.fragment = null;
		this.uri = uri;
		// Without a fragment only the URI is kept, and buffer stays null until toStream picks a
		// buffering scheme.
		if (this.uri.getFragment() == null) {
			return;
		}
		this.setFragment(uri.getFragment());
		try {
			// read the data from the input URI
			this.setInputData(DataReader.readData(this.uri));
		} catch (TransportException e) {
			e.printStackTrace();
		}
	}

	public OutputData() {
		super();
		this.uri = null;
		this.buffer = null;
		this.stream = null;
		this.inputData = null;
		this.fragment = null;
		this.buffer = new ByteArrayOutputStream();
	}

	public OutputData(DataObject dobject) throws URISyntaxException, ProviderException {
		super();
		this.uri = null;
		this.buffer = null;
		this.stream = null;
		this.inputData = null;
		this.fragment = null;
		// Inline binary content selects buffered mode and copies bytes and fragment; otherwise the
		// URI conversion may throw URISyntaxException.
		if (dobject.getBase64Binary()!=null) {
			this.buffer = new ByteArrayOutputStream();
			this.setInputData(dobject.getBase64Binary().getBinValue());
			this.setFragment(dobject.getBase64Binary().getFragment());
		} else {
			this.uri = dobject.getURI().toURI();
		}
	}

	public OutputStream toStream() throws TransportException, IOException {
		if (this.isURI()) {
			if (this.uri.getScheme() == null) {
				this.stream = new FileOutputStream(this.uri.getPath());
			} else if (this.uri.getScheme().length() <= 0) {
				this.stream = new FileOutputStream(this.uri.getPath());
			} else if (this.uri.getScheme().equalsIgnoreCase(schemes[0]) || this.uri.getScheme().equalsIgnoreCase(schemes[1])) {
				// A fresh buffer replaces any earlier one on each call.
				this.buffer = new ByteArrayOutputStream();
				this.stream = this.buffer;
			} else {
				this.stream = new FileOutputStream(this.uri.getPath());
			}
		} else {
			this.stream = this.buffer;
		}
		return this.stream;
	}
	
	public byte[] toBytes() {
		if (this.isURI()) {
			// For a URI only server-storage schemes yield bytes, read from a buffer that toStream
			// must already have set.
			if (!this.isServerStorage()) return null;
		}
		return this.buffer.toByteArray();
	}

	public URI getURI() {
		return this.uri;
	}

	public void closeStream() throws IOException {
		if (this.stream != null) {
			this.stream.close();
			// Clearing the field makes repeated calls do nothing.
			this.stream = null;
		}
	}

	@Override
	protected void finalize() throws Throwable { 
		this.closeStream();
		super.finalize();
	}

	public boolean isServerStorage() {
		if (this.isURI()) {
			// A URI without a scheme passes null here, which equalsIgnoreCase treats as no match.
			if (schemes[3].equalsIgnoreCase(this.uri.getScheme())) return true;
			if (schemes[2].equalsIgnoreCase(this.uri.getScheme())) return true;
		}
		return false;
	}

	public byte[] getInputData() {
		return inputData;
	}

	public void setInputData(byte[] inputData) {
		this.inputData = inputData;
	}

	public String getFragment() {
		return fragment;
	}

	public void setFragment(String fragment) {
		this.fragment = fragment;
	}

	
}
