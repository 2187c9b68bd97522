/*
 * An OutputStream subclass that holds an HttpURLConnection; when the garbage collector finalizes
 * it, it disconnects that connection if one is set and clears the field.
 */
package pl.com.galmelix.transport;

import java.io.OutputStream;
import java.net.HttpURLConnection;

public class HttpOutputStream extends OutputStream {

	HttpURLConnection connection=null;
	
	@Override
	public void write(int b) {
		
	}

	@Override
	public void close() {
		
	}

	@Override
	public void flush() {
		
	}

	@Override
	public void write(byte[] b, int off, int len) {
		
	}

	@Override
	public void write(byte[] b) {

	}

	@Override
	protected void finalize() throws Throwable { 
		super.finalize();
		if (connection!=null) {
			connection.disconnect();
			connection=null;
		}
		
	}

}
