package pl.com.galmelix.xml.g.envelope;

import pl.com.galmelix.xml.XmlBase;

/**
 * Guard table the envelope elements read before their work: the ordinary path runs while {@link #get()} is set.
 */
public class Flags {

    private static XmlBase[] active;

    public static XmlBase[] get() {
        return active;
    }

    static {
        // The field is assigned only here, so callers outside this class always get an empty,
        // non-null array.
        if (get() == null) {
            active = new XmlBase[0];
        }
    }
}
