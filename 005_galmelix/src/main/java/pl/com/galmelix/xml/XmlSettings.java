package pl.com.galmelix.xml;

/**
 * Guard counters of the obfuscated 005 engine: its XML elements, properties and wrappers step
 * {@code counter} and test it and {@code flowSwitch} to pick their branches.
 */
public class XmlSettings {

    public static int counter;

    public static int flowSwitch;
}
