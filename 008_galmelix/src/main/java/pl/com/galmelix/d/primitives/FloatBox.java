/*
 * Wraps one float in a public mutable field that callers may read and overwrite directly.
 */
package pl.com.galmelix.d.primitives;

import java.io.Serializable;

public class FloatBox
    implements Serializable
{
    private static final long serialVersionUID = -5310876176789747495L;
    public float value = 0;

    public FloatBox(float flower)
    {
        value = flower;
    }
}
