package pl.com.galmelix.xml.pdf.model;

/**
 * The PDF (PAdES) signature settings of a signing task, which the task hands to
 * {@code SigningProperties.setPdfProperties} and the PAdES signer takes from it. No class in the
 * tree reads any of its members, so it holds none yet.
 */
public class PdfProperties {
}
