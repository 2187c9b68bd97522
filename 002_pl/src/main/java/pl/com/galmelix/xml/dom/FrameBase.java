package pl.com.galmelix.xml.dom;

import pl.com.galmelix.xml.XmlBase;

/**
 * An element made of a border, a fill ({@link Details}) and a text ({@link GroupElement}): the accessors
 * {@link Frame2} implements. ({@link RootBase} is the same shape under the names 002's elements.RootNode uses.)
 */
public abstract class FrameBase extends XmlBase {

    /**
     * This class declares accessors only. Storage of border, fill and text is left to each
     * subclass.
     */
    public abstract Details getFill();

    public abstract void setFill(Details fill);

    public abstract GroupElement getText();

    public abstract void setText(GroupElement text);

    public abstract Border getBorder();

    public abstract void setBorder(Border border);
}
