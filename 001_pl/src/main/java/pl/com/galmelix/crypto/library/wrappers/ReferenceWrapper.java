package pl.com.galmelix.crypto.library.wrappers;

import java.net.URI;

/**
 * One reference of a signature: the data it points to, either a location (a file or URI outside
 * the signature) or the data itself held inside the signature.
 */
public class ReferenceWrapper {
    private URI dataLocation;
    private byte[] data;
    private String dataKey;
    private boolean enveloped;

    /**
     * A null location makes this an inside reference, and getData is null as well.
     */
    public ReferenceWrapper(URI dataLocation) {
        this.dataLocation = dataLocation;
    }

    public ReferenceWrapper(byte[] data) {
        this.data = data;
    }

    public URI getDataLocation() { return dataLocation; }
    /**
     * Setting null here turns the reference into an inside one. The data keeps whatever the
     * constructor gave it.
     */
    public void setDataLocation(URI value) { dataLocation = value; }
    public byte[] getData() { return data; }

    /** The data stands inside the signature, not at a location. */
    public boolean isDataInside() {
        // Only the location decides this; the data field is not looked at.
        return dataLocation == null;
    }

    public String getDataKey() { return dataKey; }
    public void setDataKey(String value) { dataKey = value; }
    public boolean isEnveloped() { return enveloped; }
    public void setEnveloped(boolean value) { enveloped = value; }
}
