package pl.com.galmelix.xml.model.policy;

import pl.com.galmelix.xml.model.SourceTarget;

/**
 * The primary target of a policy sign request: location or bytes.
 */
public class PolicyPrimaryTarget extends SourceTarget {
}
