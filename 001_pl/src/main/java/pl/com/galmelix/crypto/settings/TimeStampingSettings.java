/*
 * Holds the time-stamp authority settings: host, optional policy, optional authorisation cipher
 * settings and an authorisation mode. serialize writes them as an XML element, and fromXml reads
 * that element back by matching child local names. toTimeStampingProperties turns the settings
 * into runtime properties. It works out the authorisation flag from the mode and adds basic-auth
 * credentials read from SdkSettings. Tag names come from a static table built once when the class
 * loads.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.security.XmlValueElement;

public class TimeStampingSettings {

	private static final String[] names;
	
	public final static String rootTag;
	/**
	 * Not final, but assigned only in the static initializer, from the names table.
	 */
	private static String policyTag;
	private static String hostTag;
	
	// Decodes the obfuscated string table.
	static {
		// Same chunked XOR scheme as the other settings classes, using two sources with their own
		// first lengths and seeds. All 8 results land in one array in order.
		String[] decoded = new String[8];
		int count = 0;
		String[] sources = { "", "" };
		int[] firstLengths = { 13, 12 };
		int[] seeds = { 9, 85 };
		for (int part = 0; part < sources.length; part++) {
			String s = sources[part];
			int chunkLength = firstLengths[part];
			int pos = -1;
			while (s.length() > 0) {
				pos++;
				char[] chars = s.substring(pos, pos + chunkLength).toCharArray();
				int k = 0;
				do {
					int mask;
					switch(k % 7){
						case 0: mask = 0x4B; break;
						case 1: mask = 0x48; break;
						case 2: mask = 0x68; break;
						case 3: mask = 0x5B; break;
						case 4: mask = 0x61; break;
						case 5: mask = 0x14; break;
						default: mask = 0x3E; break;
					}
					chars[k] ^= (char) (seeds[part] ^ mask);
					k++;
				} while (k < chars.length);
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= s.length()) {
					break;
				}
				chunkLength = s.charAt(pos);
			}
		}
		names = decoded;
		rootTag 				= names[6];
		policyTag 				= names[7];
		hostTag 				= names[4];
	}
	
	private CipherSettings2 authorisation = null;
	private String policy;
	private String timeStampHost;
	/**
	 * A null mode counts as authorisation enabled in isAuthorisationEnabled.
	 */
	private String authorisationMode = null;
	
	public CipherSettings2 getAuthorisation() {
		return authorisation;
	}

	public void setAuthorisation(CipherSettings2 authorisation) {
		this.authorisation = authorisation;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public String getTimeStampHost() {
		return timeStampHost;
	}

	public void setTimeStampHost(String timeStampHost) {
		this.timeStampHost = timeStampHost;
	}

	/**
	 * Output order is fixed: the root element with an optional mode attribute, then the
	 * authorisation block, then the host, then the policy if set, and finally the closing names[6]
	 * element. The host element is written every time, while the policy is optional.
	 */
	public byte[] serialize(String charsetEncoding) throws Exception {
		XmlWriter xmlWriter = new XmlWriter("", charsetEncoding);
		xmlWriter.writeIndented(names[2]);
		
		if (this.authorisationMode != null) {
			xmlWriter.writeAttribute(names[5], this.authorisationMode);
		}
		xmlWriter.writeBlankLine(true);

		if (this.authorisation != null) {
			// The cipher settings serialize themselves in the same charset, and their bytes are
			// inserted as they are, without escaping.
			xmlWriter.writeRawBytes(this.authorisation.toBytes(charsetEncoding));
		}

		xmlWriter.writeIndentedValue(hostTag, false);
		xmlWriter.writeEscaped(this.timeStampHost);
		xmlWriter.writeTag(hostTag);

		if (this.policy != null) {
			xmlWriter.writeIndentedValue(policyTag, false);
			xmlWriter.writeEscaped(this.policy);
			xmlWriter.writeTag(policyTag);
		}

		xmlWriter.writeTag(names[6]);
		return xmlWriter.toByteArray();
	}

	public static TimeStampingSettings fromXml(Node rootNode) throws XmlException {
		TimeStampingSettings timeStampingSettings = new TimeStampingSettings();

		// The mode is set only when the attribute node is present. Otherwise it stays null, which
		// means enabled.
		NamedNodeMap attributes = rootNode.getAttributes();
		Node authorisationModeNode = attributes.getNamedItem(names[0]);
		if (authorisationModeNode != null) {
			timeStampingSettings.setAuthorisationMode(attributes.getNamedItem(names[5]).getNodeValue());
		}

		NodeList list = rootNode.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			String localName = list.item(i).getLocalName();
			if (localName == null) {
				continue;
			}

			// Unknown children are ignored. If an element appears more than once, its setter runs
			// again, so the last occurrence wins.
			boolean matches = localName.equals(policyTag);
			if (matches){
				timeStampingSettings.setPolicy(XmlValueElement.textOf(list.item(i).getChildNodes().item(0)));
				continue;
			}

			matches = list.item(i).getLocalName().equals(hostTag);
			if (matches){
				timeStampingSettings.setTimeStampHost(XmlValueElement.textOf(list.item(i).getChildNodes().item(0)));
				continue;
			}

			matches = list.item(i).getLocalName().equals(names[1]);
			if (matches){
				// The whole element is passed on, so CipherSettings2 parses its own children.
				timeStampingSettings.setAuthorisation(CipherSettings2.parse(list.item(i)));
			}
		}

		return timeStampingSettings;
	}
	/**
	 * The authorisation flag comes only from the mode, not from whether an authorisation object is
	 * set.
	 */
	public TimeStampingProperties toTimeStampingProperties() {
		TimeStampingProperties result = new TimeStampingProperties();
		result.setPolicy(this.policy);
		result.setTimeStampHost(this.timeStampHost);
		result.setAuthorisation(isAuthorisationEnabled());
		// Credentials are copied only as a pair: if just one of them is set, neither is copied.
		if (SdkSettings.getTsaBasicAuth_username() != null && SdkSettings.getTsaBasicAuth_password() != null) {
			result.setBasicAuthUsername(SdkSettings.getTsaBasicAuth_username());
			result.setBasicAuthPassword(SdkSettings.getTsaBasicAuth_password());
		}
		return result;
	}
	public void setAuthorisationMode(String value) {
		this.authorisationMode = value;
	}

	/**
	 * For example, a null mode gives true, a mode equal to names[3] ignoring case gives false, and
	 * any other value gives true.
	 */
	public boolean isAuthorisationEnabled() {
		if (this.authorisationMode == null) {
			return true;
		}
		return !this.authorisationMode.equalsIgnoreCase(names[3]);
	}

}
