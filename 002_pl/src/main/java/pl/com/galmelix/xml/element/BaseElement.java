package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.block.ValueElement;

/**
 * An element made of resource locators and value elements (the readers and parsers of this package,
 * the signed, hashed and encrypted elements).
 */
public abstract class BaseElement extends XmlBase {

    /** Guard the readers test before their work; the ordinary path runs while it is unset. */
    private static int[] flags;

    /**
     * Nothing in this class assigns flags, so this returns null unless it is set elsewhere.
     */
    public static int[] getFlags() {
        return flags;
    }

    /**
     * Insertion order is kept, and loadBytes writes the locators in that order.
     */
    private final ArrayList<ResourceLocator> locators = new ArrayList<ResourceLocator>();

    private final ArrayList<ValueElement> values = new ArrayList<ValueElement>();

    public void addLocator(ResourceLocator locator) {
        locators.add(locator);
    }

    public void addValue(ValueElement value) {
        values.add(value);
    }

    /** The first resource locator, or null. */
    public ResourceLocator getLocator() {
        // Returns null on an empty list instead of throwing; any later locators are ignored here.
        return locators.isEmpty() ? null : locators.get(0);
    }

    /** The first value element, or null. */
    public ValueElement getFallback() {
        // Same rule as getLocator: null when empty, and only the first value is returned.
        return values.isEmpty() ? null : values.get(0);
    }

    /** Writes the element {@code name} with its locators and values. */
    public byte[] loadBytes(String name, String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeIndentedValue(name, active);
        // All locators are written before any value, so changing this order changes the output
        // bytes.
        for (ResourceLocator locator : locators) {
            writer.writeRawBytes(locator.loadBytes(indent, encoding));
        }
        for (ValueElement value : values) {
            writer.writeRawBytes(value.encode(indent, encoding));
        }
        // Closes the element opened above with the same name, after every child has been written.
        writer.writeTag(name);
        return writer.toByteArray();
    }
}
