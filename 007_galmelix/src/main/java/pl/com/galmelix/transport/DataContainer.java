package pl.com.galmelix.transport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.cms.CertificatePaths;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.provider.ProviderException;

/**
 * Data taken out of a signature or a container, held by the DataSource that describes where it is
 * (in memory, in a file, at a URL).
 */
public class DataContainer {

	private final DataSource source;

	public DataContainer(DataSource source) {
		this.source = source;
	}

	/** The source of the data: its location, name and whether it is remote. */
	public DataSource getHeader() {
		return source;
	}

	/** All the bytes of the data. */
	public byte[] getContent() throws IOException, TransportException {
		// Data with a URI is read again on every call, through the source's proxy.
		if (!source.hasUri()) {
			return source.getData();
		}
		return DataReader.readData(source.getUri(), source.getProxy());
	}

	/** Whether the data is a signature carrying the data it signs ({@link DataSource#isEnveloped()}). */
	public boolean hasContent() {
		return source.isEnveloped();
	}

	/** The data an enveloping CMS signature carries (the eContent); {@link #getContent()} gives the signature itself. */
	public byte[] getEnvelopedContent() throws IOException, TransportException, ProviderException {
		try {
			// Only the first signer is read; a detached signature gives null. BER errors become a
			// ProviderException with the same message.
			return CertificatePaths.getContent(SignatureHelper.getSignerInfos(getContent())[0]);
		} catch (InvalidBERException e) {
			throw new ProviderException(e.getMessage());
		}
	}

	/** The local file holding the data, or null when it is in memory or remote. */
	public File getFile() {
		// Remote (http or https) data has no local file.
		if (!source.hasUri() || source.isRemote()) {
			return null;
		}
		return DataReader.toFile(source.getUri());
	}

	/** A stream over the data. */
	public InputStream getStream() throws FileNotFoundException, TransportException {
		if (!source.hasUri()) {
			return new ByteArrayInputStream(source.getData());
		}
		// The caller closes the returned stream.
		return source.openStream();
	}
}
