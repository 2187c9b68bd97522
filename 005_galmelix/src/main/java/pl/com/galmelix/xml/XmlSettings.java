package pl.com.galmelix.xml;

/**
 * The 005 engine's name for the XML element base (BaseXmlNode), with the guard counters its
 * elements, properties and wrappers step ({@code counter}) and test ({@code counter}, {@code flowSwitch}).
 */
public abstract class XmlSettings extends BaseXmlNode {

    /**
     * Static, so every element in the program steps and tests one shared counter.
     */
    public static int counter;

    public static int flowSwitch;
}
