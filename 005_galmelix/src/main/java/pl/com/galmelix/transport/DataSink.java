/*
 * Holds where output for an element goes: either an in-memory buffer or a URI. openOutput picks
 * the stream. A URI whose scheme matches an entry of strings gets a fresh byte buffer, any other
 * URI writes to a file at its path, and a sink without a URI writes to the buffer made at
 * construction. getBytes then returns the buffered bytes. The data and contentType fields are
 * filled and read separately by callers.
 */
package pl.com.galmelix.transport;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.xml.element.BaseElement;

public class DataSink {
	private URI uri = null;
	private ByteArrayOutputStream buffer = null;
	private OutputStream output = null;
	private byte[] data = null;
	private String contentType = null;

	private static final String [] strings = { "", "" };

	public boolean hasUri() { if (this.uri != null) return true; else return false; }
	
	/**
	 * When the element has a fallback, output goes to memory and the locator is ignored; otherwise
	 * the locator's URI decides where openOutput writes.
	 */
	public DataSink(BaseElement element) throws URISyntaxException {
		contentType = null;
		if (element.getFallback() != null)
			this.buffer = new ByteArrayOutputStream();
		else
			this.uri = element.getLocator().toUri();
	}
	
	public DataSink(URI uri) {
		this.uri = uri;
		contentType = null;
	}
	
	public DataSink() {
		contentType = null;
		buffer = new ByteArrayOutputStream();
	}
	
	/**
	 * For a URI sink, this must run before getBytes, because the buffer for a scheme-matched URI
	 * is only created here; calling it again replaces that buffer.
	 */
	public OutputStream openOutput() throws TransportException, IOException {
		if (hasUri()) {
			if (uri.getScheme() != null && uri.getScheme().length() > 0) {
				if (uri.getScheme().equalsIgnoreCase(strings[0]) ||
						uri.getScheme().equalsIgnoreCase(strings[1])) {
					buffer = new ByteArrayOutputStream();
					output = buffer;
				}
				else 
					output = new FileOutputStream(uri.getPath());
			}
			else if (uri != null) output = new FileOutputStream(uri.getPath());
			else output = buffer;
		}
		else output = buffer;
		return output;
	}
	
	/**
	 * Returns null for a URI sink whose scheme matches neither entry of strings, because that
	 * output went to a file.
	 */
	public byte[] getBytes() {
		if (hasUri()) {
			if (this.isFileScheme()) {
				return buffer.toByteArray();
			}
			else
				return null;
		}
		else return buffer.toByteArray();
	}
	
	public URI getUri() { return this.uri; }
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (output != null) { 
			output.close();
		}
	}


	public boolean isFileScheme() {
		boolean isFile = hasUri();
		if (isFile) {
			isFile = false;
			if (uri.getScheme() != null) {
				if (uri.getScheme().length() > 0) {
					if (uri.getScheme().equalsIgnoreCase(strings[1]))
						return true;
					if (uri.getScheme().equalsIgnoreCase(strings[0]))
						return true;
				}
			}
		}
		return isFile;
	}


	public byte[] getData() {
		return data;
	}


	public void setData(byte[] data) {
		this.data = data;
	}


	public String getContentType() {
		return contentType;
	}


	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
}
