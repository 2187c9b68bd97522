package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.link.Document2;
import pl.com.galmelix.xml.security.Item;

/**
 * ASiC containers (ETSI EN 319 162-1): a ZIP whose first entry "mimetype" names the container type,
 * the signed data, and the signature under META-INF (signature.p7s for CAdES, signatures.xml for XAdES;
 * an ASiC-E container adds META-INF/ASiCManifest*.xml naming, for one signature, the data it covers).
 */
public class SignatureFileUtils {

	private static final String MIMETYPE_ENTRY = "mimetype";
	private static final String ASIC_S_MIMETYPE = "application/vnd.etsi.asic-s+zip";
	private static final String META_INF = "META-INF/";
	private static final String CADES_SIGNATURE = META_INF + "signature.p7s";
	private static final String XADES_SIGNATURE = META_INF + "signatures.xml";
	private static final String MANIFEST_PREFIX = META_INF + "ASiCManifest";

	private SignatureFileUtils() {
	}

	/** The CMS signers of the container's signature entry {@code innerPath}. */
	public static List<SignerInfo> getSignerInfos(URI container, String innerPath) throws Exception {
		byte[] signature = readEntry(container, innerPath);
		if (signature == null) {
			return new ArrayList<SignerInfo>();
		}
		return new ArrayList<SignerInfo>(Arrays.asList(SignatureHelper.getSignerInfos(signature)));
	}

	/**
	 * The ASiC manifest (ASiCManifest: SigReference + DataObjectReferences) whose signature reference is
	 * {@code innerPath}; null when the container has none for it (ASiC-S: the data is the container's one file).
	 */
	public static Document2 getSignedData(URI container, String innerPath) throws Exception {
		byte[] zip = DataReader.readData(withoutFragment(container));
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				if (!entry.getName().startsWith(MANIFEST_PREFIX)) {
					continue;
				}
				Document2 manifest = Document2.parse(new XMLDecoder().parse(in.readAllBytes()).getDocumentElement());
				if (manifest.getInfo() != null && manifest.getInfo().getUri() != null
						&& innerPath.equals(manifest.getInfo().getUri().toString())) {
					return manifest;
				}
			}
		}
		return null;
	}

	/** The XAdES signatures of the container's META-INF signature files (names holding "signatures", .xml). */
	public static Item[] getSignatures(URI container, boolean parseOption) throws Exception {
		byte[] zip = DataReader.readData(withoutFragment(container));
		List<Item> signatures = new ArrayList<Item>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				String name = entry.getName();
				if (name.startsWith(META_INF) && name.contains("signatures") && name.endsWith(".xml")) {
					signatures.addAll(Arrays.asList(SignatureHelper.getAllSignatures(in.readAllBytes(), parseOption)));
				}
			}
		}
		return signatures.toArray(new Item[signatures.size()]);
	}

	/**
	 * Writes to {@code output} an ASiC-S container: the mimetype entry (stored, first), the data read from
	 * {@code input} under its file name, and the signature (signature.p7s for a CMS type, else signatures.xml).
	 */
	public static void createAsicContainer(byte[] signature, SignatureType type, URI input, URI output) throws Exception {
		byte[] data = DataReader.readData(input);
		String path = input.getPath();
		String dataName = path.substring(path.lastIndexOf('/') + 1);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			byte[] mimetype = ASIC_S_MIMETYPE.getBytes(StandardCharsets.US_ASCII);
			ZipEntry mimetypeEntry = new ZipEntry(MIMETYPE_ENTRY);
			mimetypeEntry.setMethod(ZipEntry.STORED);
			mimetypeEntry.setSize(mimetype.length);
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			mimetypeEntry.setCrc(crc.getValue());
			zip.putNextEntry(mimetypeEntry);
			zip.write(mimetype);
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry(dataName));
			zip.write(data);
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry(type.isXAdES() ? XADES_SIGNATURE : CADES_SIGNATURE));
			zip.write(signature);
			zip.closeEntry();
		}
		DataWriter.writeData(output, bytes.toByteArray());
	}

	private static byte[] readEntry(URI container, String entryName) throws Exception {
		byte[] zip = DataReader.readData(withoutFragment(container));
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				if (entry.getName().equals(entryName)) {
					return in.readAllBytes();
				}
			}
		}
		return null;
	}

	/** The container's own address: the verified document's URI carries the inner path as its fragment. */
	private static URI withoutFragment(URI uri) throws URISyntaxException {
		return uri.getFragment() == null ? uri : new URI(uri.getScheme(), uri.getSchemeSpecificPart(), null);
	}
}
