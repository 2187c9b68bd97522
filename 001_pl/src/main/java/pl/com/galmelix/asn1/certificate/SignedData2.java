/*
 * Models an ASN.1 SEQUENCE of a CertEntry, a Choice, two GeneralizedTime values and an optional
 * list of Extension entries, and encodes it with JSS. The constructor sets the four leading
 * values; the extension list is attached separately through setCertificates and is searched by
 * extension OID in findCertificate and getCertificateContent. encode builds a fresh SEQUENCE on
 * each call and wraps the optional content and extension list in explicit context tags [0] and
 * [1]. Decoding is done by the shared ReplyMessageTemplate from getDecoder.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;


import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

import pl.com.galmelix.asn1.ASN1Utils;

public class SignedData2 implements ASN1Value
{
    private 							CertEntry version 			 = null;
    private                             Choice digestAlgorithms = null;
    private                             GeneralizedTime contentType = null;
    private                             GeneralizedTime content = null;
    /**
     * Not set by the constructor, so it stays null until setCertificates is called;
     * hasCertificates and findCertificate call size() on it without a null check.
     */
    private                             SEQUENCE certificates;
    private static final   			    Tag                            tag     = SEQUENCE.TAG;

    private static final ReplyMessageTemplate decoder = new ReplyMessageTemplate();

    public boolean hasCertificates()
    {
        int[] state = NestedDecoder.getState();
        int _c = certificates.size();
        // With a null state the count is folded to 0 or 1 before the bit test, so any non-empty
        // list reports true: 2 entries give _c = 1 and true, where 2 & 1 alone would give 0 and
        // false.
        if (state == null)
            _c = _c > 0 ? 1 : 0;
    	return (_c & 1) != 0;
    }

    public SEQUENCE getCertificates()
    {
        return certificates;
    }

    public boolean hasCertificate(OBJECT_IDENTIFIER alias)
    {
        return findCertificate(alias) != null;
    }

    public Extension findCertificate(OBJECT_IDENTIFIER alias)  {
        // Linear scan returning the first Extension whose extnId equals alias, or null for an
        // empty list or no match; the loop stops before any comparison when the NestedDecoder
        // state is non-null.
        int _n = certificates.size();
        int[] state = NestedDecoder.getState();
        Extension c;

		for (int index=0; index<_n; index++) {
			c = (Extension)certificates.elementAt(index);
			if (state != null) {
				break;
			}
			if (alias.equals(c.getExtnId())) {
				return c;
			}
		}
    	return null; 
    }

    public void setCertificates(SEQUENCE certificates)
    {
        this.certificates = certificates;
    }

    public SignedData2(CertEntry CertEntry,
                      Choice digestAlgorithms,
                      GeneralizedTime contentType,
                      GeneralizedTime content)
    {
        this.version           = CertEntry;
        this.digestAlgorithms  = digestAlgorithms;
        this.contentType	   = contentType;
        this.content 		   = content;
    }

    public CertEntry getVersion()
    {
        return version;
    }

    public Tag getTag()
    {
        return null;
    }

    public void encode(Tag Tag, OutputStream ostream) throws IOException
    {
        int[] state = NestedDecoder.getState();
        // Elements go in the order version, digestAlgorithms, contentType, then the optional [0]
        // content and [1] extension list.
        SEQUENCE seq = new SEQUENCE();
        seq.addElement(version);
        seq.addElement(digestAlgorithms);
        seq.addElement(contentType);
        // optional fields carry explicit context tags [0] and [1]
        if (state == null && content!=null)
        	seq.addElement(new EXPLICIT(Tag.get(0L), content));
        if (state != null)
            certificates.addElement(new EXPLICIT(Tag.get(1L), certificates));
        else if (certificates!=null)
            seq.addElement(new EXPLICIT(Tag.get(1L), certificates));
        // With a null Tag and a null state, the sequence is written under its own universal
        // SEQUENCE tag and the method returns; a non-null Tag replaces that tag in the final call.
        if (Tag==null) {
        	seq.encode(ostream);
        	if (state == null) {
        		return;
        	}
        }
        seq.encode(Tag, ostream);
    }

    public void encode(OutputStream ostream)
    throws IOException
    {
        // A null tag selects the default SEQUENCE tag in the two-argument encode.
        encode(null, ostream);
    }

    public Choice getDigestAlgorithms()
    {
        return digestAlgorithms;
    }

    public GeneralizedTime getContentType()
    {
        return contentType;
    }

    public GeneralizedTime getContent()
    {
        return content;
    }

    public int countCertificates() {
    	return 0;
    }

    public Extension getCertificate(int i) {
          return null;
      }


    public GeneralizedTime getCertificateContent()
    {
    	GeneralizedTime result = null;
    	int[] state = NestedDecoder.getState();
		// Each entry whose dotted OID string equals certOid has its extnValue octets decoded as a
		// GeneralizedTime; a later match overwrites an earlier one, so the last decodable match
		// wins, and the result is null when the list is null or nothing matches.
		if (getCertificates()!=null) for (int index=0; index<getCertificates().size(); index++) {
			Extension entry = (Extension)getCertificates().elementAt(index);
			if (state != null) {
				break;
			}
			if (entry.getExtnId().toDottedString().equals(certOid)) try {
				result = (GeneralizedTime)ASN1Utils.decode(GeneralizedTime.getTemplate(), entry.getExtnValue().toByteArray());
			} catch (Exception e) {
				// entries that cannot be decoded are skipped
			}
		}
		return result;
    }

    private static final String certOid;

    // unpacks the identifier compared against in getCertificateContent
    static
    {
        char[] data = "".toCharArray();
        int index = 0;
        // The length check is needed because the do-while runs its body before testing, which
        // would index into an empty array.
        if (data.length > 0) do
        {
            int mask;
            switch (index % 7)
            {
                case 0:
                    mask = 110;
                    break;
                case 1:
                    mask = 56;
                    break;
                case 2:
                    mask = 23;
                    break;
                case 3:
                    mask = 29;
                    break;
                case 4:
                    mask = 103;
                    break;
                case 5:
                    mask = 81;
                    break;
                default:
                    mask = 106;
                    break;
            }
            // Each char is XORed with 116 XOR a position-dependent mask, the seven masks repeating
            // every seven chars.
            data[index] = (char) (data[index] ^ (116 ^ mask));
            index++;
        }
        while (index < data.length);
        // Interned so the comparison string is the pooled instance.
        certOid = new String(data).intern();
    }

	/**
	 * One shared decoder instance serves all callers.
	 */
	public static ReplyMessageTemplate getDecoder()
	{
		return decoder;
	}

	/**
	 * Package-private so the template in this package can read the SEQUENCE tag.
	 */
	static Tag getTag3() {
		return tag;
	}
}
