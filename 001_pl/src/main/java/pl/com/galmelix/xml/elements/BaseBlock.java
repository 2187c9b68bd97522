package pl.com.galmelix.xml.elements;

import pl.com.galmelix.xml.BaseXmlNode;

/**
 * Base of {@link ContentBlock}: its three children (the first required, the other two optional), each kept as read
 * ({@link Body}).
 */
public abstract class BaseBlock extends BaseXmlNode {

    protected Body signer;
    protected Body signatureBlock;
    protected Body tokenBlock;

    /**
     * Sets signer, the first child; nothing here rejects null.
     */
    public void setItem(Body item) {
        this.signer = item;
    }

    /**
     * Sets signatureBlock, while setChildList sets tokenBlock.
     */
    public void setEntry(Body entry) {
        this.signatureBlock = entry;
    }

    public void setChildList(Body list) {
        this.tokenBlock = list;
    }
}
