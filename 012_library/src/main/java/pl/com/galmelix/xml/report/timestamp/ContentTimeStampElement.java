package pl.com.galmelix.xml.report.timestamp;

import pl.com.galmelix.xml.tasks.AbstractCertificateType;

/**
 * The certificate of a signature's content time stamp in a verification report, filled in by
 * TaskProcessor.verifyCertificate.
 */
public class ContentTimeStampElement extends AbstractCertificateType {
}
