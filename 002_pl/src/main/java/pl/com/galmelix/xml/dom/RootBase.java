package pl.com.galmelix.xml.dom;

import pl.com.galmelix.xml.XmlBase;

/**
 * An element made of a header ({@link Border}), details and a summary ({@link GroupElement}): the accessors
 * 002's elements.RootNode implements ({@link FrameBase} is the same shape under {@link Frame2}'s names).
 */
public abstract class RootBase extends XmlBase {

    /**
     * Subclasses hold three parts as getter and setter pairs: the details, the summary (a
     * GroupElement) and the header (a Border).
     */
    public abstract Details getDetails();

    public abstract void setDetails(Details details);

    public abstract GroupElement getSummary();

    public abstract void setSummary(GroupElement summary);

    public abstract Border getHeader();

    public abstract void setHeader(Border header);
}
