/*
 * Wraps one double in a public mutable field, letting callers change the value in place.
 */
package pl.com.galmelix.d.primitives;

import java.io.Serializable;

public class DoubleBox
    implements Serializable
{
    private static final long serialVersionUID = 7952318644667175964L;
    public double value = 0.0;

    public DoubleBox(double dobbel)
    {
        value = dobbel;
    }
}
