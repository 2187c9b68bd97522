package pl.com.galmelix.crypto.library.batch;

import java.net.URI;

/** The contents of one {@link BatchItem}, read for a {@link Batch}. */
public class BatchRecord {

    private final BatchItem item;
    private final byte[] recipientCerts;
    private final byte[] xml;
    private final byte[] separator;

    public BatchRecord(BatchItem item, byte[] recipientCerts, byte[] xml, byte[] separator) {
        this.item = item;
        this.recipientCerts = recipientCerts;
        this.xml = xml;
        this.separator = separator;
    }

    BatchItem getItem() {
        return item;
    }

    /** Total bytes of the three parts (what a Batch's size limit counts). */
    long length() {
        // Sum of the three array lengths, e.g. 2000 + 150 + 10 = 2160 bytes. A null part throws
        // here.
        return recipientCerts.length + xml.length + separator.length;
    }

    /** The parts in the order they are packed: xml, recipients' certificates, separator. */
    byte[][] parts() {
        // Batch.getData pairs parts()[j] with uris()[j] by index. Reordering one array without the
        // other gives a part the wrong entry name.
        return new byte[][] { xml, recipientCerts, separator };
    }

    /** The parts' URIs, in the order of {@link #parts()}. */
    URI[] uris() {
        return new URI[] { item.getXmlUri(), item.getRecipientCertsUri(), item.getSeparatorUri() };
    }
}
