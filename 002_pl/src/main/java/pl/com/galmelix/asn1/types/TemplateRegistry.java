package pl.com.galmelix.asn1.types;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

public class TemplateRegistry implements org.mozilla.jss.asn1.ASN1Template {

    private static String[] names;

    private org.mozilla.jss.asn1.CHOICE.Template registry = new org.mozilla.jss.asn1.CHOICE.Template();

    static {
        // Ensures names is non-null with four slots before any use.
        if (getNames() == null) {
            setNames(new String[4]);
        }
    }

    /**
     * Both choice branch templates are registered so either tag can be decoded.
     */
    public TemplateRegistry() {
        registry.addElement(OCTET_STRING.getTemplate());
        registry.addElement(ChoiceSecondary.a());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return registry.tagMatch(tag);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
       // Unwraps the decoded choice to return the underlying branch value.
       return ((org.mozilla.jss.asn1.CHOICE) registry.decode(istream)).getValue();
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(Tag tag, InputStream istream) throws IOException,
           InvalidBERException {
         // The tag is ignored; the branch is picked from the tag read from the stream.
         return decode(istream);
     }

    public static void setNames(String[] names) {
        TemplateRegistry.names = names;
    }

    public static String[] getNames() {
        return names;
    }

}
