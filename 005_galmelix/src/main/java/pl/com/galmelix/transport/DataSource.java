/*
 * Represents input that is either bytes held in memory or content read on demand from a URI, and
 * offers base64 encoding, length and hashing over it. A URI whose scheme matches the first two
 * entries of strings is opened as a connection through DataReader with the optional proxy. A URI
 * with any other scheme, or with none, is read as a local file from its path. Each reading method
 * opens its own stream, so a URI source can be read more than once.
 */
package pl.com.galmelix.transport;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import pl.zenbeno.crypto.core.api.errors.CryptoException;
import pl.com.galmelix.crypto.common.utils.HashUtils;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.SourceFile;
import pl.com.galmelix.xml.XmlHashes;
import pl.com.galmelix.xml.model.XmlElement;

public class DataSource {
	private URI uri = null;
	private byte[] data = null;
	/**
	 * Set by the URI constructors from the scheme, and set to true by openStream whenever it opens
	 * a connection.
	 */
	private boolean remote = false;
	private HttpURLConnection connection = null;
	private Proxy proxy = null;
	private String location = null;

	private static final String [] strings = { "", "", "" };
	
	public boolean isRemote() { return remote; }

	// True only for a local file larger than 5 MB
	public boolean isTooLarge() {
		boolean tooLarge = false;
		// A connection scheme makes openFile return null, and every exception is swallowed, so
		// both cases report false; 5242880 is 5 × 1024 × 1024.
		try { 
			FileInputStream fis = openFile();
			if (fis != null) {
				if (fis.available() > 5242880) {
					fis.close();
					tooLarge = true;
				}
			}
		} catch (Exception ex) {}
		return tooLarge;
	}

	public boolean hasUri() { if (this.uri != null) return true; else return false; }
	
	/**
	 * remote is true only for a non-empty scheme that differs from strings[2], and location is
	 * derived from the URI by HashUtils.
	 */
	public DataSource(URI uri, Proxy proxy) {
		this.uri = uri;
		this.proxy = proxy;
		if (null != uri.getScheme() && uri.getScheme().length() > 0) {
			if (uri.getScheme().equalsIgnoreCase(strings[2])) {
				this.remote = false;
			}
			else
				this.remote = true;
		}
		else
			this.remote = false;
		this.location = HashUtils.toLocation(uri);
	}
	
	/**
	 * Same as the proxy constructor, but with no proxy, so later connections pass null to
	 * DataReader.
	 */
	public DataSource(URI uri) {
		this.uri = uri;
		if (null != uri.getScheme() && uri.getScheme().length() > 0) {
			if (uri.getScheme().equalsIgnoreCase(strings[2])) {
				this.remote = false;
			}
			else
				this.remote = true;
		}
		else
			this.remote = false;
		this.location = HashUtils.toLocation(uri);
	}
	
	public DataSource(byte [] data) {
		this.data = data;
	}
	
	/**
	 * Reads the content eagerly, so this source has no URI and keeps only its origin's location.
	 */
	public DataSource(Resource res) throws IOException, TransportException, ProviderException { 
		this.data = res.getContent();
		this.location = res.getSource().getLocation();
	}
	
	/**
	 * Embedded base64 data is decoded at once into bytes; otherwise the element's reference
	 * becomes the URI. On this path remote stays false and location stays null.
	 */
	public DataSource(XmlElement element, Proxy proxy) 
			throws ProviderException, URISyntaxException {
		if (element.getBase64Data() != null) {
			this.data = new PublicProvider().b64ToBin(element.getBase64Data().getValue());
		}
		else {
			this.uri = element.getReference().toUri();
			this.proxy = proxy;
		}
	}

	/**
	 * Returns null without a URI, so callers must check hasUri first; a connection failure becomes
	 * a TransportException with code 1999.
	 */
	public InputStream openStream() throws FileNotFoundException, TransportException {
		if (!hasUri()) return null;

		if (uri.getScheme() != null && uri.getScheme().length() > 0) {
			if (uri.getScheme().equalsIgnoreCase(strings[1]) ||
					uri.getScheme().equalsIgnoreCase(strings[0])) {
				remote = true;
				try {
					return DataReader.openConnection(uri, proxy).getInputStream();
				} catch (IOException ex) {
					throw new TransportException(ex.getMessage(), 1999);
				}
			} else {
				return new BufferedInputStream(
						new FileInputStream(uri.getPath()));
			}
		}
		else return new BufferedInputStream(new FileInputStream(uri.getPath()));		
	}
	
	/**
	 * Unlike openStream, this returns null instead of connecting when the scheme matches
	 * strings[0] or strings[1].
	 */
	public FileInputStream openFile() throws FileNotFoundException, TransportException {
		if (!hasUri()) return null;

		if (uri.getScheme() != null && uri.getScheme().length() > 0) {
			if (uri.getScheme().equalsIgnoreCase(strings[1]) ||
					uri.getScheme().equalsIgnoreCase(strings[0])) {
				return null;
			}
			else return new FileInputStream(uri.getPath());
		}
		else return new FileInputStream(uri.getPath());		
	}
	
	/**
	 * URI sources give null here; their content must be read through openStream.
	 */
	public byte[] getData() {
		if (hasUri()) return null;
		else return this.data;
	}

	public byte[] getBase64Bytes() 
			throws ProviderException, IOException, TransportException {
		PublicProvider provider = new PublicProvider();
		byte[] result = null;
		if (!hasUri())
			result = provider.binToB64Bytes(data);
		else {
			InputStream in = openStream();
			result = provider.binToB64Bytes(in);
			in.close();
		}
		return result;
	}
	
	/**
	 * Streams the base64 encoding into the file. The returned string comes from a new SourceFile
	 * built with 1, not from the data read here.
	 */
	public String saveAsBase64(File file) throws ProviderException, IOException, TransportException {
		PublicProvider provider = new PublicProvider();
		SourceFile base64Element = new SourceFile(1);
		InputStream in = null;
		if (hasUri())
			in = openStream();
		else in = new ByteArrayInputStream(this.data);
		FileOutputStream out = new FileOutputStream(file);
		provider.binToB64Bytes(in, out);
		in.close();
		out.close();
		return base64Element.toString();
	}

	/**
	 * For a URI source, the length is available() on a freshly opened stream: the size for a file,
	 * but possibly only the bytes already received for a connection.
	 */
	public int getLength() 
			throws IOException, TransportException {
		if (hasUri()) {
			InputStream in = openStream();
			int length = in.available();
			in.close();
			return length;
		}
		else
			return data.length;
	}
	
	/**
	 * In-memory bytes are hashed directly. A URI with a non-empty fragment is read whole, and only
	 * the extracted XML fragment is hashed. Otherwise the opened stream is hashed.
	 */
	public byte[] hash(SupportedDigestAlgorithm algorithm) 
			throws TransportException, ProviderException, IOException,
			NoSuchFieldException, ParserConfigurationException, SAXException, 
			NoSuchAlgorithmException, CryptoException {
		byte[] digest = null;
		PublicProvider provider = new PublicProvider();
		if (!hasUri()) {
			digest = provider.hashMessage(this.data, algorithm);
		}
		else if (uri.getFragment() != null && uri.getFragment().length() != 0) {
			byte[] data = DataReader.readData(openStream());
			digest = XmlHashes.hashFragment(XmlHashes.extractFragment(uri.getFragment(), data), algorithm);
		}
		else {
			InputStream inStream = openStream();
			digest = provider.hashMessage(inStream, algorithm);
			inStream.close();
		}
		return digest;
	}
	
	/**
	 * No algorithm is passed, so XmlHashes chooses the digest, and even whole documents are read
	 * fully into memory first.
	 */
	public byte[] getDigest()
			throws TransportException, ProviderException, IOException,
			NoSuchFieldException, ParserConfigurationException, SAXException, 
			NoSuchAlgorithmException, CryptoException  {
		byte[] digest = null;
		if (!hasUri()) {
			digest = XmlHashes.hashDocument(data);
		}
		else {
			InputStream inStream = openStream();
			String fragment = uri.getFragment();
			if (fragment != null && fragment.length() != 0) {
				byte[] data = DataReader.readData(inStream);
				digest = XmlHashes.hashFragment(XmlHashes.extractFragment(uri.getFragment(), data));
			}
			else {
				byte[] data = DataReader.readData(inStream);
				digest = XmlHashes.hashDocument(data);
			}
			inStream.close();
		}
		return digest;		
	}

	/**
	 * Base64 of hash(algorithm), so the same fragment and in-memory rules apply.
	 */
	public String hashBase64(SupportedDigestAlgorithm algorithm) 
			throws ProviderException, IOException, TransportException, 
			NoSuchAlgorithmException, NoSuchFieldException, 
			ParserConfigurationException, SAXException, CryptoException {
		PublicProvider provider = new PublicProvider();
		return provider.binToB64(hash(algorithm));
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (this.connection != null) {
			this.connection.disconnect();
			this.connection = null;
		}
	}
	
	public String getLocation() { return this.location; }
	public URI getUri() { return this.uri; }
	public Proxy getProxy() { return this.proxy; }
}
