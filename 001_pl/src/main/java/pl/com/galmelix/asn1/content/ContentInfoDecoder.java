/*
 * Decodes a ContentInfo SEQUENCE of an EncapsulatedContent and a DigestInfo, keeping both the raw
 * content bytes and the parsed fields. decode marks the stream, reads the header and content
 * octets into a byte array that is stored on the result and passed to DataWriter.writeData, then
 * resets and parses the same input again through the SEQUENCE template. The static strict flag,
 * false after class initialisation, selects which parsed elements are copied and whether
 * BaseXmlNode's string table is replaced. A static initializer builds the table that supplies the
 * first writeData argument and the decodeFile error message.
 */
package pl.com.galmelix.asn1.content;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Header;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkcs7.DigestInfo;

import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.BaseXmlNode;

public class ContentInfoDecoder implements ASN1Template
{
    /**
     * Template elements 0 and 1 are the indices read back in decode.
     */
    SEQUENCE.Template decoder = new SEQUENCE.Template();

    public ContentInfoDecoder()
    {
        decoder.addElement(EncapsulatedContent.getTemplate());
        decoder.addElement(DigestInfo.getTemplate());
    }

    public boolean tagMatch(Tag tag)
    {
        return ContentInfo.TAG.equals(tag);
    }

    public ASN1Value decode(InputStream is)
            throws InvalidBERException, IOException
    {
        return decode(ContentInfo.TAG, is);
    }

    public ASN1Value decode(Tag tag, InputStream is)
            throws InvalidBERException, IOException
    {
        ContentInfo retval = new ContentInfo();

        // the stream is read twice: once as raw bytes, once through the template
        is.mark(4096);
        ASN1Header input = new ASN1Header(is);

        // Read once, so a concurrent setStrict call cannot change the mode partway through this
        // decode.
        boolean lenient = isLenient();

        // Exactly the header's content length is consumed, leaving the stream at the end of this
        // value.
        byte[] visual = readContent(is, input.getContentLength());
        retval.setEncoded(visual);
        ByteArrayInputStream bais = new ByteArrayInputStream(visual);
        try
        {
            // A failed write is printed and ignored so decoding still goes on.
            DataWriter.writeData(strings[0], visual);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Rewinding lets the template see the header again and parse the whole value.
        is.reset();

        SEQUENCE seq3 = (SEQUENCE) decoder.decode(tag, is);
        ASN1Value element = seq3.elementAt(0);
        // In lenient mode the EncapsulatedContent is copied when present and the null check below
        // then applies to the DigestInfo at index 1.
        if (lenient)
        {
            if (element != null)
                retval.setEncapsulatedContent((EncapsulatedContent) seq3.elementAt(0));
            element = seq3.elementAt(1);
        }
        if (element != null)
            retval.setPkcs7Content((DigestInfo) seq3.elementAt(1));

        // Strict mode replaces BaseXmlNode's strings with a new array of four null entries.
        if (!lenient)
            BaseXmlNode.setStrings(new String[4]);

        return retval;
    }

    private static byte[] readContent(InputStream is, long length)
            throws InvalidBERException, IOException
    {
        // Rejecting negative or over-int lengths keeps the int casts and the byte array size
        // valid.
        if (length < 0 || length > Integer.MAX_VALUE)
            throw new InvalidBERException("Invalid content length: " + length);
        // Initial capacity is capped at 4096, so a large declared length does not allocate up
        // front.
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(length, 4096L));
        byte[] buf = new byte[4096];
        long remaining = length;
        // Reads in chunks of at most 4096 bytes; for length 10000 with full reads that is 4096,
        // 4096 and 1808, and an early end of stream raises EOFException.
        while (remaining > 0)
        {
            int n = is.read(buf, 0, (int) Math.min(buf.length, remaining));
            if (n < 0)
                throw new EOFException("Unexpected end of input");
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public ASN1Value decodeFile(File f)
            throws IOException, InvalidBERException
    {
        // Always throws without reading f, using the second table entry as the message.
        throw new IOException(strings[1]);
    }

    private static boolean strict = false;

    public static void setStrict(boolean paramBoolean)
    {
        strict = paramBoolean;
    }

    public static boolean isStrict()
    {
        return strict;
    }

    public static boolean isLenient()
    {
        return !isStrict();
    }

    private static final String[] strings;

    // unpacks the string table; each chunk is prefixed by its length
    static
    {
        // Each chunk of packed is preceded by its length char, with '\r' (13) as the first length;
        // each chunk is XORed with 39 XOR a seven-mask cycle, stored in order, and the table is
        // published once idx passes the packed length.
        String[] res = new String[2];
        int count = 0;
        String packed = "";
        int len = "".length();
        char rem = '\r';
        int idx = -1;
        // Class initialisation also sets lenient mode.
        setStrict(false);
        while (len > 0)
        {
            idx++;
            char[] data = packed.substring(idx, idx + rem).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 109;
                        break;
                    case 4:
                        mask = 71;
                        break;
                    case 5:
                        mask = 89;
                        break;
                    default:
                        mask = 14;
                        break;
                }
                data[index] = (char) (data[index] ^ (39 ^ mask));
                index++;
            }
            while (index < data.length);
            res[count++] = new String(data).intern();
            if ((idx += rem) < len)
            {
                rem = packed.charAt(idx);
                continue;
            }
            strings = res;
            break;
        }
    }
}
