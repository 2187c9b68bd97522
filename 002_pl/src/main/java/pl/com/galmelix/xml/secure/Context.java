package pl.com.galmelix.xml.secure;

/**
 * The context a {@link SecureElement} belongs to (its owner). The secure elements only keep and hand back the
 * reference; no member of it is read.
 */
public class Context {
}
