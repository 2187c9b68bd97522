/*
 * Holds a serializable pair of strings, left and right, either of which may be null. The int
 * constructors store decimal text, so DualText(7, 12) holds "7" and "12"; the one-argument
 * constructors leave right null until setRight is called.
 */
package pl.com.galmelix.d.model;

import java.io.Serializable;

public class DualText
    implements Serializable
{
    private static final long serialVersionUID = 3899557141955314975L;
    private String left = null;
    private String right = null;

    public DualText(String aLeft)
    {
        left = aLeft;
    }

    public DualText(String aLeft, String aRight)
    {
        left = aLeft;
        right = aRight;
    }

    public DualText(int aLeft)
    {
        left = Integer.toString(aLeft);
    }
    
    public DualText(int aLeft, int aRight)
    {
        left = Integer.toString(aLeft);
        right = Integer.toString(aRight);
    }

    public String getRight()
    {
        return right;
    }
    
    public void setRight(String aRight)
    {
        right = aRight;
    }
    
    public String getLeft()
    {
        return left;
    }

    public void setLeft(String aLeft)
    {
        left = aLeft;
    }
}
