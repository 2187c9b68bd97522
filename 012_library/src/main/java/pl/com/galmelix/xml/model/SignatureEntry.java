/*
 * Pairs an input with the signature elements found in it, kept in the order they are added; adding
 * an element also numbers it.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

/**
 * A signed document and the signatures found in it.
 */
public class SignatureEntry {

    private InputWrapper input;

    public InputWrapper getInput() {
        return input;
    }

    public void setInput(InputWrapper input) {
        this.input = input;
    }

    private final ArrayList<SignatureElement> elements = new ArrayList<SignatureElement>();

    public void addElement(SignatureElement item) {
        // The position is set after the add, so the first element gets 1 and the second gets 2.
        elements.add(item);
        item.setPosition(elements.size());
    }

    public SignatureElement[] getElements() {
        return elements.toArray(new SignatureElement[elements.size()]);
    }
}
