/*
 * Holds a provider name and two lists that only grow: key file locations and raw key data. The
 * getters copy each list into a new array. Nothing links a key file to a key buffer.
 */
package pl.com.galmelix.crypto.provider;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A software key source in the provider list: its provider name and its key files (or key data). */
public class SoftwareProvider {
    private final String name;
    private final List<URI> keyFiles = new ArrayList<URI>();
    private final List<byte[]> keyBuffers = new ArrayList<byte[]>();

    public SoftwareProvider(String name) {
        this.name = name;
    }

    /**
     * The array's elements are copied into the list, so later changes to the array are not seen. A
     * null array throws NullPointerException.
     */
    public SoftwareProvider(String name, URI[] keyFiles) {
        this(name);
        this.keyFiles.addAll(Arrays.asList(keyFiles));
    }

    public String getName() { return name; }

    public void addKeyFile(URI keyFile) {
        keyFiles.add(keyFile);
    }

    public URI[] getKeyFiles() {
        return keyFiles.toArray(new URI[0]);
    }

    public void addKeyBuffer(byte[] keyBuffer) {
        keyBuffers.add(keyBuffer);
    }

    /**
     * Only the outer array is new. Each inner byte[] is the one that was added, so changing its
     * bytes changes what the provider holds.
     */
    public byte[][] getKeyBuffers() {
        return keyBuffers.toArray(new byte[0][]);
    }
}
