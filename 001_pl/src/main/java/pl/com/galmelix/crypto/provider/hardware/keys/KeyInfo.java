/*
 * Holds a key's handle, size and flags, fixed at construction, together with a mutable active
 * state; isNotActive derives its answer from that state and from HardwareChecks.checkStrings.
 */
package pl.com.galmelix.crypto.provider.hardware.keys;

import pl.com.galmelix.xml.BaseXmlNode;

public class KeyInfo {

    private final long handle;
    private final long size;
    private final long flags;
    private boolean active;

    public KeyInfo(long handle, long size, long flags, boolean active) {
        this.handle = handle;
        this.size = size;
        this.flags = flags;
        this.active = active;
    }

    public long getSize() {
        return size;
    }

    public long getFlags() {
        return flags;
    }

    public long getHandle() {
        return handle;
    }

    public boolean isActive() {
        return active;
    }
    /**
     * Returns active unchanged when checkStrings gives an array, and its negation when it gives
     * null; for example, active true with a null result returns false.
     */
    public boolean isNotActive() {
        final BaseXmlNode[] nodes = HardwareChecks.checkStrings();
        boolean result = active;
        if (nodes == null) {
            result = !result;
        }
        return result;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}
