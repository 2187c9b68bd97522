package pl.com.galmelix.crypto.provider;

import java.net.URI;

/** A PKCS#11 library the user added: a name to show and the module file. */
public class Library {
    private final String name;
    private final URI location;

    public Library(String name, URI location) {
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
}
