/*
 * Holds one constant, TAG, computed once at class load by XOR-ing each character with 80 and a
 * repeating seven-value key.
 */
package pl.com.galmelix.xml.elements;

public class TagHolder {
    
    public static final String TAG;
    
    // Decodes the XOR-ed tag string
    static {
        int[] keys = {64, 102, 117, 88, 94, 30, 102};
        char[] value = "".toCharArray();
        int a2 = 0;
        if (value.length > 0) do {
            value[a2] ^= 80 ^ keys[a2 % 7];
            a2++;
        } while (a2 < value.length);
        TAG = new String(value).intern();
    }
}
