package pl.com.galmelix.xml.report;

import pl.com.galmelix.xml.tasks.AbstractCertificateType;

/**
 * The certificate of a reference or time stamp in a verification report (type, data, issuer,
 * subject, serial, validity), filled in by TaskProcessor.verifyCertificate.
 */
public class CertificateContent extends AbstractCertificateType {
}
