/*
 * Serializable holder for one int, exposed as a public field callers can overwrite.
 */
package pl.com.galmelix.d.primitives;

import java.io.Serializable;

public class IntBox
    implements Serializable
{
    private static final long serialVersionUID = 9100291634427657247L;
    public int value = 0;

    public IntBox(int inteeyeEr)
    {
        value = inteeyeEr;
    }
}
