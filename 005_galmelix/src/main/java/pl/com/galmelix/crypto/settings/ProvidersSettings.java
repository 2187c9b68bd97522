/*
 * Holds two lists of provider configurations, hardware and software. parse fills them from the
 * child elements of a DOM node, and they are turned either back into XML bytes by toBytes or into
 * a ProvidersDescription of provider objects. Both output methods go through the typed array
 * getters and emit every hardware entry before any software entry, so elements interleaved in the
 * input come out regrouped. The setters replace the list objects themselves, and the private add
 * methods reach the lists through the getters, so adds land in whatever list was last set.
 */
package pl.com.galmelix.crypto.settings;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.HardwareProvider;
import pl.com.galmelix.crypto.provider.ProvidersDescription;
import pl.com.galmelix.crypto.provider.SoftwareProvider;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSettings;

public class ProvidersSettings extends XmlSettings {

    public static String rootTag= decodeXor("".toCharArray());

    /**
     * This is a raw list whose contents the array getters copy into a typed array, so only
     * HardwareProviderConfig items may be added, or toArray throws ArrayStoreException.
     */
    private ArrayList hardwareProviders = new ArrayList();
    private ArrayList softwareProviders = new ArrayList();

    public ArrayList getHardwareProviders() {
        return hardwareProviders;
    }

    public void setHardwareProviders(ArrayList hardwareProviders) {
        this.hardwareProviders = hardwareProviders;
    }

    public ArrayList getSoftwareProviders() {
        return softwareProviders;
    }

    public void setSoftwareProviders(ArrayList softwareProviders) {
        this.softwareProviders = softwareProviders;
    }

    public HardwareProviderConfig[] getHardwareProviderArray() {
        // Sizing the array to the list lets toArray fill and return this same array instead of
        // allocating a new one.
        HardwareProviderConfig[] d = new HardwareProviderConfig[hardwareProviders.size()];
        return (HardwareProviderConfig[]) hardwareProviders.toArray(d);
    }

    public SoftwareProviderConfig[] getSoftwareProviderArray() {
        SoftwareProviderConfig[] d = new SoftwareProviderConfig[softwareProviders.size()];
        return (SoftwareProviderConfig[]) softwareProviders.toArray(d);
    }

    private void addSoftwareProvider(SoftwareProviderConfig provider) {
        getSoftwareProviders().add(provider);
    }

    private void addHardwareProvider(HardwareProviderConfig provider) {
        getHardwareProviders().add(provider);
    }

    public byte[] toBytes(String encoding) {
        XmlWriter xml = new XmlWriter("", encoding);
        xml.writeIndentedValue(rootTag, true);
        // With an empty list the loop would do nothing anyway; the guard only skips building the
        // array.
        if (hardwareProviders.size() > 0) {
            HardwareProviderConfig[] dcs = getHardwareProviderArray();
            for (int i = 0; i < dcs.length; i++) {
                // Each config serialises itself, and its bytes are copied verbatim between the
                // opening and closing root tags.
                xml.writeRawBytes(dcs[i].toBytes("", encoding));
            }
        }
        if (softwareProviders.size() > 0) {
            SoftwareProviderConfig[] dcs = getSoftwareProviderArray();
            for (int i = 0; i < dcs.length; i++) {
                xml.writeRawBytes(dcs[i].toBytes("", encoding));
            }
        }
        xml.writeTag(rootTag);
        byte[] bytes = xml.toByteArray();
        return bytes;
    }

    public static ProvidersSettings parse(Node node) throws XmlException {
        ProvidersSettings settings = new ProvidersSettings();
        // Base-class initialisation from the node runs before the children are scanned.
        settings.initialize(node);
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            String pCf = childNodes.item(i).getLocalName();
            if (pCf == null)
                continue;
            // Children matching neither config tag are ignored. Each match is parsed and appended,
            // so document order is kept within each list.
            if (pCf.equals(SoftwareProviderConfig.rootTag)) {
                SoftwareProviderConfig provider = SoftwareProviderConfig.parse(childNodes.item(i));
                settings.addSoftwareProvider(provider);
            } else if (pCf.equals(HardwareProviderConfig.rootTag)) {
                HardwareProviderConfig provider = HardwareProviderConfig.parse(childNodes.item(i));
                settings.addHardwareProvider(provider);
            }
        }
        return settings;
    }

    public ProvidersDescription toProvidersDescription() throws URISyntaxException {
        ProvidersDescription pd=new ProvidersDescription();
        HardwareProviderConfig[] hwc=getHardwareProviderArray();
        // Hardware providers enter the description before software ones, and each contributes its
        // name value and a single path converted to a URI.
        for(int i=0;i< hwc.length;i++){
            pd.addProvider(new HardwareProvider(hwc[i].getName().getValue(),hwc[i].getPath().toURI()));
        }

        SoftwareProviderConfig[] swc=getSoftwareProviderArray();
        for(int i=0;i< swc.length;i++){
            // There is one URI per configured path, so a software config with two paths yields a
            // URI array of length two in the same order.
            URI[] paths=new URI[swc[i].getPaths().length];
            for(int j=0;j<paths.length;j++){
                paths[j]=swc[i].getPaths()[j].toURI();
            }
            pd.addProvider(new SoftwareProvider(swc[i].getName().getValue(),paths));
        }

        return pd;
    }

    // Tag names are stored masked; each character is XORed with a repeating five-value key.
    private static String decodeXor(char[] chars) {
        // Uses the same scheme as the other settings classes but with its own five keys, so index
        // 5 wraps back to 47.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
