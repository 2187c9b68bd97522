/*
 * Decodes a SignedRequest from BER input with a JSS SEQUENCE template: a SEQUENCE OF object
 * identifiers, then two optional ValidityRange fields tagged [0] and [1]. The constructor builds
 * the template once. It also works with the node array held by ValidityRangeDecoder, which
 * SignedRequest later reads to decide which optional fields it encodes.
 */
package pl.com.galmelix.cert.model.asn;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.xml.XmlBase;

public class RequestDecoder implements ASN1Template
{
    private SEQUENCE.Template templates;

    public RequestDecoder()
    {
        this.templates = new SEQUENCE.Template();

        this.templates.addElement(new SEQUENCE.OF_Template(new OBJECT_IDENTIFIER.Template()));

        ValidityRangeDecoder.getNodes();

        // The casts in decode depend on this order: element 0 is the identifier sequence, element
        // 1 the [0] range and element 2 the [1] range.
        this.templates.addOptionalElement(new Tag(0L), new ValidityRangeDecoder());
        this.templates.addOptionalElement(new Tag(1L), new ValidityRangeDecoder());

        if (!XmlBase.isValid()) {
            ValidityRangeDecoder.setNodes(new XmlBase[4]);
        }
    }

    @Override
    public boolean tagMatch(Tag tag)
    {
        return SignedRequest.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream stream) throws IOException, InvalidBERException
    {
        return decode(SignedRequest.TAG, stream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream stream) throws IOException, InvalidBERException
    {
        // The caller's tag is passed through, so one template serves both the default SEQUENCE tag
        // and a tag the caller supplies.
        SEQUENCE builder = (SEQUENCE) this.templates.decode(tag, stream);
        return new SignedRequest((SEQUENCE) builder.elementAt(0), (ValidityRange) builder.elementAt(1),
                (ValidityRange) builder.elementAt(2));
    }
}
