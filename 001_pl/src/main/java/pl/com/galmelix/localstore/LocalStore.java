/*
 * Keeps CA certificates together with the CRL and OCSP data needed to check them, and finds the
 * issuing CA of a given certificate. Certificates go into two lists: caCerts, the main store, and
 * tslCACerts, entries taken from trust lists. The lists are filled by addCACert and its private
 * wrappers from several sources: XML via decode, signature request structures, decoded or
 * DER-encoded lists, trust lists through TrustListManager, and, as a last resort, AIA downloads.
 * getCACert(Certificate) tries a trust-list-aware scan first, then getCaCertLocal, then
 * findCACertInStore. toXML and decode turn the main list into XML and back, and discStore only
 * selects which error message a failed lookup reports.
 */
package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.CertificateInfo;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.NameFormat;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.AuthorityKeyIdentifier;
import pl.com.galmelix.asn1.CertificateHolder;
import pl.com.galmelix.asn1.CrlStructure;
import pl.com.galmelix.asn1.certificate.CertEntry;
import pl.com.galmelix.asn1.certificate.ReasonEntry;
import pl.com.galmelix.asn1.certificate.SignedData2;
import pl.com.galmelix.asn1.certificate.SignedMessage;
import pl.com.galmelix.asn1.certificate.TypeValuePair;
import pl.com.galmelix.trust.TrustListManager;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.LogRouter;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.e.base64.Base64;
import pl.com.galmelix.x509.CertUtils;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.trustlist.Settings2;
import pl.com.galmelix.xml.elements.Section;
import pl.com.galmelix.xml.elements.Footer;
import pl.com.galmelix.xml.elements.Schema;
import pl.com.galmelix.xml.parser.XmlEntity;
import pl.com.galmelix.xml.elements.CrlValueList;
import pl.com.galmelix.xml.elements.EncapsulatedCrlValue;
import pl.com.galmelix.xml.elements.EncapsulatedOcspValue;
import pl.com.galmelix.xml.elements.EncapsulatedCertificate;
import pl.com.galmelix.xml.elements.TableList;
import pl.com.galmelix.xml.security.X509Data;
import pl.com.galmelix.xml.security.X509CertificateValue;
import pl.com.galmelix.xml.elements.XmlRequest;
import pl.com.galmelix.xml.elements.Header;
import pl.com.galmelix.xml.elements.ElementNode;

	/**
	 * Instances hold mutable lists that every add and lookup method reads or rewrites in place,
	 * and the shown code does nothing to guard them against concurrent use.
	 */
	public class LocalStore {
		
		/**
		 * Entries added by addCACertToTSLStore while a trust list is walked. getCACert(String)
		 * searches this list first when SdkSettings.isUseTSL() is true, and getCACert(Certificate)
		 * copies trust-list details from it onto the CA it finds.
		 */
		private ArrayList<CACert> tslCACerts = null;
	    
	    /**
	     * Closing tag that toXML writes after the last certificate; it is set once, in the static
	     * initializer, from the string table.
	     */
	    public static final String marker;

	    /**
	     * Source of the three hex key identifiers read by the no-argument constructor, so it must
	     * be loaded before any LocalStore is created.
	     */
	    private static ResourceBundle bundle;

		/**
		 * SHA-1, used to hash certificate and signature bytes so that certificates can be compared
		 * by digest and the one matching the signature can be skipped.
		 */
		private static SupportedDigestAlgorithm digestAlgorithm;

		/**
		 * Table of constant strings, filled by the static initializer and read by index throughout
		 * the class.
		 */
		private static final String[] strings;
	    
		/**
		 * array list of CA Certificates
		 */
		private ArrayList<CACert> caCerts = null;

		// decodes the string table used by this class
		static {
			// Holds 33 entries; the highest index the class reads is 32.
			String[] decoded = new String[33];
			int count = 0;
			String data = "";
			int dataLength = "".length();
			int partLength = 3;
			int position = -1;
			// Key for the first data block; the second block is processed with 77 instead.
			int key = 71;
			boolean lastBlock = false;
			// Each pass reads length-prefixed parts: the first part is 3 characters long, and
			// every later part's length is stored in the character just before it.
			while (dataLength > 0) {
				position++;
				// position was advanced past the length character at the top of the loop, so the
				// substring starts at the first character of the part.
				char[] chars = data.substring(position, position + partLength).toCharArray();
				int index = 0;
				do {
					int mask;
					// The mask cycles with period seven over the character index within a part, so
					// characters 0 and 7 share a mask.
					switch (index % 7) {
						case 0:
							mask = 92;
							break;
						case 1:
							mask = 91;
							break;
						case 2:
							mask = 65;
							break;
						case 3:
							mask = 35;
							break;
						case 4:
							mask = 25;
							break;
						case 5:
							mask = 52;
							break;
						default:
							mask = 88;
							break;
					}
					// Each character is XORed with key ^ mask; applying XOR again with the same
					// value would give back the input, so the transform is its own inverse.
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				// Interning lets the entries be compared by reference as well as by equals.
				decoded[count++] = new String(chars).intern();
				// Now points at the length character of the next part, if there is one.
				position += partLength;
				if (position < dataLength) {
					// The character's numeric value becomes the length of the next part.
					partLength = data.charAt(position);
					continue;
				}
				// The second block has been consumed, so the table is complete.
				if (lastBlock)
					break;
				// Switches to the second data block and restarts at position -1, with key 77 and a
				// first part length of 10 ('\n').
				lastBlock = true;
				data = "";
				dataLength = "".length();
				partLength = '\n';
				position = -1;
				key = 77;
			}
			strings = decoded;
	        marker = strings[31];
	        // The bundle is loaded only when its name entry exists; the constructor relies on it
	        // afterwards.
	        bundle = strings[7] == null ? null : ResourceBundle.getBundle(strings[7]);
	        // Fixed to SHA-1 for all digest comparisons in this class.
	        digestAlgorithm = SupportedDigestAlgorithm.SHA1;
	        counter = 0;
	    }

		/**
		 * Copies the main list with ArrayList.clone, which copies references, so both stores share
		 * the same CACert objects; tslCACerts starts empty and discStore starts true because
		 * this() runs first. A null argument throws NullPointerException.
		 */
		public LocalStore(LocalStore localStore)
		{
			this();
			this.caCerts = (ArrayList<CACert>) localStore.getElements().clone();
		}
		
		/**
		 * Merges another store into this one, replacing equal certificates, so the incoming copy
		 * wins over the one already here.
		 */
		public void add(LocalStore localStore) {
			if (localStore == null)
				return;
			ArrayList<CACert> elements = localStore.getElements();
			if (elements == null)
				return;
			for (int i = 0; i < elements.size(); i++) {
				CACert caCert = elements.get(i);
		         // A certificate that has CRL info but no usable address (null or empty) inherits
		         // the CRL address of its issuer, resolved through this store.
		         if (caCert.getCrlRevocationInfo() != null && 
		                 (caCert.getCrlRevocationInfo().getCRLAddress() == null ||
		                  caCert.getCrlRevocationInfo().getCRLAddress().length() < 1) ) {
		             CACert c;
		             try {
		                 // getCACert(Certificate) resolves the issuer of the given certificate, so
		                 // the address copied below is the issuing CA's, not the certificate's
		                 // own.
		                 c = getCACert(caCert.getX509Certificate());
		             } catch (Exception e) {
		                 // A failed lookup aborts the merge with the original exception,
		                 // unchecked; certificates handled earlier in the loop stay added.
		                 throw rethrow(e);
		             }
		             caCert.getCrlRevocationInfo().setCRLAddress(c.getCrlRevocationInfo().getCRLAddress());
		         }
				// replace is true, so an equal certificate already here is removed and the
				// incoming one is appended at the end.
				addCACert(caCert,true);
			}
		}
		
		/**
		 * Only selects which message and error code getCACert uses when nothing is found; the
		 * prepare* factories set it to false.
		 */
		public boolean isDiscStore() {
			return discStore;
		}

		public void setDiscStore(boolean discStore) {
			this.discStore = discStore;
		}

		/**
		 * Subject key identifiers that mark a certificate as a qualifying root when it is added;
		 * the constructor fills all three from the bundle.
		 */
		private byte[] rootKeyId = null;
		
		private byte[] secondaryKeyId;

		private byte[] tertiaryKeyId;
	    
	    private static int counter;

		private boolean discStore;
		
		/**
		 * Both lists start empty, and discStore starts true.
		 */
		public LocalStore() {
			super();
			secondaryKeyId = null;
			tertiaryKeyId = null;
			discStore = true;
			caCerts = new ArrayList<CACert>();
			tslCACerts = new ArrayList<CACert>();
			// The bundle values are hex strings and are converted to raw bytes, so they can be
			// compared with subject key identifiers through CommonUtils.compareBuffers.
			rootKeyId = CommonUtils.hexToBin(bundle.getString(strings[6]));
			secondaryKeyId = CommonUtils.hexToBin(bundle.getString(strings[15]));
			tertiaryKeyId = CommonUtils.hexToBin(bundle.getString(strings[10]));
			setDiscStore(true);
		}
		/**
		 * Returns the live list, not a copy, so changes made by the caller change the store.
		 */
		public ArrayList<CACert> getElements() {
			return caCerts;
		}
		/**
		 * Replaces the list reference itself; later calls iterate it without a null check, so it
		 * must not be null.
		 */
		public void setElements(ArrayList<CACert> elements) {
			this.caCerts = elements;
		}

	    /**
	     * method <code>addCACert()</code>
	     * 
	     * adds a CA Certificate. A CA Certificate with one of the qualifying root key identifiers
	     * is marked as a qualifying root.
	     * 
	     * @param caCert CACert
	     * @param replace whether an equal certificate already in the store is replaced
	     */
	    public void addCACert(CACert caCert, boolean replace) {
	        // Two certificates count as equal only when all three match: RFC1485 name (case
	        // ignored), subject key identifier and notBefore. A renewal with the same name and key
	        // but a new notBefore is therefore kept alongside the old one.
	        for (int i = 0; i < caCerts.size(); i++) {
	            CACert cCACert = caCerts.get(i);
	
	            if (cCACert.getRFC1485().equalsIgnoreCase(caCert.getRFC1485())) {
	                if (CommonUtils.compareBuffers(cCACert.getSubjectKeyIdentifier(),
	                		caCert.getSubjectKeyIdentifier()) &&
	                		cCACert.getX509Certificate().getInfo().getNotBefore().equals(
	                			caCert.getX509Certificate().getInfo().getNotBefore())){
	                	// Removes only the first equal entry, then leaves the loop; the new
	                	// certificate is appended below.
	                	if (replace) {
	                		caCerts.remove(i);
	                		break;
	                	} else {
	                		// Keeps the stored copy; the new certificate is neither added nor
	                		// flagged as a qualifying root.
	                		return;
	                	}
	                }
	            }
	        }
	
	        // The flag is only set here, never cleared; a certificate whose key matches none of
	        // the three keeps whatever flag it already had.
	        if (CommonUtils.compareBuffers(caCert.getSubjectKeyIdentifier(), rootKeyId) ||
	           CommonUtils.compareBuffers(caCert.getSubjectKeyIdentifier(), secondaryKeyId) ||
	           CommonUtils.compareBuffers(caCert.getSubjectKeyIdentifier(), tertiaryKeyId))
	            caCert.setQualifyingRoot(true);
	
	        // Appending puts the newest entry last, and getCACert(Certificate) scans from the end,
	        // so in that scan the latest addition wins among key-identifier matches.
	        caCerts.add(caCert);
	    }

	    /**
	     * method <code>addCACertToTSLStore()</code>
	     * 
	     * adds a CA Certificate to the TSL store. A CA Certificate with one of the qualifying root
	     * key identifiers is marked as a qualifying root.
	     * 
	     * @param caCert CACert
	     * @param replace whether an equal certificate already in the TSL store is replaced
	     */
	    public void addCACertToTSLStore(CACert caCert, boolean replace) {
	        // Unlike addCACert, equality here ignores notBefore, so a renewed certificate with the
	        // same name and key counts as the same entry.
	        for (int i = 0; i < tslCACerts.size(); i++) {
	            CACert cCACert = tslCACerts.get(i);
	            if (cCACert.getRFC1485().equalsIgnoreCase(caCert.getRFC1485())) {
	                if (CommonUtils.compareBuffers(cCACert.getSubjectKeyIdentifier(),
	                		caCert.getSubjectKeyIdentifier())){
	                	if (replace) {
	                		tslCACerts.remove(i);
	                		break;
	                	} else {
	                		return;
	                	}
	                }
	            }
	        }
	
	        if (CommonUtils.compareBuffers(caCert.getSubjectKeyIdentifier(), rootKeyId) ||
	           CommonUtils.compareBuffers(caCert.getSubjectKeyIdentifier(), secondaryKeyId) ||
	           CommonUtils.compareBuffers(caCert.getSubjectKeyIdentifier(), tertiaryKeyId))
	            caCert.setQualifyingRoot(true);
	
	        tslCACerts.add(caCert);
	    }
	    /**
	     * method <code>replaceCACert()</code>
	     * 
	     * replaces a CA Certificate with the same name and key identifier, without comparing notBefore
	     * 
	     * @param caCert CACert
	     */
	    public void replaceCACert(CACert caCert) {
	        // Same name (case ignored) and same subject key identifier are enough; notBefore is
	        // not compared.
	        for (int i = 0; i < caCerts.size(); i++) {
	            CACert cCACert = caCerts.get(i);
	
	            if (cCACert.getRFC1485().equalsIgnoreCase(caCert.getRFC1485())) {
	                if (CommonUtils.compareBuffers(cCACert.getSubjectKeyIdentifier(),
	                		caCert.getSubjectKeyIdentifier())) {
	                	// If nothing matches, nothing is removed and the call acts as a plain
	                	// append.
	                	caCerts.remove(i);
	                	break;
	                }
	            }
	        }
	
	        if (CommonUtils.compareBuffers(caCert.getSubjectKeyIdentifier(), rootKeyId) ||
	           CommonUtils.compareBuffers(caCert.getSubjectKeyIdentifier(), secondaryKeyId) ||
	           CommonUtils.compareBuffers(caCert.getSubjectKeyIdentifier(), tertiaryKeyId))
	            caCert.setQualifyingRoot(true);
	
	        caCerts.add(caCert);
	    }
	    
	    /**
	     * These wrappers build a CACert from the given revocation data and add it with replace
	     * false, so the first stored version of a certificate keeps its revocation data.
	     */
	    private void addGeneratedFromBytesOcsp(byte [] cert, List<OCSPRevocationInfo> ocspResponder) throws CryptoException {
	    	CACert caCert = CACert.generateCACert(cert, ocspResponder);
	    	addCACert(caCert, false);
	    }
	    
	    private void addGeneratedFromBytesCrl(byte [] cert, CRLRevocationInfo crlResponder) throws CryptoException {
	    	CACert caCert = CACert.generateCACert(cert, crlResponder);
	    	addCACert(caCert, false);
	    }

	    private void addGeneratedFromCertCrl(Certificate cert, CRLRevocationInfo crlResponder) throws CryptoException {
	    	CACert caCert = CACert.generateCACert(cert, crlResponder);
	    	addCACert(caCert, false);
	    }

	    private void addGeneratedFromCertOcsp(Certificate cert, List<OCSPRevocationInfo> ocspResponder) throws CryptoException {
	    	CACert caCert = CACert.generateCACert(cert, ocspResponder);
	    	addCACert(caCert, false);
	    }

	    private void addGeneratedFromCertAll(Certificate cert, CRLRevocationInfo crlResponder, List<OCSPRevocationInfo> ocspResponder) throws CryptoException {
	    	CACert caCert = CACert.generateCACert(cert, crlResponder, ocspResponder);
	    	addCACert(caCert, false);
	    }

	    /**
	     * method <code>getCACert()</code>
	     * 
	     * get CA certificate by a given RFC2253 name.
	     * 
	     * @param rfc2253 rfc2253 certificate name string.
	     * @return CACert ca certificate.
	     * @throws NoSuchFieldException if no CA certificate has the given name
	     */
	    public CACert getCACert(String rfc2253) throws NoSuchFieldException {
	    	// Trust-list entries take precedence when enabled; the first name match in list order
	    	// is returned.
	    	boolean isTSl = SdkSettings.isUseTSL();
	    	if (isTSl) {
		        for (int i = 0; i < tslCACerts.size(); i++) {
		            CACert cACert = tslCACerts.get(i);
		            if (cACert.getRFC2253().equalsIgnoreCase(rfc2253))
		                return cACert;
		        }
	    	}
	        // Names are compared as RFC2253 strings with case ignored.
	        for (int i = 0; i < caCerts.size(); i++) {
	            CACert cACert = caCerts.get(i);

	            if (cACert.getRFC2253().equalsIgnoreCase(rfc2253))
	                return cACert;
	        }

	        // The message depends on whether this is the default store (discStore true) or one
	        // prepared from signature data.
	        if (this.isDiscStore())
	            throw new NoSuchFieldException(MessageFormat.format(MessageManager.getMessage(strings[30]),
	                    rfc2253));
	        throw new NoSuchFieldException(MessageFormat.format(MessageManager.getMessage(strings[20]),
                    rfc2253));
	    }
	    
	    /**
	     * method <code>getCACert()</code>
	     * 
	     * get CA certificate for a given Certificate.
	     *
	     * @param cert Certificate to get CA certificate for.
	     * @return CACert CA Certificate.
	     * @throws InvalidBERException 
	     * @throws CryptoException if no CA certificate is found
	     */
	    public CACert getCACert(Certificate cert) throws InvalidBERException, CryptoException {
	    	// The issuer name is only used when the certificate has no key identifier in the
	    	// extension read below.
	    	String issuer = cert.getInfo().getIssuer().getRFC1485();
	    	byte [] buffer = null;
	        CACert caCert = null;
	        CACert caCerttmp = null;
	        // If the extension is present, its value is decoded as an AuthorityKeyIdentifier, and
	        // its key identifier becomes the search key.
	        Extension calExtension = cert.getInfo()
	                .getExtension(new OBJECT_IDENTIFIER(strings[28]));
	        
	        if (calExtension != null) {
		        AuthorityKeyIdentifier keyIdentifier = (AuthorityKeyIdentifier) ASN1Util.decode(
		                AuthorityKeyIdentifier.getTemplate(), (calExtension.getExtnValue()).toByteArray());
		        if (keyIdentifier.getKeyIdentifier() != null)
		        	buffer = keyIdentifier.getKeyIdentifier().toByteArray();
	        }
	        boolean isTSL = SdkSettings.isUseTSL();
	        if (isTSL) {
		        // The trust-list pass is skipped for certificates that
		        // ASN1Utils.isPolishCertificate accepts when SdkSettings.isOmitTSLforPoland() is
		        // set; those go straight to getCaCertLocal.
		        if (!(ASN1Utils.isPolishCertificate(cert) && SdkSettings.isOmitTSLforPoland())) {
			        // The backward scan means that, among several matches, the most recently added
			        // certificate is chosen.
			        for (int i = caCerts.size()-1; i >= 0; i--){
				            CACert cACert = caCerts.get(i);
				            // When a key identifier exists, only subject key identifiers are
				            // compared and the issuer name is ignored.
				            if (buffer != null) {
					            if (CommonUtils.compareBuffers(cACert.getSubjectKeyIdentifier(), buffer)){
					                caCert = cACert;
					                break;
					            }
				            } else {
				            	if (cACert.getRFC1485().equalsIgnoreCase(issuer) ){
				            		// a self-signed certificate must also match the serial number
				            		if (ASN1Utils.isSelfSigned(cert)){
				            			// For a self-signed certificate the issuer name equals its
				            			// own subject, so the serial number must also match;
				            			// without this check another certificate with the same
				            			// name could be picked.
				            			if (cert.getInfo().getSerialNumber().equals(cACert.getX509Certificate().getInfo().getSerialNumber())) {
				            				caCert = cACert;
				            				break;
				            			}				            			
				            		} else {
				            			caCert = cACert;
				            			break;
				            		}
				            	}
				            			
				            }
				    }
				    // Matching by name without breaking leaves caCerttmp as the last trust-list
				    // entry with that issuer name.
				    if (caCert != null) {
				    	// Scans tslCACerts by the issuer's RFC1485 name, case ignored, for the
				    	// entry whose trust-list details are copied below.
				    	for (int i = 0; i < tslCACerts.size();i++)
				    	{
				    		CACert tslcaCert = tslCACerts.get(i);
				    		if (tslcaCert.getRFC1485().equalsIgnoreCase(issuer)){
				    			caCerttmp = tslcaCert;
				    		}
				    	}
				    	// Writes the trust-list status and details onto the stored CACert itself,
				    	// so later lookups see them too.
				    	if (caCerttmp != null) {
				    		caCert.setOnTSL(TslStatus.YES);
				    		caCert.setTslInfoWrapper(caCerttmp.getTslInfoWrapper());
				    		caCert.setTspServiceProviderWrapper(caCerttmp.getTspServiceProviderWrapper());
				    	}
				    	// Returning here skips getCaCertLocal and the AIA download.
				    	return caCert;
				    }
		        }
	        }
	        // Reached when trust lists are off, the certificate is excluded from them, or the
	        // backward scan found nothing.
	        if (caCert == null) {
	            try {
	                caCert = getCaCertLocal(cert);
	            } catch (ProviderException e) {
	                throw rethrow(e);
	            }
	        }
	        // Last resort: downloads the issuer from the certificate's AIA address, which can add
	        // entries to caCerts.
	        if (caCert == null)
	        	caCert = findCACertInStore(cert);
	        // Error code 1036 is used for the default store and 1037 for a store prepared from
	        // signature data.
	        if (caCert == null) {
	            if (isDiscStore())
	                throw new CryptoException(MessageFormat.format(MessageManager
	                        .getMessage(strings[18]), issuer), 1036);
	            throw new CryptoException(MessageFormat.format(MessageManager
	                    .getMessage(strings[24]), issuer), 1037);
	        }

	        return caCert;
	    }
	    
	    /**
	     * method <code>getCaCertLocal()</code>
	     * 
	     * get CA certificate for a given Certificate.
	     *
	     * @param wsCert Certificate to get CA certificate for.
	     * @return CACert CA Certificate or null.
	     * @throws InvalidBERException 
	     * @throws ProviderException 
	     */
		public CACert getCaCertLocal(Certificate wsCert)
				throws InvalidBERException, ProviderException {
			// Used only when the certificate carries no key identifier.
			String issuer = wsCert.getInfo().getIssuer().getRFC1485();
			byte[] buffer = null;
			Extension calExtension = wsCert.getInfo()
					.getExtension(new OBJECT_IDENTIFIER(strings[26]));
			CACert result = null;

			// keyIdentifier is null-checked here, so an extension without a usable identifier
			// falls back to matching by name.
			if (calExtension != null) {
				AuthorityKeyIdentifier keyIdentifier = (AuthorityKeyIdentifier) ASN1Util
						.decode(AuthorityKeyIdentifier.getTemplate(), (calExtension
										.getExtnValue()).toByteArray());
				if (keyIdentifier != null) {
					if (keyIdentifier.getKeyIdentifier() != null)
						buffer = keyIdentifier.getKeyIdentifier().toByteArray();
				}
			}

			// Forward scan: the first suitable entry in list order wins, unlike the backward
			// trust-list pass in getCACert.
			for (int i = 0; i < caCerts.size(); i++) {
				CACert caCert = caCerts.get(i);
				if (buffer != null)
				{
					// With a key identifier, entries whose subject key identifier differs are
					// skipped regardless of name.
					if (!CommonUtils.compareBuffers(caCert.getSubjectKeyIdentifier(), buffer))
						continue;
					// For any key identifier other than the two values at strings[23] and
					// strings[27], the first entry with that subject key identifier is the answer.
					if (!ByteArrayUtil.toHexString(buffer).equalsIgnoreCase(strings[23])
							&& !ByteArrayUtil.toHexString(buffer).equalsIgnoreCase(strings[27])) {
						result = caCert;
						break;
					}
					// For those two identifiers, a CA that became valid after the certificate's
					// notBefore is passed over.
					if (wsCert.getInfo().getNotBefore()
							.before(caCert.getX509Certificate().getInfo()
									.getNotBefore()))
						continue;
					// for these key identifiers choose among the CA certificates valid before this certificate
					CACert chosen = caCert;
					// The inner loop switches to another entry only when the identifier also
					// equals strings[13] or strings[9], the bytes differ, and the other CA's
					// notBefore is before the certificate's. The last such entry in list order
					// wins. Example: list A(t1), B(t2), C(t3) and certificate notBefore between t2
					// and t3. The outer loop stops at A; the inner loop skips A (same bytes),
					// takes B, and rejects C, so the result is B.
					for (int j = 0; j < caCerts.size(); j++) {
						CACert other = caCerts.get(j);
						if (CommonUtils.compareBuffers(other.getSubjectKeyIdentifier(), buffer)
								&& (ByteArrayUtil.toHexString(buffer).equalsIgnoreCase(strings[13])
										|| ByteArrayUtil.toHexString(buffer).equalsIgnoreCase(strings[9]))
								&& !ByteArrayUtil.equals(other.getCertBuffer(), chosen.getCertBuffer())
								&& wsCert.getInfo().getNotBefore().after(other.getX509Certificate().getInfo().getNotBefore())) {
							chosen = other;
						}
					}
					// If the inner loop switched nothing, chosen is the entry the outer loop
					// stopped at.
					result = chosen;
					break;
				} else if (caCert.getRFC1485().equalsIgnoreCase(issuer)) {
					// Without a key identifier, the first name match is taken for a certificate
					// that is not self-signed.
					if (!ASN1Utils.isSelfSigned(wsCert)) {
						result = caCert;
						break;
					}

					// A self-signed certificate needs an equal serial number, so that the stored
					// copy of itself is found.
					INTEGER serial = wsCert.getInfo().getSerialNumber();

					INTEGER serial2 = caCert.getX509Certificate()
							.getInfo().getSerialNumber();

					if (serial.equals(serial2)) {
						result = caCert;
						break;
					}
				}
		}
			// null when nothing matched; getCACert then tries findCACertInStore.
			return result;
	}
	    
	    /**
	     * Finds the CRL issued by cert, meaning the CRL whose issuer equals cert's subject, among
	     * base64 CRL values.
	     */
	    public static CRLRevocationInfo getCRLFromRevocationValues(Schema revocationValues, Certificate cert, IPublicProvider provider) {
	    	if (revocationValues == null)
	    		return null;

	    	// A null list makes the loop throw, and the catch below turns that into null.
	    	CrlValueList crlValues = revocationValues.getCrlValues();
	    	try {
	    		// Names are compared as exact RFC2253 strings, case included.
	    		String certIssuer = NameFormat.getRFC2253(cert.getInfo().getSubject());

	    		for (int i = 0; i < crlValues.getValues().size(); i++) {
	    			CrlStructure crl = CrlStructure.decode(provider.b64ToBin(crlValues.getValues().get(i).getValue()));
	    			String crlIssuer = crl.getIssuer();

	    			// The first matching CRL wins, even if later CRLs are from the same issuer.
	    			if (crlIssuer.equals(certIssuer))
	    				return new CRLRevocationInfo(crl);
	    		}

	    		return null;
	    	} catch (Exception e) {
	    		// Any decoding or lookup failure is reported as no CRL found.
	    		return null;
	    	}
	    }
	    
	    /**
	     * Same match as getCRLFromRevocationValues, but over CRLs already decoded; a null list is
	     * caught and yields null.
	     */
	    public static CRLRevocationInfo getCRLRevocationInfo(Certificate cert, List<CrlStructure> crls) {
	    	try {
	    		String certIssuer = NameFormat.getRFC2253(cert.getInfo().getSubject());

	    		for (CrlStructure crl : crls) {
	    			String crlIssuer = crl.getIssuer();
	
	    			if (crlIssuer.equals(certIssuer))
	    				return new CRLRevocationInfo(crl);
	    		}
	
	    		return null;
	    	} catch (Exception e) {
	    		return null;
	    	}    	
	    }
	    
	    /**
	     * Collects OCSP holders whose response covers cert. Each holder of type
	     * TypeValuePair.VALUE_ID is decoded as a SignedMessage, and each of its entries is checked
	     * against cert. The result is never null; on failure it holds whatever was collected
	     * before the exception.
	     */
	    public static List<OCSPRevocationInfo> getOCSPResponses(Certificate cert, List<ReasonEntry> certs, IPublicProvider provider) {
    		List<OCSPRevocationInfo> ocspResponses = new ArrayList<OCSPRevocationInfo>();
	    	try {

		    	for (ReasonEntry certHolder : certs)
		    	{
		    		TypeValuePair typeValuePair = certHolder.getTypeValuePair();
		    		// Holders of any other type are ignored.
		    		if (typeValuePair.getType().equals(TypeValuePair.VALUE_ID))
		    		{
		                ByteArrayInputStream sIns = new ByteArrayInputStream(typeValuePair.getValue().toByteArray());
		                SignedMessage sMessage = (SignedMessage) ASN1Utils.decode(SignedMessage.getTemplate(), sIns);
		                ByteArrayOutputStream out = new ByteArrayOutputStream();
		                // The DER encoding of the subject name is what gets hashed and compared
		                // below.
		                cert.getInfo().getSubject().encode(out);
		                byte [] certSubject = out.toByteArray();
		
		                for (int i=0; (i < sMessage.getTbs().getInfoCount()); i++)
	    				{
		    				SignedData2 certEntry = sMessage.getTbs().getInfo(i);
		    				CertEntry newsD2 = certEntry.getVersion();
		
		                	// The digest algorithm is taken from the entry's getIssuer OID, so
		                	// entries hashed with different algorithms are each checked with their
		                	// own.
		                	byte [] serHash = provider.hashMessage(certSubject, SupportedDigestAlgorithm.fromOID(newsD2.getIssuer().getOID()));
	    					// An entry covers cert when its getSerialNumber bytes equal that
	    					// digest of cert's subject.
	    					boolean iscertExists = CommonUtils.compareBuffers(certEntry.getVersion().getSerialNumber().toByteArray(),serHash);
	
		    				if (iscertExists)
		    				{
			    				// The first covering holder is added without further checks.
			    				if (ocspResponses.isEmpty())
			    				{
			        				ocspResponses.add(new OCSPRevocationInfo(certHolder));
			    				}
			    				else
			    				{
			    					for (int j=0; (j < ocspResponses.size()); j++) {
			    						OCSPRevocationInfo ocspResponse = ocspResponses.get(j);
		    		    				TypeValuePair ocspTypeValuePair = ocspResponse.getOcspResponse().getTypeValuePair();
		    		    				
		    		    				if (ocspTypeValuePair.getType().equals(TypeValuePair.VALUE_ID))
		    		    				{
		    		                        ByteArrayInputStream ocspSigIns = new ByteArrayInputStream(ocspTypeValuePair.getValue().toByteArray());
		    		                        SignedMessage ocspSignedMessage = (SignedMessage) ASN1Utils.decode(SignedMessage.getTemplate(), ocspSigIns);
		    		                        
		    		                        for (int k = 0; (k < ocspSignedMessage.getTbs().getInfoCount()); k++)
		    		    					{
		    		                        	// When a stored response has the same certificate ID
		    		                        	// as this entry and was produced before this
		    		                        	// message's getAlgorithm time, it is replaced by the
		    		                        	// newer holder.
		    		                        	if (ASN1Utils.sameCertId(newsD2, ocspSignedMessage.getTbs().getInfo(k).getVersion()))
		    		                        	{
		        			    					if (ocspResponses.get(j).getProducedAt().toDate().before(sMessage.getTbs().getAlgorithm().toDate()))
		        			    					{
			        			    					ocspResponses.remove(j);
			        			    					ocspResponses.add(new OCSPRevocationInfo(certHolder));
			        			    					break;
		        			    					}
		    		                        	}
		    		                        	else
		    		                        	{
		    		                        		ocspResponses.add(new OCSPRevocationInfo(certHolder));
		    		                        	}
		    		    					}
		    		    				}
		    		    			}
			    				}
		    				}
		    			}
		    		}
		    	}
	    	} catch (Exception e)
	    	{
	    		// Errors are printed, not thrown, and the caller receives the responses collected
	    		// so far.
	    		e.printStackTrace();
	    	}
	    	
	    	return ocspResponses;
	    }
	    
	    /**
	     * Returns the first base64 OCSP value whose signed message covers cert, using the same
	     * subject-digest test as getOCSPResponses.
	     */
	    public static OCSPRevocationInfo getOCSPResponseFromRevocationValues(Schema certHolders, Certificate cert, IPublicProvider provider) {
	    	OCSPRevocationInfo ocspResponse = null;
	    	// This call is outside the try block, so a null certHolders throws instead of
	    	// returning null.
	    	TableList ocspValues = certHolders.getOcspValues();
	    	
	    	try {
	    
	    		// A missing or empty list gives null.
	    		if (ocspValues == null || ocspValues.getValues() == null || ocspValues.getValues().isEmpty())
	    			return null;
	    		
				// The label lets the match below leave both loops at once.
				_1: for (int i = 0; i < ocspValues.getValues().size(); i++) {
					String data = ocspValues.getValues().get(i).getValue();
		            byte [] valueBytes = provider.b64ToBin(data);
		            ReasonEntry ocspCertHolder = (ReasonEntry) ASN1Util.decode(ReasonEntry.getTemplate(), valueBytes);
		    		TypeValuePair typeValuePair = ocspCertHolder.getTypeValuePair();
		    		
		    		if (typeValuePair.getType().equals(TypeValuePair.VALUE_ID))
		    		{
		                ByteArrayInputStream sIns = new ByteArrayInputStream(typeValuePair.getValue().toByteArray());
		                SignedMessage sMessage = (SignedMessage) ASN1Utils.decode(SignedMessage.getTemplate(), sIns);
		                ByteArrayOutputStream out = new ByteArrayOutputStream();
		                cert.getInfo().getSubject().encode(out);
		                byte [] certSubject = out.toByteArray();
		
		                for (int k=0; (k < sMessage.getTbs().getInfoCount()); k++)
	    				{
		    				SignedData2 certEntry = sMessage.getTbs().getInfo(k);
		    				CertEntry newsD2 = certEntry.getVersion();
		
		                	byte [] serHash = provider.hashMessage(certSubject, SupportedDigestAlgorithm.fromOID(newsD2.getIssuer().getOID()));
	    					boolean iscertExists = CommonUtils.compareBuffers(newsD2.getSerialNumber().toByteArray(),serHash);
	
		    				if (iscertExists)
		    				{
		    					// Wraps the whole encoded holder, not only the inner message.
		    					ocspResponse = new OCSPRevocationInfo(valueBytes);
		    					break _1;
		    				}
		    			}
		    		}
			    }
	    	}catch (Exception e) {
	    		// unreadable revocation values yield no response
	    	}
	    	
	    	return ocspResponse;
	    }
	    
	    /**
	     * Every certificate is added, even one with no CRL (null) and no OCSP response (empty
	     * list).
	     */
	    public static LocalStore prepareCertLocalStore(List<Certificate> certs, List<ReasonEntry> ocspHolders, List<CrlStructure> crls, IPublicProvider provider) throws CryptoException {
	    	LocalStore localStore = new LocalStore();
	    	CRLRevocationInfo crlResponse = null;
	    	List<OCSPRevocationInfo> ocspResponse = null;
	    	
			localStore.setDiscStore(false);
			
			for (Certificate certificate : certs)
			{
				// The CRL found is the one issued by this certificate, so the stored CACert
				// carries the CRL it publishes.
				crlResponse = getCRLRevocationInfo(certificate, crls);
				ocspResponse = getOCSPResponses(certificate, ocspHolders, provider);
				// replace is false, so a later duplicate in certs does not override the first one.
				localStore.addGeneratedFromCertAll(certificate, crlResponse, ocspResponse);
			}
	    	
	    	return localStore;
	    }

	    /** prepareLocalStore on encoded values (a PDF's DSS: CRLs, certificates, OCSP responses as DER). */
	    public static LocalStore prepareEncodedLocalStore(List<byte[]> crls, List<byte[]> certs, List<byte[]> ocsps, IPublicProvider provider) throws CryptoException, IOException {
	    	List<Certificate> certificates = new ArrayList<Certificate>();
	    	List<ReasonEntry> ocspHolders = new ArrayList<ReasonEntry>();
	    	List<CrlStructure> crlStructures = new ArrayList<CrlStructure>();
	    	try {
	    		for (byte[] c : certs) certificates.add((Certificate) ASN1Util.decode(Certificate.getTemplate(), c));
	    		for (byte[] o : ocsps) ocspHolders.add((ReasonEntry) ASN1Util.decode(ReasonEntry.getTemplate(), o));
	    		for (byte[] c : crls) crlStructures.add(CrlStructure.decode(c));
	    	} catch (Exception e) {
	    		// Any decoding failure is reported as an IOException that wraps the cause.
	    		throw new IOException(e.getMessage(), e);
	    	}
	    	return prepareLocalStore(certificates, ocspHolders, crlStructures, provider);
	    }

	    /**
	     * Unlike prepareCertLocalStore, a certificate with neither a CRL nor an OCSP response is
	     * not added at all.
	     */
	    public static LocalStore prepareLocalStore(List<Certificate> certs, List<ReasonEntry> ocspHolders, List<CrlStructure> crls, IPublicProvider provider) throws CryptoException, IOException {
	    	LocalStore localStore = new LocalStore();
	    	CRLRevocationInfo crlResponse = null;
	    	List<OCSPRevocationInfo> ocspResponse = null;
	    	
			localStore.setDiscStore(false);
			
			for (Certificate certificate : certs)
			{
				crlResponse = getCRLRevocationInfo(certificate, crls);
				// getOCSPResponses never returns null, so the isEmpty checks below cannot throw.
				ocspResponse = getOCSPResponses(certificate, ocspHolders, provider);
				
				// With both kinds of data the certificate is added once, carrying both.
				if (crlResponse != null && !ocspResponse.isEmpty()) {
					localStore.addGeneratedFromCertAll(certificate, crlResponse, ocspResponse);
					continue;
				}
				
				// At most one of this branch and the next one runs, because the case with both was
				// handled above.
				if (crlResponse != null) {
					localStore.addGeneratedFromCertCrl(certificate, crlResponse);
				}
				
				if (!ocspResponse.isEmpty()) {
					localStore.addGeneratedFromCertOcsp(certificate, ocspResponse);
				}
			}
	    	
	    	return localStore;
	    }

	    /**
	     * Builds a store from the structures of a signature request. Certificates come from the
	     * links, from getCertificateValues and from signatures; CRL data is preferred over OCSP,
	     * and self-signed certificates without either are still added. Certificates whose SHA-1
	     * digest equals that of signatureBytes are skipped.
	     */
	    public static LocalStore prepareLocalStore(XmlRequest xmlSignatureRequest, List<X509Data> signatures, IPublicProvider provider, byte [] signatureBytes) throws CryptoException, IOException {
	      try {
	    	LocalStore localStore = new LocalStore();
	    	CRLRevocationInfo crlRevocationInfo = null;
	    	OCSPRevocationInfo ocspRevocationInfo = null;
	    	byte [] signatureDigest = null;
	    	
	    	localStore.setDiscStore(false);
	    	
	    	// With no signatureBytes, signatureDigest stays null and is passed to every later
	    	// comparison as is.
	    	if (signatureBytes != null)
				signatureDigest = provider.hashMessage(signatureBytes, digestAlgorithm);

	    	// Missing extra data is an error, while extra data without content yields an empty
	    	// store.
	    	if (xmlSignatureRequest.getExtra() == null)
	    		throw new CryptoException(MessageManager.getMessage(strings[8]));
	    	else if (xmlSignatureRequest.getExtra().getContent() != null)
	    	{
		    	if (xmlSignatureRequest.getExtra().getContent().getLinks() != null)
		    	{
		    		List<XmlEntity> objects = xmlSignatureRequest.getExtra().getContent().getLinks();
		    		
		    		for (XmlEntity object : objects)
		    		{
		    			// A failure in one link is printed and the next link is processed.
		    			try {
		    				Certificate cert = null;
		    				Schema certHolders = object.getSchema();
		    				Section crls = object.getHandler();
		    				
		    				// Links without certificate items are skipped.
		    				if (crls == null || crls.getItems() == null)
		    					continue;
		    				
		    				for (int i=0; i<object.getHandler().getItems().size(); i++){
		    					String data = ((EncapsulatedCertificate)object.getHandler().getItems().get(i)).getValue();
		    		            byte [] valueBytes = provider.b64ToBin(data);
		    		            InputStream sIns = new ByteArrayInputStream(valueBytes);
		    		            
								// Each item is cast to EncapsulatedCertificate; an item of another
								// type throws, which ends this link.
								cert = (Certificate) Certificate.getTemplate().decode(sIns);
								CRLRevocationInfo tmpCrlRevocationInfo = getCRLFromRevocationValues(certHolders, cert, provider);
								
								// CRL data is preferred; OCSP is looked up only when no CRL issued
								// by this certificate is found.
								if (tmpCrlRevocationInfo != null) {
									localStore.addGeneratedFromBytesCrl(valueBytes, tmpCrlRevocationInfo);
									continue;
								}
									
								// A certificate with neither kind of data is not added from this
								// link.
								OCSPRevocationInfo tmpOcspRevocationInfo = getOCSPResponseFromRevocationValues(certHolders, cert, provider);

								if (tmpOcspRevocationInfo != null)
								{
									List<OCSPRevocationInfo> ocspRevocationInfos = new ArrayList<OCSPRevocationInfo>();
									ocspRevocationInfos.add(tmpOcspRevocationInfo);
									localStore.addGeneratedFromBytesOcsp(valueBytes, ocspRevocationInfos);
								}
		    				}
		    			} catch (Exception e)
		    			{
		    				e.printStackTrace();
		    			}
		    		}
		    	}

	    		// The header only decides which branch collects the remaining certificates; a
	    		// header whose getValues is null adds nothing further.
	    		Header header = xmlSignatureRequest.getExtra().getContent().getHeader();
	    		
	    		if (header != null)
	    		{
	    		  if (header.getValues() != null)
	    		  {
	    			// Parallel lists: index i of referenceDataValues is the digest of
	    			// referenceDataBytes at index i.
	    			List<byte []> referenceDataValues = new ArrayList<byte []>();
	    			List<byte []> referenceDataBytes = new ArrayList<byte []>();
	                // Certificates from the request content are collected first, then those from
	                // signatures.
	                Section references = xmlSignatureRequest.getExtra().getContent().getCertificateValues();
	                
	                if (references != null)
	                {
		                for (int i=0; i<references.getItems().size(); i++)
	                	{
		                    byte [] data = provider.b64ToBin(((EncapsulatedCertificate)references.getItems().get(i)).getValue());
		                    byte [] hashData = provider.hashMessage(data, digestAlgorithm);
	                    	
		                    // Skips a certificate whose digest equals that of signatureBytes.
		                    if (CommonUtils.compareBuffers(signatureDigest, hashData))
	                    		continue;
	                    	
				    		if (referenceDataValues.contains(hashData))
				    			continue;

				    		referenceDataBytes.add(data);
				    		referenceDataValues.add(hashData);
		                }
	                }
	                
	    			for (X509Data signature : signatures)
	    			{
	    				if (signature != null && signature.getCertificates() != null)
	    				{
			                for (int j=0; j<signature.getCertificates().size(); j++)
		                    {
			                    byte [] data = provider.b64ToBin(signature.getCertificates().get(j).getValue());
			                    byte [] hashData = provider.hashMessage(data, digestAlgorithm);
			                    
		                    	if (CommonUtils.compareBuffers(signatureDigest, hashData))
		                    		continue;
		                    	
	    			    		if (referenceDataValues.contains(hashData))
	    			    			continue;

	    			    		referenceDataBytes.add(data);
	    			    		referenceDataValues.add(hashData);
		                    }
	    				}
	                }
	    			
	    			Footer certificatePaths = xmlSignatureRequest.getExtra().getContent().getFooter();
	    			
		    		// Each collected certificate is decoded here, so a malformed one makes the
		    		// whole call fail.
		    		for (int i=0; i<referenceDataValues.size(); i++)
		    		{
		                byte [] referenceData = referenceDataBytes.get(i);
		                Certificate cert = (Certificate) ASN1Util.decode(Certificate.getTemplate(), referenceData);
		                    
		                // Without a footer or style section no collected certificate is added,
		                // since every iteration continues here.
		                if (certificatePaths == null)
		                	continue;

		                Schema crlRefs = xmlSignatureRequest.getExtra().getContent().getStyle();
		                    	
		                if (crlRefs == null)
		                	continue;

			            // Revocation data is read from the style section for both CRL and OCSP.
			            crlRevocationInfo = getCRLFromRevocationValues(crlRefs, cert, provider);
			            ocspRevocationInfo = null;
	
	            	    // A CRL stored under this certificate takes precedence, and OCSP is
	            	    // consulted only without one.
	            	    if (crlRevocationInfo != null)
	            	    {
	            	    	localStore.addGeneratedFromCertCrl(cert, crlRevocationInfo);
	            	    }
	            	    else
	            	    {
	            	    	ocspRevocationInfo = getOCSPResponseFromRevocationValues(crlRefs, cert, provider);
	                	 
				            if (ocspRevocationInfo != null)
				            {
				                List<OCSPRevocationInfo> ocspRevocationInfos = new ArrayList<OCSPRevocationInfo>();
				                ocspRevocationInfos.add(ocspRevocationInfo);
				                localStore.addGeneratedFromBytesOcsp(referenceData, ocspRevocationInfos);
				            }
		                }
	            	                
			            // A certificate that got revocation data is done; the self-signed fallback
			            // below applies only to the rest.
			            if (crlRevocationInfo != null || ocspRevocationInfo != null)
			            	continue;

		        		// A self-signed certificate with no revocation data is still stored, with
		        		// empty CRL info; others are dropped.
		        		if (ASN1Utils.isSelfSigned(cert))
		        			localStore.addGeneratedFromBytesCrl(referenceData, new CRLRevocationInfo((String) null, new ArrayList()));
		    		}
	    		  }
	    		}
	    		else
	    		{
		    		// Without a header, certificate values come from getCertificateValues and
		    		// revocation data from getStyle.
		    		Section crlRefs = xmlSignatureRequest.getExtra().getContent().getCertificateValues();
		    		Schema ocspRefs = xmlSignatureRequest.getExtra().getContent().getStyle();
	    		
	    			// Signature certificates are added with empty CRL info first; because
	    			// addCACert keeps the first copy, revocation data found below does not replace
	    			// it for the same certificate.
	    			for (X509Data signature : signatures)
	    			{
		    			if (signatures != null && signature.getCertificates() != null)
		    			{
							for (int j=0; j<signature.getCertificates().size(); j++){
		                        byte [] data = provider.b64ToBin(signature.getCertificates().get(j).getValue());
		                        byte [] hashData = provider.hashMessage(data, digestAlgorithm);
		                        
				    			// Every signature certificate except the one matching
				    			// signatureDigest is added.
				    			if (!CommonUtils.compareBuffers(signatureDigest, hashData))
				    				localStore.addGeneratedFromBytesCrl(data, new CRLRevocationInfo((String) null, new ArrayList()));
		            	    }
		    			}
	    			}

	    			// Certificate values are processed only when both sections are present.
	    			if (crlRefs != null && ocspRefs != null)
	    			{
		    			for (int i=0; i<crlRefs.getItems().size(); i++)
		    			{
		                    byte [] data = provider.b64ToBin(((EncapsulatedCertificate)crlRefs.getItems().get(i)).getValue());
		                    byte [] hashData = provider.hashMessage(data, digestAlgorithm);
		                    // Decoding happens before the digest check, so even the skipped
		                    // certificate must be well-formed.
		                    Certificate cert = (Certificate) Certificate.getTemplate().decode(new ByteArrayInputStream(data));

		                    if (CommonUtils.compareBuffers(signatureDigest, hashData))
		                    	continue;

		                    // Same order as in the header branch: CRL first, then OCSP, then the
		                    // self-signed fallback.
		                    crlRevocationInfo = getCRLFromRevocationValues(ocspRefs, cert, provider);
		                    ocspRevocationInfo = null;

		                    if (crlRevocationInfo != null)
		                        localStore.addGeneratedFromBytesCrl(data, crlRevocationInfo);
		                    else
		                    {
		                    	ocspRevocationInfo = getOCSPResponseFromRevocationValues(ocspRefs, cert, provider);

		                        if (ocspRevocationInfo != null)
		                        {
		                            List<OCSPRevocationInfo> ocspRevocationInfos = new ArrayList<OCSPRevocationInfo>();
		                            ocspRevocationInfos.add(ocspRevocationInfo);
		                            localStore.addGeneratedFromBytesOcsp(data, ocspRevocationInfos);
		                        }
		                    }

		                    if (crlRevocationInfo != null || ocspRevocationInfo != null)
		                    	continue;

		            		if (ASN1Utils.isSelfSigned(cert))
		            			localStore.addGeneratedFromBytesCrl(data, new CRLRevocationInfo((String) null, new ArrayList()));
		    			}
	    			}
	    		}
	    	}

	    	return localStore;
	      } catch (Exception e) {
	    	  // Rethrows the original exception unchanged, including checked types that are not in
	    	  // the throws clause.
	    	  throw rethrow(e);
	      }
	    }

	    /**
	     * Adds the certificates of signatures to an existing store and then fills in missing CRL
	     * and OCSP addresses for their issuers. Failures are printed or ignored rather than
	     * thrown.
	     */
	    public static void updateLocalStorewWithX509Data(LocalStore localStore, List<X509Data> signatures, byte [] signatureBytes) {
			// Digests and base64 decoding use a new PublicProvider, not one passed in by the
			// caller.
			PublicProvider publicProvider = new PublicProvider();
	    	byte [] signatureDigest = null;

	    	try {
		    	if (signatureBytes != null)
					signatureDigest = publicProvider.hashMessage(signatureBytes, digestAlgorithm);
		    	
		    	// A null list leaves the store unchanged.
		    	if (signatures == null)
		    		return;
		    	
				for (X509Data signature : signatures)
				{
					if (signature.getCertificates() != null)
					{
						for (int k = 0; k < signature.getCertificates().size(); k++)
						{
		                    byte [] data = publicProvider.b64ToBin(signature.getCertificates().get(k).getValue());
		                    byte [] hashData = publicProvider.hashMessage(data, digestAlgorithm);

		                    // Because addCACert keeps the first stored copy, an equal certificate
		                    // already in the store is not updated here.
		                    if (!CommonUtils.compareBuffers(signatureDigest, hashData))
		                    	localStore.addGeneratedFromBytesCrl(data, new CRLRevocationInfo((String) null, new ArrayList()));

	                		List<String> crladdrs = null;
	                		// The certificate is decoded again to read its CRL distribution
	                		// extension.
	                		Extension crlStr = ((Certificate) ASN1Util.decode(Certificate.getTemplate(), data)).getInfo().getExtension(new OBJECT_IDENTIFIER(strings[16]));
	                			
	                		if (crlStr != null)
	                			crladdrs = CertUtils.extractReversedStrings(crlStr);
	                			
	                		// This second add takes effect only when the certificate is not yet
	                		// stored, for example because the digest check above skipped it.
	                		if (crladdrs != null)
	                			localStore.addGeneratedFromBytesCrl(data,new CRLRevocationInfo(crladdrs.get(0),new ArrayList()));
		                }

						// Runs after every certificate has been added, so issuers among the same
						// signatures can be found.
						for (int k = 0; k < signature.getCertificates().size(); k++)
						{
		                    byte [] data = publicProvider.b64ToBin(signature.getCertificates().get(k).getValue());
		                    Certificate cert = (Certificate) ASN1Util.decode(Certificate.getTemplate(), data);

		                    try {
		    			    	// Resolving the CA may download it via AIA; if that fails, the
		    			    	// certificate is skipped.
		    			    	CACert caCert = localStore.getCACert(cert);
		    			    	String crlAddress = caCert.getCrlRevocationInfo().getCRLAddress();
	    			    
		        				// Only a CA without a CRL address is changed.
		        				if (crlAddress == null) {
			        				List<String> crladdrs = null;
			        				Extension crlStr = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[17]));
			        			
			        				if (crlStr != null)
			        				{
			        					crladdrs = CertUtils.extractReversedStrings(crlStr);
			        			
				        				if (crladdrs != null)
				        				{
				        					// The address is taken from the subject certificate's
				        					// extension and stored on its CA.
				        					caCert.setCrlRevocationInfo(new CRLRevocationInfo(crladdrs.get(0),new ArrayList()));
				        					// replaceCACert removes the entry with the same name
				        					// and key and appends this object again, which moves
				        					// it to the end of the list.
				        					localStore.replaceCACert(caCert);
				        				}
			        				}
			        			
			        				// The OCSP address comes from another extension of the subject
			        				// certificate and is set on the same CA object.
			        				crlStr = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[29]));
			        			
			        				if (crlStr != null)
			        				{
			        					List<String> ocspResponderUrls = CertUtils.extractStrings(crlStr);
			        			
			        					if (ocspResponderUrls != null)
			        					{
			        						caCert.setOcspResponderAddress(ocspResponderUrls.get(0));
			        						localStore.replaceCACert(caCert);
			        					}
			        				}
		        				}
		                    } catch (Exception e) {
		                    	// a certificate whose CA cannot be resolved is left unchanged
		                    }
						}
					}
				}
        	} catch (Exception e)
        	{
        		e.printStackTrace();
        	}
	    }
	   
	    /**
	     * Adds the trust-list service named serviceName, valid at date, to both lists of store,
	     * then walks up to its issuer when its certificate is not self-signed. Any failure is
	     * printed; nothing is thrown.
	     */
	    private static void addFromTslService(LocalStore store, Name serviceName, ElementNode tsl, TrustListManager trustListManager,Date date)
	    {
	        try{
		        Settings2 tspService = null;
		        // Without a trust list no service is searched, and the call only logs.
		        if (tsl != null)
		        	tspService = trustListManager.findCertificateInfo(tsl, serviceName, null, date);
		        // Runs only when the trust list has a matching service.
		        if (tspService != null) {
	        		PublicProvider publicProvider = new PublicProvider();
			        String s = tspService.getKeyInfo().getCertificateBase64();
			        Certificate cert = (Certificate) ASN1Util.decode(Certificate.getTemplate(), publicProvider.b64ToBin(s));
			        List<String> crladdrs = null;
			        List<String> ocspAddrs = null;
	    			CertificateInfo certInfo = cert.getInfo();
					// The service certificate's own CRL distribution extension is read first.
					Extension crlStr = certInfo.getExtension(new OBJECT_IDENTIFIER(strings[17]));
						
					Extension ocspStr= cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[19]));
					
					if (crlStr != null)
						crladdrs = CertUtils.extractReversedStrings(crlStr);

					if (ocspStr != null)
						ocspAddrs = CertUtils.extractStrings(ocspStr);
					
					String strCRLAddress = null;
					
	 				// The first address from the certificate wins; the service's key info is the
	 				// fallback when the certificate has none.
	 				if((crladdrs != null) && !crladdrs.isEmpty())
	 				{
	    				strCRLAddress = crladdrs.get(0);
	    			}
		            else
		            {                           		            
		                strCRLAddress = tspService.getKeyInfo().getCrlAddress();
		            }
					String strOcspResponder = null;
					if((ocspAddrs!=null)&&(!ocspAddrs.isEmpty()))
	    			{
						strOcspResponder = ocspAddrs.get(0);
	    			}
		 			// The CRL info carries the address only; the OCSP responder is the first
		 			// address from the service certificate, or null.
		 			CACert existingCaCert = CACert.generateCACert(publicProvider.b64ToBin(s), new CRLRevocationInfo(strCRLAddress, null), strOcspResponder);
		 			existingCaCert.setOnTSL(TslStatus.YES);
		 			existingCaCert.setTspServiceProviderWrapper(tspService);
		 			existingCaCert.setTslInfoWrapper(trustListManager.getTrustListInfo(tsl));
		 			// Added to the main list without replacing, so an existing copy keeps its old
		 			// data and is not marked as on the trust list.
		 			store.addCACert(existingCaCert, false);
		 			// Added to the trust-list store with replacement, so the newest trust-list
		 			// data wins there.
		 			store.addCACertToTSLStore(existingCaCert,true);
		 			// Recursion stops at a self-signed certificate, or when no service is found
		 			// for an issuer.
		 			if (!ASN1Utils.isSelfSigned(cert)) {
	 					addFromTslCertificate(store, cert, tsl, trustListManager,date);  		 				
		 			}
		        } else {
		        	// A missing service is only logged, with the service name in RFC2253 form.
		        	LogRouter.log(MessageFormat.format(MessageManager.getMessage(strings[32]),NameFormat.getRFC2253(serviceName)));
		        }
	        } catch (Exception e)
	        	{
	        		e.printStackTrace();
	        		System.err.println(e.getMessage());
	        	}
	    }
	    
	    /**
	     * Recursively builds certificate (public key) TSL hierarchy - used internally too.
	     * @param store - LocalStore to store build results
	     * @param cert - certificate
	     * @param tsl - trust list containing certificate provider info
	     * @param trustListManager - TrustListManager instance to be used to get certificate status
	     * @param date - date for which the service is looked up
	     */
	    private static void addFromTslCertificate(LocalStore store, Certificate cert, ElementNode tsl, TrustListManager trustListManager,Date date)
	    {
	        // CRL and OCSP addresses are read from the certificate passed in, not from the
	        // service's certificate found below.
	        try{
					List<String> crladdrs = null;
					List<String> ocspAddrs = null;
	    			CertificateInfo certInfo = cert.getInfo();
					Extension crlStr = certInfo.getExtension(new OBJECT_IDENTIFIER(strings[17]));
						
					Extension ocspStr= cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[19]));
					
					if (crlStr != null)
						crladdrs = CertUtils.extractReversedStrings(crlStr);

					if (ocspStr != null)
						ocspAddrs = CertUtils.extractStrings(ocspStr);
				// The service is looked up by certificate for the given date, not by name.
				Settings2 tspService = null;
				if (tsl != null)
					tspService = trustListManager.findCertificateInfo(tsl, null, cert,date);
		        if (tspService != null) {
		        	
					String strCRLAddress = null;
					
	 				// Falls back to the service's CRL address when the certificate has none.
	 				if((crladdrs != null) && !crladdrs.isEmpty())
	 				{
	    				strCRLAddress = crladdrs.get(0);
	    			}
		            else
		            {                           		            
		                strCRLAddress = tspService.getKeyInfo().getCrlAddress();
		            }
					String strOcspResponder = null;
					if((ocspAddrs!=null)&&(!ocspAddrs.isEmpty()))
	    			{
						strOcspResponder = ocspAddrs.get(0);
	    			}
		        	PublicProvider pub = new PublicProvider();
			        String s = tspService.getKeyInfo().getCertificateBase64();
			        // The service certificate is decoded here so that the next recursion step can
			        // use it.
			        Certificate tslCert = (Certificate) ASN1Util.decode(Certificate.getTemplate(), pub.b64ToBin(s));
		 			// The new CACert wraps the service's certificate bytes but carries the
		 			// addresses taken from cert.
		 			CACert existingCaCert = CACert.generateCACert(pub.b64ToBin(s), new CRLRevocationInfo(strCRLAddress, null), strOcspResponder);
		 			existingCaCert.setOnTSL(TslStatus.YES);
		 			existingCaCert.setTspServiceProviderWrapper(tspService);
		 			existingCaCert.setTslInfoWrapper(trustListManager.getTrustListInfo(tsl));
		 			store.addCACert(existingCaCert, false);
		 			store.addCACertToTSLStore(existingCaCert, true);
		 			// Each step moves to the service certificate, and the next lookup finds that
		 			// certificate's own service.
		 			if (!ASN1Utils.isSelfSigned(tslCert)) {
		        		addFromTslCertificate(store, tslCert, tsl, trustListManager, date);
		 			}
		        } else {
		        	// The log message names cert's issuer, not its subject.
		        	LogRouter.log(MessageFormat.format(MessageManager.getMessage(strings[14]), NameFormat.getRFC2253(cert.getInfo().getIssuer())));
		        }
		          
	        } catch (Exception e)
	        	{
	        		e.printStackTrace();
	        		System.err.println(e.getMessage());
	        	}
	    }
	    
	    /**
	     * Downloads the CA certificate(s) named by the AIA extension of the given certificate and adds them to the store.
	     * @param cert - certificate to use when getting AIA.
	     * @return the first CA certificate added, otherwise null
	     */
	    private CACert findCACertInStore(Certificate cert)
	    {
	        // Only AIA downloads are handled here; the name does not mean a search of the existing
	        // lists.
	        CACert caCert = null;
	        Extension aiaExtension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[19]));

	        if (aiaExtension == null)
	        	return null;

	        // Only the first extracted address is used.
	        List<String> aiaAddrs = CertUtils.extractValues(aiaExtension);

	        if (aiaAddrs.isEmpty())
	        	return null;

	        try {
	        	String aiaAddress = aiaAddrs.get(0);
	        	// Fetches over the network; readCertificateBytes accepts either PEM-style text or
	        	// raw DER.
	        	byte[] buffer = readCertificateBytes(DataReader.readData(new URI(aiaAddress)));

	        	// Addresses ending in one of three suffixes are parsed as a PKCS#7 bundle; any
	        	// other address is treated as a single certificate.
	        	if (aiaAddress.toLowerCase().endsWith(strings[4]) || aiaAddress.toLowerCase().endsWith(strings[0]) || 
	        			aiaAddress.toLowerCase().endsWith(strings[22])) {
	        		SignedData signedData = (SignedData) ((ContentInfo) ASN1Util.decode(
	        				ContentInfo.getTemplate(), buffer)).getInterpretedContent();
	        		SET certRef = signedData.getCertificates();

	        		for (int i = 0; i < certRef.size(); i++) {
	        			CertificateHolder certA = (CertificateHolder) certRef.elementAt(i);

	        			// Only holders of type 0 are turned into CA certificates.
	        			if (certA.getType() == 0) {
	        				CACert newCACert = buildCACert(cert, ASN1Util.encode(certA.getCertificate()));

	        				if (caCert == null)
	        					caCert = newCACert;

	        				// Appended directly, bypassing addCACert, so there is no duplicate
	        				// check and no qualifying-root flag.
	        				caCerts.add(newCACert);
	        			}
	        		}
	        	} else {
	        		caCert = buildCACert(cert, buffer);
	        		caCerts.add(caCert);
	        	}
	        } catch (Exception e) {
	        	// Any download or parse failure gives null, but certificates already appended stay
	        	// in caCerts.
	        	e.printStackTrace();
	        	return null;
	        }

	        return caCert;
	    }
	    
	    /**
	     * Build new CA Certificate from Certificate and it's bytes.
	     * Fetch CRL and OCSP addresses based on the Certificate's CRLDistribution and AIA extensions. 
	     * @param cert - Certificate instance 
	     * @param caCertificate - bytes of certificate
	     * @return CACert built from data.
	     * @throws CryptoException
	     */
	    private CACert buildCACert(Certificate cert, byte[] caCertificate) throws CryptoException{
            // Builds the CA entry from caCertificate, but takes its CRL and OCSP addresses from
            // cert, the subject certificate that pointed to it.
            CACert caCert = null;
	    	String crl = null;
			List<String> crladdrs = null;
			List<String> ocspAddrs = null;
			CertificateInfo certInfo = cert.getInfo();
			// Uses the same extensions as the trust-list methods: the first CRL address and the
			// first OCSP address, each null when absent.
			Extension crlStr = certInfo.getExtension(new OBJECT_IDENTIFIER(strings[17]));
			Extension ocspStr= cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[19]));
			
			if (crlStr != null)
			{
				crladdrs = CertUtils.extractReversedStrings(crlStr);
			}
				if (ocspStr != null)
				{
					ocspAddrs = CertUtils.extractStrings(ocspStr);
				}

				if((crladdrs != null) && !crladdrs.isEmpty())
				{
					crl = crladdrs.get(0);
				}
				String strOcspResponder = null;
				if((ocspAddrs!=null)&&(!ocspAddrs.isEmpty()))
				{
					strOcspResponder = ocspAddrs.get(0);
				}
                // The CRL info carries the address only.
                caCert = CACert.generateCACert(caCertificate, new CRLRevocationInfo(crl, null), strOcspResponder);
	        return caCert;
	    }
	    
		/**
		 * Walks the trust-list chain for caCert, using the store's TrustListManager instance.
		 */
		public static void buildFromTSL(LocalStore store, Certificate caCert,Date date) {
			// Returns without change under the same exclusion that getCACert applies to
			// certificates accepted by ASN1Utils.isPolishCertificate.
			if (ASN1Utils.isPolishCertificate(caCert) && SdkSettings.isOmitTSLforPoland())
				return;
			try {
				TrustListManager trustListManager = TrustListManager
						.getInstance(store);
				ElementNode tslSettigns = trustListManager.getTrustListForCertificate(caCert);
				// The trust list may be null, in which case the walk only logs a message.
				addFromTslCertificate(store, caCert, tslSettigns,trustListManager,date);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Adds the trust-list service named serviceName, using the trust list of its country.
		 */
		public static void buildFromTSL(LocalStore store, Name serviceName,Date date)
	    {    
	        try
	        {
	            // The country is compared to strings[21] with case ignored; with a null
	            // serviceName this check is skipped.
	            if ( (((serviceName != null) && NameFormat.getCountryName(serviceName).equalsIgnoreCase(strings[21])))
								&& (SdkSettings.isOmitTSLforPoland())) {
					return;
				}
	            TrustListManager trustListManager = TrustListManager.getInstance(store);
	            // The trust list is chosen by the country of the service name, not by any
	            // certificate.
	            ElementNode tlServicSettings = trustListManager.getTrustList(NameFormat.getCountryName(serviceName));
		        addFromTslService(store, serviceName, tlServicSettings, trustListManager, date);
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }

	    }



		/**
		 * method <code>toXML()</code>
		 * 
		 * created XML document which represents this store
		 * 
		 * @param encoding String character encoding of the XML bytes
		 * @return byte [] XML bytes
		 * @throws Exception 
		 */
		public byte[] toXML(String encoding) throws Exception {
			// The writer starts empty; the XML bytes use the given encoding.
			XmlWriter whiter = new XmlWriter("", encoding);
			int i = 0;

			// Opening element; each certificate's XML follows, then the marker closes it.
			whiter.writeIndentedValue(strings[25], true);

			// Sorts the live list in place, so after export the order used by lookups follows
			// CACert's own ordering.
			Collections.sort(caCerts);

			while (true) {
				if (i < caCerts.size()) {
					CACert caCert = caCerts.get(i);

					// Each certificate is written with its index after sorting.
					whiter.writeBytes(caCert.toXML(encoding, true, i));
				} else
					break;
        	i = i + 1;
			}
			whiter.writeTag(LocalStore.marker);

			return whiter.toByteArray();
		}

	    /**
	     * Rebuilds a store from the child elements of element; text and other nodes without a
	     * local name are ignored.
	     */
	    public static LocalStore decode(Node element) throws XmlException, CryptoException {
	        LocalStore localStore = new LocalStore();
	        NodeList nodeList = element.getChildNodes();
	        int i = 0;
	        while (i < nodeList.getLength()) {
	            // Only children whose local name equals strings[3] become certificates.
	            if (nodeList.item(i).getLocalName() == null
						|| !nodeList.item(i).getLocalName().equals(strings[3])) {
					i++;
					continue;
				}
	            
	            Node caCertElement = nodeList.item(i);
	            // replace is true, so a later equal certificate in the document replaces an
	            // earlier one.
	            localStore.addCACert(CACert.decode(caCertElement), true);
	            i++;
	        }
	        // The returned store keeps discStore true, as set by the constructor.
	        return localStore;
	    }
	    
	    /**
	     * Turns PEM-style text into DER bytes; input without the marker at strings[12] is returned
	     * as given.
	     */
	    private static byte[] readCertificateBytes(byte[] bytes) {
	        // Uses the platform default charset, which is enough for the ASCII text it looks for.
	        String str = new String(bytes);
	        if (str.indexOf(strings[12]) < 0) {
	            return bytes;
	        }
	        // replaceFirst and replaceAll treat the table entries as regular expressions.
	        String s = str.replaceFirst(strings[1], "");
	        s = s.replaceFirst(strings[11], "");
	        s = s.replaceAll(strings[2], "");
	        s = s.trim();
	        // Whatever remains after trimming is decoded as Base64.
	        bytes = Base64.decodeString(s);
	        return bytes;
	    }
	    
	    /**
	     * A null CA gives null; otherwise its certificate is looked up in trust lists for the
	     * current time.
	     */
	    public static Settings2 getCaCertTSLProvider(CACert caCret){
	    	Certificate x509Certificate = null;
	    	
	    	if (caCret == null)
	    		return null;
	    		
	    	x509Certificate = caCret.getX509Certificate();
	    	
	    	return getCertTSLProvider(x509Certificate);
	    }
	    
	    /**
	     * Looks up cert's trust-list service at the current time; any failure prints only the
	     * message and returns null.
	     */
	    public static Settings2 getCertTSLProvider(Certificate certificate){
	    	try {
		    	// The manager is obtained with a new empty store, so no certificates are shared
		    	// with other stores.
		    	TrustListManager trustListManager = TrustListManager.getInstance(new LocalStore());
		    	ElementNode tslSettings = trustListManager.getTrustListForCertificate(certificate);
		    	
		    	if (tslSettings == null)
		    		return null;
		    	else
		    	{
		    		// Unlike getCertOnTSL, this searches by certificate for the present time.
		    		Settings2 tspService = trustListManager.findCertificateInfo(tslSettings, null, certificate, new Date());
		    		
			    	if (tspService == null)
			    		return null;
			    	else
			    		return tspService;
		    	}
		    } catch(Exception e) {
		    	System.err.print(e.getMessage());
		    	return null;
		    }
	    }

	    /**
	     * Same lookup as getCertTSLProvider, but matched by key and valid at signingTime.
	     */
	    public static Settings2 getCertOnTSL(Certificate certificate, Date signingTime){
	    	try {
	    		TrustListManager trustListManager = TrustListManager.getInstance(new LocalStore());
	    		ElementNode tslSettings = trustListManager.getTrustListForCertificate(certificate);
		    			    	
		    	if (tslSettings == null)
		    		return null;
		    	else {
		    		Settings2 tspService = trustListManager.findCertificateInfoByKey(tslSettings, null, certificate, signingTime);
			    	if (tspService == null)
			    		return null;
			    	else
			    		return tspService;
		    	}
		    } catch(Exception e) {
		    	System.err.print(e.getMessage());
		    	return null;
		    }
	    }

	    /**
	     * Reads a PKCS#7 file from the path at strings[5] and prints, for each type-0 certificate
	     * in it, its issuer name in the form NameFormat.getRFC2253ForXades gives.
	     */
	    public static void main(String[] args) throws Exception {
	    	byte [] cert = DataReader.readFromFile(strings[5]);
	    	ContentInfo ci = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(),cert);
	    	SignedData sd = (SignedData) ci.getInterpretedContent();
	    	SET certRef = sd.getCertificates();

	    	for (int i = 0; i < certRef.size(); i++) {
	    		CertificateHolder certA = (CertificateHolder) certRef.elementAt(i);

	    		if (certA.getType() == 0) {
	    			Certificate certificate = certA.getCertificate();

	    			System.out.println(NameFormat.getRFC2253ForXades(certificate.getInfo().getIssuer()));
				}
	    	}    	
	    }

	    /**
	     * Static, so every store and caller shares the same array; it is only stored and returned.
	     */
	    private static BaseXmlNode[] xmlNodes;

	    public static void setXmlNodes(BaseXmlNode[] nodes) {
	    	xmlNodes = nodes;
	    }

	    public static BaseXmlNode[] getXmlNodes() {
	    	return xmlNodes;
	    }

	    // rethrows checked exceptions unchanged without declaring them
	    @SuppressWarnings("unchecked")
	    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	    	// Always throws; call sites write throw rethrow(e) so that the compiler treats that
	    	// path as ending, and the returned value is never used.
	    	throw (T) thrown;
	    }
	}
