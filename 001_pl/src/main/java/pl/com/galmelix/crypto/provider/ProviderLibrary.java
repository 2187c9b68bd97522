package pl.com.galmelix.crypto.provider;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A PKCS#11 library the user added (ProviderStore's list): a name to show and the module file.
 * In the store it stands as {@code <library name="..." location="..."/>}.
 */
public class ProviderLibrary {
    static final String ELEMENT = "library";
    static final String NAME = "name";
    static final String LOCATION = "location";

    private final String name;
    private final URI location;

    public ProviderLibrary(String name, URI location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public URI getLocation() {
        return location;
    }

    /** The library's module is the file at the given location. */
    public boolean matches(URI uri) {
        return uri != null && location != null && location.normalize().equals(uri.normalize());
    }

    /** The position of a library of the same module in the list, or null. */
    public Integer indexIn(List<ProviderLibrary> libraries) {
        for (int i = 0; i < libraries.size(); i++) {
            if (matches(libraries.get(i).getLocation())) {
                return i;
            }
        }
        return null;
    }

    public byte[] encode(String encoding) {
        return ("<" + ELEMENT + " " + NAME + "=\"" + escape(name) + "\" " + LOCATION + "=\""
                + escape(location.toString()) + "\"/>\n").getBytes(Charset.forName(encoding));
    }

    /** The library an element of the store stands for, or null when it names no location. */
    public static ProviderLibrary fromNode(Node node) {
        if (!(node instanceof Element) || !((Element) node).hasAttribute(LOCATION)) {
            return null;
        }
        Element element = (Element) node;
        return new ProviderLibrary(element.getAttribute(NAME), URI.create(element.getAttribute(LOCATION)));
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
