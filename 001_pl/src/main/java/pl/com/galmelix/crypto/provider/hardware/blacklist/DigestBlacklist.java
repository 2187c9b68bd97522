/*
 * Keeps a set of SHA-256 digests and checks byte arrays or whole files against it. Entries are
 * ByteBuffer wrappers, so lookups compare array contents rather than object identity. A list is
 * read from a stream through an ObjectInputStream that resolves only ArrayList and byte[], or from
 * a classpath resource named in the static initializer, and is written back as an ArrayList of
 * byte arrays. isFileBlocked ties these together: it loads the default list, hashes the file
 * through PublicProvider and tests membership. A static flag shared by all instances is read or
 * set by the constructor, save, load and isFileBlocked.
 */
package pl.com.galmelix.crypto.provider.hardware.blacklist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.BaseXmlNode;

/**
 * Set of SHA-256 digests, stored as a serialized list of byte arrays.
 */
public class DigestBlacklist {

    /**
     * Algorithm containsFile hashes files with, so stored entries must be digests of this
     * algorithm to match.
     */
    private static final SupportedDigestAlgorithm algorithm;
    /**
     * Process-wide flag, set to false at the start of the static initializer and read through
     * isEnabled and isDisabled.
     */
    private static boolean enabled;
    private static final String resourcePath;

    static {
        DigestBlacklist.setEnabled(false);
        final char[] cArray = "".toCharArray();
        final int n = cArray.length;
        int n2 = 0;
        final int n3 = 20;
        // strings of at most one character are decoded once before the length check
        boolean decodeFirst = n <= 1 && n != 0;
        // Builds resourcePath by XOR-ing each character in place with 20 combined with a key
        // picked by the character's position modulo 7.
        while (decodeFirst || n2 < n) {
            final int n6;
            switch (n2 % 7) {
                case 0:
                    n6 = 31;
                    break;
                case 1:
                    n6 = 27;
                    break;
                case 2:
                    n6 = 42;
                    break;
                case 3:
                    n6 = 17;
                    break;
                case 4:
                    n6 = 103;
                    break;
                case 5:
                    n6 = 35;
                    break;
                default:
                    n6 = 51;
                    break;
            }
            cArray[n2] = (char)(cArray[n2] ^ (n3 ^ n6));
            ++n2;
            decodeFirst = false;
        }
        // The interned result is the resource name that loadDefault looks up through
        // Class.getResourceAsStream.
        resourcePath = new String(cArray).intern();
        algorithm = SupportedDigestAlgorithm.SHA256;
    }

    /**
     * ByteBuffer equality and hash code depend on the remaining bytes, so two arrays with equal
     * contents count as one entry and duplicates collapse.
     */
    private Set<ByteBuffer> hashes;

    public DigestBlacklist() {
        boolean isDisabled = DigestBlacklist.isDisabled();
        this.hashes = new HashSet<ByteBuffer>();
        if (BaseXmlNode.getStrings() == null) {
            DigestBlacklist.setEnabled(!isDisabled);
        }
    }

    /**
     * Returns the live set, not a copy; load fills it and save iterates it directly.
     */
    public Set<ByteBuffer> getHashes() {
        return this.hashes;
    }

    public void setHashes(final Set<ByteBuffer> hashes) {
        this.hashes = hashes;
    }

    /**
     * Wrapping makes membership depend on content, so a digest of a different length never
     * matches.
     */
    public boolean contains(final byte[] array) {
        return this.hashes.contains(ByteBuffer.wrap(array));
    }

    /**
     * Hashes the whole stream with SHA-256, and try-with-resources closes the file on every path.
     */
    public boolean containsFile(final File file) {
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            final byte[] hashMessage = new PublicProvider().hashMessage(fileInputStream, DigestBlacklist.algorithm);
            return this.hashes.contains(ByteBuffer.wrap(hashMessage));
        }
        catch (ProviderException | IOException ex) {
            return false;
        }
    }

    public static void save(final DigestBlacklist digestBlacklist, final File file) throws IOException {
        final boolean isEnabled = DigestBlacklist.isEnabled();
        final ArrayList list = new ArrayList<Object>();
        for (final ByteBuffer byteBuffer : digestBlacklist.getHashes()) {
            // array() returns the wrapped array itself, so the written list holds the same byte
            // arrays that the set wraps.
            list.add(byteBuffer.array());
            if (isEnabled) {
                break;
            }
        }
        // Overwrites the file; the ArrayList of byte arrays is the form load reads back.
        try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(file))) {
            objectOutputStream.writeObject(list);
        }
    }

    public static DigestBlacklist loadDefault() throws ClassNotFoundException, IOException {
        // getResourceAsStream gives null when the resource is absent, and load then returns an
        // empty list.
        return DigestBlacklist.load(DigestBlacklist.class.getResourceAsStream(DigestBlacklist.resourcePath));
    }

    public static DigestBlacklist load(final InputStream inputStream) throws ClassNotFoundException, IOException {
        final boolean isDisabled = DigestBlacklist.isDisabled();
        final DigestBlacklist digestBlacklist = new DigestBlacklist();
        // A null stream yields an empty blacklist instead of an error.
        if (inputStream != null) {
            try (ObjectInputStream objectInputStream = new ObjectInputStream(inputStream) {
                @Override
                protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    final String className = desc.getName();
                    if (!ArrayList.class.getName().equals(className) && !byte[].class.getName().equals(className)) {
                        throw new InvalidClassException(className, "Unexpected class in digest list");
                    }
                    return super.resolveClass(desc);
                }
            }) {
                final Set<ByteBuffer> hashes = digestBlacklist.getHashes();
                // Raw casts: the top-level object must be a List, and each element is taken as a
                // byte array, so an element of another type fails with ClassCastException when it
                // is read.
                final Iterator<byte[]> iterator = ((List)objectInputStream.readObject()).iterator();
                while (iterator.hasNext()) {
                    final byte[] array = iterator.next();
                    hashes.add(ByteBuffer.wrap(array));
                    if (!isDisabled) {
                        return digestBlacklist;
                    }
                    if (!isDisabled) {
                        break;
                    }
                }
            }
        }
        return digestBlacklist;
    }

    public static boolean isFileBlocked(final String s) throws IOException, ClassNotFoundException {
        final boolean isEnabled = DigestBlacklist.isEnabled();
        final File file = new File(s);
        // Reads and deserializes the default resource on every call; nothing is cached between
        // calls.
        final DigestBlacklist defaultBlacklist = DigestBlacklist.loadDefault();
        // containsFile swallows I/O and provider errors, so only loading the list can throw here.
        final boolean containsFile = defaultBlacklist.containsFile(file);
        if (isEnabled) {
            BaseXmlNode.setStrings(new String[3]);
        }
        return containsFile;
    }

    public static void setEnabled(final boolean enabled) {
        DigestBlacklist.enabled = enabled;
    }

    public static boolean isEnabled() {
        return DigestBlacklist.enabled;
    }

    public static boolean isDisabled() {
        return !isEnabled();
    }

}
