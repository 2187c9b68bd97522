/*
 * Holds time-stamping settings: a host, an optional policy, an optional authorisation attribute
 * and an optional proxy AuthenticationConfig. parse reads them from a DOM element and toBytes
 * writes them back. toTimeStampingProperties and isAuthorised apply the same rule to the
 * authorisation text: absent means authorised, and only a value whose upper-cased form equals the
 * first entry of tagNames turns authorisation off. All tag and attribute names are resolved by the
 * XOR routines at class load, and one-character names are masked twice.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.security.XmlValueElement;

public class TimeStampConfig{

    public static final String rootTag= decodeXor(toXorChars(""));
    /**
     * Index 0 is the value that disables authorisation, index 1 is the attribute that holds it,
     * and index 2 is the child element that holds the proxy settings.
     */
    private static final String[] tagNames={
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars(""))};

    private static String policyTag= decodeXor(toXorChars(""));
    private static String hostTag= decodeXor(toXorChars(""));

    private String host;
    private String policy;
    /**
     * Kept as raw text; its boolean meaning is derived only when isAuthorised or
     * toTimeStampingProperties is called.
     */
    private String authorisation=null;
    private AuthenticationConfig proxy=null;

    public AuthenticationConfig getProxy() {
        return proxy;
    }

    public void setProxy(AuthenticationConfig proxy) {
        this.proxy = proxy;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public byte[] toBytes(String encoding) throws Exception {
        XmlWriter xml = new XmlWriter("", encoding);
        xml.writeIndentedValue(rootTag, true);
        xml.beginAttributes(rootTag);
        // The attribute is left out when unset, and parse reads that back as null, which means
        // authorised.
        if (authorisation != null)xml.writeAttribute(tagNames[1], authorisation);
        xml.endAttributes(true);
        // Proxy bytes are written before host and policy. parse matches children by name, so this
        // order is not needed when reading back.
        if (proxy != null)xml.writeRawBytes(proxy.toBytes(encoding));
        // The host element is written unconditionally, unlike policy, which is omitted when null.
        xml.writeIndentedValue(hostTag, false);
        xml.appendText(host);
        xml.writeTag(hostTag);

        if (policy != null) {
            xml.writeIndentedValue(policyTag, false);
            xml.appendText(policy);
            xml.writeTag(policyTag);
        }

        xml.writeTag(rootTag);
        byte[] bytes = xml.toByteArray();
        return bytes;
    }

    public static TimeStampConfig parse(Node node) throws Exception {
        TimeStampConfig config = new TimeStampConfig();
        NamedNodeMap attributes =node.getAttributes();
        // The named lookup returns null when the attribute is absent, which leaves authorisation
        // null.
        Node n=attributes.getNamedItem(tagNames[1]);
        if (n!=null) {
            Node authorisation = attributes.getNamedItem(tagNames[1]);
            config.setAuthorisation(authorisation.getNodeValue());
        }
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (childNodes.item(i).getLocalName() == null)
                continue;

            boolean policy = childNodes.item(i).getLocalName().equals(policyTag);
            if (policy) {
                // Only the first child node of the element is passed to textOf, so the value is
                // expected as a single text node.
                config.setPolicy(XmlValueElement.textOf(childNodes.item(i).getChildNodes().item(0)));
                continue;
            }

            boolean host = childNodes.item(i).getLocalName().equals(hostTag);
            if (host) {
                config.setHost(XmlValueElement.textOf(childNodes.item(i).getChildNodes().item(0)));
                continue;
            }

            // A child whose name fails all three checks is ignored, and a repeated element
            // overwrites the earlier value.
            boolean authenticationConfig = childNodes.item(i).getLocalName().equals(tagNames[2]);
            if (authenticationConfig)
                config.setProxy(AuthenticationConfig.parse(childNodes.item(i)));
        }
        return config;
    }

    /**
     * Return configuration as TimeStampingProperties
     * @return TimeStampingProperties
     */
    public TimeStampingProperties toTimeStampingProperties(){
        TimeStampingProperties sp=new TimeStampingProperties();
        sp.setPolicy(policy);
        sp.setTimeStampHost(host);

        if(authorisation!=null){
            // Upper-casing means any letter case of the disabling value matches, provided
            // tagNames[0] is itself upper-case.
            String tmp=authorisation.toUpperCase();
            if(tmp.equals(tagNames[0])){
                sp.setAuthorisation(false);
                return sp;
            }
            else{
                sp.setAuthorisation(true);
                return sp;
            }

        }
        // No authorisation attribute at all also yields true, which matches isAuthorised.
        sp.setAuthorisation(true);
        return sp;
    }

    public String getAuthorisation() {
        return authorisation;
    }

    public void setAuthorisation(String authorisation) {
        this.authorisation = authorisation;
    }

    public boolean isAuthorised(){
        if(authorisation==null)
            return true;
        String tmp=authorisation.toUpperCase();
        if(tmp.equals(tagNames[0]))
            return false;
        return true;
    }

    // Single-character tag names carry an extra mask on their only character.
    private static char[] toXorChars(String s) {
        // For a one-character name, this 0x42 mask and the index-0 key 86 in decodeXor combine to
        // a net XOR of 20. Longer names get only the decodeXor mask.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    // Tag names are stored masked; each character is XORed with a repeating five-value key.
    private static String decodeXor(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
