package pl.com.galmelix.xml.model;

/**
 * Where a verification report names data that belongs to a signature (its detached data, the
 * document it signs, the signed object): a location, or an inline value.
 */
public class DataReference {

    /**
     * Setting the location or the inline value leaves the other as it was. Only the location can
     * be read back.
     */
    private InputUri inputUri;
    private BinaryData binaryData;

    public InputUri getInputUri() {
        return inputUri;
    }

    public void setInputUri(InputUri inputUri) {
        this.inputUri = inputUri;
    }

    public void setBinaryData(BinaryData binaryData) {
        this.binaryData = binaryData;
    }
}
