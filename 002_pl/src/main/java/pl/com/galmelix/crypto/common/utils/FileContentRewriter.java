/*
 * Recursively walks a directory tree and, in every file whose name equals the second decoded
 * string, replaces matches of the first decoded string with the fourth and writes the result back
 * over the file. A static initializer fills the four-entry string table once at class load, so
 * rewriteFiles and main both read it already decoded. main only prints the third entry after
 * passing it through StringConverter.convert.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileContentRewriter {

    public static void rewriteFiles(String path) throws Exception {
        File dir = new File(path);
        File[] files = dir.listFiles();
        for (int n = 0; n < files.length; n++) {
            if (files[n].isDirectory()) {
                rewriteFiles(files[n].getAbsolutePath());
            } else {
                if (files[n].getName().equals(strings[1])) {
                    byte[] buffer;
                    // The whole file is read and its input stream closed before the output stream
                    // opens, because opening a FileOutputStream truncates the file.
                    try(FileInputStream fin = new FileInputStream(files[n].getAbsolutePath())) {
                        buffer = new byte[fin.available()];
                        fin.read(buffer);
                    }
                    String line = new String(buffer);
                    // replaceAll treats the first entry as a regular expression, and the bytes are
                    // decoded and re-encoded with the platform default charset.
                    line = line.replaceAll(strings[0], strings[3]);
                    try(FileOutputStream fos = new FileOutputStream(files[n].getAbsolutePath())) {
                        fos.write(line.getBytes());
                    }
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        String s = strings[2];
        System.out.println(StringConverter.convert(s));
    }

    private final static String[] strings;

    static {
        String[] array = new String[4];
        int i = 0;

        // two packed blocks of length-prefixed encoded parts
        String packed = "";
        int len = packed.length();
        char c = '\n';
        int pos = -1;
        int key = 12;
        boolean secondBlock = false;

        // Each part is c characters starting at pos, and the character after it gives the next
        // part's length; a block's first part uses the preset length (10, then 12) and key (12,
        // then 3).
        while (len > 0) {
            pos++;
            String part = packed.substring(pos, pos + c);
            array[i++] = decode(part, key);
            if ((pos += c) < len) {
                c = packed.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            packed = "";
            len = packed.length();
            c = '\f';
            pos = -1;
            key = 3;
        }
        strings = array;
    }

    // XOR-decodes an encoded literal with the given key
    private static String decode(String s, int key) {
        char[] chars = s.toCharArray();
        for (int num = 0, n = chars.length; num < n; num++) {
            // Index 8 gives 8 % 7 = 1, so the character is XORed with 12 ^ 123 = 119 under the
            // first key.
            chars[num] =
                    (char) (chars[num] ^ (key ^ switch (num % 7) {
                        case 0 -> 47;
                        case 1 -> 123;
                        case 2 -> 15;
                        case 3 -> 59;
                        case 4 -> 75;
                        case 5 -> 66;
                        default -> 20;
                    }));
        }
        return new String(chars).intern();
    }
}
