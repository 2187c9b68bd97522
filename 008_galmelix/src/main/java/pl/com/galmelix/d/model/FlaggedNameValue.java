/*
 * Extends NameValue with enabled and visible flags, both false unless a constructor or setter sets
 * them. Name and value come from the NameValue constructors, so the int forms store decimal text;
 * the boolean-only constructors leave name and value null.
 */
package pl.com.galmelix.d.model;

import java.io.Serializable;

import pl.com.galmelix.model.Node;

public class FlaggedNameValue
    extends NameValue
    implements Serializable, Node
{
    private static final long serialVersionUID = -4451000485957563847L;
    private boolean enabled = false;
    private boolean visible = false;

    public FlaggedNameValue(String aName)
    {
        super(aName);
    }

    public FlaggedNameValue(String aName, String aValue)
    {
        super(aName, aValue);
    }

    public FlaggedNameValue(String aName, int aValue)
    {
        super(aName, aValue);
    }

    /**
     * Leaves name and value null; only enabled is set, and visible stays false.
     */
    public FlaggedNameValue(boolean aEnabled)
    {
        super();
        enabled = aEnabled;
    }

    public FlaggedNameValue(boolean aEnabled, boolean aVisible)
    {
        super();
        enabled = aEnabled;
        visible = aVisible;
    }

    public FlaggedNameValue(String aName, boolean aEnabled, boolean aVisible)
    {
        super(aName);
        enabled = aEnabled;
        visible = aVisible;
    }

    public FlaggedNameValue(String aName, String aValue, boolean aEnabled, boolean aVisible)
    {
        super(aName, aValue);
        enabled = aEnabled;
        visible = aVisible;
    }

    /**
     * aValue is converted by NameValue, so -5 is stored as "-5".
     */
    public FlaggedNameValue(String aName, int aValue, boolean aEnabled, boolean aVisible)
    {
        super(aName, aValue);
        enabled = aEnabled;
        visible = aVisible;
    }
    
    /**
     * The two flags are independent; nothing here ties visible to enabled.
     */
    public boolean getEnabled()
    {
        return enabled;
    }
    
    public void setEnabled(boolean aEnabled)
    {
        enabled = aEnabled;
    }
    
    public boolean getVisible()
    {
        return visible;
    }
    
    public void setVisible(boolean aVisible)
    {
        visible = aVisible;
    }
}
