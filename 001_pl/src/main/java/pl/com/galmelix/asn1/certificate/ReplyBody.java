package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.i;

/**
 * Sequence of an optional version, an optional algorithm, the item sequence and optional entries,
 * each optional field under its own context tag.
 */
public class ReplyBody implements i {
	private static final ax defaultVersion = new ax(0L);
	private ax version;
	private org.mozilla.jss.asn1.e algorithm;
	private ac items;// [CertSequence]
	private ac entries;
	public static final ah TAG = ac.e;
	private static final ReplyBodyTemplate template = new ReplyBodyTemplate();

	public ax getVersion() {
		return version;
	}

	public org.mozilla.jss.asn1.e getAlgorithm() {
		return algorithm;
	}

	public int getItemCount() {
		// Absent sequences count as zero; getItem and getEntry still need a non-null sequence.
		return items == null ? 0 : items.a();
	}

	public CertSequence getItem(int index) {
		return (CertSequence) items.a(index);
	}

	public int getEntryCount() {
		return entries == null ? 0 : entries.a();
	}

	public org.mozilla.jss.pkix.cert.a getEntry(int index) {
		return (org.mozilla.jss.pkix.cert.a) entries.a(index);
	}

	public ReplyBody(ax version, org.mozilla.jss.asn1.e algorithm, ac items,
			ac entries) {
		// A null version becomes the shared default instance, which encode compares by identity.
		this.version = version != null ? version : defaultVersion;
		this.algorithm = algorithm;
		this.items = items;
		this.entries = entries;
	}

	@Override
	public ah getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream outputstream) throws IOException {
		encode(TAG, outputstream);
	}

	@Override
	public void encode(ah tag, OutputStream outputstream)
			throws IOException {
		ac sequence = new ac();
		// Identity check: a separately built version equal to zero is still written, while the
		// shared default is left out.
		if (this.version != defaultVersion)
			sequence.a(new J(ah.a(0L), this.version));
		if (this.algorithm != null)
			sequence.a(new J(ah.a(1L), this.algorithm));
		// Items are always written, untagged, between the tagged algorithm and entries.
		sequence.a(items);
		if (this.entries != null)
			sequence.a(new J(ah.a(2L), this.entries));
		// A null tag falls back to the sequence's own tag.
		if (tag == null)
			sequence.encode(outputstream);
		else
			sequence.encode(tag, outputstream);
	}

	public static ReplyBodyTemplate getTemplate() {
		return template;
	}

	static ax getDefaultVersion() {
		return defaultVersion;
	}

}
