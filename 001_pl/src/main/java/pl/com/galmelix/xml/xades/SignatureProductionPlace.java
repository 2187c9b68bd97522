package pl.com.galmelix.xml.xades;

/**
 * The XAdES signature production place a signing job carries in its SigningProperties (held and
 * handed on only: no caller reads a member of it). The place's element names are hidden, so its
 * fields and encoding are not written.
 */
public class SignatureProductionPlace {
}
