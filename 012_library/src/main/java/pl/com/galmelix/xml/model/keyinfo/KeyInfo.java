package pl.com.galmelix.xml.model.keyinfo;

import pl.com.galmelix.xml.model.SignableObject;

/**
 * The key info a signature-tree node (signing2.DocumentNode) is attached to, in its owner document.
 */
public class KeyInfo implements SignableObject {
}
