/*
 * Mutable holder for one hardware token's settings: label, module serial, slot description,
 * manufacturer, provider mode, a version number, and two maps keyed by object handle, one to names
 * and one to certificate lists. exportXml serialises these into XML bytes through XmlWriter. It
 * writes the scalar fields every time, and the per-handle names with their certificates' issuer,
 * subject and serial only when version is above zero. Element names come from the static strings
 * table built when the class loads.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.primitive.NameFormat;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.HardwareProviderConfig;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Certificate;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Subject;

public class TokenConfig {
	private String tokenLabel;
	private String moduleSerial;
	private String slotDescription = "";
	private String manufacturer = "";

	public String getSlotDescription() {
		return slotDescription;
	}

	public void setSlotDescription(String slotDescription) {
		this.slotDescription = slotDescription;
	}

	/**
	 * Manufacturer name
	 */
	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	private boolean enabled = true;
	/**
	 * Defaults to 0, and exportXml adds the per-handle section only when this is above 0.
	 */
	private int version = 0;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Token etykiety
	 */
	public String getTokenLabel() {
		return tokenLabel;
	}

	/**
	 * Token etykiety
	 */
	public void setTokenLabel(String tokenLabel) {
		this.tokenLabel = tokenLabel;
	}

	/**
	 * Numer seryjny tokenu
	 */
	public String getModuleSerial() {
		return moduleSerial;
	}

	/**
	 * Numer seryjny tokenu
	 */
	public void setModuleSerial(String moduleSerial) {
		this.moduleSerial = moduleSerial;
	}

	private ProviderMode mode;

	/**
	 * Mode provider'a dla tego tokenu
	 */
	public ProviderMode getMode() {
		return mode;
	}

	/**
	 * Mode provider'a dla tego tokenu
	 */
	public void setMode(ProviderMode mode) {
		this.mode = mode;
	}

	private TreeMap<Long, List<KeyCertInfo>> certificatesByHandle = new TreeMap<Long, List<KeyCertInfo>>();

	/**
	 * Returns the live map, so a caller's changes directly alter what exportXml writes.
	 */
	public TreeMap<Long, List<KeyCertInfo>> getCertificatesByHandle() {
		return certificatesByHandle;
	}

	public void setCertificatesByHandle(
			TreeMap<Long, List<KeyCertInfo>> certificatesByHandle) {
		// Entries are copied into the existing map instead of replacing it, so a map obtained
		// earlier through the getter stays current. A null argument just empties the map. The
		// lists themselves are shared, not copied.
		this.certificatesByHandle.clear();
		if (certificatesByHandle != null)
			this.certificatesByHandle.putAll(certificatesByHandle);
	}

	private TreeMap<Long, String> namesByHandle = new TreeMap<Long, String>();

	/**
	 * Mapa uchwytów obiektów prywatnych do nazw
	 */
	public TreeMap<Long, String> getNamesByHandle() {
		return namesByHandle;
	}

	/**
	 * Same rule as setCertificatesByHandle: the existing map is refilled, and null clears it.
	 */
	public void setNamesByHandle(TreeMap<Long, String> namesByHandle) {
		this.namesByHandle.clear();
		if (namesByHandle != null)
			this.namesByHandle.putAll(namesByHandle);
	}

	/**
	 * Requires a non-null mode and slotDescription, and non-null names in namesByHandle, because
	 * toString and trim are called on them.
	 */
	public byte[] exportXml(String platform, String issuerName) {
		XmlWriter xml = new XmlWriter("", strings[11]);
		xml.writeIndentedValue(HardwareProviderConfig.elementName, true);

		xml.writeIndentedValue(strings[0], false);
		xml.writeEscaped(tokenLabel);
		xml.writeTag(strings[15]);

		xml.writeIndentedValue(strings[12], false);
		xml.writeEscaped(moduleSerial);
		xml.writeTag(strings[9]);

		xml.writeIndentedValue(strings[18], false);
		xml.writeEscaped(slotDescription.trim());
		xml.writeTag(strings[14]);

		xml.writeIndentedValue(strings[1], false);
		xml.writeEscaped(manufacturer);
		xml.writeTag(strings[13]);

		xml.writeIndentedValue(strings[3], false);
		xml.writeEscaped(mode.toString());
		xml.writeTag(strings[7]);

		xml.writeIndentedValue(strings[4], false);
		// The version is written as decimal text, so 2 becomes "2".
		xml.writeEscaped(version + "");
		xml.writeTag(strings[16]);

		// With version 0 the output holds only the scalar fields.
		if (version > 0) {
			// Keys come from namesByHandle in ascending order, because it is a TreeMap. A handle
			// present only in certificatesByHandle is not exported.
			Iterator<Long> i = namesByHandle.keySet().iterator();
			xml.writeIndentedValue(strings[2], true);
			while (i.hasNext()) {
				Long handle = i.next();
				xml.writeIndented(strings[10]);
				xml.writeAttribute(strings[17], namesByHandle.get(handle)
						.trim());
				xml.writeBlankLine(false);

				List<KeyCertInfo> certificates = certificatesByHandle
						.get(handle);
				// A named handle with no certificate list still gets its entry, just with no
				// certificates under it.
				if (certificates != null) {
					for (int j = 0; j < certificates.size(); ++j) {
						KeyCertInfo info = certificates.get(j);
						Certificate cert = new Certificate();
						// JSS NameFormat turns the issuer and subject names into RFC 2253 text. On
						// InvalidBERException the trace is printed and export carries on: the
						// serial is still set and the certificate is still written, but whichever
						// name failed is not set on it.
						try {
							cert.setIssuer(new Issuer(NameFormat.getRFC2253(info.getIssuerName()
									, true)));
							cert.setSubject(new Subject(NameFormat.getRFC2253(info.getSubjectName()
									, true)));
						} catch (InvalidBERException e) {
							e.printStackTrace();
						}
						cert.setSerial(new Serial(info.getSerial()));
						// The certificate encodes itself, and its bytes are inserted as they are,
						// with no further escaping.
						xml.writeRawBytes(cert.encodeXML("", strings[6]));
					}
				}
				xml.writeTag(strings[5]);
			}
			xml.writeTag(strings[8]);
		}

		xml.writeTag(HardwareProviderConfig.elementName);
		return xml.toByteArray();
	}
	private static final String[] strings;

	// decodes the string table: two length-prefixed encoded blocks, each with its own seed
	static {
		// Nineteen slots, filled in chunk order. Each chunk's length comes from the character
		// after the previous chunk, and the first length is the k given below.
		String[] values = new String[19];
		int m = 0;
		String value = "";
		int n = value.length();
		int k = 4;
		int j = -1;
		int seed = 35;
		boolean secondBlock = false;
		while (n > 0) {
			j++;
			char[] mas = value.substring(j, j + k).toCharArray();
			int p = 0;
			do {
				char c = mas[p];
				int key;
				// The key repeats every 7 positions within a chunk. Each character is XORed with
				// seed ^ key, so the same text gives different results under each block's seed.
				switch (p % 7) {
				case 0:
					key = '^';
					break;
				case 1:
					key = '@';
					break;
				case 2:
					key = 'k';
					break;
				case 3:
					key = 't';
					break;
				case 4:
					key = 'P';
					break;
				case 5:
					key = 31;
					break;
				default:
					key = 'F';
				}
				mas[p] = (char) (c ^ (seed ^ key));
			} while (++p < mas.length);
			values[m++] = new String(mas).intern();
			// If characters remain, the next chunk's length is read at j, and j++ then skips that
			// length character.
			if ((j = j + k) < n) {
				k = value.charAt(j);
				continue;
			}
			// The second block uses its own starting length and seed, and a finished second block
			// ends the loop.
			if (secondBlock)
				break;
			secondBlock = true;
			value = "";
			n = value.length();
			k = 4;
			j = -1;
			seed = 89;
		}
		strings = values;
	}
}
