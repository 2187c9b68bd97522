/*
 * Groups hardware and software provider configurations under one XML element. fromNode sorts the
 * element's children into two lists by local name. serialize writes them back with the hardware
 * entries first, and toProvidersDescription turns both lists into runtime provider objects. The
 * getters return the lists themselves, so changes a caller makes through them alter what is later
 * written and converted.
 */
package pl.com.galmelix.crypto.settings;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.HardwareProvider;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProvidersDescription;
import pl.com.galmelix.crypto.provider.SoftwareProvider;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ProviderSettings extends BaseXmlNode {
    public static String elementName;

    /**
     * Holds the hardware entries in document order. The software entries go in a separate list, so
     * the relative order of mixed entries is lost on a parse and serialize round trip.
     */
    private ArrayList<HardwareProviderConfig> hardwareProviders = new ArrayList<HardwareProviderConfig>();
    private ArrayList<CryptoSettings2> softwareProviders = new ArrayList<CryptoSettings2>();

    // decodes the element name
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // The guard is needed because the do loop indexes chars before it checks the length. Each
        // character is XORed with 91 ^ key; for example, position 0 uses 91 ^ 68 = 31.
        if (chars.length > 0) do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 81;
                    break;
                case 4:
                    key = 18;
                    break;
                case 5:
                    key = 89;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (91 ^ key));
            index++;
        } while (index < chars.length);
        elementName = new String(chars).intern();
    }

    public ArrayList<HardwareProviderConfig> getHardwareProviders() {
        return hardwareProviders;
    }

    public void setHardwareProviders(ArrayList<HardwareProviderConfig> hardwareProviders) {
        this.hardwareProviders = hardwareProviders;
    }

    public ArrayList<CryptoSettings2> getSoftwareProviders() {
        return softwareProviders;
    }

    public void setSoftwareProviders(ArrayList<CryptoSettings2> softwareProviders) {
        this.softwareProviders = softwareProviders;
    }

    /**
     * Builds a new array from the current list on each call, so later changes to the list do not
     * reach an array already returned.
     */
    public HardwareProviderConfig[] getHardwareProviderArray() {
        HardwareProviderConfig[] arr = new HardwareProviderConfig[hardwareProviders.size()];
        return hardwareProviders.toArray(arr);
    }

    public CryptoSettings2[] getSoftwareProviderArray() {
        CryptoSettings2[] arr = new CryptoSettings2[softwareProviders.size()];
        return softwareProviders.toArray(arr);
    }

    private void addSoftwareProvider(CryptoSettings2 provider) {
        getSoftwareProviders().add(provider);
    }

    private void addHardwareProvider(HardwareProviderConfig provider) {
        getHardwareProviders().add(provider);

    }

    /**
     * The opening tag is written with the ready flag set to true. The size checks only skip empty
     * loops, so when both lists are empty nothing is written between the two tag calls.
     */
    public byte[] serialize(String encoding) {
        XmlWriter writer = new XmlWriter("", encoding);
        final String level1 = "";
        writer.writeIndentedValue(elementName, true);
        if (hardwareProviders.size() > 0) {
            for (HardwareProviderConfig config : getHardwareProviderArray()) {
                writer.writeRawBytes(config.serialize(level1, encoding));
            }
        }
        if (softwareProviders.size() > 0) {
            for (CryptoSettings2 settings : this.getSoftwareProviderArray()) {
                writer.writeRawBytes(settings.encode(level1, encoding));
            }
        }
        writer.writeTag(elementName);
        return writer.toByteArray();
    }

    /**
     * Each matching child is parsed and appended, so duplicates are all kept, while children with
     * a null or other local name are skipped. A parse failure propagates as XmlException, and no
     * settings object is returned.
     */
    public static ProviderSettings fromNode(Node node) throws XmlException {
        ProviderSettings settings = new ProviderSettings();
        settings.setNode(node);
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            String nodeName = nodes.item(i).getLocalName();
            if (nodeName != null && nodeName.equals(CryptoSettings2.rootName)) {
                CryptoSettings2 settings2 =  CryptoSettings2.parse(nodes.item(i));
                settings.addSoftwareProvider(settings2);
            } else if (nodeName != null && nodeName.equals(HardwareProviderConfig.elementName)) {
                settings.addHardwareProvider(HardwareProviderConfig.fromNode(nodes.item(i)));
            }
        }
        return settings;
    }

    /**
     * Adds the hardware providers before the software providers, each group in list order. Each
     * hardware config needs a provider name and a library URI. The slot is copied only when it is
     * present.
     */
    public ProvidersDescription toProvidersDescription() throws URISyntaxException, ProviderException {
        ProvidersDescription pd = new ProvidersDescription();
        for (HardwareProviderConfig c : getHardwareProviderArray()) {
            HardwareProvider p = new HardwareProvider(c.getProviderName().getValue(), c.getLibraryUri().toURI());
            if (c.getSlot() != null) {
                p.setSlot(c.getSlot().getValue());
            }
            pd.addProvider(p);
        }
        for (int i = 0; i < getSoftwareProviderArray().length; i++) {
            // Each software entry passes its key value to the constructor. Key files come from its
            // URIs and key buffers from its binaries; either array may be null, which skips it.
            SoftwareProvider p = new SoftwareProvider(getSoftwareProviderArray()[i].getKey().getValue());
            if (getSoftwareProviderArray()[i].getUris() != null) {
                for (int j = 0; j < getSoftwareProviderArray()[i].getUris().length; j++) {
                    // toURI may throw URISyntaxException, which ends the whole conversion without
                    // returning a partial description.
                    p.addKeyFile(getSoftwareProviderArray()[i].getUris()[j].toURI());
                }
            }
            if (getSoftwareProviderArray()[i].getBinaries() != null) {
                for (int j = 0; j < getSoftwareProviderArray()[i].getBinaries().length; j++) {
                    p.addKeyBuffer(getSoftwareProviderArray()[i].getBinaries()[j].getBinValue());
                }
            }
            pd.addProvider(p);
        }
        return pd;
    }
}
