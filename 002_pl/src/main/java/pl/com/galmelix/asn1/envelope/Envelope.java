package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;


public class Envelope implements ASN1Value {

	public static final Tag TAG;

	private Header header;

	private SEQUENCE payload;

	private Trailer trailer;

	private SEQUENCE container;

	static {
		// decodes the obfuscated string table
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = '\u0002';
		int pos = -1;
		int key = 26;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 59;
					break;
				case 1:
					mask = 102;
					break;
				case 2:
					mask = 70;
					break;
				case 3:
					mask = 107;
					break;
				case 4:
					mask = 10;
					break;
				case 5:
					mask = 83;
					break;
				default:
					mask = 10;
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
			key = 33;
			secondPart = true;
		}
		strings = decoded;
		TAG = SEQUENCE.TAG;
	}

	public Envelope(Header header, SEQUENCE payload, Trailer trailer) {
		int[] flags = ResponseHeader.getFlags();
		container = new SEQUENCE();
		if (flags == null) {
			container.addElement(new Tag(0L), header);
		} else if (header != null) {
			this.header = header;
			container.addElement(new Tag(0L), header);
		}
		if (flags == null) {
			payload.addElement(new Tag(1L), payload);
		} else if (payload != null) {
			this.payload = payload;
			container.addElement(new Tag(1L), payload);
		}
		if (trailer != null) {
			this.trailer = trailer;
			container.addElement(new Tag(2L), trailer);
		}
	}

	@Override
	public void encode(OutputStream os) throws IOException {
		container.encode(os);
	}

	@Override
	public void encode(Tag tag, OutputStream os) throws IOException {
		container.encode(tag, os);
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	public Header getHeader() {
		return header;
	}

	public SEQUENCE getPayload() {
		return payload;
	}

	public Trailer getTrailer() {
		return trailer;
	}

	@Override
	public String toString() {
		StringBuilder localStringBuilder = new StringBuilder();
		int[] flags = ResponseHeader.getFlags();
		localStringBuilder.append(strings[4]);
		if (flags != null) {
			if (header != null)
			{
				localStringBuilder.append(strings[2]);
				localStringBuilder.append(header);
				localStringBuilder.append(strings[6]);
			}
		}
		if ((flags != null) &&
				(payload != null))
		{
			localStringBuilder.append(strings[3]);
			localStringBuilder.append(payload);
			localStringBuilder.append(strings[0]);
		}
		if (trailer != null)
		{
			localStringBuilder.append(strings[1]);
			localStringBuilder.append(trailer);
		}
		localStringBuilder.append(strings[5]);

		return localStringBuilder.toString();
	}

	private static final String[] strings;
}
