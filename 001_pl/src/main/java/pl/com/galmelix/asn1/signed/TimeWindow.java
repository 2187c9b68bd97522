package pl.com.galmelix.asn1.signed;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * A time or a time span as its callers build it: a point in time in milliseconds and an offset
 * in microseconds, with an optional third value.
 * <pre>
 * TimeWindow ::= SEQUENCE {
 *   time INTEGER,
 *   offset INTEGER,
 *   extra INTEGER OPTIONAL }
 * </pre>
 */
public class TimeWindow implements ASN1Value {

	public static final Tag TAG = SEQUENCE.TAG;

	private final INTEGER time;
	private final INTEGER offset;
	private final INTEGER extra;

	public TimeWindow(INTEGER time, INTEGER offset, INTEGER extra) {
		this.time = time;
		this.offset = offset;
		this.extra = extra;
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		// time and offset are always written, in this order.
		seq.addElement(time);
		seq.addElement(offset);
		// extra is omitted when null, matching OPTIONAL. Decoding then gives back null.
		if (extra != null) {
			seq.addElement(extra);
		}
		seq.encode(implicitTag, ostream);
	}

	@Override
	public String toString() {
		// For example, time 1000 and offset 250 give "1000/250", and with extra 3 they give
		// "1000/250/3".
		return time + "/" + offset + (extra != null ? "/" + extra : "");
	}
}
