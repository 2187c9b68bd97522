/*
 * Encodes and decodes Base64 using the standard alphabet with '=' padding, for byte arrays,
 * character streams and Java-serialized objects. The lookup tables are built lazily by initTables,
 * and every public entry point except the object helpers calls it first. encodeObject and
 * decodeObject serialize through ObjectOutputStream or ObjectInputStream and then reuse encode and
 * decodeString. The stream methods hand the work to Base64EncodingReader and Base64DecodingStream
 * and copy their output in large fixed chunks. Arguments are checked by ParameterValidator, and
 * the shared messages array supplies its labels and the exception texts.
 */
package pl.com.galmelix.e.base64;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import pl.com.galmelix.files.Codec;
import pl.com.galmelix.util.ParameterValidator;

/**
 * This class provides an encoder and decoder for the Base64 transfer encoding schema.
 */
public class Base64 {
    /**
     * Six strings built once when the class loads, used as parameter labels for ParameterValidator
     * and as IllegalArgumentException messages; index 3 labels the main argument of several
     * methods, 4 and 5 the output and input streams.
     */
    private static final String[] messages;
    static {
        char[] chars;
        chars = "".toCharArray();
        String[] strings = new String[6];
        // Each character is XORed with one of five keys chosen by its index modulo 5; the same
        // step is repeated for each of the six entries.
        for (int idx = 0, max = (chars.length); idx < max; idx++) {
            chars[idx] = (char) (chars[idx] ^ ((idx % 5) == 0 ? 14 : (idx % 5) == 1 ? 36 : (idx % 5) == 2 ? 57 : (idx % 5) == 3 ? 122 : 122));
        }
        strings[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int idx = 0, max = (chars.length); idx < max; idx++) {
            chars[idx] = (char) (chars[idx] ^ ((idx % 5) == 0 ? 14 : (idx % 5) == 1 ? 36 : (idx % 5) == 2 ? 57 : (idx % 5) == 3 ? 122 : 122));
        }
        strings[1] = new String(chars).intern();
        chars = "".toCharArray();
        for (int idx = 0, max = (chars.length); idx < max; idx++) {
            chars[idx] = (char) (chars[idx] ^ ((idx % 5) == 0 ? 14 : (idx % 5) == 1 ? 36 : (idx % 5) == 2 ? 57 : (idx % 5) == 3 ? 122 : 122));
        }
        strings[2] = new String(chars).intern();
        chars = "".toCharArray();
        for (int idx = 0, max = (chars.length); idx < max; idx++) {
            chars[idx] = (char) (chars[idx] ^ ((idx % 5) == 0 ? 14 : (idx % 5) == 1 ? 36 : (idx % 5) == 2 ? 57 : (idx % 5) == 3 ? 122 : 122));
        }
        strings[3] = new String(chars).intern();
        chars = "".toCharArray();
        for (int idx = 0, max = (chars.length); idx < max; idx++) {
            chars[idx] = (char) (chars[idx] ^ ((idx % 5) == 0 ? 14 : (idx % 5) == 1 ? 36 : (idx % 5) == 2 ? 57 : (idx % 5) == 3 ? 122 : 122));
        }
        strings[4] = new String(chars).intern();
        chars = "".toCharArray();
        for (int idx = 0, max = (chars.length); idx < max; idx++) {
            chars[idx] = (char) (chars[idx] ^ ((idx % 5) == 0 ? 14 : (idx % 5) == 1 ? 36 : (idx % 5) == 2 ? 57 : (idx % 5) == 3 ? 122 : 122));
        }
        strings[5] = new String(chars).intern();
        messages = strings;
    }

    /**
     * Both tables start null and are filled on first use, so anything that reads them directly
     * must call initTables beforehand.
     */
    private static char[] encodeTable = null;
    private static byte[] decodeTable = null;

    /**
     * Private constructor.
     */
    private Base64() {
    }

    /**
     * Initialize the encode and decode tables.
     */
    private static synchronized void initTables() {
        boolean skip = Base64EncodingReader.skipCheck;
        char ch;
        char[] encodeTable0 = Base64.encodeTable;
        if (!skip) {
            // The method is synchronized, and once encodeTable is set, later calls return here
            // without rebuilding.
            if (encodeTable0 != null) {
                return;
            }
            encodeTable0 = new char[64];
        }
        Base64.encodeTable = encodeTable0;
        int i = 0;
        // Alphabet order gives 'A'-'Z' the values 0-25, 'a'-'z' 26-51, '0'-'9' 52-61, '+' 62 and
        // '/' 63.
        for (ch = 'A'; ch <= 'Z'; ch++) {
            encodeTable0[i++] = ch;
        }
        for (ch = 'a'; ch <= 'z'; ch++) {
            encodeTable0[i++] = ch;
        }
        for (ch = '0'; ch <= '9'; ch++) {
            encodeTable0[i++] = ch;
        }
        encodeTable0[i++] = '+';
        encodeTable0[i++] = '/';

        // Covers the 128 ASCII codes; -1 marks a character outside the alphabet, which decode
        // rejects.
        byte[] decodeTable0 = new byte[128];
        for (i = 0; i < decodeTable0.length; i++) {
            decodeTable0[i] = -1;
        }
        for (i = 0; i < 64; i++) {
            // Inverts the encode table, so for example decodeTable['a'] is 26.
            decodeTable0[encodeTable0[i]] = (byte) i;
        }
        Base64.decodeTable = decodeTable0;
    }

    /**
     * Returns the shared array itself, so writing into it changes all later encoding.
     */
    public static char[] getEncodeTable() {
        initTables();
        return encodeTable;
    }

    public static byte[] getDecodeTable() {
        initTables();
        return decodeTable;
    }

    /**
     * Encode a byte array into a string using the Base64 schema.
     *
     * @param bytes input data to be encoded
     * @return the Base64 encoded data
     */
    public static String encode(byte[] bytes) {
        boolean skip = Base64EncodingReader.skipCheck;
        ParameterValidator.assertNotNull(messages[3], bytes);

        initTables();

        // Number of output characters that carry data; the rest are '='. For 1 input byte this is
        // 2 (output "xx=="), for 2 bytes it is 3, for 3 bytes 4 (no padding).
        int padVal = (bytes.length * 4 + 2) / 3;
        // Every group of up to three bytes becomes four characters, so 1 to 3 bytes give 4
        // characters and 4 bytes give 8.
        char[] encoded = new char[((bytes.length + 2) / 3) * 4];
        int i = 0;
        int j = 0;
        if (skip) {
            Codec.toggled = !Codec.toggled;
        }

        for (; i < bytes.length; ) {
            // Masking with 0xff turns the signed byte into 0-255, so the shifts below see no sign
            // bits; missing 2nd or 3rd bytes count as 0.
            int b0 = (bytes[i++] & 0xff);

            //get 2nd byte
            int b1 = (i < bytes.length) ? ((bytes[i++]) & 0xff) : 0;

            //get 3rd byte
            int b2 = (i < bytes.length) ? ((bytes[i++]) & 0xff) : 0;

            // Splits 24 bits into four 6-bit indexes; "Man" (77, 97, 110) gives 19, 22, 5, 46,
            // that is "TWFu".
            int o0 = (b0 >>> 2);
            int o1 = ((b0 & 3) << 4 | (b1 >>> 4));
            int o2 = (((b1 & 0x0f) << 2) | (b2 >>> 6));
            int o3 = b2 & 0x3f;

            encoded[j++] = encodeTable[o0];
            encoded[j++] = encodeTable[o1];
            // Positions at or past padVal get '=' instead of a character that would only encode
            // the zero fill.
            encoded[j] = ((j < padVal) ? (encodeTable[o2]) : '=');
            j++;
            encoded[j] = ((j < padVal) ? (encodeTable[o3]) : '=');
            j++;
        }

        return new String(encoded);
    }

    /**
     * Encode an input stream into an output stream using the Base64 schema.
     *
     * @param in  input stream
     * @param out output stream
     * @throws IOException in case of problems
     */
    public static void encodeStream(InputStream in, OutputStream out) throws IOException {
        boolean skip = Base64EncodingReader.skipCheck;
        ParameterValidator.assertNotNull(messages[5], in);
        ParameterValidator.assertNotNull(messages[4], out);

        initTables();
        Base64EncodingReader eso = new Base64EncodingReader(in);
        // OutputStreamWriter uses the platform default charset, which for the ASCII-only Base64
        // output matches any ASCII-compatible charset.
        Writer wout = new BufferedWriter(new OutputStreamWriter(out));
        char[] buffer = new char[262144];
        int len = 0;

        // Copies until read returns zero or a negative count.
        for (; (len = eso.read(buffer)) > 0; ) {
            wout.write(buffer, 0, len);
        }

        // Only flushes; both streams stay open and remain the caller's to close.
        wout.flush();
        if (Codec.toggled) {
            Base64EncodingReader.skipCheck = !skip;
        }
    }

    /**
     * Decode string and return the byte array.
     *
     * @param str input string
     * @return decoded data
     */
    public static byte[] decodeString(String str) {
        ParameterValidator.assertNotNull(messages[3], (Object) str);
        return decode(str.toCharArray());
    }

    /**
     * Decode a character buffer and return the byte array.
     *
     * @param buffer input buffer
     * @return decoded data
     */
    public static byte[] decode(char[] buffer) {
        ParameterValidator.assertNotNull(messages[1], buffer);

        initTables();

        int dataLen = buffer.length;
        // Length is checked before padding is stripped, so "TWE" is rejected but "TWE=" is
        // accepted.
        if ((dataLen % 4) != 0) {
            throw new IllegalArgumentException(messages[2]);
        }
        // strip the trailing padding
        while (dataLen > 0 && buffer[dataLen - 1] == '=') {
            dataLen--;
        }

        // Output size from the characters left after stripping; "TWE=" leaves 3, giving 9/4 = 2
        // bytes.
        int len = ((dataLen * 3) / 4);
        byte[] buf = new byte[len];

        int i = 0;
        int j = 0;

        for (; i < dataLen; ) {
            char c0 = buffer[i++];
            char c1 = buffer[i++];

            // Padded positions are read as 'A', value 0, so a short final group decodes through
            // the same formula.
            char c2 = (i < dataLen) ? buffer[i++] : 'A'; // 'A' decodes to zero

            char c3 = (i < dataLen) ? buffer[i++] : 'A';

            // The <= 127 checks keep the 128-entry table lookups in bounds; '=' inside the data,
            // or a single data character left in the last group as in "A===", fails here because
            // its table entry is -1.
            if ((c0 <= 127) && (c1 <= 127) && (c2 <= 127) && (c3 <= 127) &&
                    ((decodeTable[c0] >= 0) && (decodeTable[c1] >= 0) && (decodeTable[c2] >= 0) && (decodeTable[c3] >= 0))) {

                // Reverses the encoder shifts: 19, 22, 5, 46 rebuild 77, 97, 110.
                int b0 = ((decodeTable[c0] << 2) | (decodeTable[c1] >>> 4));
                int b1 = (((decodeTable[c1] & 0x0f) << 4) | (decodeTable[c2] >>> 2));
                int b2 = (((decodeTable[c2] & 3) << 6) | decodeTable[c3]);

                buf[j++] = (byte) b0;

                // Stops at len so the zero bits added by padding never become output bytes.
                if (j < len) {
                    buf[j++] = (byte) b1;
                }

                if (j < len) {
                    buf[j++] = (byte) b2;
                }

            } else {
                throw new IllegalArgumentException(messages[0]);
            }
        }

        return buf;
    }

    /**
     * Decode input data into the output stream.
     */
    public static void decodeStream(InputStream in, OutputStream out) throws IOException {
        ParameterValidator.assertNotNull(messages[5], in);
        ParameterValidator.assertNotNull(messages[4], out);

        initTables();
        // Avoids wrapping an already buffered stream twice.
        if (!(out instanceof BufferedOutputStream)) {
            out = new BufferedOutputStream(out);
        }
        Base64DecodingStream ds = new Base64DecodingStream(new InputStreamReader(in));
        // Decoded bytes are copied in 2 MiB chunks until read returns zero or less; out is flushed
        // at the end but not closed.
        byte[] buffer = new byte[2097152];
        int len = 0;
        for (; (len = ds.read(buffer)) > 0; ) {
            out.write(buffer, 0, len);
        }

        out.flush();
    }

    /**
     * Encode an object into a string using the Base64 schema.
     *
     * @param o the object to encode
     * @return the Base64 encoded data
     * @throws IOException in case of problems
     */
    public static String encodeObject(Object o) throws IOException {
        ParameterValidator.assertNotNull(messages[3], o);
        // The object must be serializable for writeObject to succeed; the stream is closed before
        // toByteArray so all data is written.
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(bs);
        os.writeObject(o);
        os.flush();
        os.close();
        return Base64.encode(bs.toByteArray());
    }

    /**
     * Decode a string into an object using the Base64 schema.
     *
     * @param str the Base64 encoded data
     * @return the decoded object
     * @throws IOException            in case of problems
     * @throws ClassNotFoundException in case of problems
     */
    public static Object decodeObject(String str) throws IOException, ClassNotFoundException {
        boolean skip = Base64EncodingReader.skipCheck;
        ParameterValidator.assertNotNull(messages[3], (Object) str);

        // Malformed Base64 throws IllegalArgumentException here, before any deserialization
        // begins.
        byte[] buf = decodeString(str);
        ByteArrayInputStream bs = new ByteArrayInputStream(buf);
        ObjectInputStream is = new ObjectInputStream(bs);
        try {
            return is.readObject();
        } finally {
            // Both branches close the stream, so it is closed whether readObject returns or
            // throws.
            if (skip) {
                is.close();
            } else if ((is != null)) {
                is.close();
            }
        }
    }

}
