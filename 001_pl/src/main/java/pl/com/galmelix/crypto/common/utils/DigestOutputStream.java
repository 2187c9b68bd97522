package pl.com.galmelix.crypto.common.utils;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Use Digest as an OutputStream.
 *
 */
public class DigestOutputStream extends OutputStream {

    /**
     * The Digest
     */
    private MessageDigest digest;

    /**
     * Cached digest that will be computed in the first getDigest() call.
     * After the first call this value can be only returned.
     */
    private byte[] cachedDigest = null;

    /**
     * Constructor of the DigestOutputStream.
     */
    public DigestOutputStream(MessageDigest digest) throws NoSuchAlgorithmException {
        this.digest = digest;
    }

    /**
     * Closing the Stream does nothing.
     */
    @Override
    public void close() {}

    /**
     * Flushing the Stream does nothing.
     */
    @Override
    public void flush() {}

    /**
     * Write bytes from the array into the Digest.
     */
    @Override
    public void write(byte[] buf) {
        digest.update(buf);
    }

    /**
     * Write bytes from the array into the Digest. Begins at a certain place
     * and writes a defined number of bytes.
     */
    @Override
    public void write(byte[] buf, int off, int len) {
        digest.update(buf, off, len);
    }

    /**
     * Write a byte into the Digest.
     */
    @Override
    public void write(int byteValue) {
        digest.update((byte) byteValue);
    }

    /**
     * Return the digest after computing it. May be invoked several times.
     */
    public byte[] getDigest() {
    	if(cachedDigest == null)
    		cachedDigest = digest.digest();
        return cachedDigest;
    }
}
