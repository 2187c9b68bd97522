/*
 * Holds a reply body made of an optional version, an optional algorithm value, a required sequence
 * of CertSequence items and an optional sequence of Extension entries. Instances are built
 * directly or by the shared ReplyBodyTemplate, which passes in the shared default version when the
 * version field is absent. encode rebuilds a SEQUENCE with explicit tags [0], [1] and [2] around
 * the optional parts, in the same order the template reads them.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;


public class ReplyBody implements ASN1Value {
	/**
	 * Shared instance standing for version 0; encode recognises it by identity, not by value.
	 */
	private static final INTEGER defaultVersion = new INTEGER(0L);
	private INTEGER version;
	private ANY algorithm;
	private SEQUENCE items;// [CertSequence]
	private SEQUENCE entries;
	public static final Tag TAG = SEQUENCE.TAG;
	private static final ReplyBodyTemplate template = new ReplyBodyTemplate();

	public INTEGER getVersion() {
		return version;
	}

	public ANY getAlgorithm() {
		return algorithm;
	}

	/**
	 * The count methods return 0 when the sequence is null, but getItem and getEntry dereference
	 * it directly, so check the count first.
	 */
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	public CertSequence getItem(int index) {
		return (CertSequence) items.elementAt(index);
	}

	public int getEntryCount() {
		return entries == null ? 0 : entries.size();
	}

	public Extension getEntry(int index) {
		return (Extension) entries.elementAt(index);
	}

	public ReplyBody(INTEGER version, ANY algorithm, SEQUENCE items,
			SEQUENCE entries) {
		this.version = version != null ? version : defaultVersion;
		this.algorithm = algorithm;
		this.items = items;
		this.entries = entries;
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream outputstream) throws IOException {
		encode(TAG, outputstream);
	}

	@Override
	public void encode(Tag tag, OutputStream outputstream)
			throws IOException {
		SEQUENCE sequence = new SEQUENCE();
		// Reference comparison: only the shared default instance is left out, so a separate
		// INTEGER holding 0 is still written under [0].
		if (this.version != defaultVersion)
			sequence.addElement(new EXPLICIT(Tag.get(0L), this.version));
		if (this.algorithm != null)
			sequence.addElement(new EXPLICIT(Tag.get(1L), this.algorithm));
		sequence.addElement(items);
		if (this.entries != null)
			sequence.addElement(new EXPLICIT(Tag.get(2L), this.entries));
		if (tag == null)
			sequence.encode(outputstream);
		else
			sequence.encode(tag, outputstream);
	}

	public static ReplyBodyTemplate getTemplate() {
		return template;
	}

	static INTEGER getDefaultVersion() {
		return defaultVersion;
	}

}
