package pl.com.galmelix.crypto.common.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.NameFormat;
import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SignatureTypeDetector;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureReference;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.qualified.QualifiedChecker;
import pl.com.galmelix.smime.SignedDataException;
import pl.com.galmelix.smime.SignedDataParser;
import pl.com.galmelix.tsp.TimeStampException;
import pl.com.galmelix.timestamp.TimeStampParser;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataSource;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.transport.Resource;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.SourceFile;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlHashes;
import pl.com.galmelix.xml.ParseContext;
import pl.com.galmelix.xml.dsig.XmlReference;
import pl.com.galmelix.xml.dsig.XmlSignature;
import pl.com.galmelix.xml.dsig.XmlSignatures;
import pl.com.galmelix.xml.xades.CounterSignature;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import pl.com.galmelix.xml.xades.SignatureTimeStamp;
import pl.com.galmelix.xml.xades.SignedSignatureProperties;
import pl.com.galmelix.xml.xades.SigningTime;
import pl.com.galmelix.xml.xades.UnsignedProperties;
import pl.com.galmelix.xml.xades.UnsignedSignatureProperties;
import pl.xmlsec.core.transforms.util.errors.XmlSecurityException;

public class SignatureHelper {

	private static final String[] strings;
	static {
		String[] strArray = new String[11];
		strArray[0] = decode("");
		strArray[1] = decode("");
		strArray[2] = decode("");
		strArray[3] = decode("");
		strArray[4] = decode("");
		strArray[5] = decode("");
		strArray[6] = decode("");
		strArray[7] = decode("");
		strArray[8] = decode("");
		strArray[9] = decode("");
		strArray[10] = decode("");
		strings = strArray;
	}

	// XOR-decodes a constant with the repeating key 92, 35, 68, 7, 67
	private static String decode(String encoded) {
		char[] work = encoded.toCharArray();
		int length = work.length;
		int i = 0;
		do {
			int c;
			switch (i % 5) {
			case 0:
				c = '\\';
				break;
			case 1:
				c = '#';
				break;
			case 2:
				c = 'D';
				break;
			case 3:
				c = '\007';
				break;
			default:
				c = 'C';
				break;
			}
			work[i] = (char) (work[i] ^ c);
			i++;
		} while (i < length);
		return new String(work).intern();
	}

	public static CertificateInfoWrapper[] getCertificateChain(CertificateInfoWrapper qualSigningCert,
			LocalStore optionalStore) throws InvalidBERException, NoSuchFieldException, CryptoException {
		return QualifiedChecker.getCertificateChain(qualSigningCert, optionalStore, null);
	}

	public static Resource getDataResource(SignatureWrapper signature) throws InvalidBERException,
			TransportException, CryptoException, XmlException, URISyntaxException, SAXException, IOException,
			ProviderException, XmlSecurityException, DOMException, TransformerFactoryConfigurationError,
			TransformerException {

		Resource dataResource = null;

		if (signature.isPKCS7()) {
			int signatureNumber = Integer.valueOf(signature.getSignatureElement());
			SignerInfo[] signatureData = null;
			if (signature.getSignatureFile() != null)
				signatureData = getSignerInfos(signature.getSignatureFile());
			else
				signatureData = getSignerInfos(signature.getSignatureBuffer());

			if (signature.isDataInside() == true) {
				dataResource = QualifiedChecker.getContentResource(signatureData[signatureNumber]);
			}
		} else if (signature.isPAdES()) {
			// no separate data resource for PAdES
		} else if (signature.isSMIME()) {
			if (signature.isDataInside() == true) {
				dataResource = new Resource(new DataSource(signature.getExportedData()));
			}

		} else if (signature.isXAdES()) {
			XmlSignature[] xadessig;

			if (signature.getSignatureFile() != null)
				xadessig = decodeSignatures(signature.getSignatureFile(), false);
			else {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				boolean scanDonw = ParseContext.prepare(new ByteArrayInputStream(signature.getSignatureBuffer()), os);
				xadessig = decodeSignatures(os.toByteArray(), scanDonw);
			}

			for (int i = 0; i < xadessig.length; i++) {
				if (!xadessig[i].getId().equals(signature.getSignatureElement()))
					continue;
				XmlSignature sign_element = xadessig[i];

				if (signature.isDataInside() == true) {
					if (signature.getSignatureFile() != null && HashUtils.isLocalFile(signature.getSignatureFile())) {
						if (sign_element.isBase64Encoded() == true) {
							SourceFile element = new SourceFile(sign_element.getBase64Content());
							File temp2 = HashUtils.createTempFile();

							new PublicProvider().b64ToBin(element.getFile(), temp2);
							element.getFile().delete();

							dataResource = new Resource(new DataSource(temp2.toURI()));
						} else
							dataResource = new Resource(
									new DataSource(XmlHashes.getReferencedFile(sign_element).toURI()));
					} else {
						byte hashedData[] = null;

						if (sign_element.isBase64Encoded() == true) {
							SourceFile element = new SourceFile(sign_element.getBase64Content());
							byte binary[] = new PublicProvider().b64ToBin(element.getFile());
							hashedData = binary;
						} else {
							if (signature.getSignatureFile() == null) {
								hashedData = XmlHashes.getReferencedData(sign_element, null);
							} else {
								String refId = null;
								if (signature.getSignatureFile().getFragment() == null)
									refId = null;
								else
									refId = new String(signature.getSignatureFile().getFragment());
								hashedData = XmlHashes.getReferencedData(sign_element, refId);
							}
						}
						dataResource = new Resource(new DataSource(hashedData));
					}
				}
				return dataResource;
			}

		} else if (signature.getSignatureType().equals(SignatureType.ELS)) {
			int signatureNumber = Integer.valueOf(signature.getSignatureElement());
			SignerInfo[] signatureData = null;
			if (signature.getSignatureFile() != null)
				signatureData = getSignerInfos(signature.getSignatureFile());
			else
				signatureData = getSignerInfos(signature.getSignatureBuffer());

			if (signature.isDataInside() == true) {
				dataResource = new Resource(new DataSource(QualifiedChecker.getContent(signatureData[signatureNumber])));
			}

		}
		return dataResource;
	}

	public static byte[] getData(SignatureWrapper signature) throws InvalidBERException, TransportException,
			CryptoException, XmlException, URISyntaxException, SAXException, IOException, ProviderException,
			XmlSecurityException, DOMException, TransformerFactoryConfigurationError, TransformerException {

		if (signature.getSignatureType().equals(SignatureType.PKCS7)
				|| signature.getSignatureType().equals(SignatureType.PKCS7_T)) {
			int signatureNumber = Integer.valueOf(signature.getSignatureElement());
			SignerInfo[] signatureData = null;
			if (signature.getSignatureFile() != null)
				signatureData = getSignerInfos(signature.getSignatureFile());
			else
				signatureData = getSignerInfos(signature.getSignatureBuffer());

			if (signature.isDataInside() == true) {
				return QualifiedChecker.getContent(signatureData[signatureNumber]);
			}
		} else if (signature.getSignatureType().equals(SignatureType.SMIME)
				|| signature.getSignatureType().equals(SignatureType.SMIME_T)) {

			if (signature.isDataInside() == true) {

				return signature.getExportedData();
			}

		} else if (signature.isXAdES()) {
			XmlSignature[] xadessig;

			if (signature.getSignatureFile() != null)
				xadessig = decodeSignatures(signature.getSignatureFile(), false);
			else {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				boolean scanDonw = ParseContext.prepare(new ByteArrayInputStream(signature.getSignatureBuffer()), os);
				xadessig = decodeSignatures(os.toByteArray(), scanDonw);
			}

			for (int i = 0; i < xadessig.length; i++) {
				if (!xadessig[i].getId().equals(signature.getSignatureElement()))
					continue;
				XmlSignature sign_element = xadessig[i];

				if (signature.isDataInside() == true) {

					byte hashedData[] = null;

					if (sign_element.isBase64Encoded() == true) {
						SourceFile element = new SourceFile(sign_element.getBase64Content());
						byte binary[] = new PublicProvider().b64ToBin(element.getFile());
						hashedData = binary;
					} else {
						hashedData = XmlHashes.getReferencedData(sign_element, null);
					}

					return hashedData;
				}
				return null;
			}
		} else if (signature.getSignatureType().equals(SignatureType.ELS)) {
			int signatureNumber = Integer.valueOf(signature.getSignatureElement());
			SignerInfo[] signatureData = null;
			if (signature.getSignatureFile() != null)
				signatureData = getSignerInfos(signature.getSignatureFile());
			else
				signatureData = getSignerInfos(signature.getSignatureBuffer());

			if (signature.isDataInside() == true) {
				return QualifiedChecker.getContent(signatureData[signatureNumber]);
			}

		} else {
			return null;
		}
		return null;
	}

	public static void exportData(SignatureWrapper signature, File file) throws InvalidBERException,
			TransportException, CryptoException, XmlException, URISyntaxException, SAXException, IOException,
			ProviderException, XmlSecurityException, DOMException, TransformerFactoryConfigurationError,
			TransformerException {

		if (signature.getSignatureType().equals(SignatureType.PKCS7)
				|| signature.getSignatureType().equals(SignatureType.PKCS7_T)) {
			int signatureNumber = Integer.valueOf(signature.getSignatureElement());
			SignerInfo[] signatureData = null;
			if (signature.getSignatureFile() != null)
				signatureData = getSignerInfos(signature.getSignatureFile());
			else
				signatureData = getSignerInfos(signature.getSignatureBuffer());

			if (signature.isDataInside() == true) {
				Resource dataResource = QualifiedChecker.getContentResource(signatureData[signatureNumber]);

				if (dataResource.getFile() != null) {
					DataWriter.writeToFile(file, dataResource.getFile());
					dataResource.getFile().deleteOnExit();
				} else
					DataWriter.writeToFile(file, dataResource.getData());
			}
		} else if (signature.getSignatureType().equals(SignatureType.SMIME)
				|| signature.getSignatureType().equals(SignatureType.SMIME_T)) {

			if (signature.isDataInside() == true) {

				DataWriter.writeData(file, signature.getExportedData());
			}

		} else if (signature.isXAdES()) {

			XmlSignature[] xadessig;

			if (signature.getSignatureFile() != null)
				xadessig = decodeSignatures(signature.getSignatureFile(), false);
			else {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				boolean scanDonw = ParseContext.prepare(new ByteArrayInputStream(signature.getSignatureBuffer()), os);
				xadessig = decodeSignatures(os.toByteArray(), scanDonw);
			}

			for (int i = 0; i < xadessig.length; i++) {
				if (!xadessig[i].getId().equals(signature.getSignatureElement()))
					continue;
				XmlSignature sign_element = xadessig[i];

				if (signature.isDataInside() == true) {

					if (sign_element.isBase64Encoded() == true) {
						SourceFile element = new SourceFile(sign_element.getBase64Content());

						new PublicProvider().b64ToBin(element.getFile(), file);
						element.getFile().delete();
					} else
						DataWriter.writeData(file, XmlHashes.getReferencedData(sign_element, null));
				}
				return;
			}

		} else if (signature.getSignatureType().equals(SignatureType.ELS)) {
			int signatureNumber = Integer.valueOf(signature.getSignatureElement());
			SignerInfo[] signatureData = null;
			if (signature.getSignatureFile() != null)
				signatureData = getSignerInfos(signature.getSignatureFile());
			else
				signatureData = getSignerInfos(signature.getSignatureBuffer());

			if (signature.isDataInside() == true) {
				DataWriter.writeData(file, QualifiedChecker.getContent(signatureData[signatureNumber]));
			}
		}
	}

	public static SignatureWrapper[] getSignature(byte[] signedData, LocalStore ls, boolean dataInside)
			throws InvalidBERException, IOException, NoSuchFieldException, CryptoException, TimeStampException,
			ProviderException, XmlException, URISyntaxException, SAXException, ParseException, DOMException,
			XmlSecurityException, SignedDataException, TransformerFactoryConfigurationError, TransformerException {
		ParameterValidator.assertNotNull(strings[10], signedData);

		SignatureType signatureType = SignatureTypeDetector.detect(signedData);
		ArrayList<SignatureWrapper> signaturesVector = new ArrayList<SignatureWrapper>();

		if (signatureType.equals(SignatureType.PKCS7) || signatureType.equals(SignatureType.PKCS7_T)
				|| signatureType.equals(SignatureType.SMIME) || signatureType.equals(SignatureType.SMIME_T)
				|| signatureType.isXAdES()) {
			if (signatureType.isXAdES()) {
				PublicProvider provider = new PublicProvider();
				XmlSignature[] xadessig = decodeSignatures(signedData, dataInside);
				for (int i = 0; i < xadessig.length; i++) {
					XmlSignature sign_element = xadessig[i];
					Date signingTime = null;
					String signer_issuer_name = "";

					Certificate signer = (Certificate) QualifiedChecker
							.decode(Certificate.getTemplate(), provider
									.b64ToBin(sign_element.getKeyInfo().getX509Data().getCertificate().getValue()));
					signer_issuer_name = NameFormat.getRFC2253(signer.getInfo().getSubject());
					QualifyingProperties obj = XmlHashes.getQualifyingProperties(sign_element);
					SignedSignatureProperties signatureProperties = obj.getSignedProperties()
							.getSignedSignatureProperties();
					if (signatureProperties != null) {
						SigningTime time = signatureProperties.getSigningTime();
						if (time != null) {
							signingTime = HashUtils.parseDate(obj.getSignedProperties().getSignedSignatureProperties()
									.getSigningTime().getValue());
						}
					}

					SignatureWrapper signature_ques = new SignatureWrapper(signedData, signer_issuer_name, signingTime,
							sign_element.getId());
					signature_ques.setSignatureValueId(sign_element.getSignatureValue().getId());
					signature_ques.setSignatureValue(
							new String(sign_element.getSignatureValue().getValue("", strings[4]), strings[4]));

					signature_ques.setEnveloped(isEnveloped(sign_element));
					signature_ques.setAttachments(XmlHashes.getAttachments(sign_element));

					boolean isDataIncluded = XmlHashes.isDataInside(sign_element);
					if (isDataIncluded) {
						signature_ques.setDataInside(isDataIncluded);
						signature_ques.setDataInsideDescription(XmlHashes.getDataDescription(sign_element));
					} else {
						signature_ques.setDataHash(XmlHashes.getDataHash(sign_element));
						signature_ques.setDataFileName((XmlHashes.getDataFileName(sign_element)));
					}
					String timestamp_id_array[];
					timestamp_id_array = getTimeStampIds(sign_element);
					if (timestamp_id_array.length > 0) {
						TimeStampInfo timestamp_info = parseTimeStamp(getTimeStampToken(sign_element,
								timestamp_id_array[0]));
						signature_ques.setTimeStampTime(timestamp_info.getTime());
						signature_ques.setTimeStampId(timestamp_id_array[0]);
						signature_ques.setTimeStampingCertificate((Certificate) QualifiedChecker
								.decode(Certificate.getTemplate(),
										timestamp_info.getCertificateBytes()), ls);
					}

					signature_ques.setCounterSignature(sign_element.getCounterSignature());
					signature_ques.setSignatureType(sign_element.getSignatureType());

					Certificate signCertificate = (Certificate) QualifiedChecker
							.decode(Certificate.getTemplate(), provider
									.b64ToBin(sign_element.getKeyInfo().getX509Data().getCertificate().getValue()));
					signature_ques.setSigningCertificate(signCertificate, ls);

					signaturesVector.add(signature_ques);
				}
				return (SignatureWrapper[]) (signaturesVector
						.toArray(new SignatureWrapper[signaturesVector.size()]));
			} else if (signatureType.equals(SignatureType.SMIME) || signatureType.equals(SignatureType.SMIME_T)) {
				SignedDataParser obj = new SignedDataParser(signedData);
				if (obj == null) {
					throw new SignedDataException(strings[9]);
				}

				SignerInfo[] certificates = getSignerInfos(obj.getSignatureBuffer());
				for (int i = 0; i < certificates.length; i++) {
					SignerInfo certificate = certificates[i];
					String signer_issuer_name = QualifiedChecker.getSignerCertificate(certificate).d().g().c();
					Date signingTime = QualifiedChecker.getSigningTime(certificate);

					String signatureElement = String.valueOf(i);
					SignatureWrapper signature_ques = new SignatureWrapper(signedData, signer_issuer_name, signingTime,
							signatureElement);
					signature_ques.setDataInside(true);
					signature_ques.setDataFileName(obj.getFileName());
					signature_ques.setExportedData(obj.getExportedData());
					signature_ques.setHashedData(obj.getHashedData());
					signature_ques.setSignatureBuffer(obj.getSignatureBuffer());

					String timestamp_id_array[];
					timestamp_id_array = getTimeStampIds(certificate);
					if (timestamp_id_array.length > 0) {
						TimeStampInfo timestamp_info = parseTimeStamp(getTimeStampToken(certificate,
								timestamp_id_array[0]));
						signature_ques.setTimeStampTime(timestamp_info.getTime());
						signature_ques.setTimeStampId(timestamp_id_array[0]);
						signature_ques.setSignatureType(SignatureType.SMIME_T);
						signature_ques.setTimeStampingCertificate((Certificate) QualifiedChecker
								.decode(Certificate.getTemplate(),
										timestamp_info.getCertificateBytes()), ls);
					} else
						signature_ques.setSignatureType(SignatureType.SMIME);

					signature_ques.setSigningCertificate(QualifiedChecker.getSignerCertificate(certificate), ls);

					signaturesVector.add(signature_ques);
				}
				return (SignatureWrapper[]) (signaturesVector
						.toArray(new SignatureWrapper[signaturesVector.size()]));
			}

			// pkcs7 - timestamped / bare

			SignerInfo[] signature_elements_array = getSignerInfos(signedData);

			for (int i = 0; i < signature_elements_array.length; i++) {
				SignerInfo w_item = signature_elements_array[i];
				String signer_issuer_name = QualifiedChecker.getSignerCertificate(w_item).d().g().c();
				Date signingTime = QualifiedChecker.getSigningTime(w_item);
				String signatureElement = String.valueOf(i);
				SignatureWrapper signature_ques = new SignatureWrapper(signedData, signer_issuer_name, signingTime,
						signatureElement);
				boolean isEnveloped = QualifiedChecker.isContentIncluded(w_item);
				if (isEnveloped) {
					signature_ques.setDataInside(isEnveloped);
					signature_ques.setDataInsideDescription(QualifiedChecker.getContentDescription(w_item));
				} else {
					signature_ques.setDataFileName(QualifiedChecker.getContentDescription(w_item));
				}

				String timestamp_id_array[];
				timestamp_id_array = getTimeStampIds(w_item);
				if (timestamp_id_array.length > 0) {
					TimeStampInfo timestamp_info = parseTimeStamp(getTimeStampToken(w_item,
							timestamp_id_array[0]));
					signature_ques.setTimeStampTime(timestamp_info.getTime());
					signature_ques.setTimeStampId(timestamp_id_array[0]);
					signature_ques.setSignatureType(SignatureType.PKCS7_T);
					signature_ques.setTimeStampingCertificate((Certificate) QualifiedChecker
							.decode(Certificate.getTemplate(),
									timestamp_info.getCertificateBytes()), ls);
				} else {
					signature_ques.setSignatureType(SignatureType.PKCS7);
				}

				signature_ques.setSigningCertificate(QualifiedChecker.getSignerCertificate(w_item), ls);
				signaturesVector.add(signature_ques);
			}
			return (SignatureWrapper[]) (signaturesVector.toArray(new SignatureWrapper[signaturesVector.size()]));

		} else if (signatureType.equals(SignatureType.ELS)) {
			SignerInfo[] signature_elements_array = getSignerInfos(signedData);
			for (int i = 0; i < signature_elements_array.length; i++) {
				SignerInfo w_item = signature_elements_array[i];

				String signature_value = null;
				Date signing_time = QualifiedChecker.getSigningTime(w_item);
				String signatureElement = String.valueOf(i);

				SignatureWrapper signature_ques = new SignatureWrapper(signedData, signature_value, signing_time,
						signatureElement);
				boolean isEnveloped = QualifiedChecker.isContentIncluded(w_item);
				if (isEnveloped) {
					signature_ques.setDataInside(isEnveloped);
					signature_ques.setDataInsideDescription(QualifiedChecker.getContentDescription(w_item));
				} else {
					signature_ques.setDataFileName(QualifiedChecker.getContentDescription(w_item));
				}

				signature_ques.setSignatureType(SignatureType.ELS);
				signaturesVector.add(signature_ques);
			}
		} else {
			throw new RuntimeException(strings[1]);
		}

		return (SignatureWrapper[]) (signaturesVector.toArray(new SignatureWrapper[signaturesVector.size()]));
	}

	public static SignatureWrapper[] getSignature(URI uri, LocalStore ls, Proxy proxy, boolean dataInside)
			throws TransportException, IOException, InvalidBERException, NoSuchFieldException, CryptoException,
			TimeStampException, XmlException, URISyntaxException, SAXException, ProviderException, ParseException,
			DOMException, XmlSecurityException, SignedDataException, TransformerFactoryConfigurationError,
			TransformerException {
		ParameterValidator.assertNotNull(strings[5], uri);

		SignatureType signatureType = SignatureTypeDetector.detect(uri, proxy);
		ArrayList<SignatureWrapper> signaturesVector = new ArrayList<SignatureWrapper>();

		if (signatureType.equals(SignatureType.PKCS7) || signatureType.equals(SignatureType.PKCS7_T)
				|| signatureType.isPADES() || signatureType.equals(SignatureType.SMIME)
				|| signatureType.equals(SignatureType.SMIME_T) || signatureType.isXAdES()) {

			if (signatureType.isPADES()) {

				LinkedHashMap<String, SignerInfo> signature_elements_array = getPdfSignerInfos(uri, proxy);
				Iterator<String> s4_iterator = signature_elements_array.keySet().iterator();
				while (s4_iterator.hasNext()) {
					String keyValue = (String) s4_iterator.next();
					SignerInfo w_item = signature_elements_array.get(keyValue);
					String signer_issuer_name = QualifiedChecker.getSignerCertificate(w_item).d().g().c();
					Date signingTime = QualifiedChecker.getSigningTime(w_item);
					SignatureWrapper signature_ques = new SignatureWrapper(uri, signer_issuer_name, signingTime,
							keyValue);
					signature_ques.setDataInside(true);
					signature_ques.setDataFileName(uri.getPath());

					String timestamp_id_array[];
					timestamp_id_array = getTimeStampIds(w_item);
					if (timestamp_id_array.length > 0) {
						TimeStampInfo timestamp_info = parseTimeStamp(getTimeStampToken(w_item,
								timestamp_id_array[0]));
						signature_ques.setTimeStampTime(timestamp_info.getTime());
						signature_ques.setTimeStampId(timestamp_id_array[0]);
						signature_ques.setSignatureType(SignatureType.PAdES_T);
						signature_ques.setTimeStampingCertificate((Certificate) QualifiedChecker
								.decode(Certificate.getTemplate(),
										timestamp_info.getCertificateBytes()), ls);
					} else {
						signature_ques.setSignatureType(SignatureType.PAdES);
					}

					signature_ques.setSigningCertificate(QualifiedChecker.getSignerCertificate(w_item), ls);
					signaturesVector.add(signature_ques);
				}
				return (SignatureWrapper[]) (signaturesVector.toArray(new SignatureWrapper[signaturesVector.size()]));
			} else if (signatureType.equals(SignatureType.SMIME) || signatureType.equals(SignatureType.SMIME_T)) {

				byte[] signedData = DataReader.readData(uri);
				SignedDataParser obj = new SignedDataParser(signedData);
				SignerInfo[] certificates = getSignerInfos(obj.getSignatureBuffer());
				for (int i = 0; i < certificates.length; i++) {
					SignerInfo certificate = certificates[i];
					String signer_issuer_name = QualifiedChecker.getSignerCertificate(certificate).d().g().c();
					Date signingTime = QualifiedChecker.getSigningTime(certificate);

					String signatureElement = String.valueOf(i);
					SignatureWrapper signature_ques = new SignatureWrapper(uri, signer_issuer_name, signingTime,
							signatureElement);
					signature_ques.setDataInside(true);
					signature_ques.setDataFileName(obj.getFileName());
					signature_ques.setExportedData(obj.getExportedData());

					signature_ques.setSignatureBuffer(obj.getSignatureBuffer());
					signature_ques.setHashedData(obj.getHashedData());

					String timestamp_id_array[];
					timestamp_id_array = getTimeStampIds(certificate);
					if (timestamp_id_array.length > 0) {
						TimeStampInfo timestamp_info = parseTimeStamp(getTimeStampToken(certificate,
								timestamp_id_array[0]));
						signature_ques.setTimeStampTime(timestamp_info.getTime());
						signature_ques.setTimeStampId(timestamp_id_array[0]);
						signature_ques.setSignatureType(SignatureType.SMIME_T);
						signature_ques.setTimeStampingCertificate((Certificate) QualifiedChecker
								.decode(Certificate.getTemplate(),
										timestamp_info.getCertificateBytes()), ls);
					} else
						signature_ques.setSignatureType(SignatureType.SMIME);

					signature_ques.setSigningCertificate(QualifiedChecker.getSignerCertificate(certificate), ls);

					signaturesVector.add(signature_ques);
				}
				return (SignatureWrapper[]) (signaturesVector
						.toArray(new SignatureWrapper[signaturesVector.size()]));

			} else if (signatureType.isXAdES()) {
				PublicProvider provider = new PublicProvider();
				XmlSignature[] xadessig = decodeSignatures(uri, proxy, dataInside);

				for (int i = 0; i < xadessig.length; i++) {
					XmlSignature sign_element = xadessig[i];
					Date signingTime = null;
					String signer_issuer_name = "";

					byte[] enc = provider
							.b64ToBin(sign_element.getKeyInfo().getX509Data().getCertificate().getValue());
					Certificate signer = (Certificate) QualifiedChecker
							.decode(Certificate.getTemplate(), enc);
					signer_issuer_name = NameFormat.getRFC2253(signer.getInfo().getSubject());

					QualifyingProperties obj = XmlHashes.getQualifyingProperties(sign_element);
					SignedSignatureProperties signatureProperties = obj.getSignedProperties()
							.getSignedSignatureProperties();
					if (signatureProperties != null) {
						SigningTime time = signatureProperties.getSigningTime();
						if (time != null) {
							signingTime = HashUtils.parseDate(obj.getSignedProperties().getSignedSignatureProperties()
									.getSigningTime().getValue());
						}
					}
					SignatureWrapper signature_ques = new SignatureWrapper(uri, signer_issuer_name, signingTime,
							sign_element.getId());
					signature_ques.setSignatureValueId(sign_element.getSignatureValue().getId());
					signature_ques.setSignatureValue(
							new String(sign_element.getSignatureValue().getValue("", strings[4]), strings[4]));
					signature_ques.setEnveloped(isEnveloped(sign_element));
					signature_ques.setAttachments(XmlHashes.getAttachments(sign_element));
					XmlSignature dataObjectFormat = sign_element;
					boolean isDataIncluded = XmlHashes.isDataInside(sign_element);
					if (isDataIncluded) {
						signature_ques.setDataInside(isDataIncluded);
						String description = XmlHashes.getDataDescription(dataObjectFormat);
						if (description != null) {
							signature_ques.setDataInsideDescription(description);
						}
					} else {
						signature_ques.setDataHash(XmlHashes.getDataHash(sign_element));
						signature_ques.setDataFileName((XmlHashes.getDataFileName(sign_element)));
					}
					String timestamp_id_array[];
					timestamp_id_array = getTimeStampIds(dataObjectFormat);
					if (timestamp_id_array.length > 0) {
						TimeStampInfo timestamp_info = parseTimeStamp(getTimeStampToken(sign_element,
								timestamp_id_array[0]));
						signature_ques.setTimeStampTime(timestamp_info.getTime());
						signature_ques.setTimeStampId(timestamp_id_array[0]);
						signature_ques.setTimeStampingCertificate((Certificate) QualifiedChecker
								.decode(Certificate.getTemplate(),
										timestamp_info.getCertificateBytes()), ls);
					}
					signature_ques.setCounterSignature(sign_element.getCounterSignature());
					signature_ques.setSignatureType(sign_element.getSignatureType());

					byte[] enc2 = provider
							.b64ToBin(sign_element.getKeyInfo().getX509Data().getCertificate().getValue());
					Certificate signCertificate = (Certificate) QualifiedChecker
							.decode(Certificate.getTemplate(), enc2);
					signature_ques.setSigningCertificate(signCertificate, ls);

					signaturesVector.add(signature_ques);
				}
				return (SignatureWrapper[]) (signaturesVector
						.toArray(new SignatureWrapper[signaturesVector.size()]));

			}
		} else if (signatureType.equals(SignatureType.ELS)) {
			SignerInfo[] signature_elements_array = getSignerInfos(uri);
			for (int i = 0; i < signature_elements_array.length; i++) {
				SignerInfo w_item = signature_elements_array[i];

				String signer_issuer_name = null;
				Date signing_time = QualifiedChecker.getSigningTime(w_item);
				String signatureElement = String.valueOf(i);

				SignatureWrapper signature_ques = new SignatureWrapper(uri, signer_issuer_name, signing_time,
						signatureElement);
				boolean isEnveloped = QualifiedChecker.isContentIncluded(w_item);
				if (isEnveloped) {
					signature_ques.setDataInside(isEnveloped);
					signature_ques.setDataInsideDescription(QualifiedChecker.getContentDescription(w_item));
				} else {
					signature_ques.setDataFileName(QualifiedChecker.getContentDescription(w_item));
				}

				signature_ques.setSignatureType(SignatureType.ELS);

				signaturesVector.add(signature_ques);
			}
			return (SignatureWrapper[]) (signaturesVector.toArray(new SignatureWrapper[signaturesVector.size()]));
		} else {
			throw new RuntimeException(strings[1]);
		}

		SignerInfo[] signature_elements_array = getSignerInfos(uri);

		for (int i = 0; i < signature_elements_array.length; i++) {
			SignerInfo w_item = signature_elements_array[i];
			String signer_issuer_name;
			signer_issuer_name = QualifiedChecker.getSignerCertificate(w_item).d().g().c();
			Date signingTime = QualifiedChecker.getSigningTime(w_item);

			String signatureElement = String.valueOf(i);
			SignatureWrapper signature_ques = new SignatureWrapper(uri, signer_issuer_name, signingTime,
					signatureElement);
			boolean isEnveloped = QualifiedChecker.isContentIncluded(w_item);
			if (isEnveloped) {
				signature_ques.setDataInside(isEnveloped);
				signature_ques.setDataInsideDescription(QualifiedChecker.getContentDescription(w_item));
			} else {
				signature_ques.setDataFileName(QualifiedChecker.getContentDescription(w_item));
			}

			String timestamp_id_array[];
			timestamp_id_array = getTimeStampIds(w_item);
			if (timestamp_id_array.length > 0) {
				TimeStampInfo timestamp_info = parseTimeStamp(getTimeStampToken(w_item, timestamp_id_array[0]));
				signature_ques.setTimeStampTime(timestamp_info.getTime());
				signature_ques.setTimeStampId(timestamp_id_array[0]);
				signature_ques.setSignatureType(SignatureType.PKCS7_T);
				signature_ques.setTimeStampingCertificate((Certificate) QualifiedChecker
						.decode(Certificate.getTemplate(), timestamp_info.getCertificateBytes()), ls);
			} else {
				signature_ques.setSignatureType(SignatureType.PKCS7);
			}

			signature_ques.setSigningCertificate(QualifiedChecker.getSignerCertificate(w_item), ls);
			signaturesVector.add(signature_ques);
		}

		return (SignatureWrapper[]) (signaturesVector.toArray(new SignatureWrapper[signaturesVector.size()]));
	}

	private static SignatureWrapper buildSignatureTree(SignatureWrapper parentSignature, XmlSignature paoSignature,
			boolean dataInside, PublicProvider provider, LocalStore ls, URI uri) throws ProviderException,
			InvalidBERException, NoSuchFieldException, ParseException, TimeStampException, URISyntaxException {

		Date signingTime = null;
		String signer_issuer_name = "";
		byte[] enc = null;

		enc = provider.b64ToBin(paoSignature.getKeyInfo().getX509Data().getCertificate().getValue());
		Certificate signer = (Certificate) QualifiedChecker.decode(Certificate.getTemplate(), enc);
		signer_issuer_name = NameFormat.getRFC2253(signer.getInfo().getSubject());

		QualifyingProperties obj = XmlHashes.getQualifyingProperties(paoSignature);
		SigningTime time = obj.getSignedProperties().getSignedSignatureProperties().getSigningTime();
		if (time != null) {
			signingTime = HashUtils.parseDate(
					obj.getSignedProperties().getSignedSignatureProperties().getSigningTime().getValue());
		}

		SignatureWrapper currentSignature = new SignatureWrapper(uri, signer_issuer_name, signingTime,
				paoSignature.getId());
		currentSignature.setParent(parentSignature);
		currentSignature.setSignatureValueId(paoSignature.getSignatureValue().getId());
		currentSignature.setCommitmentType(paoSignature.getCommitmentType());

		boolean isDataInside = XmlHashes.isDataInside(paoSignature);
		currentSignature.setEnveloped(isEnveloped(paoSignature));
		currentSignature.setAttachments(XmlHashes.getAttachments(paoSignature));
		if (isDataInside) {
			currentSignature.setDataInside(isDataInside);
			currentSignature.setDataInsideDescription(XmlHashes.getDataDescription(paoSignature));
		} else {
			currentSignature.setDataFileName(XmlHashes.getDataFileName(paoSignature));
		}

		String timestamp_id_array[];
		timestamp_id_array = getTimeStampIds(paoSignature);
		if (timestamp_id_array.length > 0) {
			TimeStampInfo timestamp_info = parseTimeStamp(getTimeStampToken(paoSignature, timestamp_id_array[0]));
			currentSignature.setTimeStampTime(timestamp_info.getTime());
			currentSignature.setTimeStampId(timestamp_id_array[0]);
			currentSignature.setTimeStampingCertificate((Certificate) QualifiedChecker
					.decode(Certificate.getTemplate(), timestamp_info.getCertificateBytes()), ls);
		}

		currentSignature.setCounterSignature(paoSignature.getCounterSignature());
		currentSignature.setSignatureType(paoSignature.getSignatureType());

		byte[] enc2 = provider.b64ToBin(paoSignature.getKeyInfo().getX509Data().getCertificate().getValue());
		Certificate signCertificate = (Certificate) QualifiedChecker
				.decode(Certificate.getTemplate(), enc2);
		currentSignature.setSigningCertificate(signCertificate, ls);

		QualifyingProperties signatureElement = XmlHashes.getQualifyingProperties(paoSignature);
		UnsignedProperties signatures = signatureElement.getUnsignedProperties();
		if (signatures == null)
			return currentSignature;
		UnsignedSignatureProperties counterSignatureElement = signatures.getUnsignedSignatureProperties();
		if (counterSignatureElement == null)
			return currentSignature;
		counterSignatureElement = signatureElement.getUnsignedProperties().getUnsignedSignatureProperties();
		if (counterSignatureElement == null)
			return currentSignature;

		CounterSignature[] counterSignatures = counterSignatureElement.getCounterSignatures();
		for (int i = 0; i < counterSignatures.length; i++) {
			SignatureWrapper counterSignature = buildSignatureTree(currentSignature,
					counterSignatures[i].getSignature(), dataInside, provider, ls, uri);
			currentSignature.addChild(counterSignature);
		}
		return currentSignature;
	}

	private static SignatureWrapper buildSignatureTree(byte[] pkcs7SignatureBuffer, SignatureWrapper parentSignature,
			XmlSignature paoSignature, boolean dataInside, PublicProvider provider, LocalStore ls, URI uri)
			throws ProviderException, InvalidBERException, NoSuchFieldException, ParseException, TimeStampException,
			URISyntaxException {

		Date signingTime = null;
		String signer_issuer_name = "";
		byte[] enc = null;

		enc = provider.b64ToBin(paoSignature.getKeyInfo().getX509Data().getCertificate().getValue());
		Certificate signer = (Certificate) QualifiedChecker.decode(Certificate.getTemplate(), enc);
		signer_issuer_name = NameFormat.getRFC2253(signer.getInfo().getSubject());

		QualifyingProperties obj = XmlHashes.getQualifyingProperties(paoSignature);
		SigningTime time = obj.getSignedProperties().getSignedSignatureProperties().getSigningTime();
		if (time != null) {
			signingTime = HashUtils.parseDate(
					obj.getSignedProperties().getSignedSignatureProperties().getSigningTime().getValue());
		}

		SignatureWrapper currentSignature = new SignatureWrapper(uri, signer_issuer_name, signingTime,
				paoSignature.getId());

		currentSignature.setCommitmentType(paoSignature.getCommitmentType());

		currentSignature.setSignatureBuffer(pkcs7SignatureBuffer);
		currentSignature.setParent(parentSignature);
		currentSignature.setSignatureValueId(paoSignature.getSignatureValue().getId());
		boolean isDataInside = XmlHashes.isDataInside(paoSignature);
		currentSignature.setEnveloped(isEnveloped(paoSignature));
		currentSignature.setAttachments(XmlHashes.getAttachments(paoSignature));
		if (isDataInside) {
			currentSignature.setDataInside(isDataInside);
			currentSignature.setDataInsideDescription(XmlHashes.getDataDescription(paoSignature));
		} else {
			currentSignature.setDataFileName(XmlHashes.getDataFileName(paoSignature));
		}

		String timestamp_id_array[];
		timestamp_id_array = getTimeStampIds(paoSignature);
		if (timestamp_id_array.length > 0) {
			TimeStampInfo timestamp_info = parseTimeStamp(getTimeStampToken(paoSignature, timestamp_id_array[0]));
			currentSignature.setTimeStampTime(timestamp_info.getTime());
			currentSignature.setTimeStampId(timestamp_id_array[0]);
			currentSignature.setTimeStampingCertificate((Certificate) QualifiedChecker
					.decode(Certificate.getTemplate(), timestamp_info.getCertificateBytes()), ls);
		}

		currentSignature.setCounterSignature(paoSignature.getCounterSignature());
		currentSignature.setSignatureType(paoSignature.getSignatureType());

		byte[] enc2 = provider.b64ToBin(paoSignature.getKeyInfo().getX509Data().getCertificate().getValue());
		Certificate signCertificate = (Certificate) QualifiedChecker
				.decode(Certificate.getTemplate(), enc2);
		currentSignature.setSigningCertificate(signCertificate, ls);

		QualifyingProperties signatureElement = XmlHashes.getQualifyingProperties(paoSignature);

		UnsignedProperties signatures = signatureElement.getUnsignedProperties();
		if (signatures == null)
			return currentSignature;
		UnsignedSignatureProperties counterSignatureElement = signatures.getUnsignedSignatureProperties();
		if (counterSignatureElement == null)
			return currentSignature;
		counterSignatureElement = signatureElement.getUnsignedProperties().getUnsignedSignatureProperties();
		if (counterSignatureElement == null)
			return currentSignature;

		CounterSignature[] counterSignatures = counterSignatureElement.getCounterSignatures();
		for (int i = 0; i < counterSignatures.length; i++) {
			SignatureWrapper counterSignature = buildSignatureTree(pkcs7SignatureBuffer, currentSignature,
					counterSignatures[i].getSignature(), dataInside, provider, ls, uri);
			currentSignature.addChild(counterSignature);
		}
		return currentSignature;
	}

	public static SignatureWrapper[] getSignatureTree(URI uri, LocalStore ls, Proxy proxy) throws Exception {
		ParameterValidator.assertNotNull(strings[5], uri);

		SignatureType signatureType = SignatureTypeDetector.detect(uri, proxy);
		ArrayList<SignatureWrapper> signaturesVector = new ArrayList<SignatureWrapper>();

		if (signatureType.equals(SignatureType.PKCS7) || signatureType.equals(SignatureType.PKCS7_T)
				|| signatureType.isPADES() || signatureType.equals(SignatureType.SMIME)
				|| signatureType.equals(SignatureType.SMIME_T) || signatureType.isXAdES()) {

			if (signatureType.isPADES()) {

				LinkedHashMap<String, SignerInfo> signature_elements_array = getPdfSignerInfos(uri, proxy);
				Iterator<String> s4_iterator = signature_elements_array.keySet().iterator();
				while (s4_iterator.hasNext()) {
					String keyValue = (String) s4_iterator.next();
					SignerInfo w_item = signature_elements_array.get(keyValue);
					String signer_issuer_name = QualifiedChecker.getSignerCertificate(w_item).d().g().c();
					Date signingTime = QualifiedChecker.getSigningTime(w_item);
					SignatureWrapper signature_ques = new SignatureWrapper(uri, signer_issuer_name, signingTime,
							keyValue);
					signature_ques.setDataInside(true);
					signature_ques.setDataFileName(uri.getPath());

					String timestamp_id_array[];
					timestamp_id_array = getTimeStampIds(w_item);
					if (timestamp_id_array.length > 0) {
						TimeStampInfo timestamp_info = parseTimeStamp(getTimeStampToken(w_item,
								timestamp_id_array[0]));
						signature_ques.setTimeStampTime(timestamp_info.getTime());
						signature_ques.setTimeStampId(timestamp_id_array[0]);
						signature_ques.setSignatureType(SignatureType.PAdES_T);
						signature_ques.setTimeStampingCertificate((Certificate) QualifiedChecker
								.decode(Certificate.getTemplate(),
										timestamp_info.getCertificateBytes()), ls);
					} else {
						signature_ques.setSignatureType(SignatureType.PAdES);
					}

					signature_ques.setSigningCertificate(QualifiedChecker.getSignerCertificate(w_item), ls);
					signaturesVector.add(signature_ques);
				}
				return (SignatureWrapper[]) (signaturesVector.toArray(new SignatureWrapper[signaturesVector.size()]));
			} else if (signatureType.equals(SignatureType.SMIME) || signatureType.equals(SignatureType.SMIME_T)) {

				byte[] signedData = DataReader.readData(uri);

				SignedDataParser obj = new SignedDataParser(signedData);
				if (obj == null) {
					throw new SignedDataException(strings[9]);
				}
				SignerInfo[] certificates = getSignerInfos(obj.getSignatureBuffer());

				if (certificates.length == 0) {
					throw new Exception(MessageManager.getMessage(strings[8]));
				}

				for (int i = 0; i < certificates.length; i++) {
					SignerInfo certificate = certificates[i];
					String signer_issuer_name = QualifiedChecker.getSignerCertificate(certificate).d().g().c();
					Date signingTime = QualifiedChecker.getSigningTime(certificate);

					String signatureElement = String.valueOf(i);
					SignatureWrapper signature_ques = new SignatureWrapper(uri, signer_issuer_name, signingTime,
							signatureElement);
					signature_ques.setDataInside(true);
					signature_ques.setDataFileName(obj.getFileName());
					signature_ques.setExportedData(obj.getExportedData());
					signature_ques.setSignatureBuffer(obj.getSignatureBuffer());
					signature_ques.setHashedData(obj.getHashedData());

					String timestamp_id_array[];
					timestamp_id_array = getTimeStampIds(certificate);
					if (timestamp_id_array.length > 0) {
						TimeStampInfo timestamp_info = parseTimeStamp(getTimeStampToken(certificate,
								timestamp_id_array[0]));
						signature_ques.setTimeStampTime(timestamp_info.getTime());
						signature_ques.setTimeStampId(timestamp_id_array[0]);
						signature_ques.setSignatureType(SignatureType.SMIME_T);
						signature_ques.setTimeStampingCertificate((Certificate) QualifiedChecker
								.decode(Certificate.getTemplate(),
										timestamp_info.getCertificateBytes()), ls);
					} else
						signature_ques.setSignatureType(SignatureType.SMIME);

					signature_ques.setSigningCertificate(QualifiedChecker.getSignerCertificate(certificate), ls);

					signaturesVector.add(signature_ques);
				}
				return (SignatureWrapper[]) (signaturesVector
						.toArray(new SignatureWrapper[signaturesVector.size()]));

			} else if (signatureType.isXAdES()) {
				PublicProvider provider = new PublicProvider();
				XmlSignature[] xadessig = readSignatures(uri, true);

				for (int i = 0; i < xadessig.length; i++) {
					XmlSignature paoSignature = xadessig[i];

					SignatureWrapper currentSignature = buildSignatureTree(null, paoSignature, true, provider, ls,
							uri);
					signaturesVector.add(currentSignature);
				}
				return (SignatureWrapper[]) (signaturesVector
						.toArray(new SignatureWrapper[signaturesVector.size()]));

			}
		} else {
			throw new RuntimeException(strings[1]);
		}

		if (HashUtils.isLocalFile(uri))
			org.mozilla.jss.util.e.a(true);
		else
			org.mozilla.jss.util.e.a(false);

		SignerInfo[] signature_elements_array = null;
		signature_elements_array = getSignerInfos(uri);

		for (int i = 0; i < signature_elements_array.length; i++) {
			SignerInfo w_item = signature_elements_array[i];
			String signer_issuer_name;
			signer_issuer_name = QualifiedChecker.getSignerCertificate(w_item).d().g().c();
			Date signingTime = QualifiedChecker.getSigningTime(w_item);

			String signatureElement = String.valueOf(i);
			SignatureWrapper signature_ques = new SignatureWrapper(uri, signer_issuer_name, signingTime,
					signatureElement);
			boolean isEnveloped = QualifiedChecker.isContentIncluded(w_item);
			if (isEnveloped) {
				signature_ques.setDataInside(isEnveloped);
				signature_ques.setDataInsideDescription(QualifiedChecker.getContentDescription(w_item));
			} else {
				signature_ques.setDataFileName(QualifiedChecker.getContentDescription(w_item));
			}

			String timestamp_id_array[];
			timestamp_id_array = getTimeStampIds(w_item);
			if (timestamp_id_array.length > 0) {
				TimeStampInfo timestamp_info = parseTimeStamp(getTimeStampToken(w_item, timestamp_id_array[0]));
				signature_ques.setTimeStampTime(timestamp_info.getTime());
				signature_ques.setTimeStampId(timestamp_id_array[0]);
				signature_ques.setSignatureType(SignatureType.PKCS7_T);
				signature_ques.setTimeStampingCertificate((Certificate) QualifiedChecker
						.decode(Certificate.getTemplate(), timestamp_info.getCertificateBytes()), ls);
			} else {
				signature_ques.setSignatureType(SignatureType.PKCS7);
			}

			signature_ques.setSigningCertificate(QualifiedChecker.getSignerCertificate(w_item), ls);
			signaturesVector.add(signature_ques);
		}

		return (SignatureWrapper[]) (signaturesVector.toArray(new SignatureWrapper[signaturesVector.size()]));
	}

	public static SignatureWrapper[] getSignatureTree(String fileName) throws Exception {
		return getSignatureTree(DataReader.readFromFile(fileName));
	}

	public static SignatureWrapper[] getSignatureTree(byte[] signedData) throws Exception {
		SignatureType signatureType = SignatureTypeDetector.detect(signedData);
		ArrayList<SignatureWrapper> signaturesVector = new ArrayList<SignatureWrapper>();

		if (signatureType.equals(SignatureType.PKCS7) || signatureType.equals(SignatureType.PKCS7_T)
				|| signatureType.isPADES() || signatureType.equals(SignatureType.SMIME)
				|| signatureType.equals(SignatureType.SMIME_T) || signatureType.isXAdES()) {

			if (signatureType.isPADES()) {
				LinkedHashMap<String, SignerInfo> signature_elements_array = getPdfSignerInfos(signedData);
				Iterator<String> s4_iterator = signature_elements_array.keySet().iterator();
				while (s4_iterator.hasNext()) {
					String keyValue = (String) s4_iterator.next();
					SignerInfo w_item = signature_elements_array.get(keyValue);
					String signer_issuer_name = QualifiedChecker.getSignerCertificate(w_item).d().g().c();
					Date signingTime = QualifiedChecker.getSigningTime(w_item);
					SignatureWrapper signature_ques = new SignatureWrapper(signedData, signer_issuer_name, signingTime,
							keyValue);
					signature_ques.setDataInside(true);

					String timestamp_id_array[];
					timestamp_id_array = getTimeStampIds(w_item);
					if (timestamp_id_array.length > 0) {
						TimeStampInfo timestamp_info = parseTimeStamp(getTimeStampToken(w_item,
								timestamp_id_array[0]));
						signature_ques.setTimeStampTime(timestamp_info.getTime());
						signature_ques.setTimeStampId(timestamp_id_array[0]);
						signature_ques.setSignatureType(SignatureType.PAdES_T);
						signature_ques.setTimeStampingCertificate((Certificate) QualifiedChecker
								.decode(Certificate.getTemplate(), timestamp_info.getCertificateBytes()), null);
					} else {
						signature_ques.setSignatureType(SignatureType.PAdES);
					}

					signature_ques.setSigningCertificate(QualifiedChecker.getSignerCertificate(w_item), null);
					signaturesVector.add(signature_ques);
				}
				return (SignatureWrapper[]) (signaturesVector.toArray(new SignatureWrapper[signaturesVector.size()]));
			} else if (signatureType.isXAdES()) {
				PublicProvider provider = new PublicProvider();
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				boolean scanDonw = XmlStreamUtils.scanDown(new ByteArrayInputStream(signedData), os);

				XmlSignature[] xadessig = readSignatures(signedData, scanDonw);

				for (int i = 0; i < xadessig.length; i++) {
					SignatureWrapper currentSignature = buildSignatureTree(signedData, null, xadessig[i], true,
							provider, null, null);
					signaturesVector.add(currentSignature);
				}
				return (SignatureWrapper[]) (signaturesVector
						.toArray(new SignatureWrapper[signaturesVector.size()]));

			} else if (signatureType.equals(SignatureType.SMIME) || signatureType.equals(SignatureType.SMIME_T)) {

				SignedDataParser obj = new SignedDataParser(signedData);
				if (obj == null) {
					throw new SignedDataException(strings[9]);
				}
				SignerInfo[] certificates = getSignerInfos(obj.getSignatureBuffer());

				if (certificates.length == 0) {
					throw new Exception(MessageManager.getMessage(strings[8]));
				}

				for (int i = 0; i < certificates.length; i++) {
					SignerInfo certificate = certificates[i];
					String signer_issuer_name = QualifiedChecker.getSignerCertificate(certificate).d().g().c();
					Date signingTime = QualifiedChecker.getSigningTime(certificate);

					String signatureElement = String.valueOf(i);
					SignatureWrapper signature_ques = new SignatureWrapper(signedData, signer_issuer_name, signingTime,
							signatureElement);
					signature_ques.setDataInside(true);

					signature_ques.setDataFileName(obj.getFileName());
					signature_ques.setExportedData(obj.getExportedData());
					signature_ques.setSignatureBuffer(obj.getSignatureBuffer());
					signature_ques.setHashedData(obj.getHashedData());

					String timestamp_id_array[];
					timestamp_id_array = getTimeStampIds(certificate);
					if (timestamp_id_array.length > 0) {
						TimeStampInfo timestamp_info = parseTimeStamp(getTimeStampToken(certificate,
								timestamp_id_array[0]));
						signature_ques.setTimeStampTime(timestamp_info.getTime());
						signature_ques.setTimeStampId(timestamp_id_array[0]);

						signature_ques.setSignatureType(SignatureType.SMIME_T);
						signature_ques.setTimeStampingCertificate((Certificate) QualifiedChecker
								.decode(Certificate.getTemplate(), timestamp_info.getCertificateBytes()), null);
					} else {
						signature_ques.setSignatureType(SignatureType.SMIME);
					}

					signature_ques.setSigningCertificate(QualifiedChecker.getSignerCertificate(certificate), null);
					signaturesVector.add(signature_ques);
				}
				return (SignatureWrapper[]) (signaturesVector
						.toArray(new SignatureWrapper[signaturesVector.size()]));

			}
		} else {
			throw new RuntimeException(strings[1]);
		}

		// pkcs7 - timestamped / bare

		SignerInfo[] signature_elements_array = getSignerInfos(signedData);

		for (int i = 0; i < signature_elements_array.length; i++) {
			SignerInfo w_item = signature_elements_array[i];
			String signer_issuer_name;
			signer_issuer_name = QualifiedChecker.getSignerCertificate(w_item).d().g().c();
			Date signingTime = QualifiedChecker.getSigningTime(w_item);
			String signatureElement = String.valueOf(i);
			SignatureWrapper signature_ques = new SignatureWrapper(signedData, signer_issuer_name, signingTime,
					signatureElement);

			boolean isEnveloped = QualifiedChecker.isContentIncluded(w_item);
			if (isEnveloped) {
				signature_ques.setDataInside(isEnveloped);
				signature_ques.setDataInsideDescription(QualifiedChecker.getContentDescription(w_item));
				signature_ques.setDataFileName(QualifiedChecker.getContentDescription(w_item));
			} else {
				signature_ques.setDataFileName(QualifiedChecker.getContentDescription(w_item));
			}

			String timestamp_id_array[];
			timestamp_id_array = getTimeStampIds(w_item);
			if (timestamp_id_array.length > 0) {
				TimeStampInfo timestamp_info = parseTimeStamp(getTimeStampToken(w_item, timestamp_id_array[0]));
				signature_ques.setTimeStampTime(timestamp_info.getTime());
				signature_ques.setTimeStampId(timestamp_id_array[0]);
				signature_ques.setSignatureType(SignatureType.PKCS7_T);
				signature_ques.setTimeStampingCertificate((Certificate) QualifiedChecker
						.decode(Certificate.getTemplate(), timestamp_info.getCertificateBytes()), null);
			} else {
				signature_ques.setSignatureType(SignatureType.PKCS7);
			}

			signature_ques.setSigningCertificate(QualifiedChecker.getSignerCertificate(w_item), null);
			signaturesVector.add(signature_ques);
		}

		return (SignatureWrapper[]) (signaturesVector.toArray(new SignatureWrapper[signaturesVector.size()]));
	}

	public static boolean isEnveloped(XmlSignature signature_element) {
		boolean flag1 = false;
		boolean flag2 = false;
		for (int z = 0; z < signature_element.getSignedInfo().getReferences().size(); z++) {
			String datastring = ((XmlReference) signature_element.getSignedInfo().getReferences().get(z)).getUri()
					.toString();
			if (datastring.trim().length() == 0) {
				flag1 = true;
			} else if (datastring.startsWith("")) {
				flag2 = true;
			}
		}
		if (flag1 && flag2) {
			return true;
		} else {
			return false;
		}
	}

	public static SignatureWrapper getSignature(byte[] signedData, String id) throws InvalidBERException, IOException,
			NoSuchFieldException, CryptoException, TimeStampException, ProviderException, XmlException,
			URISyntaxException, SAXException, ParseException, DOMException, XmlSecurityException, SignedDataException,
			TransformerFactoryConfigurationError, TransformerException {

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		boolean scanDonw = ParseContext.prepare(new ByteArrayInputStream(signedData), os);

		SignatureWrapper[] cmsSignatures = getSignature(signedData, null, scanDonw);

		for (int i = 0; i < cmsSignatures.length; i++) {
			if (id.equalsIgnoreCase(cmsSignatures[i].getSignatureElement())) {
				return cmsSignatures[i];
			}
		}
		return null;
	}

	public static SignatureWrapper findSignature(byte[] signedData, String id) throws InvalidBERException,
			IOException, NoSuchFieldException, CryptoException, TimeStampException, ProviderException, XmlException,
			URISyntaxException, SAXException, ParseException, DOMException, XmlSecurityException, SignedDataException,
			TransformerFactoryConfigurationError, TransformerException {

		boolean scanDonw = false;

		SignatureWrapper[] cmsSignatures = null;
		cmsSignatures = getSignature(signedData, null, scanDonw);

		for (int i = 0; i < cmsSignatures.length; i++) {
			if (id.equalsIgnoreCase(cmsSignatures[i].getSignatureElement())) {
				return cmsSignatures[i];
			}
		}

		return null;
	}

	public static SignatureWrapper[] getSignature(byte[] signedData) throws InvalidBERException, IOException,
			NoSuchFieldException, CryptoException, TimeStampException, ProviderException, XmlException,
			URISyntaxException, SAXException, ParseException, DOMException, XmlSecurityException, SignedDataException,
			TransformerFactoryConfigurationError, TransformerException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		boolean scanDonw = ParseContext.prepare(new ByteArrayInputStream(signedData), os);
		return getSignature(os.toByteArray(), null, scanDonw);
	}

	public static SignatureWrapper[] parseSignatures(byte[] signedData) throws InvalidBERException, IOException,
			NoSuchFieldException, CryptoException, TimeStampException, ProviderException, XmlException,
			URISyntaxException, SAXException, ParseException, DOMException, XmlSecurityException, SignedDataException,
			TransformerFactoryConfigurationError, TransformerException {

		boolean scanDonw = false;
		return getSignature(signedData, null, scanDonw);
	}

	public static SignatureWrapper findSignature(URI uri, String id, boolean dataInside) throws TransportException,
			IOException, InvalidBERException, NoSuchFieldException, CryptoException, TimeStampException, XmlException,
			URISyntaxException, SAXException, ProviderException, ParseException, DOMException,
			TransformerFactoryConfigurationError, TransformerException, XmlSecurityException, SignedDataException {
		return findSignature(uri, id, null, dataInside);
	}

	public static SignatureWrapper findSignature(URI uri, String id, Proxy proxy, boolean dataInside)
			throws TransportException, IOException, InvalidBERException, NoSuchFieldException, CryptoException,
			TimeStampException, XmlException, URISyntaxException, SAXException, ProviderException, ParseException,
			DOMException, XmlSecurityException, SignedDataException, TransformerFactoryConfigurationError,
			TransformerException {
		SignatureWrapper[] cmsSignatures = getSignature(uri, null, proxy, dataInside);
		for (int i = 0; i < cmsSignatures.length; i++) {
			if (id.equalsIgnoreCase(cmsSignatures[i].getSignatureElement())) {
				return cmsSignatures[i];
			}
		}

		// PAdES signatures may also be addressed by their position
		for (int i = 0; i < cmsSignatures.length; i++) {
			if (cmsSignatures[i].getSignatureType().isPADES()) {
				try {
					int pageNumber = Integer.parseInt(id);
					if (pageNumber >= cmsSignatures.length || pageNumber < 0) {
						continue;
					}
					return cmsSignatures[pageNumber];

				} catch (Exception e) {
				}
			}
		}

		return null;
	}

	public static SignatureWrapper[] getSignature(URI uri, boolean dataInside) throws TransportException,
			IOException, InvalidBERException, NoSuchFieldException, CryptoException, TimeStampException, XmlException,
			URISyntaxException, SAXException, ProviderException, ParseException, DOMException, XmlSecurityException,
			SignedDataException, TransformerFactoryConfigurationError, TransformerException {
		return getSignature(uri, null, dataInside);
	}

	public static SignatureWrapper[] getSignature(URI uri, Proxy proxy, boolean dataInside)
			throws TransportException, IOException, InvalidBERException, NoSuchFieldException, CryptoException,
			TimeStampException, XmlException, URISyntaxException, SAXException, ProviderException, ParseException,
			DOMException, XmlSecurityException, SignedDataException, TransformerFactoryConfigurationError,
			TransformerException {
		return getSignature(uri, null, proxy, dataInside);
	}

	public static SignatureWrapper[] getSignatureTree(URI uri) throws Exception {
		return getSignatureTree(uri, null);
	}

	public static SignatureWrapper[] getSignatureTree(URI uri, Proxy proxy) throws Exception {
		return getSignatureTree(uri, null, proxy);
	}

	public static TimeStampInfo parseTimeStamp(byte[] bytes) throws TimeStampException {
		return TimeStampParser.parse(bytes);
	}

	public static byte[] getTimeStampToken(SignerInfo wrapper, String id) throws CryptoException, InvalidBERException {
		try {
			OBJECT_IDENTIFIER timeStampOid = new OBJECT_IDENTIFIER(strings[0]);
			SET attributes = wrapper.getUnauthenticatedAttributes();
			for (int i = 0; i < attributes.size(); i++) {
				if (i != Integer.parseInt(id)) {
					continue;
				}
				Attribute sa = (Attribute) attributes.elementAt(i);

				ASN1Value signerInfoAttribure = sa.a_3();
				if (!((OBJECT_IDENTIFIER) signerInfoAttribure).equals(timeStampOid)) {
					continue;
				}
				ASN1Value signerInfoAttribureValue = sa.b().a(0);
				try {
					OCTET_STRING content_t = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(),
							ASN1Util.encode(signerInfoAttribureValue));
					return content_t.toByteArray();
				} catch (Exception e) {
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					signerInfoAttribureValue.encode(buffer);
					return buffer.toByteArray();
				}
			}
			return null;
		} catch (Exception e) {
			throw new CryptoException(strings[7], 1033);
		}
	}

	public static byte[] getTimeStampToken(XmlSignature paoSignature, String id)
			throws NoSuchFieldException, ProviderException {
		QualifyingProperties signatureElement = XmlHashes.getQualifyingProperties(paoSignature);
		PublicProvider provider = new PublicProvider();
		UnsignedProperties signatures = signatureElement.getUnsignedProperties();
		if (signatures != null) {
			UnsignedSignatureProperties counterSignatureElement = signatures.getUnsignedSignatureProperties();
			if (counterSignatureElement != null) {
				counterSignatureElement = signatureElement.getUnsignedProperties().getUnsignedSignatureProperties();
				if (counterSignatureElement.getSignatureTimeStamps() != null) {
					for (int i = 0; i < signatureElement.getUnsignedProperties().getUnsignedSignatureProperties()
							.getSignatureTimeStamps().size(); i++) {
						SignatureTimeStamp dso = (SignatureTimeStamp) signatureElement.getUnsignedProperties()
								.getUnsignedSignatureProperties().getSignatureTimeStamps().get(i);
						if (id == null) {
							return provider.b64ToBin(dso.getEncapsulatedTimeStamp().getValue());
						} else if (id.equals(dso.getEncapsulatedTimeStamp().getId())) {
							return provider.b64ToBin(dso.getEncapsulatedTimeStamp().getValue());
						}
						// time stamps without an id are matched by the SHA-1 hash of their content
						String hash = provider.binToB64(provider.hashMessage(
								dso.getEncapsulatedTimeStamp().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
						if (id.equals(hash)) {
							return provider.b64ToBin(dso.getEncapsulatedTimeStamp().getValue());
						}
					}
				}
			}
		}
		throw new NoSuchFieldException(strings[7]);

	}

	public static XmlSignature[] readSignatures(byte[] signedData, boolean dataInside) throws Exception {
		XMLDecoder xmldecoder = new XMLDecoder();
		XmlSignatures signatures = xmldecoder.decode(xmldecoder.parse(signedData));
		XmlSignature[] sigs = new XmlSignature[signatures.getSignatures().size()];
		sigs = (XmlSignature[]) signatures.getSignatures().toArray(sigs);

		return sigs;
	}

	public static XmlSignature[] decodeSignatures(byte[] signedData, boolean dataInside) throws XmlException,
			URISyntaxException, SAXException, IOException, DOMException, XmlSecurityException,
			TransformerFactoryConfigurationError, TransformerException {

		XMLDecoder xmldecoder = new XMLDecoder();
		XmlSignatures signatures = xmldecoder.decode(xmldecoder.parse(signedData), dataInside);
		XmlSignature[] sigs = new XmlSignature[signatures.getSignatures().size()];
		sigs = (XmlSignature[]) signatures.getSignatures().toArray(sigs);

		return sigs;

	}

	public static XmlSignature[] decodeSignatures(InputStream is, boolean dataInside) throws XmlException,
			URISyntaxException, SAXException, IOException, DOMException, XmlSecurityException,
			TransformerFactoryConfigurationError, TransformerException {

		XMLDecoder xmldecoder = new XMLDecoder();
		XmlSignatures signatures = xmldecoder.decode(xmldecoder.parse(is), dataInside);
		XmlSignature[] sigs = new XmlSignature[signatures.getSignatures().size()];
		sigs = (XmlSignature[]) signatures.getSignatures().toArray(sigs);

		return sigs;

	}

	public static XmlSignature[] readSignatures(URI uri, boolean dataInside) throws Exception {
		DataSource source = new DataSource(uri);

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		InputStream in = source.getInputStream();

		boolean scanDonw;
		if (dataInside) {
			scanDonw = XmlStreamUtils.scanDown(in, buffer);
		} else {
			scanDonw = ParseContext.prepare(in, buffer);
		}
		in.close();

		return readSignatures(buffer.toByteArray(), scanDonw);
	}

	public static XmlSignature[] decodeSignatures(URI uri, boolean dataInside) throws TransportException,
			XmlException, URISyntaxException, SAXException, IOException, DOMException, XmlSecurityException,
			TransformerFactoryConfigurationError, TransformerException {
		DataSource source = new DataSource(uri);

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		InputStream in = source.getInputStream();

		boolean scanDonw;
		if (dataInside) {
			scanDonw = XmlStreamUtils.scanDown(in, buffer);
		} else {
			scanDonw = ParseContext.prepare(in, buffer);
		}
		in.close();

		return decodeSignatures(buffer.toByteArray(), scanDonw);
	}

	public static XmlSignature[] decodeSignatures(URI uri, Proxy proxy, boolean dataInside)
			throws TransportException, XmlException, URISyntaxException, SAXException, IOException, DOMException,
			XmlSecurityException, TransformerFactoryConfigurationError, TransformerException {
		DataSource source = new DataSource(uri, proxy);

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		InputStream in = source.getInputStream();
		boolean scanDonw;
		if (dataInside) {
			scanDonw = XmlStreamUtils.scanDown(in, buffer);
		} else {
			scanDonw = ParseContext.prepare(in, buffer);
		}
		in.close();

		return decodeSignatures(buffer.toByteArray(), scanDonw);
	}

	public static SignerInfo[] getSignerInfos(byte[] signature) throws InvalidBERException {
		ContentInfo content_info = (ContentInfo) ASN1Util
				.decode(ContentInfo.getTemplate(), signature);
		return getSignerInfos((SignedData) content_info.getInterpretedContent());
	}

	private static SignerInfo[] getSignerInfos(SignedData signed_data) {
		int count = signed_data.h().a_3();
		SignerInfo[] certificates = new SignerInfo[count];

		for (int i = 0; i < certificates.length; i++) {
			certificates[i] = (SignerInfo) signed_data.h().a(i);
		}
		return certificates;
	}

	public static SignerInfo[] getSignerInfos(URI uri) throws InvalidBERException, TransportException, URISyntaxException {
		if (!HashUtils.isLocalFile(uri)) {
			byte[] contentInfoBytes = DataReader.readData(uri);

			org.mozilla.jss.util.e.a(false);

			return getSignerInfos(contentInfoBytes);
		} else {
			try {
				URI targetUri = new URI(uri.getScheme(), uri.getHost(), uri.getPath(), null);
				org.mozilla.jss.util.e.a(true);
				FileInputStream fin = new FileInputStream(new File(targetUri));
				SignerInfo[] result = getSignerInfos(fin);
				fin.close();
				return result;
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
	}

	public static SignerInfo[] getSignerInfos(FileInputStream in) throws InvalidBERException {
		BufferedInputStream ins = new BufferedInputStream(in);

		ContentInfo content_info = (ContentInfo) ASN1Util
				.decode(ContentInfo.getTemplate(), ins);
		SignerInfo[] toReturn = getSignerInfos((SignedData) content_info.getInterpretedContent());
		try {
			ins.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return toReturn;
	}

	public static LinkedHashMap<String, SignerInfo> getPdfSignerInfos(URI uri, Proxy proxy)
			throws TransportException, IOException, InvalidBERException {
		LinkedHashMap<String, SignerInfo> certificatesMap = new LinkedHashMap<String, SignerInfo>();

		HardwareProviderConfig hwpk = new HardwareProviderConfig(uri, proxy);
		ArrayList<String> readers = hwpk.getNames();
		for (int i = readers.size() - 1; i >= 0; i--) {
			String readerName = readers.get(i);
			byte[] cert_data = hwpk.getContent(readerName);
			SignerInfo[] certificates = getSignerInfos(cert_data);
			if (certificates.length == 1) {
				certificatesMap.put(readerName.toLowerCase(), certificates[0]);
			}
		}

		hwpk.close();
		return certificatesMap;
	}

	public static LinkedHashMap<String, SignerInfo> getPdfSignerInfos(byte[] content) throws IOException, InvalidBERException {
		LinkedHashMap<String, SignerInfo> certificatesMap = new LinkedHashMap<String, SignerInfo>();

		HardwareProviderConfig hwpk = new HardwareProviderConfig(content);
		ArrayList<String> readers = hwpk.getNames();
		for (int i = readers.size() - 1; i >= 0; i--) {
			String readerName = readers.get(i);
			byte[] cert_data = hwpk.getContent(readerName);
			SignerInfo[] certificates = getSignerInfos(cert_data);
			if (certificates.length == 1) {
				certificatesMap.put(readerName.toLowerCase(), certificates[0]);
			}
		}

		hwpk.close();
		return certificatesMap;
	}

	public static SignerInfo[] getSignerInfos(URI uri, Proxy proxy) throws Exception {
		byte[] contentInfoBytes = DataReader.readData(uri, proxy);
		return getSignerInfos(contentInfoBytes);
	}

	public static byte[] getOctetStringValue(SignerInfo terminalCert) throws Exception {
		try {
			return ((OCTET_STRING) terminalCert.getSignedData().getContentInfo().getInterpretedContent()).toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public static String[] getTimeStampIds(XmlSignature paoSignature)
			throws NoSuchFieldException, ProviderException {
		ArrayList<String> vector = new ArrayList<String>();
		QualifyingProperties signatureElement = XmlHashes.getQualifyingProperties(paoSignature);
		PublicProvider provider = null;
		UnsignedProperties signatures = signatureElement.getUnsignedProperties();

		if (signatures == null)
			return vector.toArray(new String[vector.size()]);
		UnsignedSignatureProperties counterSignatureElement = signatures.getUnsignedSignatureProperties();
		if (counterSignatureElement == null)
			return vector.toArray(new String[vector.size()]);
		counterSignatureElement = signatureElement.getUnsignedProperties().getUnsignedSignatureProperties();
		if (counterSignatureElement.getSignatureTimeStamps() != null) {
			for (int i = 0; i < signatureElement.getUnsignedProperties().getUnsignedSignatureProperties()
					.getSignatureTimeStamps().size(); i++) {
				SignatureTimeStamp dso = (SignatureTimeStamp) signatureElement.getUnsignedProperties()
						.getUnsignedSignatureProperties().getSignatureTimeStamps().get(i);
				String id = dso.getEncapsulatedTimeStamp().getId();
				if (id == null) {
					provider = provider == null ? new PublicProvider() : provider;
					id = provider.binToB64(provider.hashMessage(dso.getEncapsulatedTimeStamp().getValue().getBytes(),
							SupportedDigestAlgorithm.SHA1));
				}
				vector.add(id);
			}
		}
		String[] ids = vector.toArray(new String[vector.size()]);
		return ids;
	}

	public static String[] getTimeStampIds(SignerInfo wrapper) {
		ArrayList<String> vector = new ArrayList<String>();
		OBJECT_IDENTIFIER antib_oid = new OBJECT_IDENTIFIER(strings[0]);
		SET attributes = wrapper.getUnauthenticatedAttributes();

		if (attributes == null)
			return vector.toArray(new String[vector.size()]);

		for (int i = 0; i < attributes.size(); i++) {
			boolean isTimestamped = ((Attribute) attributes.elementAt(i)).getType().equals(antib_oid);
			if (isTimestamped) {
				vector.add(String.valueOf(i));
			}
		}

		String[] ids = vector.toArray(new String[vector.size()]);
		return ids;
	}

	private static XmlSignature findSignatureByValueId(XmlSignature signature_element, String ref_id)
			throws NoSuchFieldException {
		if (signature_element.getSignatureValue().getId().equals(ref_id)) {
			return signature_element;
		}

		QualifyingProperties signatureElement = XmlHashes.getQualifyingProperties(signature_element);
		UnsignedProperties signatures = signatureElement.getUnsignedProperties();

		if (signatures == null)
			return null;
		UnsignedSignatureProperties counterSignatureElement = signatures.getUnsignedSignatureProperties();
		if (counterSignatureElement == null)
			return null;
		counterSignatureElement = signatureElement.getUnsignedProperties().getUnsignedSignatureProperties();
		if (counterSignatureElement == null)
			return null;

		CounterSignature[] counterSignatures = counterSignatureElement.getCounterSignatures();
		XmlSignature counter_signature_item;
		for (int i = 0; i < counterSignatures.length; i++) {

			counter_signature_item = findSignatureByValueId(counterSignatures[i].getSignature(), ref_id);
			if (counter_signature_item == null) {
				continue;
			}
			return counter_signature_item;
		}
		return null;
	}

	private static SignatureWrapper findSignatureWrapper(SignatureWrapper signature, String signatureElementId) {
		if (signature.getSignatureElement().equals(signatureElementId)) {
			return signature;
		} else {
			SignatureWrapper result;
			for (int i = 0; i < signature.getChilds().length; i++) {
				result = findSignatureWrapper(signature.getChilds()[i], signatureElementId);
				if (result == null) {
					continue;
				}
				return result;
			}
		}
		return null;
	}

	public static SignatureReference getSignatureReference(URI sigfile, LocalStore ls) throws Exception {
		return getSignatureReference(sigfile, ls, null);
	}

	public static SignatureReference getSignatureReference(URI sigfile, LocalStore ls, Proxy optionalProxy)
			throws Exception {

		ParameterValidator.assertNotNull(strings[5], sigfile);

		SignatureType signatureType = SignatureTypeDetector.detect(sigfile, optionalProxy);
		ArrayList<SignatureWrapper> signaturesVector = new ArrayList<SignatureWrapper>();

		if (signatureType.equals(SignatureType.PKCS7) || signatureType.equals(SignatureType.PKCS7_T)
				|| signatureType.isXAdES()) {
			if (signatureType.isXAdES()) {
				PublicProvider provider = new PublicProvider();
				XmlSignature[] xadessig = readSignatures(sigfile, true);
				for (int i = 0; i < xadessig.length; i++) {
					SignatureWrapper currentSignature = buildSignatureTree(null, xadessig[i], true, provider, ls,
							sigfile);
					signaturesVector.add(currentSignature);
				}
				XmlSignature sign_element = null;
				for (int i = 0; i < xadessig.length; i++) {
					sign_element = findSignatureByValueId(xadessig[i], sigfile.getFragment());
					if (sign_element != null) {
						break;
					}
				}
				if (sign_element == null) {
					throw new IllegalArgumentException(strings[3] + sigfile.getFragment());
				}

				SignatureWrapper sw = null;
				for (int i = 0; i < signaturesVector.size(); i++) {
					sw = findSignatureWrapper(signaturesVector.get(i), sign_element.getId());
					if (sw != null) {
						break;
					}
				}

				if (sw == null) {
					throw new IllegalArgumentException(strings[6] + sign_element.getId());
				}
				String refid = new String(
						XmlHashes.serialize(sign_element.getSignatureValue().getElement()),
						strings[4]);
				SignatureReference dataResource = new SignatureReference(sw, refid);
				return dataResource;
			} else {
				throw new org.mozilla.jss.util.c(strings[2]);

			}

		} else {
			throw new RuntimeException(strings[1]);
		}
	}
}
