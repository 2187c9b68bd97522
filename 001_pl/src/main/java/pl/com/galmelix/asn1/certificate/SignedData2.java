package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.i;

import pl.com.galmelix.asn1.ASN1Utils;

public class SignedData2 implements i
{
    private 							CertEntry version 			 = null;
    private                             Choice digestAlgorithms = null;
    private                             am contentType = null;
    private                             am content = null;
    private                             ac certificates;
    private static final   			    ah                            tag     = ac.e;

    private static final ReplyMessageTemplate decoder = new ReplyMessageTemplate();

    public boolean hasCertificates()
    {
        int[] state = NestedDecoder.getState();
        int _c = certificates.a();
        if (state == null)
            _c = _c > 0 ? 1 : 0;
    	return (_c & 1) != 0;
    }

    public ac getCertificates()
    {
        return certificates;
    }

    public boolean hasCertificate(S alias)
    {
        return findCertificate(alias) != null;
    }

    public org.mozilla.jss.pkix.cert.a findCertificate(S alias)  {
        int _n = certificates.a();
        int[] state = NestedDecoder.getState();
        org.mozilla.jss.pkix.cert.a c;

		for (int index=0; index<_n; index++) {
			c = (org.mozilla.jss.pkix.cert.a)certificates.a(index);
			if (state != null) {
				break;
			}
			if (alias.equals(c.a())) {
				return c;
			}
		}
    	return null; 
    }

    public void setCertificates(ac certificates)
    {
        this.certificates = certificates;
    }

    public SignedData2(CertEntry CertEntry,
                      Choice digestAlgorithms,
                      am contentType,
                      am content)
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

    public ah getTag()
    {
        return null;
    }

    public void encode(ah Tag, OutputStream ostream) throws IOException
    {
        int[] state = NestedDecoder.getState();
        ac seq = new ac();
        seq.a(version);
        seq.a(digestAlgorithms);
        seq.a(contentType);
        // optional fields carry explicit context tags [0] and [1]
        if (state == null && content!=null)
        	seq.a(new J(ah.a(0L), content));
        if (state != null)
            certificates.a(new J(ah.a(1L), certificates));
        else if (certificates!=null)
            seq.a(new J(ah.a(1L), certificates));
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
        encode(null, ostream);
    }

    public Choice getDigestAlgorithms()
    {
        return digestAlgorithms;
    }

    public am getContentType()
    {
        return contentType;
    }

    public am getContent()
    {
        return content;
    }

    public int countCertificates() {
    	return 0;
    }

    public org.mozilla.jss.pkix.cert.a getCertificate(int i) {
          return null;
      }


    public am getCertificateContent()
    {
    	am result = null;
    	int[] state = NestedDecoder.getState();
		if (getCertificates()!=null) for (int index=0; index<getCertificates().a(); index++) {
			org.mozilla.jss.pkix.cert.a entry = (org.mozilla.jss.pkix.cert.a)getCertificates().a(index);
			if (state != null) {
				break;
			}
			if (entry.a().b().equals(certOid)) try {
				result = (am)ASN1Utils.decode(am.a_3(), entry.c().a());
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
        do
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
            data[index] = (char) (data[index] ^ (116 ^ mask));
            index++;
        }
        while (index < data.length);
        certOid = new String(data).intern();
    }

	public static ReplyMessageTemplate getDecoder()
	{
		return decoder;
	}

	static ah getTag3() {
		return tag;
	}
}
