/*
 * Decodes a CHOICE between an OCTET STRING and the template from ChoiceSecondary.a(), returning
 * the selected inner value instead of the CHOICE wrapper. Each instance owns its own
 * CHOICE.Template, while the names array is static and shared by all instances.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;

public class TemplateRegistry implements ASN1Template {

    private static String[] names;

    private CHOICE.Template registry = new CHOICE.Template();

    static {
        // On class load this installs a four-slot array of nulls, which setNames can later replace
        // for every instance.
        if (getNames() == null) {
            setNames(new String[4]);
        }
    }

    public TemplateRegistry() {
        // Alternatives are registered in this order, and tagMatch accepts any tag that one of them
        // accepts.
        registry.addElement(OCTET_STRING.getTemplate());
        registry.addElement(ChoiceSecondary.a());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return registry.tagMatch(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
       // Unwrapping the CHOICE gives callers the concrete OCTET_STRING or secondary value
       // directly.
       return ((CHOICE) registry.decode(istream)).getValue();
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws IOException,
           InvalidBERException {
         // A CHOICE carries its alternative's own tag, so the supplied tag is ignored and decoding
         // proceeds as untagged.
         return decode(istream);
     }

    public static void setNames(String[] names) {
        TemplateRegistry.names = names;
    }

    public static String[] getNames() {
        return names;
    }

}
