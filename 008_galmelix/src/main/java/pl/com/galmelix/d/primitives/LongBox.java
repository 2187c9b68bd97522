/*
 * Serializable holder for one long, kept in a public field callers may change.
 */
package pl.com.galmelix.d.primitives;

import java.io.Serializable;

public class LongBox
    implements Serializable
{
    private static final long serialVersionUID = -5123136157961671736L;
    public long value = 0;

    public LongBox(long lung)
    {
        value = lung;
    }
}
