/*
 * Concrete string template for the type tagged u.e: it matches only that tag, converts bytes with
 * a new m(null) on each decode, and wraps the resulting chars in a u, while all reading logic
 * stays in B.
 */
package org.mozilla.jss.asn1;

import java.io.CharConversionException;

public class C extends B implements h {
    @Override
    protected ah a() {
        return  u.e;
    }

    
    @Override
    public boolean tagMatch(ah tag) {
		return (u.e.equals(tag));
    }

    @Override
	protected s b() {
		return new m(null);
	}
    
    @Override
	protected t a(char[] chars) throws
		CharConversionException {
	return new u(chars);
    }

    @Override
	protected String c() {
		return a;
		}
    
    /**
     * Built once in the static block and returned by c(), which B uses to name the type in
     * InvalidBERException messages.
     */
    private static final String a;
        
static {
    // decode the packed type name
    char[] chars = "".toCharArray();
    int index = 0;
    do {
        int key;
        switch (index % 7)
        {
        case 0:
            key = 107;
            break;
        case 1:
            key = 13;
            break;
        case 2:
            key = 10;
            break;
        case 3:
            key = 105;
            break;
        case 4:
            key = 13;
            break;
        case 5:
            key = 45;
            break;
        default:
            key = 45;
            break;
        }
        chars[index] = (char) (chars[index] ^ (79 ^ key));
        index++;
    } while (index < chars.length);
    a = new String(chars).intern();
}

}
