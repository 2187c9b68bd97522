/*
 * Picks a digest-method subclass for an algorithm name and can rebuild one from a DOM element. The
 * name is compared, ignoring case, with entries of the `ds` table that the static initializer
 * builds, and `RuntimeFlags.getMode()` decides which comparisons run at all. `fromNode` reads the
 * name from an attribute, obtains a default instance from `create`, then scans the element's
 * children and returns a child-built method instead when one matches. Every returned instance
 * carries the algorithm name, and `fromNode` results also carry the source node.
 */
package pl.com.galmelix.xml.digest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.BaseXmlNode;

public abstract class DigestMethod2 extends BaseXmlNode {
    /**
     * Final, so it can only be set in the static initializer; it takes entry 6 of the decoded
     * table.
     */
    public static final String DEFAULT_NAME;
    protected String prefix = null;
    protected String algorithmName = null;

    /**
     * Shared name table; `create` and `fromNode` read entries 0–9 as algorithm, attribute and
     * namespace names.
     */
    private static final String[] ds;

    // Decodes the string table: each part is prefixed by its length and xor-ed with a seed and a 7-value key.
    static {
        int[] key = {72, 75, 64, 14, 111, 27, 70};
        String[] arrs = new String[10];
        int arrayInd = 0;
        String tmpDS = "";
        int len = tmpDS.length();
        char delI = '#';
        int i = -1;
        int seed = 17;
        boolean lastBlock = false;
        while (len > 0) {
            i++;
            char[] delS2Arr = tmpDS.substring(i, i + delI).toCharArray();
            int i2 = 0;
            do {
                delS2Arr[i2] = (char) (delS2Arr[i2] ^ (seed ^ key[i2 % 7]));
                i2++;
            } while (i2 < delS2Arr.length);
            arrs[arrayInd++] = new String(delS2Arr).intern();
            i += delI;
            if (i < len) {
                delI = tmpDS.charAt(i);
                continue;
            }
            if (lastBlock) {
                break;
            }
            tmpDS = "";
            len = tmpDS.length();
            delI = '5';
            i = -1;
            seed = 113;
            lastBlock = true;
        }
        // The table is published only after decoding finishes, so the final fields are assigned
        // exactly once.
        ds = arrs;
        DEFAULT_NAME = ds[6];
    }

    public String getAlgorithmName() {
        return algorithmName;
    }

    public void setAlgorithmName(String n) {
        this.algorithmName = n;
    }

    /**
     * Returns a new instance with `algorithmName` set, or null when no check matches. A null name
     * throws at the first `equalsIgnoreCase` call. With a non-zero mode the checks run in this
     * order: `ds[8]`, `ds[9]`, `ds[4]`, `ds[5]`, any name `CanonicalMode` accepts, then `ds[1]`.
     * The first hit decides.
     */
    public static DigestMethod2 create(String algorithmName) {
        int mode = RuntimeFlags.getMode();
        DigestMethod2 digestMethod = null;
        // Computed before the mode check, so in mode 0 a name equal to `ds[8]` is what yields a
        // `DefaultDigestMethod`.
        boolean matches = algorithmName.equalsIgnoreCase(ds[8]);
        // with mode 0 only the last kind of method is considered
        if (mode != 0) {
            if (matches) {
                try {
                    digestMethod = new XPathQuery(ds[0]);
                    digestMethod.setAlgorithmName(algorithmName);
                } catch (Exception e) {
                    // A constructor failure is printed and swallowed, and null is returned instead
                    // of an exception.
                    e.printStackTrace();
                }
                return digestMethod;
            }
            if (algorithmName.equalsIgnoreCase(ds[9])) {
                try {
                    digestMethod = new XPathQuery(null);
                    digestMethod.setAlgorithmName(algorithmName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return digestMethod;
            }
            if (algorithmName.equalsIgnoreCase(ds[4])) {
                try {
                    digestMethod = new Sha256DigestMethod(null);
                    digestMethod.setAlgorithmName(algorithmName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return digestMethod;
            }
            if (algorithmName.equalsIgnoreCase(ds[5])) {
                try {
                    digestMethod = new RsaDigestMethod(null);
                    digestMethod.setAlgorithmName(algorithmName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return digestMethod;
            }
            // Tested after the fixed names, so a fixed-table match wins even if `CanonicalMode`
            // also accepts that name.
            if (CanonicalMode.isCanonical(algorithmName)) {
                digestMethod = new XmlDigestMethod();
                digestMethod.setAlgorithmName(algorithmName);
                return digestMethod;
            }
            // Reuses `matches` so the shared tail below serves both modes.
            matches = algorithmName.equalsIgnoreCase(ds[1]);
        }
        if (matches) {
            digestMethod = new DefaultDigestMethod();
            digestMethod.setAlgorithmName(algorithmName);
        }
        return digestMethod;
    }

    public abstract byte[] compute(String n, String l);

    public abstract byte[] compute(String value, String n, String l);

    /**
     * The element must carry the attribute named `ds[2]`, and its value must be one `create`
     * recognises. Otherwise `getNamedItem` or `create` yields null and a NullPointerException
     * follows.
     */
    public static DigestMethod2 fromNode(Node node) throws XmlException {
        String algorithmName = node.getAttributes().getNamedItem(ds[2]).getNodeValue();
        DigestMethod2 digestMethod = create(algorithmName);
        int mode = RuntimeFlags.getMode();
        // Attached before scanning, so the factory result is complete if no child replaces it.
        digestMethod.setNode(node);
        NodeList childNodes = node.getChildNodes();
        int i = 0;
        // Returns at the first child passing a check; that replacement keeps the outer algorithm
        // name and parent node.
        while (i < childNodes.getLength()) {
            if (mode == 0) {
                // with mode 0 only the first child is looked at
                if (childNodes.item(i).getLocalName().equals(XPathQuery.getSecondString())) {
                    DigestMethod2 a2 = RsaDigestMethod.createFromNode(childNodes.item(i));
                    a2.setAlgorithmName(algorithmName);
                    a2.setNode(node);
                    return a2;
                }
                break;
            }
            // Text and comment children have a null local name and are skipped.
            if (childNodes.item(i).getLocalName() != null) {
                String localName = childNodes.item(i).getLocalName();
                // Both this check and the next test the same local name. A child goes to
                // `XPathQuery` unless its namespace equals `ds[7]`, and only then is the `ds[4]`
                // namespace test below reached.
                if (localName.equals(XPathQuery.getSecondString())
                        && !childNodes.item(i).getNamespaceURI().equalsIgnoreCase(ds[7])) {
                    DigestMethod2 a12 = XPathQuery.createFromNode(childNodes.item(i));
                    a12.setAlgorithmName(algorithmName);
                    a12.setNode(node);
                    return a12;
                }
                if (childNodes.item(i).getLocalName().equals(XPathQuery.getSecondString())
                        && childNodes.item(i).getNamespaceURI().equalsIgnoreCase(ds[4])) {
                    DigestMethod2 a12 = Sha256DigestMethod.createFromNode(childNodes.item(i));
                    a12.setAlgorithmName(algorithmName);
                    a12.setNode(node);
                    return a12;
                }
                // An element with the RSA element name builds an `RsaDigestMethod` only when its
                // namespace equals `ds[3]`; otherwise scanning continues.
                if (childNodes.item(i).getLocalName().equals(RsaDigestMethod.getElementName())) {
                    Node child = childNodes.item(i);
                    if (child.getNamespaceURI().equalsIgnoreCase(ds[3])) {
                        child = childNodes.item(i);
                        DigestMethod2 a2 = RsaDigestMethod.createFromNode(child);
                        a2.setAlgorithmName(algorithmName);
                        a2.setNode(node);
                        return a2;
                    }
                }
            }
            i++;
        }
        // No child matched, so the instance from `create` is returned.
        return digestMethod;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public void setPrefix(String p) {
        this.prefix = p;
    }
}
