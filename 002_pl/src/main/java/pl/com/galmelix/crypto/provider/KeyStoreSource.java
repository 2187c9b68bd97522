/*
 * Describes where a keystore comes from, either a file or an in-memory byte array, and loads a
 * java.security.KeyStore from it. Each constructor sets one of file or data and derives a path
 * string from it: a table prefix plus the file's path, or a name-based UUID of the bytes.
 * loadKeyStore opens a fresh stream through openStream and tries one keystore type. On any failure
 * other than a missing file it reopens the source and tries a second type with a named provider.
 * The fixed values it indexes come from the static string table, which is filled when the class
 * loads, before any constructor can run.
 */
package pl.com.galmelix.crypto.provider;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.UUID;

public class KeyStoreSource {
    private String path;
    private File file = null;
    private byte[] data = null;

    public KeyStoreSource(File file) {
        this.file = file;
        try {
            // getCanonicalPath resolves ".." and symbolic links, so two File objects naming the
            // same file give the same path; it can throw IOException, hence the absolute-path
            // fallback under a different prefix.
            path = strings[0] + file.getCanonicalPath();
        } catch (IOException e) {
            path = strings[2] + file.getAbsolutePath();
        }
    }

    public KeyStoreSource(byte[] data) {
        this.data = data;
        // nameUUIDFromBytes hashes the contents, so equal byte arrays always map to the same path.
        path = strings[1] + UUID.nameUUIDFromBytes(data).toString();
    }

    public String getPath() {
        return path;
    }

    public File getFile() {
        return file;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        // A byte-backed source has no file path to show, so a fixed table entry stands in.
        if (file == null) {
            return strings[3];
        }
        return file.getAbsolutePath();
    }

    public InputStream openStream() throws FileNotFoundException {
        if (file != null) {
            try {
                // A new stream is opened on every call, so each load attempt reads the file from
                // its start.
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw e;
            }
        }
        // Each call wraps the same array in a new stream positioned at offset zero, so a retry
        // rereads every byte.
        return new ByteArrayInputStream(data);
    }

    public KeyStore loadKeyStore(char[] password) throws FileNotFoundException, ProviderException {
        KeyStore keyStore;
        InputStream stream = null;
        try {
            stream = new BufferedInputStream(openStream());
            keyStore = KeyStore.getInstance(strings[5]);
            keyStore.load(stream, password);
            return keyStore;
        } catch (FileNotFoundException e) {
            // A missing file is passed straight up rather than triggering the fallback, so callers
            // can tell it apart from an unreadable keystore.
            throw e;
        } catch (Exception loadError) {
            // retry with the alternative keystore type and provider
            try {
                // A fresh stream is needed because the failed first load may already have consumed
                // part of the input.
                stream = new BufferedInputStream(openStream());
                keyStore = KeyStore.getInstance(strings[4], strings[6]);
                keyStore.load(stream, password);
                return keyStore;
            } catch (Exception fallbackError) {
                // Only the first attempt's message is reported; fallbackError's details are
                // dropped.
                throw new ProviderException(loadError.getMessage());
            }
        } finally {
            // Closes whichever stream was assigned last, whether the load succeeded or threw.
            if (stream!=null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static KeyStore loadFromFile(File file, char[] password) throws FileNotFoundException, ProviderException {
        return new KeyStoreSource(file).loadKeyStore(password);
    }

    private final static String[] strings;

    // decodes runs of length-prefixed chunks, each char masked with the run key and a 7-entry table
    static {
        // Each block is read as consecutive chunks: the first chunk is firstLengths[block] chars
        // long, and after it the next char gives the next chunk's length. Every char is XORed with
        // keys[block] ^ mask[index % 7]; for example, the second char of a block-0 chunk uses 17 ^
        // 110 = 127. count runs across both blocks, so block 0's entries come first.
        String[] decoded = new String[7];
        int count = 0;
        String[] blocks = {"", ""};
        char[] firstLengths = {9, 6};
        int[] keys = {17, 56};
        int[] mask = {90, 110, 8, 93, 127, 83, 12};
        for (int block = 0; block < blocks.length; block++) {
            String encoded = blocks[block];
            char chunkLength = firstLengths[block];
            int pos = 0;
            while (encoded.length() > 0) {
                char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
                int index = 0;
                do {
                    chars[index] ^= keys[block] ^ mask[index % 7];
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= encoded.length()) {
                    break;
                }
                chunkLength = encoded.charAt(pos);
                pos++;
            }
        }
        strings = decoded;
    }
}
