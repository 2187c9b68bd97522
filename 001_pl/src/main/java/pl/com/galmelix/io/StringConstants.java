/*
 * Builds nine shared string constants once, when the class loads, by unpacking two encoded
 * character blocks into a buffer and copying each buffer slot to the public field with the same
 * index.
 */
package pl.com.galmelix.io;

public class StringConstants {

    public static final String VALUE_0;
    public static final String VALUE_1;
    public static final String VALUE_2;
    public static final String VALUE_3;
    public static final String VALUE_4;
    public static final String VALUE_5;
    public static final String VALUE_6;
    public static final String VALUE_7;
    public static final String VALUE_8;


    static {
        
        // The buffer holds at most nine segments: a tenth would throw
        // ArrayIndexOutOfBoundsException, and any slot never filled leaves its constant null.
        String[] buffer = new String[9];
        int bufferIndex = 0;
        
        // the constants are stored in two XOR-encoded blocks of length-prefixed segments
        String content = "";
        int length = content.length();
        char key = 29;
        int base = 40;
        boolean secondBlock = false;
        char[] ba = null;

        // The first segment's length is the initial key, and every later segment is preceded by
        // one length char. With key 29, index moves from -1 to 0, chars 0-28 are read, index lands
        // on 29, that char gives the next length, and the next read starts at 30.
        int index = -1;
        while (length > 0) {
            
            index++;
            String value = content.substring(index, index + key);
            int mode = 0;

            ba = value.toCharArray();
            int j = 0;
            int l = ba.length;

            do {
                switch(j % 7) {
                    case 0: mode =  0x6e; break;
                    case 1: mode =  0x2d; break;
                    case 2: mode =  0x15; break;
                    case 3: mode =  0x34; break;
                    case 4: mode =  0x22; break;
                    case 5: mode =  0x43; break;
                    default: mode = 0x4f; break;
                }
                // Each char is XORed with base XOR one of seven masks chosen by its position
                // modulo 7, so the mask pattern restarts at the start of every segment.
                ba[j] = (char)(ba[j] ^ (base ^ mode));
                j++;
            } while (j < l);

            buffer[bufferIndex++] = new String(ba).intern();
            index += key;
            if (index < length) {
                key = content.charAt(index);
            } else if (!secondBlock) {
                secondBlock = true;
                content = "";
                length = content.length();
                key = 6;
                base = 42;
                index = -1;
            } else {
                break;
            }
        }

        VALUE_3 = buffer[3];
        VALUE_2 = buffer[2];
        VALUE_6 = buffer[6];
        VALUE_4 = buffer[4];
        VALUE_0 = buffer[0];
        VALUE_1 = buffer[1];
        VALUE_5 = buffer[5];
        VALUE_8 = buffer[8];
        VALUE_7 = buffer[7];
    }
}
