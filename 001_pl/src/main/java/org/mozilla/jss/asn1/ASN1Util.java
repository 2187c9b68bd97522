package org.mozilla.jss.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static methods for interfacing with the ASN.1 API.
 */
public class ASN1Util {

    public static final int a = 0x100000;

    private static final String[] f_2;

    static {
        // decode the two packed strings
        String[] strings = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = ')';
        int seed = 71;
        boolean second = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 97;
                        break;
                    case 1:
                        key = 125;
                        break;
                    case 2:
                        key = 10;
                        break;
                    case 3:
                        key = 122;
                        break;
                    case 4:
                        key = 14;
                        break;
                    case 5:
                        key = 11;
                        break;
                    default:
                        key = 64;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
            } else if (second) {
                break;
            } else {
                packed = "";
                packedLength = "".length();
                chunkLength = '\'';
                pos = -1;
                seed = 43;
                second = true;
            }
        }
        f_2 = strings;
    }

    /**
     * Encode the value expression into an array of bytes.
     *
     * @param value The value to be encoded.
     * @return The byte encoding of the value.  <code>null</code>
     *      is returned if an I/O error occurs.
     */
    public static byte[] encode(i value) {
        return encode(value.getTag(), value);
    }

    /**
     * Encode the value expression into an array of bytes using an
     * implicit tag.
     *
     * @param implicitTag the implicit tag used
     *      when encoding the value.
     * @param value The value to be encoded.
     * @return The byte encoding of the value.  <code>null</code>
     *      is returned if an I/O error occurs.
     */
    public static byte[] encode(ah implicitTag, i value) {

        try {
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            value.encode(implicitTag, ostream);
            return ostream.toByteArray();
        } catch (IOException e) {
            org.mozilla.jss.util.f.a(f_2[2]);
            return null;
        }
    }


    /**
     * Decode an array of bytes and create the corresponding ASN.1 expression.
     *
     * @param template the template used to decode
     * @param b the input bytes
     * @return the decoding of the bytes
     * @exception org.mozilla.jss.asn1.InvalidBERException If the bytes cannot be decoded into an ASN.1 expression.
     */

    public static i decode(h template, byte[] b)
    		throws InvalidBERException{

        try {
            ByteArrayInputStream istream = new ByteArrayInputStream(b);

            i val = template.decode(istream);
            return val;
        } catch (IOException e) {
            e.printStackTrace();
            org.mozilla.jss.util.f.a(f_2[0]);
            return null;
        }
    }


    /**
     * Decode an input stream of bytes and create the corresponding ASN.1 expression.
     * @param template the template used to decode
     * @param strm the stream to decode
     * @return the decoding of the stream
     * @exception org.mozilla.jss.asn1.InvalidBERException If the bytes cannot be decoded into an ASN.1 expression.
     */

    public static i decode(h template, InputStream strm)
    		throws InvalidBERException {

        try {
            i val = template.decode(strm);
            return val;
        } catch (IOException e) {
            e.printStackTrace();
            org.mozilla.jss.util.f.a(f_2[3]);
            return null;
        }
    }

    /**
     * Decode an array of bytes and create the corresponding ASN.1 expression.
     * An implicit tag is used when decoding the bytes.
     *
     * @param implicitTag the implicit tag used
     * 	    when decoding the bytes.
     * @param template the template used to decode
     * @param b the input bytes
     * @return the decoding of the bytes
     */

    public static i decode(ah implicitTag, h template,
			   byte[] b) throws InvalidBERException {

        try {
            ByteArrayInputStream istream = new ByteArrayInputStream(b);
            i val = template.decode(implicitTag, istream);
            return val;
        } catch (IOException e) {
            org.mozilla.jss.util.f.a(f_2[1]);
            return null;
        }
    }

    /**
     * Read exactly as many bytes as the buffer holds.
     *
     * @param buf Where to put the data
     * @param in The stream from which to read
     */
    public static void readFully(byte[] buf, InputStream in)
            throws IOException {
        int offset = ah.e();
        int i = 0;
        while(i < buf.length) {
            int lastBytesRead = in.read(buf, i, buf.length-i);
            if (offset != 0) {
                break;
            }
            if( lastBytesRead == -1) {
                throw new EOFException();
            }
            i += lastBytesRead;
        }
    }

    /**
     * Read a certain number of bytes and store them in a file.
     *
     * @param length the number of bytes to read
     * @param in the input source
     * @param file the file to store the content
     * @throws IOException if reading or writing fails
     */
    public static void readFully(long length, InputStream in, File file) throws IOException {
    	int fork = ah.e();
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] buff = new byte[a];
            long quotientPart = length / a;
            int reminderPart = (int) (length % a);
            for (long i = 0; i < quotientPart; i++) {
                readFully(buff, in);
                out.write(buff, 0, a);
                if (fork != 0) {
                    return;
                }
            }
            if (fork != 0) {
                out.write(buff, 0, reminderPart);
            } else if (reminderPart != 0) {
                if (in.readNBytes(buff, 0, reminderPart) < reminderPart) {
                    throw new EOFException();
                }
                out.write(buff, 0, reminderPart);
            }
            out.flush();

        }
    }
}
