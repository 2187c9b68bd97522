package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;


public class Header implements ASN1Value {

	public static final Tag TAG;

	private SEQUENCE label;

	private INTEGER number;

	private BIT_STRING options;

	private SEQUENCE builder;

	public SEQUENCE getLabel() {
		return label;
	}

	public INTEGER getNumber() {
		return number;
	}

	public BIT_STRING getOptions() {
		return options;
	}

	public Header(SEQUENCE label, INTEGER number, BIT_STRING options) {
		int[] flags = ResponseHeader.getFlags();
		builder = new SEQUENCE();
		this.label = label;
		this.number = number;
		builder.addElement(label);
		builder.addElement(number);
		if (flags != null) {
			if (options == null) {
				return;
			}
			this.options = options;
		}
		builder.addElement(options);
	}

	@Override
	public void encode(OutputStream os) throws IOException {
		builder.encode(os);
	}

	@Override
	public void encode(Tag tag, OutputStream os) throws IOException {
		builder.encode(tag, os);
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public String toString() {
		int[] flags = ResponseHeader.getFlags();
		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append(strings[1]);
		if (flags != null)
			if (label != null)
			{
				localStringBuilder.append(strings[4]);
				localStringBuilder.append(label);
				localStringBuilder.append(strings[5]);
			}
		if ((flags != null) &&
				(number != null))
		{
			localStringBuilder.append(strings[2]);
			localStringBuilder.append(number);
			localStringBuilder.append(strings[0]);
		}
		if (options != null)
		{
			localStringBuilder.append(strings[6]);
			localStringBuilder.append(options);
		}
		localStringBuilder.append(strings[3]);

		return localStringBuilder.toString();
	}

	private static final String[] strings;

	static {
		// decodes the obfuscated string table
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = '\u0002';
		int pos = -1;
		int key = 6;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 27;
					break;
				case 1:
					mask = 121;
					break;
				case 2:
					mask = 97;
					break;
				case 3:
					mask = 74;
					break;
				case 4:
					mask = 55;
					break;
				case 5:
					mask = 115;
					break;
				default:
					mask = 31;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			length = data.length();
			chunkLength = '\u0002';
			pos = -1;
			key = 53;
			secondPart = true;
		}
		strings = decoded;
		TAG = SEQUENCE.TAG;
	}
}
