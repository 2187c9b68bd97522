package pl.com.galmelix.crypto.provider;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Base64;

/** Reads the bytes a Base64 text (lines allowed) stands for. */
public class Base64InputStream extends FilterInputStream {
    /**
     * Characters outside the Base64 alphabet, line breaks included, are skipped by the MIME
     * decoder.
     */
    public Base64InputStream(InputStream in) {
        super(Base64.getMimeDecoder().wrap(in));
    }
}
