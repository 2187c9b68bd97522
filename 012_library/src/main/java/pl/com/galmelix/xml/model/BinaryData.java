package pl.com.galmelix.xml.model;

import java.util.Base64;

/**
 * Binary content of a task item: the bytes, or their Base64 text as the task list carries them.
 */
public class BinaryData {

    public BinaryData() {
    }

    public BinaryData(byte[] bytes) {
        this.bytes = bytes;
    }

    private byte[] bytes;

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Base64 text (line breaks allowed) of the content. */
    public void setBase64(String text) {
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet. A
        // null text clears the bytes without an error.
        this.bytes = text == null ? null : Base64.getMimeDecoder().decode(text);
    }

    public String getBase64() {
        // Encodes without line breaks, so text that was set with breaks comes back in a different
        // layout.
        return bytes == null ? null : Base64.getEncoder().encodeToString(bytes);
    }
}
