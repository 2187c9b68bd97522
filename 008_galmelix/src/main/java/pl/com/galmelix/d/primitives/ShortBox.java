/*
 * Wraps one short in a public mutable field. Building one while BooleanBox.flipped is true raises
 * the shared Tally.count by one.
 */
package pl.com.galmelix.d.primitives;

import java.io.Serializable;

import pl.com.galmelix.core.Tally;

public class ShortBox
    implements Serializable
{
    private static final long serialVersionUID = 4787026455035407055L;
    public short value = 0;

    public ShortBox(short shortie)
    {
        if (BooleanBox.flipped)
            Tally.count++;
        value = shortie;
    }
}
