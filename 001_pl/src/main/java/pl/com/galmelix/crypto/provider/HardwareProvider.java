package pl.com.galmelix.crypto.provider;

import java.net.URI;

/** A hardware key source in the provider list: its provider name, the PKCS#11 library, optionally a slot. */
public class HardwareProvider {
    private final String name;
    private final URI library;
    /**
     * Optional: null until setSlot is called.
     */
    private String slot;

    public HardwareProvider(String name, URI library) {
        this.name = name;
        this.library = library;
    }

    public String getName() { return name; }
    public URI getLibrary() { return library; }
    public String getSlot() { return slot; }
    public void setSlot(String value) { slot = value; }
}
