/*
 * Keeps a list of providers, each a NamedUri, in an XML file whose path comes from an environment
 * variable or a system property. loadProviders reads and parses the file into a list, and
 * saveProviders writes a whole list back over it. addProvider and removeProvider each load the
 * list, change it and save it. registerProvider only checks whether a provider is in the list.
 * isStoreAvailable creates an empty store file on first use, and canOpenProvider tests a provider
 * by opening and closing it as a HardwareDevice.
 */
package pl.com.galmelix.crypto.settings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.NamedUri;
import pl.com.galmelix.crypto.provider.hardware.HardwareDevice;
import pl.com.galmelix.cache.Environment;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlWriter;

public class ProviderStore {
  public static final String sectionTag;
  public static final String itemTag;
  public static final String rootTag;
  public static final String pathProperty;
  public static final String nameTag;

  private static final String[] strings;

  // Decodes the string table used by this class.
  static {
    String[] decoded = new String[22];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = 16;
    int position = -1;
    int key = 117;
    boolean lastBlock = false;

    while (packedLength > 0) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
        case 0:
          mask = 126;
          break;
        case 1:
          mask = 56;
          break;
        case 2:
          mask = 115;
          break;
        case 3:
          mask = 115;
          break;
        case 4:
          mask = 54;
          break;
        case 5:
          mask = 93;
          break;
        default:
          mask = 101;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);

      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }

      if (lastBlock) {
        break;
      }

      packed = "";
      packedLength = packed.length();
      chunkLength = 30;
      position = -1;
      key = 124;
      lastBlock = true;
    }

    strings = decoded;
    rootTag = strings[2];
    sectionTag = strings[3];
    pathProperty = strings[18];
    itemTag = strings[13];
    nameTag = strings[16];
  }

  /**
   * Only static methods, so no instances.
   */
  private ProviderStore() {
  }

  /**
   * Returns false while external providers are disabled. When they are enabled, a missing store
   * file is created on the spot, and the result is whether that creation succeeded.
   */
  public static boolean isStoreAvailable() {
    BaseXmlNode[] nodes = Settings.getXmlNodes();
    boolean useExternalProviders = SdkSettings.isUseExternalProviders();
    if (nodes != null) {
      if (useExternalProviders) {
        boolean exists = new File(resolveStorePath()).exists();
        if (nodes != null) {
          if (!exists) {
            return createDefaultStore();
          }

          exists = true;
        }

        return exists;
      }

      useExternalProviders = false;
    }

    return useExternalProviders;
  }

  /**
   * Writes an empty provider document over the file at the store path. Any failure is printed and
   * yields false.
   */
  public static boolean createDefaultStore() {
    try {
      byte[] data = toEmptyXml(strings[10]);
      DataWriter.writeData(resolveStorePath(), data);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Passing a null list makes the method load the stored one first. An empty list, which may be
   * the immutable result of loadProviders, is swapped for a new ArrayList so the add cannot throw.
   * A list passed in by the caller is appended to in place. The full list is saved on every call.
   * Any exception yields an empty immutable list.
   */
  public static List<NamedUri> addProvider(NamedUri provider, List<NamedUri> providers) {
    BaseXmlNode[] nodes = Settings.getXmlNodes();
    try {
      List<NamedUri> current = providers;
      if (nodes != null) {
        current = current == null ? loadProviders() : providers;
      }

      update: {
        if (nodes != null && current == null) {
          current = new ArrayList<>();
        } else {
          boolean empty = current.isEmpty();
          if (nodes == null) {
            break update;
          }

          if (empty) {
            current = new ArrayList<>();
          }
        }

        current.add(provider);
        saveProviders(current);
      }

      // Logs the current thread, the time and the provider's file path.
      System.out.println(strings[21] + Thread.currentThread() + " " + new Date() + strings[20]
          + new File(provider.getUri()).getPath());
      return current;
    } catch (Exception e) {
      e.printStackTrace();
      return Collections.emptyList();
    }
  }

  /**
   * Returns true only when the list is non-null, non-empty and provider.indexIn finds the
   * provider. A null list, an empty list or a failed load all give false.
   */
  public static boolean registerProvider(NamedUri provider, List<NamedUri> providers) {
    BaseXmlNode[] nodes = Settings.getXmlNodes();
    List<NamedUri> current;
    try {
      current = providers;
      if (nodes != null) {
        current = current == null ? loadProviders() : providers;
      }

      if (nodes != null && current == null) {
        return false;
      }

      boolean empty = current.isEmpty();
      if (nodes == null) {
        return empty;
      }

      if (empty) {
        return false;
      }
    } catch (Exception e) {
      return false;
    }

    if (provider.indexIn(current) != null) {
      System.out.println(strings[15] + Thread.currentThread() + " " + new Date() + strings[4]
          + new File(provider.getUri()).getPath() + strings[0]);
      return true;
    }

    return false;
  }

  /**
   * Saves only after the removal succeeds. Any exception, including a removal from the immutable
   * empty list returned for a missing file, is printed and leaves the result false.
   */
  public static boolean removeProvider(NamedUri provider) {
    boolean removed = false;
    try {
      List<NamedUri> providers = loadProviders();
      int index = provider.indexIn(providers);
      removed = providers.remove(index) != null;
      saveProviders(providers);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return removed;
  }

  /**
   * Counts as openable only if the device both opens and closes without an exception.
   */
  public static boolean canOpenProvider(NamedUri provider) {
    try {
      File file = new File(provider.getUri().getPath());
      HardwareDevice device = new HardwareDevice(file.getAbsolutePath());
      device.open();
      device.close();
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * A missing store file gives an immutable empty list. Read errors are passed on as
   * TransportException, while parse errors are absorbed inside parseProviders.
   */
  public static List<NamedUri> loadProviders() throws TransportException {
    BaseXmlNode[] nodes = Settings.getXmlNodes();
    File file = new File(resolveStorePath());
    if (nodes != null && !file.exists()) {
      return Collections.emptyList();
    }

    return parseProviders(DataReader.readFromFile(file.getAbsolutePath()));
  }

  /**
   * Always writes with the strings[19] encoding, replacing the whole file.
   */
  public static boolean saveProviders(List<NamedUri> providers) {
    try {
      byte[] data = toXml(strings[19], providers);
      DataWriter.writeData(resolveStorePath(), data);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Writes a header in which the strings[12] placeholder is replaced by the encoding name,
   * followed by the opening and closing strings[3] section tags with nothing in between.
   */
  public static byte[] toEmptyXml(String encoding) {
    XmlWriter writer = new XmlWriter("", encoding);
    writer.writeString(StringUtil.replace(strings[17], strings[12], encoding), true);
    writer.writeIndentedValue(strings[3], true);
    writer.writeTag(strings[3]);
    return writer.toByteArray();
  }

  /**
   * A null or empty list gives the same output as toEmptyXml. Otherwise each provider writes its
   * own XML between the opening strings[6] element and the closing strings[3] tag.
   */
  public static byte[] toXml(String encoding, List<NamedUri> providers) {
    BaseXmlNode[] nodes = Settings.getXmlNodes();
    if (nodes != null && providers == null) {
      return toEmptyXml(encoding);
    }

    if (providers.isEmpty()) {
      return toEmptyXml(encoding);
    }

    XmlWriter writer = new XmlWriter("", encoding);
    writer.writeString(StringUtil.replace(strings[5], strings[11], encoding), true);
    writer.writeIndentedValue(strings[6], true);
    Iterator<NamedUri> iterator = providers.iterator();

    while (iterator.hasNext()) {
      writer.writeRawBytes(iterator.next().toXml(encoding));
      // With no settings nodes, only the first provider is written, and the closing tag is left
      // out.
      if (nodes == null) {
        return writer.toByteArray();
      }
    }

    writer.writeTag(strings[3]);
    return writer.toByteArray();
  }

  /**
   * Parses the document's first child. Any failure is logged and read as an empty list, so a later
   * save writes over the unreadable file.
   */
  public static List<NamedUri> parseProviders(byte[] data) {
    try {
      return parseProviderNodes(new XMLDecoder().parse(new ByteArrayInputStream(data)).getFirstChild());
    } catch (Exception e) {
      System.out.println(strings[21] + Thread.currentThread() + " " + new Date() + strings[1]);
      return Collections.emptyList();
    }
  }

  /**
   * Keeps only the children whose local name equals strings[8], and drops any that
   * NamedUri.fromNode returns as null. Calling equals on the constant keeps text nodes, whose
   * local name is null, from throwing.
   */
  public static List<NamedUri> parseProviderNodes(Node node) {
    BaseXmlNode[] nodes = Settings.getXmlNodes();
    List<NamedUri> providers = new ArrayList<>();
    NodeList childNodes = node.getChildNodes();
    int index = 0;

    while (index < childNodes.getLength()) {
      Node child = childNodes.item(index);
      String localName = child.getLocalName();
      if (nodes != null) {
        if (strings[8].equals(localName)) {
          NamedUri provider = NamedUri.fromNode(child);
          if (nodes != null) {
            if (provider != null) {
              providers.add(provider);
            }

            index++;
          }
        } else {
          index++;
        }
      }

      if (nodes == null) {
        break;
      }
    }

    return providers;
  }

  /**
   * Uses the directory named by environment variable strings[9] only if that directory exists, and
   * otherwise the system property strings[7]. The file name strings[14] is then appended after a
   * separator. For example, a configured "/data" that exists gives "/data", then the separator,
   * then that file name.
   */
  private static String resolveStorePath() {
    BaseXmlNode[] nodes = Settings.getXmlNodes();
    Path path = null;
    StringBuilder builder = new StringBuilder();
    String configured = Environment.getEnv(strings[9]);
    if (configured != null) {
      path = new File(configured).toPath();
    }

    if (nodes != null && path == null) {
      builder.append(System.getProperty(strings[7]));
      builder.append(File.separatorChar).append(strings[14]);
      return builder.toString();
    }

    if (Files.exists(path)) {
      builder.append(configured);
      if (nodes == null) {
        builder.append(System.getProperty(strings[7]));
      }
    } else {
      builder.append(System.getProperty(strings[7]));
    }

    builder.append(File.separatorChar).append(strings[14]);
    return builder.toString();
  }
}
