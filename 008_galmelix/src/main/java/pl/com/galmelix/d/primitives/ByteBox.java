/*
 * Wraps one byte in a public mutable field so it can be serialized and shared.
 */
package pl.com.galmelix.d.primitives;

import java.io.Serializable;

public class ByteBox
    implements Serializable
{
    private static final long serialVersionUID = 3476691099601100054L;
    public byte value = 0;

    public ByteBox(byte byok)
    {
        value = byok;
    }
}
