/*
 * Represents a signature verification result as an XML element and converts it both ways between a
 * DOM node and encoded bytes. decode walks the node's child elements, matches each local name
 * against names from a decoded string table or from the child types' own constants, and stores
 * each parsed child through its setter. encodeXML writes those children back in a fixed order and
 * skips any left null. Each method first reads a DataObject status flag, which decides whether the
 * optional children are read or written at all. The static initializer fills the string table
 * once, before either method can use it.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.certificate.CertificateType;

public class VerificationResult extends AbstractResultType {
	
	/**
	 * Set from entry 7 of the decoded table, the same entry encodeXML writes as its final tag.
	 */
	public static final String elementName;
	/**
	 * Names and messages looked up by fixed index in decode and encodeXML, so the order of the
	 * entries must not change.
	 */
	private static final String[] strings;
	// Decodes the packed constant strings
	static {
		// Room for 12 entries; j counts the chunks decoded so far, and a thirteenth chunk would
		// overflow the array.
		String[] decoded = new String[12];
		int j=0;
		String string = "";
		int stringLength = ""
				.length();
		// Length of the first chunk. After each chunk, the character that follows it gives the
		// next chunk's length, so the packed text is a run of length-prefixed pieces.
		char c = (char) 18;
		int i = -1;
		int key = 95;
		boolean lastPart = false;
		while (stringLength > 0) {
			i++;
			char[] chars = string.substring(i, i + c).toCharArray();
			int u = 0;
			do {
				int mask;
				// The mask repeats with period 7 over the position inside a chunk, so the same
				// character decodes differently depending on where it sits.
				switch (u % 7) {
					case 0:
						mask = 26;
						break;
					case 1:
						mask = 102;
						break;
					case 2:
						mask = 8;
						break;
					case 3:
						mask = 90;
						break;
					case 4:
						mask = 88;
						break;
					case 5:
						mask = 46;
						break;
					default:
						mask = 119;
						break;
				}
				// XOR with key ^ mask undoes itself, so one step both packs and unpacks; e.g. at
				// position 0 with key 95 the character is XORed with 95 ^ 26 = 69.
				chars[u] = (char) (chars[u] ^ (key ^ mask));
				u++;
			} while (u < chars.length);
			decoded[j++] = new String(chars).intern();
			if ((i += c) < stringLength) {
				c = string.charAt(i);
				continue;
			}
			// When the first packed string runs out, the loop switches once to a second string
			// with its own first length (23) and key (56). lastPart then makes the end of that
			// second string stop the loop.
			if (lastPart) {
				break;
			}
			string = "";
			stringLength = ""
					.length();
			c = (char) 23;
			i = -1;
			key = 56;
			lastPart = true;
		}
		strings = decoded;
		elementName = strings[7];
	}

	public VerificationResult() {
	}

	
	/**
	 * Optional child elements: decode sets each one when a matching child is found, and encodeXML
	 * writes each one only when it is non-null.
	 */
	private SigningTime signingTime;
	private VerificationTime verificationTime;
	private SignatureID signatureId;
	private TimeStampTime timeStampTime;
	private CommitmentTypeIndication commitmentTypeIndication;
	private RevocationInfo revocationInfo;
	private TrustAnchor trustAnchor;
	/**
	 * @return the revocationInfo
	 */
	public RevocationInfo getRevocationInfo() {
		return revocationInfo;
	}

	/**
	 * @param revocationInfo the revocationInfo to set
	 */
	public void setRevocationInfo(RevocationInfo revocationInfo) {
		this.revocationInfo = revocationInfo;
	}

	/**
	 * @return the commitmentTypeIndication
	 */
	public CommitmentTypeIndication getCommitmentTypeIndication() {
		return commitmentTypeIndication;
	}

	/**
	 * @param commitmentTypeIndication the commitmentTypeIndication to set
	 */
	public void setCommitmentTypeIndication(CommitmentTypeIndication commitmentTypeIndication) {
		this.commitmentTypeIndication = commitmentTypeIndication;
	}

	/**
	 * @return the timeStampTime
	 */
	public TimeStampTime getTimeStampTime() {
		return timeStampTime;
	}

	/**
	 * @param timeStampTime the timeStampTime to set
	 */
	public void setTimeStampTime(TimeStampTime timeStampTime) {
		this.timeStampTime = timeStampTime;
	}

	
	/**
	 * @return the signingTime
	 */
	public SigningTime getSigningTime() {
		return signingTime;
	}

	/**
	 * @return the verificationTime
	 */
	public VerificationTime getVertificationTime() {
		// Filled by decode through setVertificationTime; the odd spelling is shared by the getter
		// and the setter.
		return verificationTime;
	}
	/**
	 * @return the signatureId
	 */
	public SignatureID getSignatureId() {
		return signatureId;
	}
	/**
	 * @param signatureId the signatureId to set
	 */
	public void setSignatureId(SignatureID signatureId) {
		this.signatureId = signatureId;
	}
	/**
	 * @param signingTime the signingTime to set
	 */
	public void setSigningTime(SigningTime signingTime) {
		this.signingTime = signingTime;
	}
	/**
	 * @param verificationTime the verificationTime to set
	 */
	public void setVertificationTime(VerificationTime verificationTime) {
		this.verificationTime = verificationTime;
	}

	/**
	 * @return the trustAnchor
	 */
	public TrustAnchor getTrustAnchor() {
		return trustAnchor;
	}

	/**
	 * @param trustAnchor the trustAnchor to set
	 */
	public void setTrustAnchor(TrustAnchor trustAnchor) {
		this.trustAnchor = trustAnchor;
	}

	/**
	 * Builds the element by appending each child's already encoded bytes. The order of the blocks
	 * below is the child order in the output, so moving a block changes the XML produced. Every
	 * child gets the same indent string unchanged.
	 */
	public byte[] encodeXML(String indent, String encoding) {
		// When this flag is true, every child guarded by !bl is left out; only ready, result,
		// description, the two trailing certificates and the closing tag are written.
		boolean bl = DataObject.isUninitialized();
		XmlWriter xmlWriter = new XmlWriter(indent, encoding);
		// ready is always written first, as an indented value under entry 4's name.
		xmlWriter.writeIndentedValue(strings[4], ready);
		// result and description are written without a null check, so both must be set before
		// encoding, or a NullPointerException follows.
		xmlWriter.writeRawBytes(result.encodeXML(indent + "", encoding));
		xmlWriter.writeRawBytes(description.encodeXML(indent + "", encoding));
		if (!bl) {
			if (signatureId != null) {
				xmlWriter.writeRawBytes(signatureId.encodeXML(indent + "", encoding));
			}
		}
		if (!bl) {
			if (warningsList != null) {
				xmlWriter.writeRawBytes(warningsList.encodeXML(indent + "", encoding));
			}
		}
		if (!bl) {
			if (commitmentTypeIndication != null) {
				xmlWriter.writeRawBytes(commitmentTypeIndication.encodeXML(indent + "", encoding));
			}
		}
		if (!bl) {
			if (signingReason != null) {
				xmlWriter.writeRawBytes(signingReason.encodeXML(indent + "", encoding));
			}
		}
		if (!bl) {
			if (xAdESClaimedRole != null) {
				xmlWriter.writeRawBytes(xAdESClaimedRole.encodeXML(indent + "", encoding));
			}
		}
		if (!bl) {
			if (signingTime != null) {
				xmlWriter.writeRawBytes(signingTime.encodeXML(indent + "", encoding));
			}
		}
		if (!bl) {
			if (timeStampTime != null) {
				xmlWriter.writeRawBytes(timeStampTime.encodeXML(indent + "", encoding));
			}
		}
		if (!bl) {
			if (verificationTime != null) {
				xmlWriter.writeRawBytes(verificationTime.encodeXML(indent + "", encoding));
			}
		}
		if (!bl) {
			if (digestAlgorithm != null) {
				xmlWriter.writeRawBytes(digestAlgorithm.encodeXML(indent + "", encoding));
			}
		}

		if (!bl) {
			if (signatureAlgorithm != null) {
				xmlWriter.writeRawBytes(signatureAlgorithm.encodeXML(indent + "", encoding));
			}
		}
		if (!bl) {
			if (signingCertificate != null) {
				xmlWriter.writeRawBytes(signingCertificate.encodeXML(indent + "", encoding));
			}
		}
		if (!bl) {
			if (revocationInfo != null) {
				xmlWriter.writeRawBytes(revocationInfo.encodeXML(indent + "", encoding));
			}
		}
		if (!bl) {
			if (trustAnchor != null) {
				xmlWriter.writeRawBytes(trustAnchor.encodeXML(indent + "", encoding));
			}
		}
		if (!bl) {
			if (timeStampingCertificate != null) {
				xmlWriter.writeRawBytes(timeStampingCertificate.encodeXML(indent + "", encoding));
			}
		}
		// These two are written whether or not the flag is set. The data time-stamping certificate
		// is a CertificateType and is written with encode rather than encodeXML.
		if (dataTimeStampingCertificate != null) {
			xmlWriter.writeRawBytes(dataTimeStampingCertificate.encode(indent + "", encoding));
		}
		if (eArchiwumCertificate != null) {
			xmlWriter.writeRawBytes(eArchiwumCertificate.encodeXML(indent + "", encoding));
		}
		// Written after all children, using the same table entry as elementName.
		xmlWriter.writeTag(strings[7]);
		byte[] result = xmlWriter.toByteArray();
		if (bl) {
			BaseXmlNode.setStrings(new String[1]);
		}
		return result;
	}

	/**
	 * Creates the object and keeps the source node, then fills fields from the child elements.
	 * Children with no local name, such as text nodes, are ignored, and so are children with
	 * unknown names. A repeated name overwrites the earlier value, and the first matching branch
	 * wins.
	 */
	public static VerificationResult decode(Node node) throws XmlException {
		VerificationResult verificationResult = new VerificationResult();
		// Children are read only while this flag is true; when it is false the loop exits on its
		// first pass and the result keeps only its node.
		boolean bl = DataObject.getInitialized();
		verificationResult.setNode(node);
		NodeList nodeList = node.getChildNodes();
		int i = 0;
		// The do-while always enters once, so the bounds check at its top ends it. E.g. with
		// children [text, Result, text, SigningTime], i runs 0 to 3, both text nodes are skipped,
		// and the loop breaks at i = 4.
		do {
			if (i >= nodeList.getLength()) break;
			try {
				if (!bl) break;
				String string = nodeList.item(i).getLocalName();
				if (string != null) {
					if (string.equals(strings[9])) {
						verificationResult.setResult(Result.decode(nodeList.item(i)));
					} else if (nodeList.item(i).getLocalName().equals(strings[5])) {
						verificationResult.setSigningReason(SigningReason.decode(nodeList.item(i)));
					} else if (nodeList.item(i).getLocalName().equals(strings[11])) {
						verificationResult.setXAdESClaimedRole(XAdESClaimedRole.decode(nodeList.item(i)));
					} else if (nodeList.item(i).getLocalName().equals(strings[8])) {
						verificationResult.setDescription(Description.decode(nodeList.item(i)));
					} else if (nodeList.item(i).getLocalName().equals(strings[3])) {
						verificationResult.setDigestAlgorithm(DigestAlgorithm.decode(nodeList.item(i)));
					} else if (nodeList.item(i).getLocalName().equals(strings[0])) {
						verificationResult.setSignatureAlgorithm(SignatureAlgorithm.decode(nodeList.item(i)));
					} else if (nodeList.item(i).getLocalName().equals(strings[6])) {
						verificationResult.setSigningCertificate(SigningCertificate.decode(nodeList.item(i)));
					} else if (nodeList.item(i).getLocalName().equals(strings[10])) {
						verificationResult.setTimeStampingCertificate(TimeStampingCertificate.decode(nodeList.item(i)));
					} else if (nodeList.item(i).getLocalName().equals(strings[2])) {
						verificationResult.setDataTimeStampingCertificate(CertificateType.decode(nodeList.item(i)));
					} else if (nodeList.item(i).getLocalName().equals(SignatureID.elementName)) {
						verificationResult.setSignatureId(SignatureID.decode(nodeList.item(i)));
					} else if (nodeList.item(i).getLocalName().equals(CommitmentTypeIndication.elementName)) {
						verificationResult.setCommitmentTypeIndication(CommitmentTypeIndication.decode(nodeList.item(i)));
					} else if (nodeList.item(i).getLocalName().equals(SigningTime.tagName)) {
						verificationResult.setSigningTime(SigningTime.decode(nodeList.item(i)));
					} else if (nodeList.item(i).getLocalName().equals(TimeStampTime.tagName)) {
						verificationResult.setTimeStampTime(TimeStampTime.decode(nodeList.item(i)));
					} else if (nodeList.item(i).getLocalName().equals(VerificationTime.tagName)) {
						verificationResult.setVertificationTime(VerificationTime.decode(nodeList.item(i)));
					} else if (nodeList.item(i).getLocalName().equals(RevocationInfo.tagName)) {
						verificationResult.setRevocationInfo(RevocationInfo.decode(nodeList.item(i)));
					} else if (nodeList.item(i).getLocalName().equals(TrustAnchor.rootName)) {
						verificationResult.setTrustAnchor(TrustAnchor.decode(nodeList.item(i)));
					} else if (nodeList.item(i).getLocalName().equals(EArchiwumCertificate.rootName)) {
						verificationResult.setEArchiwumCertificate(EArchiwumCertificate.decode(nodeList.item(i)));
					}
				}
			} catch (XmlException ex) {
				// A child's XmlException is rethrown unchanged; any other failure is wrapped with
				// its message, so callers only ever see XmlException.
				throw PASS_ON(ex);
			} catch (Exception ex) {
				throw new XmlException(ex.getMessage(), ex);
			}
			++i;
		} while (bl);
		try {
			// Checked after the loop: a node with no children is rejected with the message from
			// entry 1.
			if (nodeList.getLength() == 0) {
				throw new XmlException(strings[1]);
			}
		} catch (XmlException ex) {
			throw PASS_ON(ex);
		}
		return verificationResult;
	}

	/**
	 * Returns the given exception unchanged, so that it can be rethrown.
	 */
	private static XmlException PASS_ON(XmlException exception) {
		return exception;
	}

}
