package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

/**
 * One earlier state of a trust service (ETSI TS 119 612 ServiceHistoryInstance): the same fields as the current
 * {@link ServiceDetails}, valid from its status starting time.
 */
public class DigestInfo extends ServiceDetails {

    public static DigestInfo parse(Node node) throws Exception {
        DigestInfo instance = new DigestInfo();
        // read, inherited from ServiceDetails, fills the same fields as the current service state.
        instance.read(node);
        return instance;
    }
}
