package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;

public class Header implements j {

	public static final ai TAG;

	private ad label;

	private ay number;

	private k options;

	private ad builder;

	public ad getLabel() {
		return label;
	}

	public ay getNumber() {
		return number;
	}

	public k getOptions() {
		return options;
	}

	public Header(ad label, ay number, k options) {
		int[] flags = ResponseHeader.getFlags();
		builder = new ad();
		this.label = label;
		this.number = number;
		builder.a(label);
		builder.a(number);
		if (flags != null) {
			if (options == null) {
				return;
			}
			this.options = options;
		}
		builder.a(options);
	}

	@Override
	public void a(OutputStream os) throws IOException {
		builder.a(os);
	}

	@Override
	public void a(ai tag, OutputStream os) throws IOException {
		builder.a(tag, os);
	}

	@Override
	public ai a_3() {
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
		TAG = ad.e;
	}
}
