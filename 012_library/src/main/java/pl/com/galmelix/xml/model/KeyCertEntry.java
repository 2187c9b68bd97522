package pl.com.galmelix.xml.model;

/**
 * A certificate (Base64) to sign with.
 */
public class KeyCertEntry {

    /**
     * The certificate as bytes; its Base64 text goes in through BinaryData.setBase64.
     */
    private BinaryData data;

    public BinaryData getData() {
        return data;
    }

    public void setData(BinaryData data) {
        this.data = data;
    }
}
