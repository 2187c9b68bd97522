/*
 * Wraps one public, mutable boolean. Each construction while Tally.count is nonzero toggles the
 * shared static flipped flag, which ShortBox reads.
 */
package pl.com.galmelix.d.primitives;

import java.io.Serializable;

import pl.com.galmelix.core.Tally;

public class BooleanBox
    implements Serializable
{
    private static final long serialVersionUID = -359458609603313585L;
    public boolean value = false;
    public static boolean flipped;
    
    public BooleanBox(boolean boock)
    {
        boolean wasFlipped = flipped;
        value = boock;
        if (Tally.count != 0) {
            flipped = !wasFlipped;
        }
    }
}
