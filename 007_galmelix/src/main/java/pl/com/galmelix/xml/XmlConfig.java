package pl.com.galmelix.xml;

/**
 * The 007 engine's name for the XML element base (BaseXmlNode), with the guard flags its elements,
 * adapters, properties and wrappers toggle and test.
 */
public abstract class XmlConfig extends BaseXmlNode {

    /**
     * Static, so each flag is shared by every element in the process.
     */
    public static boolean active;

    public static boolean flag;

    public static boolean switchFlag;

    public static boolean toggleFlag;
}
