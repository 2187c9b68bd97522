package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ai;

public class TemplateRegistry implements org.mozilla.jss.asn1.h {

    private static String[] names;

    private org.mozilla.jss.asn1.r registry = new org.mozilla.jss.asn1.r();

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
        registry.a(V.d());
        registry.a(ChoiceSecondary.a());
    }

    @Override
    public boolean a(ai tag) {
        return registry.a(tag);
    }

    @Override
    public org.mozilla.jss.asn1.j a(InputStream istream) throws IOException, InvalidBERException {
       // Unwraps the decoded choice to return the underlying branch value.
       return ((org.mozilla.jss.asn1.q) registry.a(istream)).a_4();
    }

    @Override
    public org.mozilla.jss.asn1.j a(ai tag, InputStream istream) throws IOException,
           InvalidBERException {
         // The tag is ignored; the branch is picked from the tag read from the stream.
         return a(istream);
     }

    public static void setNames(String[] names) {
        TemplateRegistry.names = names;
    }

    public static String[] getNames() {
        return names;
    }

}
