package pl.com.galmelix.crypto.library.batch;

import java.net.URI;

/**
 * One input of BatchProcessingAdapter: the XML document, the recipients' certificates and the
 * separator, each by its URI, and the item's status (NONE until a batch takes it).
 */
public class BatchItem {

    private final URI xmlUri;
    private final URI recipientCertsUri;
    private final URI separatorUri;
    /**
     * Starts at NONE; Batch.setStatus overwrites it for every item the batch holds.
     */
    private ItemStatus status = ItemStatus.NONE;

    /**
     * The URIs are kept as given, with no null check. Batch.getData later reads the path of each
     * one, so all three must be set before the item is packed.
     */
    public BatchItem(URI xmlUri, URI recipientCertsUri, URI separatorUri) {
        this.xmlUri = xmlUri;
        this.recipientCertsUri = recipientCertsUri;
        this.separatorUri = separatorUri;
    }

    public URI getXmlUri() {
        return xmlUri;
    }

    public URI getRecipientCertsUri() {
        return recipientCertsUri;
    }

    public URI getSeparatorUri() {
        return separatorUri;
    }

    public ItemStatus getStatus() {
        return status;
    }

    public void setStatus(ItemStatus status) {
        this.status = status;
    }
}
