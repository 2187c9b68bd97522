/*
 * Base for string-type templates: subclasses supply the default tag, the tag test, a byte-to-char
 * converter, a factory that turns chars into the value, and a type name for errors. decode reads
 * the tag and length header, gathers the content octets either from segments up to an end marker
 * or as one block, converts them to chars, and hands them to the factory.
 */
package org.mozilla.jss.asn1;

import java.io.ByteArrayOutputStream;
import java.io.CharConversionException;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public abstract class B implements h {
    protected abstract ah a();
    
    @Override
    public abstract boolean tagMatch(ah tag);
    
    protected abstract s b();
    
    protected abstract t a(char[] chars) throws CharConversionException;
    
    protected abstract String c();
    
    @Override
    
    public i decode(InputStream istream) throws IOException, InvalidBERException {
	return decode(a(), istream);
    }
    
    
    @Override
    
    public i decode(ah implicitTag, InputStream istream)
	    throws IOException, InvalidBERException {
	int mode = ah.d();
	try {
	    byte[] bytesDecoded;
	    g tag = new g(istream);
	    tag.a(implicitTag);
	    long len = tag.c();
	    // Maps len to a class: for example, len -1 gives 0 and len 5 gives 1. When mode is
	    // nonzero, 0 selects the segment loop and 1 is replaced by the declared length below.
	    int contentLen = len < -1L ? -1 : len == -1L ? 0 : 1;
	    if (mode != 0 && contentLen == 0) {
	    	// indefinite length: collect the octet string segments up to the end marker
	    	ByteArrayOutputStream out = new ByteArrayOutputStream();
	    	while (true) {
	    		g tagVerify = g.a(istream);
	    		if (tagVerify.f()) {
	    			break;
	    		}
	    		U byteString = (U) new V().decode(istream);
	    		out.write(byteString.a());
	    	}
	    	tag = new g(istream);
	    	bytesDecoded = out.toByteArray();
	    } else {
	    	if (mode != 0) {
	    		long declaredLen = tag.c();
	    		// Rejects lengths that cannot size a Java array, for example 3,000,000,000, and
	    		// names the type through c().
	    		if (declaredLen < 0L || declaredLen > Integer.MAX_VALUE) {
	    			throw new InvalidBERException(c());
	    		}
	    		contentLen = (int) declaredLen;
	    	}

	    	// read the BER octets and decode the value
	    	bytesDecoded = readContent(contentLen, istream);
	    }
	    
	    // convert the value....
	    char[] chars = b().a(bytesDecoded, 0, bytesDecoded.length);
	    return a(chars);
	} catch( CharConversionException e) {
	    e.printStackTrace();
	    throw new InvalidBERException(e.getMessage());
	} catch (InvalidBERException e) {
	    // Wraps the error with c() so that it names the string type; an IOException is not caught
	    // and reaches the caller.
	    throw new InvalidBERException(e, c());
	}
    }

    private static byte[] readContent(int contentLen, InputStream istream)
	    throws IOException {
	// Lengths up to ASN1Util.a (1,048,576 bytes) are read into an exact buffer. Larger ones are
	// read in chunks, so memory grows only with the bytes that arrive; for example, 2,500,000
	// takes at least three reads.
	if (contentLen <= ASN1Util.a) {
	    byte[] buf = new byte[contentLen];
	    ASN1Util.readFully(buf, istream);
	    return buf;
	}
	ByteArrayOutputStream out = new ByteArrayOutputStream(ASN1Util.a);
	byte[] chunk = new byte[ASN1Util.a];
	int remaining = contentLen;
	while (remaining > 0) {
	    int n = istream.read(chunk, 0, Math.min(remaining, chunk.length));
	    if (n == -1) {
		throw new EOFException();
	    }
	    out.write(chunk, 0, n);
	    remaining -= n;
	}
	return out.toByteArray();
    }
}
