/*
 * Keeps one static registry array shared by all secure elements, created with a single empty slot
 * at class load, plus an optional owning Context per instance.
 */
package pl.com.galmelix.xml.secure;

import pl.com.galmelix.xml.XmlBase;

public abstract class SecureElement extends XmlBase {
    protected Context owner = null;
    private static XmlBase[] registry;

    // Ensures the shared registry exists once the class is loaded
    static {
        if (getRegistry() == null) {
            setRegistry(new XmlBase[1]);
        }
    }

    public Context getOwner() {
        return this.owner;
    }

    public void setOwner(Context context) {
        this.owner = context;
    }

    /**
     * Passing null here makes the parse methods skip every child node.
     */
    public static void setRegistry(XmlBase[] registry) {
        SecureElement.registry = registry;
    }

    public static XmlBase[] getRegistry() {
        return registry;
    }
}
