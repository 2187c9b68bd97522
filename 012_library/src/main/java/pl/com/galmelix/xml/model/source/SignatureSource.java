package pl.com.galmelix.xml.model.source;

import pl.com.galmelix.xml.model.SignableObject;

/**
 * The signature source a signature-tree node (signing2.DocumentNode) is attached to, in its owner document.
 */
public class SignatureSource implements SignableObject {
}
