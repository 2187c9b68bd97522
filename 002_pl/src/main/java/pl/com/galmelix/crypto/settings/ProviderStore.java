/*
 * Keeps a list of NamedUri providers in an XML file in a storage directory and offers static
 * operations to create, load, save, add, remove and check them. Every read and write goes through
 * getStoragePath, which prefers a resolved directory and falls back to a system property.
 * loadProviders reads the bytes and parseProviders turns them into entries. saveProviders and
 * createDefaultFile serialize through buildDocument or buildEmptyDocument and write the whole
 * file. addProvider and removeProvider follow a load, change, save order, so each change rewrites
 * the file from the full list.
 */
package pl.com.galmelix.crypto.settings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.cache.PathResolver;
import pl.com.galmelix.config.Settings2;
import pl.com.galmelix.crypto.provider.NamedUri;
import pl.com.galmelix.crypto.provider.hardware.HardwareDevice;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlWriter;

public class ProviderStore {

    public static final String nodeName;
    public static final String listName;
    public static final String itemName;
    public static final String rootName;
    public static final String valueName;

    /**
     * Decoded text used as names, a property key and log fragments; each value's position is fixed
     * by the order in which unpack fills the array.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[22];
        // The second call starts at the index returned by the first, so both groups fill one array
        // in sequence, and the size of 22 must cover them all.
        int count = unpack("", 9, 21, decoded, 0);
        unpack("", 14, 32, decoded, count);
        strings = decoded;
        listName = strings[18];
        nodeName = strings[0];
        itemName = strings[12];
        rootName = strings[17];
        valueName = strings[20];
    }

    /**
     * Splits a packed blob into length-prefixed parts and decodes each part into the target array.
     */
    private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
        int length = firstLength;
        int offset = 0;
        while (true) {
            // Only the first part's length comes from the caller; each later part is preceded by
            // one character whose code is its length. With firstLength 9, the first part is 0 to
            // 9, the character at 9 gives the next length L, and the next part is 10 to 10+L.
            target[count++] = decode(packed.substring(offset, offset + length), key);
            offset += length;
            if (offset >= packed.length()) {
                return count;
            }
            length = packed.charAt(offset);
            offset++;
        }
    }

    private static String decode(String part, int key) {
        int[] mask = {65, 96, 115, 124, 113, 51, 34};
        char[] chars = part.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            // Same cycling scheme as the flag classes: key XOR mask[index % 7] applied to each
            // character.
            chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
        }
        return new String(chars).intern();
    }

    /**
     * Uses the resolved directory when it exists, otherwise the directory from the system property.
     */
    private static String getStoragePath() {
        String parentPath = PathResolver.resolve(strings[21]);
        Path file;
        // A null resolution is handled the same way as a directory that does not exist.
        if (parentPath == null) file = null;
        else file = new File(parentPath).toPath();
        StringBuilder builder = new StringBuilder();
        if(file == null || !Files.exists(file)) {
            builder.append(System.getProperty(strings[5]));
        } else {
            builder.append(parentPath);
        }
        // The file name is joined to the chosen directory with the platform separator.
        builder.append(File.separatorChar).append(strings[2]);
        return builder.toString();
    }

    /**
     * Stored providers are used only while the setting is active; a missing store file is created.
     */
    public static boolean hasStoredProviders() {
        if (!Settings2.isActive()) {
            return false;
        }
        // When the file is missing, the result is whether writing the empty default file
        // succeeded.
        return new File(getStoragePath()).exists() ? true : createDefaultFile();
    }

    public static boolean createDefaultFile() {
        try {
        	String root = strings[6];
            byte[] data = buildEmptyDocument(root);
            DataWriter.writeData(getStoragePath(), data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static List<NamedUri> addProvider(NamedUri provider, List<NamedUri> list){
        try {
            if (list == null) {
                // A null list is replaced by the stored list. An empty one is swapped for a new
                // ArrayList, because loadProviders and parseProviders can return
                // Collections.emptyList, which rejects add.
                list = ProviderStore.loadProviders();
            }
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
            }
            list.add(provider);
            ProviderStore.saveProviders(list);
            System.out.println(strings[10] + Thread.currentThread() + " " + new Date() + strings[9] + new File(provider.getUri()).getPath());
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception, an immutable empty list is returned instead of the caller's list.
            return Collections.emptyList();
        }
    }

    public static boolean activateProvider(NamedUri provider, List<NamedUri> list) {
        try {
            if (list == null) {
                list = ProviderStore.loadProviders();
            }
            if (list == null) {
                return false;
            }
            if (list.isEmpty()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        //search provider in list
        if (provider.indexIn(list) != null) {
            System.out.println(strings[13] + Thread.currentThread() + " " + new Date() + strings[11] + new File(provider.getUri()).getPath() + strings[19]);
            return true;
        }
        return false;
    }

    public static boolean removeProvider(NamedUri provider) {
        boolean removed = false;
        try {
            List<NamedUri> list = loadProviders();
            // The index is unboxed and removed by position. If the provider is not found, or the
            // loaded list is immutable, the exception is caught, removed stays false and nothing
            // is saved.
            int index = provider.indexIn(list);
            removed = (list.remove(index) != null);
            saveProviders(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return removed;
    }

    public static boolean isProviderAccessible(NamedUri provider) {
        try {
            File file = new File(provider.getUri().getPath());
            // The device at the absolute path is opened and closed at once; any exception means
            // not accessible.
            HardwareDevice device = new HardwareDevice(file.getAbsolutePath());
            device.open();
            device.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static List<NamedUri> loadProviders() throws TransportException {
        File file = new File(getStoragePath());
        if (!file.exists()) {
            // The empty list is immutable, so callers that add to it must copy it first.
            return Collections.emptyList();
        }
        byte[] data = DataReader.readFromFile(file.getAbsolutePath());
        return parseProviders(data);
    }

    public static boolean saveProviders(List<NamedUri> list) {
        try {
            String root = strings[16];
            byte[] data = buildDocument(root, list);
            DataWriter.writeData(getStoragePath(), data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static byte[] buildEmptyDocument(String root) {
        XmlWriter xmlWriter = new XmlWriter("", root);
        // The first text written is a template in which one marker string is replaced by the root
        // value.
        xmlWriter.writeString(StringUtil.replace(strings[3], strings[7], root), true);
        xmlWriter.writeIndentedValue(nodeName, true);
        xmlWriter.writeTag(nodeName);
        return xmlWriter.toByteArray();
    }

    public static byte[] buildDocument(String root, List<NamedUri> list) {
        if (list == null) {
            return buildEmptyDocument(root);
        }
        // Only a non-empty list produces entries; null and empty lists give the same output as
        // buildEmptyDocument.
        if (!list.isEmpty()) {
            XmlWriter xmlWriter = new XmlWriter("", root);
            xmlWriter.writeString(StringUtil.replace(strings[1], strings[14], root), true);
            xmlWriter.writeIndentedValue(strings[4], true);
            for (NamedUri item : list) {
                // Each entry is serialized with the same root value and written escaped.
                xmlWriter.writeEscaped(item.toXml(root));
            }
            xmlWriter.writeTag(nodeName);
            return xmlWriter.toByteArray();
        }
        return buildEmptyDocument(root);
    }

    public static List<NamedUri> parseProviders(byte[] data) {
        try {
            Node node = new XMLDecoder().decode(new ByteArrayInputStream(data));
            // Entries are read under the decoded node's first child. Any decode or parse error is
            // logged and gives an empty list, so an unreadable file looks like a store with no
            // providers.
            return parseProviderNodes(node.getFirstChild());
        } catch (Exception e) {
            System.out.println(strings[10] + Thread.currentThread() + " " + new Date() + strings[8]);
            return Collections.<NamedUri>emptyList();
        }
    }

    public static List<NamedUri> parseProviderNodes(Node parent) {
        List<NamedUri> list = new ArrayList<>();
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); ++i) {
            Node current = children.item(i);
            String name = current.getLocalName();
            // Calling equals on the constant tolerates a null local name. Elements with other
            // names, and entries for which fromNode returns null, are dropped.
            if (strings[15].equals(name)) {
                NamedUri namedUri = NamedUri.fromNode(current);
                if (namedUri != null) {
                    list.add(namedUri);
                }
            }
        }
        return list;
    }

}
