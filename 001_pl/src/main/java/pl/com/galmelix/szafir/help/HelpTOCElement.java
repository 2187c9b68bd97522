/*
 * Node of a help table-of-contents tree: each element holds a title, an optional help ID, a link
 * to its parent and a list of its children.
 */
package pl.com.galmelix.szafir.help;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.util.ParameterValidator;

/**
 * Element spisu treści pomocy.
 */
public class HelpTOCElement {

    private String title = null;
    private String helpID = null;
    private ArrayList<HelpTOCElement> childs = new ArrayList<HelpTOCElement>();
    private HelpTOCElement parent = null;

    public HelpTOCElement(HelpTOCElement parent, String title) {
        this(parent, title, null);
    }

    /**
     * The constructor only sets the parent link and never adds itself to the parent's list, so
     * callers must add the element through parent.getChilds() to make it reachable from above.
     */
    public HelpTOCElement(HelpTOCElement parent, String title, String helpID) {
        ParameterValidator.assertNotEmpty("title", title);
        this.parent = parent;
        this.title = title;
        this.helpID = helpID;
    }

    public HelpTOCElement getParent() {
        return parent;
    }

    public String getTitle() {
        return title;
    }

    public String getHelpID() {
        return helpID;
    }

    /**
     * Returns the internal list itself, so adding or removing through it changes the tree
     * directly.
     */
    public List<HelpTOCElement> getChilds() {
        return childs;
    }

    @Override
    public String toString() {
        // Returning the title means a tree or list that renders elements with toString shows their
        // titles.
        return getTitle();
    }
}
