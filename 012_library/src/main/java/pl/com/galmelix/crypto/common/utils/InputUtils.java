package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import pl.com.galmelix.transport.DataReader;

/**
 * The documents of an ASiC container (ETSI EN 319 162-1) whose CMS signatures a verification reads:
 * the container's CAdES signature entries under META-INF (signature*.p7s), each named by its path in
 * the container, as {@link SignatureFileUtils#getSignerInfos(URI, String)} takes it.
 */
public class InputUtils {

    private InputUtils() {
    }

    /** The paths of the container's CAdES signature entries, in container order. */
    public static List<String> getDocumentUris(String container) throws Exception {
        List<String> names = new ArrayList<String>();
        URI uri = new URI(container);
        if (uri.getFragment() != null) {
            // The fragment is dropped before reading, so "file:/d/c.asice#x" reads
            // file:/d/c.asice.
            uri = new URI(uri.getScheme(), uri.getSchemeSpecificPart(), null);
        }
        // The whole container is read into memory before its entries are listed.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(DataReader.readData(uri)))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                String name = entry.getName();
                // Only entry names are checked. "META-INF/signature001.p7s" is listed, while
                // "META-INF/signatures.xml" and a root-level "signature.p7s" are not.
                if (name.startsWith("META-INF/") && name.contains("signature") && name.endsWith(".p7s")) {
                    names.add(name);
                }
            }
        }
        return names;
    }
}
