/*
 * Reads electronic signatures held in PKCS7/CMS, S/MIME, XAdES, PAdES and ELS containers from byte
 * arrays, files or URIs, describes each signer as a SignatureWrapper, and later pulls the signed
 * content back out of such a wrapper. Each getSignature or getSignatureTree entry point first lets
 * SignatureTypeDetector classify the input, then takes one format branch: ASN.1 SignerInfos are
 * decoded with JSS, XML signatures go through ParseContext and XMLDecoder into SignedDocument
 * roots, and PDF signatures are read field by field. Time stamps are found with
 * getTimeStampIndexes or getTimeStampIds, fetched with getElementValue and parsed with
 * decodeTimeStamp, in that order. The element stored on a wrapper, a signer index or an XML Id, is
 * what getSignatureStream, getSignatureBytes and writeSignatureData use to find the same signer
 * again after re-parsing the source. The only shared state is the STRINGS table, built once when
 * the class loads.
 */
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
import org.mozilla.jss.util.NotImplementedException;
import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.cms.CertificatePaths;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SignatureTypeDetector;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CounterSignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.smime.SmimeException;
import pl.com.galmelix.smime.SmimeMessage;
import pl.com.galmelix.transport.DataContainer;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataSource;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.x509.CodedException;
import pl.com.galmelix.x509.TimeStampClient;
import pl.com.galmelix.tsp.TimeStampException;
import pl.com.galmelix.validation.Assertions;
import pl.com.galmelix.xml.ParseContext;
import pl.com.galmelix.xml.SourceFile;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.document.SignedDocument;
import pl.com.galmelix.xml.document.SignedDocumentSet;
import pl.com.galmelix.xml.document.SignedPart;
import pl.com.galmelix.xml.elements.Algorithm;
import pl.com.galmelix.xml.elements.XmlRequest;
import pl.com.galmelix.xml.parser.Option;
import pl.com.galmelix.xml.block.SignedProperties;
import pl.com.galmelix.xml.tasks.SigningTime;
import pl.com.galmelix.xml.elements.Footer2;
import pl.com.galmelix.xml.elements.XmlBlock;
import org.apache.xml.security.parser.XMLParserException;

/**
 * Signature helper class.
 *
 */
public class SignatureHelper
{
  /**
   * Built once at class initialisation by running decode over each literal; the entries are used
   * below by index: position 1 as a charset name, position 9 as an object identifier string,
   * positions 2 and 10 as names handed to Assertions.notNull, position 7 as a MessageManager key,
   * and the rest as exception message texts. Reordering the entries changes every one of those
   * uses.
   */
  private static final String[] STRINGS = {
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode("")
  };

  // Strings are stored XOR-ed with a repeating five-value key
  private static String decode(String encoded)
  {
    // toCharArray returns a fresh array, so the literal passed in is left untouched while its
    // characters are rewritten in place.
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // The key for a character depends only on its position modulo 5: positions 0, 5, 10 use the
      // first case, position 7 uses case 2 because 7 % 5 is 2, and position 4 falls through to the
      // default.
      switch (i % 5)
      {
        case 0:
          key = 40;
          break;
        case 1:
          key = 86;
          break;
        case 2:
          key = 103;
          break;
        case 3:
          key = 7;
          break;
        default:
          key = 27;
          break;
      }
      // XOR with the same key is its own inverse, so running this routine on its own output gives
      // back the input; the cast back to char keeps the result in the 16-bit char range.
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning makes equal decoded texts share one String instance, so identity comparisons
    // between them hold.
    return new String(chars).intern();
  }

  /**
   * Returns the certificate chain that CertificatePaths.getCertificatePath builds for the given
   * certificate, using the local store; the third argument is handed over as null and any decoding
   * or lookup failure propagates as the declared checked exceptions.
   */
  public static CertificateInfoWrapper[] getCertificateInfos(CertificateInfoWrapper certificate,
                                                             LocalStore localStore)
    throws InvalidBERException, NoSuchFieldException, CryptoException
  {
    return CertificatePaths.getCertificatePath(certificate,
                                               localStore,
                                               null);
  } // getCertificateInfos

  /**
   * Returns the content embedded in the signature that the wrapper names, re-parsing the wrapper's
   * signature file when it has one and otherwise its in-memory buffer. The result stays null when
   * the content is detached, when no XML signature carries the wrapper's element as Id, or when no
   * branch handles the wrapper's format.
   */
  public static DataContainer getSignatureStream(SignatureWrapper signature)
    throws InvalidBERException, TransportException, CryptoException,
           XmlException, URISyntaxException, SAXException,
           IOException, ProviderException, XMLParserException,
           DOMException, TransformerFactoryConfigurationError, TransformerException
  {
    DataContainer                   result;
    boolean                         parseOption;
    SignerInfo[] signerInfos;

    result = null;

    // PKCS7 signatures are selected through isPKCS7 here, while getSignatureBytes and
    // writeSignatureData test the PKCS7 and PKCS7_T types directly.
    if (signature.isPKCS7())
    {
      // The element holds the signer position that getSignature stored as a decimal string, such
      // as "0" for the first SignerInfo; a non-numeric element throws NumberFormatException and a
      // position past the last signer throws ArrayIndexOutOfBoundsException.
      int signatureIndex = Integer.valueOf(signature.getSignatureElement());
      // Reading from the file goes through readSignerInfos, which may stream large files; the
      // buffer path decodes the whole ContentInfo from memory.
      signerInfos = (signature.getSignatureFile() != null) ? readSignerInfos(signature.getSignatureFile())
                                                            : getSignerInfos(signature.getSignatureBuffer());

      // Detached content is not part of the signature, so nothing is returned for it.
      if(signature.isDataInside())
      {
        result = CertificatePaths.getContentStream(signerInfos[signatureIndex]);
      }
    }
    else
        if (signature.isPAdES())
        {
            ;
        }
        else
            if (signature.isSMIME())
            {
              // S/MIME content was already extracted into the wrapper by getSignature, so no
              // re-parsing happens here.
              if(signature.isDataInside())
              {
                result = new DataContainer(new DataSource(signature.getExportedData()));
              }
            }
            else
                        if (signature.isXAdES())
                        {
                          SignedDocument[]                xadesRoots;

                          // A file is prepared with the normal, not the large, ParseContext path
                          // because false is passed as the flag.
                          if(signature.getSignatureFile() != null)
                          {
                            xadesRoots =
                                  fetchSignatureGroupsDirect(signature.getSignatureFile(), false);
                          }
                          else
                          {
                            // The buffer is first run through ParseContext.prepare, and the
                            // prepared bytes written to byteStream, together with the flag prepare
                            // returns, are what gets parsed.
                            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

                              parseOption = ParseContext.prepare(new ByteArrayInputStream(
                                                      signature.getSignatureBuffer()), byteStream);
                              xadesRoots =
                                  parseSignatureGroupsDirect(byteStream.toByteArray(),
                                                        parseOption);
                          }
                          // Find the requested signature

                          for(int i=0; i < xadesRoots.length; i++)
                          {
                            // Matches the root's Id exactly and case-sensitively against the
                            // element, which for XAdES wrappers is the Id getSignature stored;
                            // getSignatureByElement instead compares ignoring case.
                            if(xadesRoots[i].getId().equals(signature.getSignatureElement()))
                            {
                              if(signature.isDataInside())
                              {
                                // Resources that CryptoUtils does not consider large are
                                // materialised fully in memory; large ones go through files
                                // instead.
                                if(!CryptoUtils.isLargeResource(signature.getSignatureFile()))
                                {
                                  byte[] buffer = null;

                                  // When the signed content sits in a separate file it is held
                                  // base64-encoded, so it is decoded to raw bytes before wrapping.
                                  if(xadesRoots[i].hasContentFile())
                                  {
                                    SourceFile sourceFile =
                                        new SourceFile(xadesRoots[i].getContentSource());
                                    PublicProvider provider = new PublicProvider();
                                    buffer = provider.b64ToBin(sourceFile.getFile());
                                  }
                                  else
                                  {
                                    // Otherwise the content is taken from the XML signature
                                    // itself.
                                    buffer = XmlUtils.getData(xadesRoots[i]);
                                  }

                                  result = new DataContainer(new DataSource(buffer));
                                }
                                else
                                if(xadesRoots[i].hasContentFile())
                                {
                                  SourceFile sourceFile =
                                      new SourceFile(xadesRoots[i].getContentSource());
                                  // For a large resource the base64 content file is decoded into a
                                  // new temporary file and the encoded source is deleted
                                  // afterwards; the returned container points at the temporary
                                  // file, which the caller is then responsible for.
                                  File tempFile = CryptoUtils.createTempFile();
                                  new PublicProvider().b64ToBin(sourceFile.getFile(), tempFile);
                                  sourceFile.getFile().delete();
                                  result = new DataContainer(new DataSource(tempFile.toURI()));
                                }
                                else
                                {
                                  // Large inline content is exposed through the file
                                  // XmlUtils.getDataFile provides rather than as a byte array.
                                  result = new DataContainer(new DataSource(
                                      XmlUtils.getDataFile(xadesRoots[i]).toURI()));
                                }
                              }
                              // Stops at the first root whose Id matched, so with duplicate Ids
                              // only the earliest root is used.
                              break;
                            }
                          }
                        }
                        else
                        if (signature.getSignatureType().matches(SignatureType.ELS))
                        {
                          // ELS follows the same index rule as PKCS7, but the content is read as a
                          // byte array through CertificatePaths.getContent instead of a stream.
                          int signatureIndex = Integer.valueOf(signature.getSignatureElement());

                          signerInfos = (signature.getSignatureFile() != null) ? readSignerInfos(signature.getSignatureFile())
                                                                                        : getSignerInfos(signature.getSignatureBuffer());

                          if(signature.isDataInside())
                          {
                            result = new DataContainer(new DataSource(CertificatePaths.getContent(signerInfos[signatureIndex])));
                          }
                        }

    return (result);
  } // getSignatureStream

  /**
   * Same lookup as getSignatureStream but returns the content as one byte array, with no
   * large-resource branch and no PAdES case; the result is null when the content is detached, the
   * element matches nothing, or the type is not handled.
   */
  public static byte[] getSignatureBytes(SignatureWrapper signature)
    throws InvalidBERException, TransportException, CryptoException,
           XmlException, URISyntaxException, SAXException,
           IOException, ProviderException, XMLParserException,
           DOMException, TransformerFactoryConfigurationError, TransformerException
  {
    byte[]                          result;
    boolean                         parseOption;
    SignerInfo[] signerInfos;

    result = null;

    // Both the plain and the time-stamped variant of PKCS7 are accepted, because getSignature
    // upgrades the type to PKCS7_T when a time stamp is present.
    if (signature.getSignatureType().matches(SignatureType.PKCS7) ||
        signature.getSignatureType().matches(SignatureType.PKCS7_T))
    {
      // The element must be the decimal signer position; see getSignatureStream for what happens
      // on a bad value.
      int signatureIndex = Integer.valueOf(signature.getSignatureElement());
      signerInfos = (signature.getSignatureFile() != null) ? readSignerInfos(signature.getSignatureFile())
                                                            : getSignerInfos(signature.getSignatureBuffer());

      if(signature.isDataInside())
      {
        result = CertificatePaths.getContent(signerInfos[signatureIndex]);
      }
    }
    else
        if (signature.getSignatureType().matches(SignatureType.SMIME) ||
            signature.getSignatureType().matches(SignatureType.SMIME_T))
        {
          if(signature.isDataInside())
          {
            // S/MIME content comes from the exported data captured when the wrapper was built.
            result = signature.getExportedData();
          }
        }
        else
                if (signature.isXAdES())
                {
                  SignedDocument[]                xadesRoots;

                  // The XML is re-parsed either from the wrapper's file or from its buffer after
                  // ParseContext.prepare, exactly as in getSignatureStream, so the Ids found match
                  // the ones stored.
                  if(signature.getSignatureFile() != null)
                  {
                    xadesRoots =
                          fetchSignatureGroupsDirect(signature.getSignatureFile(), false);
                  }
                  else
                  {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

                        parseOption = ParseContext.prepare(new ByteArrayInputStream(
                                                signature.getSignatureBuffer()), byteStream);
                        xadesRoots =
                            parseSignatureGroupsDirect(byteStream.toByteArray(),
                                                        parseOption);
                  }
                  // Find the requested signature

                  for(int i=0; i < xadesRoots.length; i++)
                  {
                    if(xadesRoots[i].getId().equals(signature.getSignatureElement()))
                    {
                      if(signature.isDataInside())
                      {
                        // Content kept in a separate base64 file is decoded into memory; in this
                        // method the encoded source file is left in place.
                        if(xadesRoots[i].hasContentFile())
                        {
                          SourceFile sourceFile =
                                new SourceFile(xadesRoots[i].getContentSource());
                          PublicProvider provider = new PublicProvider();
                          result = provider.b64ToBin(sourceFile.getFile());
                        }
                        else
                        {
                          result = XmlUtils.getData(xadesRoots[i]);
                        }
                      }
                      // Only the first root with a matching Id is examined.
                      break;
                    }
                  }
                }
                else
                if (signature.getSignatureType().matches(SignatureType.ELS))
                {
                  // ELS content is fetched by signer position like PKCS7.
                  int signatureIndex = Integer.valueOf(signature.getSignatureElement());

                  signerInfos = (signature.getSignatureFile() != null) ? readSignerInfos(signature.getSignatureFile())
                                                                                : getSignerInfos(signature.getSignatureBuffer());

                  if(signature.isDataInside())
                  {
                    result = CertificatePaths.getContent(signerInfos[signatureIndex]);
                  }
                }

    return (result);
  } // getSignatureBytes

  /**
   * Writes the embedded content of the wrapper's signature to the given file; when the content is
   * detached, the element matches no XML root, or the type is not handled, nothing is written and
   * the file is not touched.
   */
  public static void writeSignatureData(SignatureWrapper signature, File file)
    throws InvalidBERException, TransportException, CryptoException,
           XmlException, URISyntaxException, SAXException,
           IOException, ProviderException, XMLParserException,
           DOMException, TransformerFactoryConfigurationError, TransformerException
  {
    boolean                         parseOption;
    SignerInfo[] signerInfos;

    if (signature.getSignatureType().matches(SignatureType.PKCS7) ||
        signature.getSignatureType().matches(SignatureType.PKCS7_T))
    {
      int signatureIndex = Integer.valueOf(signature.getSignatureElement());
      signerInfos = (signature.getSignatureFile() != null) ? readSignerInfos(signature.getSignatureFile())
                                                            : getSignerInfos(signature.getSignatureBuffer());

      if(signature.isDataInside())
      {
        // The content container may be backed either by a temporary file or by a stream, and the
        // two cases are written differently.
        DataContainer dataStream = CertificatePaths.getContentStream(signerInfos[signatureIndex]);
        File tempFile = dataStream.getFile();
        if(tempFile != null)
        {
          // File-backed content is copied into the target, and the temporary file is only marked
          // for deletion when the JVM exits, so it stays on disk until then.
          DataWriter.writeToFile(file, dataStream.getFile());
          dataStream.getFile().deleteOnExit();
        }
        else
        {
          // Stream-backed content is written straight into the target file.
          tempFile = file;

          DataWriter.writeToFile(tempFile, dataStream.getStream());
        }
      }
    }
    else
    if (signature.getSignatureType().matches(SignatureType.SMIME) ||
        signature.getSignatureType().matches(SignatureType.SMIME_T))
    {
      if(signature.isDataInside())
      {
        // S/MIME content is the exported data captured when the wrapper was built.
        DataWriter.writeToFile(file, signature.getExportedData());
      }
    }
    else
        if (signature.isXAdES())
        {
          SignedDocument[]                xadesRoots;

          if(signature.getSignatureFile() != null)
          {
            xadesRoots =
                  fetchSignatureGroupsDirect(signature.getSignatureFile(), false);
          }
          else
          {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

                parseOption = ParseContext.prepare(new ByteArrayInputStream(
                                        signature.getSignatureBuffer()), byteStream);
                xadesRoots =
                    parseSignatureGroupsDirect(byteStream.toByteArray(),
                                                parseOption);
          }
          // Find the requested signature

          for(int i=0; i < xadesRoots.length; i++)
          {
            if(xadesRoots[i].getId().equals(signature.getSignatureElement()))
            {
              if(signature.isDataInside())
              {
                if(xadesRoots[i].hasContentFile())
                {
                  SourceFile sourceFile =
                        new SourceFile(xadesRoots[i].getContentSource());
                  PublicProvider provider = new PublicProvider();
                  // Decodes the base64 content file directly into the target file and then deletes
                  // the encoded source.
                  provider.b64ToBin(sourceFile.getFile(), file);
                  sourceFile.getFile().delete();
                }
                else
                {
                  // Inline XML content is serialised as bytes into the target file.
                  DataWriter.writeToFile(file, XmlUtils.getData(xadesRoots[i]));
                }
              }
              break;
            }
          }
        }
        else
        if (signature.getSignatureType().matches(SignatureType.ELS))
        {
          // ELS content is read by signer position and written as a byte array.
          int signatureIndex = Integer.valueOf(signature.getSignatureElement());

          signerInfos = (signature.getSignatureFile() != null) ? readSignerInfos(signature.getSignatureFile())
                                                                        : getSignerInfos(signature.getSignatureBuffer());

          if(signature.isDataInside())
          {
            DataWriter.writeToFile(file, CertificatePaths.getContent(signerInfos[signatureIndex]));
          }
        }
  } // writeSignatureData

  /** Writes the signed data (dataKey null) or the data of the signature's reference named by dataKey to file. */
  public static void saveSignedData(SignatureWrapper signature, File file, String dataKey)
    throws InvalidBERException, TransportException, CryptoException,
           XmlException, URISyntaxException, SAXException,
           IOException, ProviderException, XMLParserException,
           DOMException, TransformerFactoryConfigurationError, TransformerException
  {
    // A null key means the signature's own signed content, handled by writeSignatureData.
    if (dataKey == null)
    {
      writeSignatureData(signature, file);
      return;
    }
    // Takes the first reference whose data key equals dataKey; when none matches the method
    // returns without writing and without raising an error.
    for (ReferenceWrapper reference : signature.getReferenceWrappers())
    {
      if (dataKey.equals(reference.getDataKey()))
      {
        // Inline reference data is written as held; otherwise the data is read from the
        // reference's location through DataReader.
        DataWriter.writeToFile(file, reference.isDataInside() ? reference.getData()
                                                              : DataReader.readData(reference.getDataLocation()));
        return;
      }
    }
  } // saveSignedData

  /**
   * Parses a signature container held in memory and returns one wrapper per signer, in the order
   * the container lists them. isCMS1 is used only as the flag for the XAdES parser, and the local
   * store is handed to every certificate setter so certificates can be resolved against it.
   */
  public static SignatureWrapper[] getSignature(byte[] buffer, LocalStore localStore, boolean isCMS1)
    throws InvalidBERException, IOException, NoSuchFieldException, CryptoException,
           TimeStampException, ProviderException, XmlException,
           URISyntaxException, SAXException, ParseException,
           DOMException, XMLParserException, SmimeException, TransformerFactoryConfigurationError, TransformerException
  {
    String                                  signingCN;
    Date                                   signingTime;
    ArrayList<SignatureWrapper> signList;
    PublicProvider                  jssProvider;
    SignatureType                   sigType;
    SignatureWrapper[] resultTable;

    // The buffer is checked by Assertions.notNull before any format detection runs.
    Assertions.notNull(STRINGS[10], buffer);

    // Recognize signature type and parse its structure
    sigType = SignatureTypeDetector.detect(buffer);

    signList = new ArrayList<SignatureWrapper>();

    // PKCS7

    if ((sigType.matches(SignatureType.PKCS7)) ||
        (sigType.matches(SignatureType.PKCS7_T)))
    {
      // The whole buffer is decoded as a CMS ContentInfo holding SignedData.
      SignerInfo[] signerInfos =
          getSignerInfos(buffer);
      for(int i=0; i < signerInfos.length; i++)
      {
        // The signer's name is the subject of the signing certificate, formatted as an RFC 2253
        // distinguished name.
        signingCN = NameFormat.getRFC2253(CertificatePaths.getSigningCertificate(
                 signerInfos[i]).getInfo().getSubject());

        // The signing time comes from the SignerInfo through ASN1Utils.getDate.
        signingTime = ASN1Utils.getDate(
            signerInfos[i]);

        // The element is the signer's position as a string ("0", "1", ...); getSignatureStream and
        // its siblings parse it back, so the SignerInfo order must be the same when the container
        // is decoded again.
        SignatureWrapper signatureWrapper = new SignatureWrapper(
            buffer,
            signingCN,
            signingTime,
            String.valueOf(i));

        // Embedded content records its description, while detached content records the same
        // description as the expected data file name.
        if (CertificatePaths.isDataInside(
            signerInfos[i]))
        { signatureWrapper.setDataInside(CertificatePaths.isDataInside(
              signerInfos[i]));
          signatureWrapper.setDataInsideDescription(
              CertificatePaths.getDataDescription(
                  signerInfos[i]));
        } else
        {
          signatureWrapper.setDataFileName(
              CertificatePaths.getDataDescription(
                  signerInfos[i]));
        }
        // is timestamping present
        String[] timeStampIndexes = getTimeStampIndexes(signerInfos[i]);
        // Only the first time-stamp attribute is used, and its attribute position becomes the
        // time-stamp id; the type becomes PKCS7_T whenever a time stamp is actually found,
        // whatever the detector reported.
        if (timeStampIndexes.length>0)
        { byte[] cmsTS = getElementValue(
              signerInfos[i],
              timeStampIndexes[0]);
          TimeStampInfo timeStamp = decodeTimeStamp(
              cmsTS);
          signatureWrapper.setTimeStampTime(timeStamp.getTime());
          signatureWrapper.setTimeStampId(timeStampIndexes[0]);
          signatureWrapper.setSignatureType(SignatureType.PKCS7_T);
          // The time-stamping certificate arrives as encoded bytes inside the time-stamp info and
          // is decoded with the JSS Certificate template.
          signatureWrapper.setTimeStampingCertificate(
              (Certificate) (ASN1Utils.decode(Certificate.getTemplate(), timeStamp.getCertificate())),
              localStore);
        } else
        {
          signatureWrapper.setSignatureType(SignatureType.PKCS7);
        }
        // The signing certificate is attached last, with the local store for resolving it.
        signatureWrapper.setSigningCertificate(
            CertificatePaths.getSigningCertificate(
                signerInfos[i]),
            localStore);

        signList.add(signatureWrapper);
      }
    }
    else

    //S/MIME CMS message
    if (sigType.matches(SignatureType.SMIME) ||
        sigType.matches(SignatureType.SMIME_T))
    {
      // The MIME message is parsed first; its CMS part is then decoded like a PKCS7 container.
      SmimeMessage smimeSigData      = new SmimeMessage(buffer);

      if (smimeSigData == null)
      { throw new SmimeException(STRINGS[6]);
      }

      // Add PKCS7 signatures data
      SignerInfo[] signerInfos =
								getSignerInfos(smimeSigData.getSignedData());

      // One wrapper per signer; each records the whole buffer, not just the CMS part, as its
      // source.
      for(int i=0; i < signerInfos.length; i++)
      { signingCN   = NameFormat.getRFC2253(CertificatePaths.getSigningCertificate(signerInfos[i]).getInfo().getSubject());
        signingTime = ASN1Utils.getDate(signerInfos[i]);

        SignatureWrapper signatureWrapper =
            new SignatureWrapper(
              buffer,
              signingCN,
              signingTime,
              String.valueOf(i));

        // S/MIME has only data inside
        signatureWrapper.setDataInside(true);
        // Every signer of the message receives the same message-level values: file name, exported
        // content, hash, and the CMS bytes as its signature buffer, so later lookups by signer
        // position decode that CMS part.
        signatureWrapper.setDataFileName(smimeSigData.getFileName());
        signatureWrapper.setExportedData(smimeSigData.getExportedData());
        signatureWrapper.setDataHash(smimeSigData.getHashedData());
        signatureWrapper.setSignatureBuffer(smimeSigData.getSignedData());

        String[] timeStampIndexes = getTimeStampIndexes(signerInfos[i]);
        // Time-stamp handling mirrors the PKCS7 branch but sets SMIME_T.
        if (timeStampIndexes.length>0)
        { byte[] smimeTS =
            getElementValue(
              signerInfos[i],
              timeStampIndexes[0]);
          TimeStampInfo timeStamp =
                          decodeTimeStamp(smimeTS);
          signatureWrapper.setTimeStampTime(timeStamp.getTime());
          signatureWrapper.setTimeStampId(timeStampIndexes[0]);
          signatureWrapper.setSignatureType(SignatureType.SMIME_T);
          signatureWrapper.setTimeStampingCertificate(
            (Certificate) ASN1Utils.decode(Certificate.getTemplate(), timeStamp.getCertificate()),
            localStore);
        } else
        {
          signatureWrapper.setSignatureType(SignatureType.SMIME);
        }

        signatureWrapper.setSigningCertificate(CertificatePaths.getSigningCertificate(signerInfos[i]), localStore);

        signList.add(signatureWrapper);
      }
    }
    else

    // XAdES
    if (sigType.isXAdES())
    {
      // A single provider instance performs all base64 decoding for this branch.
      jssProvider = new PublicProvider();
      // The buffer is parsed as given, with isCMS1 passed on as the decoder flag.
      SignedDocument[] xadesRoots = parseSignatureGroupsDirect(buffer, isCMS1);

      for (int i=0; i<xadesRoots.length ;i++ )
      {
        // The signer certificate is the base64 value of X509Certificate in the signature's
        // KeyInfo, decoded to DER.
        byte[] derCert = jssProvider.b64ToBin(
            xadesRoots[i].getKeyInfo().getX509Data().getX509Certificate().getValue());

        // The signer's name is that certificate's subject in RFC 2253 form.
        String xpathSignger = NameFormat.getRFC2253(((Certificate) (ASN1Utils.decode(Certificate.getTemplate(), derCert))).getInfo().getSubject());
        signingTime = null;

        XmlRequest xadesObject = XmlUtils.getQualifyingProperties(xadesRoots[i]);

        // The signing time stays null unless both SignedSignatureProperties and its SigningTime
        // element are present; when they are, the text is parsed with CryptoUtils.parseTimestamp.
        SignedProperties signedProperties =
            xadesObject.getInner().getSignedSignatureProperties();
        if (signedProperties!=null)
        { SigningTime signingTimeNode =
            signedProperties.getSigningTime();
          if (signingTimeNode!=null)
          {
            signingTimeNode = xadesObject.getInner().getSignedSignatureProperties().getSigningTime();
            signingTime = CryptoUtils.parseTimestamp(signingTimeNode.getValue());
          }
        }

        // For XAdES the element is the signature root's Id, which later extraction methods compare
        // against.
        SignatureWrapper signatureWrapper = new SignatureWrapper(
            buffer,
            xpathSignger,
            signingTime,
            xadesRoots[i].getId());
        signatureWrapper.setSignatureValueId(xadesRoots[i].getSignatureValue().getId());
        // The SignatureValue element is turned into bytes and back into text with the charset
        // named by the table, so the wrapper carries it as a string.
        signatureWrapper.setSignatureValue(
            new String(xadesRoots[i].getSignatureValue().toBytes("",
                                           STRINGS[1]), STRINGS[1]));
        // Inline content records its description; external content records the referenced hash and
        // file name instead.
        if (XmlUtils.isDataInside(xadesRoots[i]))
        { signatureWrapper.setDataInside(XmlUtils.isDataInside(xadesRoots[i]));
          signatureWrapper.setDataInsideDescription(
              XmlUtils.getDataDescription(xadesRoots[i]));
        }
        else
        {
          signatureWrapper.setDataHash(XmlUtils.getDataHash(xadesRoots[i]));
          signatureWrapper.setDataFileName(XmlUtils.getDataFileName(xadesRoots[i]));
        }
        // is timestamping present
        String[] timeStampIds = getTimeStampIds(xadesRoots[i]);
        // Only the first time stamp in the unsigned properties is decoded; unlike the CMS
        // branches, the type is not changed here.
        if (timeStampIds.length>0)
        { byte[] xmlTS = getElementValue(
              xadesRoots[i],
              timeStampIds[0]);
          TimeStampInfo timeStamp = decodeTimeStamp(
              xmlTS);
          signatureWrapper.setTimeStampTime(timeStamp.getTime());
          signatureWrapper.setTimeStampId(timeStampIds[0]);
          signatureWrapper.setTimeStampingCertificate(
              (Certificate) (ASN1Utils.decode(Certificate.getTemplate(), timeStamp.getCertificate())),
              localStore);
        }
        signatureWrapper.setCounterSignature(xadesRoots[i].getCounterSignature());
        // The signature type comes from the parsed root and is set after the time-stamp step, so
        // it stands as the final value.
        signatureWrapper.setSignatureType(xadesRoots[i].getSignatureType());
        // The KeyInfo certificate is decoded a second time to attach it as the signing
        // certificate.
        byte[] derCert1 = jssProvider.b64ToBin(
          xadesRoots[i].getKeyInfo().getX509Data().getX509Certificate().getValue());
        signatureWrapper.setSigningCertificate(
            (Certificate) (ASN1Utils.decode(Certificate.getTemplate(), derCert1)),
            localStore);

        signList.add(signatureWrapper);
      }
    }
    else

    // ELS
    if (sigType.matches(SignatureType.ELS))
    {
      // ELS signers get no name and no certificates, only a date, the content information and the
      // ELS type.
      SignerInfo[] signerInfos =
        getSignerInfos(buffer);

      for (int i=0; i<signerInfos.length ;i++ )
      {
        signingCN   = null;
        signingTime = ASN1Utils.getDate(signerInfos[i]);

        SignatureWrapper signatureWrapper = new SignatureWrapper(
          buffer,
          signingCN,
          signingTime,
          String.valueOf(i));

        if(CertificatePaths.isDataInside(signerInfos[i]))
        {
          signatureWrapper.setDataInside(CertificatePaths.isDataInside(signerInfos[i]));
          signatureWrapper.setDataInsideDescription(CertificatePaths.getDataDescription(signerInfos[i]));
        }
        else
        {
          signatureWrapper.setDataFileName(CertificatePaths.getDataDescription(signerInfos[i]));
        }

        signatureWrapper.setSignatureType(SignatureType.ELS);

        signList.add(signatureWrapper);
      }
    }
    else

    // Unknown document format
    {
      // Any type not matched by a branch above ends with this exception.
      throw new RuntimeException(STRINGS[4]);
    }

    // The list order, and therefore the array order, follows the signers as the container lists
    // them.
    resultTable = new SignatureWrapper[signList.size()];
    signList.toArray(resultTable);

    return (resultTable);
  } // getSignature

  /**
   * URI-based variant of getSignature with an additional PAdES branch; the proxy is used for type
   * detection, for the PDF reader and for fetching XAdES documents, while PKCS7, S/MIME and ELS
   * data are read through readSignerInfos or DataReader with the URI alone.
   */
  public static SignatureWrapper[] getSignature(URI uriPath, LocalStore localStore,
                                                Proxy proxy, boolean isCMS1)
    throws TransportException, IOException, InvalidBERException,
           NoSuchFieldException, CryptoException, TimeStampException,
           XmlException, URISyntaxException,
           SAXException, ProviderException, ParseException,
           DOMException, XMLParserException, SmimeException, TransformerFactoryConfigurationError, TransformerException
  {
    byte[]                                  data;
    String                                  signingCN;
    Date                                   signingTime;
    ArrayList<SignatureWrapper> signList;
    PublicProvider                  jssProvider;
    SignatureType                   sigType;
    SignatureWrapper[]   resultTable;

    // The URI is checked by Assertions.notNull before any reading.
    Assertions.notNull(STRINGS[2], uriPath);

    // Recognize signature type and parse its structure
    sigType =
        SignatureTypeDetector.detect(uriPath, proxy);

    signList = new ArrayList<SignatureWrapper>();

    // Detached PKCS7 or CAdES
    if ((sigType.matches(SignatureType.PKCS7)) ||
        (sigType.matches(SignatureType.PKCS7_T)))
    {
      // readSignerInfos loads small resources into memory and decodes large local files from a
      // stream.
      SignerInfo[] signerInfos =
                                  readSignerInfos(uriPath);
      for(int i=0; i < signerInfos.length; i++)
      {
        signingCN = NameFormat.getRFC2253(CertificatePaths.getSigningCertificate(
            signerInfos[i]).getInfo().getSubject());
        signingTime = ASN1Utils.getDate(
            signerInfos[i]);

        // These wrappers record the URI as their source, so later extraction reads the data again
        // from there.
        SignatureWrapper signatureWrapper = new SignatureWrapper(
            uriPath,
            signingCN,
            signingTime,
            String.valueOf(i));

        if (CertificatePaths.isDataInside(
            signerInfos[i]))
        { signatureWrapper.setDataInside(CertificatePaths.isDataInside(
              signerInfos[i]));
          signatureWrapper.setDataInsideDescription(
              CertificatePaths.getDataDescription(
                  signerInfos[i]));
        } else
        {
          signatureWrapper.setDataFileName(
              CertificatePaths.getDataDescription(
                  signerInfos[i]));
        }
        // is timestamping present

        String[] timeStampIndexes = getTimeStampIndexes(signerInfos[i]);
        if (timeStampIndexes.length>0)
        { byte[] cmsTS = getElementValue(
              signerInfos[i],
              timeStampIndexes[0]);
          TimeStampInfo timeStamp = decodeTimeStamp(
              cmsTS);
          signatureWrapper.setTimeStampTime(timeStamp.getTime());
          signatureWrapper.setTimeStampId(timeStampIndexes[0]);
          signatureWrapper.setSignatureType(SignatureType.PKCS7_T);
          signatureWrapper.setTimeStampingCertificate(
              (Certificate) (ASN1Utils.decode(Certificate.getTemplate(), timeStamp.getCertificate())),
              localStore);
        } else
        {
          signatureWrapper.setSignatureType(SignatureType.PKCS7);
        }
        signatureWrapper.setSigningCertificate(
            CertificatePaths.getSigningCertificate(
                signerInfos[i]),
            localStore);
        signList.add(signatureWrapper);

      }
    }

    else

    // PAdES
    if (sigType.isPADES())
    {
      // The map holds only PDF signature fields with exactly one signer, keyed by the lower-cased
      // field name; see getSignerInfoMap for the order.
      LinkedHashMap<String, SignerInfo> paDESTable = getSignerInfoMap(uriPath, proxy);
      Iterator<String> iterator = paDESTable.keySet().iterator();
      while (iterator.hasNext())
      { String appName = iterator.next();
        SignerInfo signerInfo = paDESTable.get(appName);

        signingCN = NameFormat.getRFC2253(CertificatePaths.getSigningCertificate(signerInfo).getInfo().getSubject());
        signingTime = ASN1Utils.getDate(
            signerInfo);

        SignatureWrapper signatureWrapper = new SignatureWrapper(
            uriPath,
            signingCN,
            signingTime,
            appName);

        // PAdES has only data inside
        signatureWrapper.setDataInside(true);
        // The signed data is the PDF itself, so the URI's path serves as the data file name.
        signatureWrapper.setDataFileName(uriPath.getPath());

        String[] timeStampIndexes = getTimeStampIndexes(signerInfo);
        // A time-stamp attribute turns the type into PAdES_T, otherwise PAdES.
        if (timeStampIndexes.length>0)
        { byte[] cmsTS = getElementValue(
              signerInfo,
              timeStampIndexes[0]);
          TimeStampInfo timeStamp = decodeTimeStamp(
              cmsTS);
          signatureWrapper.setTimeStampTime(timeStamp.getTime());
          signatureWrapper.setTimeStampId(timeStampIndexes[0]);
          signatureWrapper.setSignatureType(SignatureType.PAdES_T);
          signatureWrapper.setTimeStampingCertificate(
              (Certificate) (ASN1Utils.decode(Certificate.getTemplate(), timeStamp.getCertificate())),
              localStore);
        } else
        {
          signatureWrapper.setSignatureType(SignatureType.PAdES);
        }
        signatureWrapper.setSigningCertificate(
            CertificatePaths.getSigningCertificate(signerInfo),
            localStore);
        signList.add(signatureWrapper);
      }
    }

    else

    // Enveloped S/MIME
    if (sigType.matches(SignatureType.SMIME) ||
        sigType.matches(SignatureType.SMIME_T))
    {
      // The whole message is read into memory before MIME parsing.
      data = DataReader.readData(uriPath);
      // Treat cryptographic message as S/MIME CMS message
      SmimeMessage smimeSigData = new SmimeMessage(data);

      // Add PKCS7 signatures data
      SignerInfo[] signerInfos =
          getSignerInfos(smimeSigData.getSignedData());

      for(int i=0; i < signerInfos.length; i++)
      { signingCN   = NameFormat.getRFC2253(CertificatePaths.getSigningCertificate(signerInfos[i]).getInfo().getSubject());
        signingTime = ASN1Utils.getDate(signerInfos[i]);

        SignatureWrapper signatureWrapper =
            new SignatureWrapper(
                uriPath,
                signingCN,
                signingTime,
                String.valueOf(i));

        // S/MIME has only data inside
        signatureWrapper.setDataInside(true);
        signatureWrapper.setDataFileName(smimeSigData.getFileName());
        signatureWrapper.setExportedData(smimeSigData.getExportedData());
        signatureWrapper.setSignatureBuffer(smimeSigData.getSignedData());
        signatureWrapper.setDataHash(smimeSigData.getHashedData());

        String[] timeStampIndexes = getTimeStampIndexes(signerInfos[i]);
        if (timeStampIndexes.length>0)
        { byte[] smimeTS =
              getElementValue(
              signerInfos[i],
              timeStampIndexes[0]);
          TimeStampInfo timeStamp =
              decodeTimeStamp(smimeTS);
          signatureWrapper.setTimeStampTime(timeStamp.getTime());
          signatureWrapper.setTimeStampId(timeStampIndexes[0]);
          signatureWrapper.setSignatureType(SignatureType.SMIME_T);
          signatureWrapper.setTimeStampingCertificate(
              (Certificate) ASN1Utils.decode(Certificate.getTemplate(), timeStamp.getCertificate()),
              localStore);
        } else
        {
          signatureWrapper.setSignatureType(SignatureType.SMIME);
        }

        signatureWrapper.setSigningCertificate(CertificatePaths.getSigningCertificate(signerInfos[i]),
                                               localStore);

        signList.add(signatureWrapper);
      }
    } else

    // XAdES
    if (sigType.isXAdES())
    {
      jssProvider = new PublicProvider();

      // fetchSignatureGroups uses the proxy and, with isCMS1 set, the large ParseContext path.
      SignedDocument[] xadesRoots =
          fetchSignatureGroups(uriPath, proxy, isCMS1);
      for (int i=0; i<xadesRoots.length ;i++ )
      {
        byte[] derCert = jssProvider.b64ToBin(
            xadesRoots[i].getKeyInfo().getX509Data().getX509Certificate().getValue());

        String xpathSignger = NameFormat.getRFC2253(((Certificate) (ASN1Utils.decode(Certificate.getTemplate(), derCert))).getInfo().getSubject());

        signingTime = null;

        XmlRequest xadesObject = XmlUtils.getQualifyingProperties(xadesRoots[i]);

        SignedProperties signedProperties =
            xadesObject.getInner().getSignedSignatureProperties();
        if (signedProperties!=null)
        { SigningTime signingTimeNode =
              signedProperties.getSigningTime();
          if (signingTimeNode!=null)
          { signingTimeNode =
                xadesObject.getInner().getSignedSignatureProperties().getSigningTime();
            signingTime = CryptoUtils.parseTimestamp(signingTimeNode.getValue());
          }
        }

        SignatureWrapper signatureWrapper = new SignatureWrapper(
            uriPath,
            xpathSignger,
            signingTime,
            xadesRoots[i].getId());
        signatureWrapper.setSignatureValueId(xadesRoots[i].getSignatureValue().getId());
        signatureWrapper.setSignatureValue(new String(xadesRoots[i].getSignatureValue().toBytes(
            "", STRINGS[1]), STRINGS[1]));
        if (XmlUtils.isDataInside(xadesRoots[i]))
        { signatureWrapper.setDataInside(XmlUtils.isDataInside(xadesRoots[i]));
          String xadesDataDescription = XmlUtils.getDataDescription(xadesRoots[i]);
          // Here the description is only set when XmlUtils reports one, while the byte-array
          // variant passes it on even when null.
          if (xadesDataDescription != null)
          { signatureWrapper.setDataInsideDescription(xadesDataDescription);
          }
        }
        else
        {
          signatureWrapper.setDataHash(XmlUtils.getDataHash(xadesRoots[i]));
          signatureWrapper.setDataFileName(XmlUtils.getDataFileName(xadesRoots[i]));
        }
        // is timestamping present
        String[] timeStampIds = getTimeStampIds(xadesRoots[i]);
        if (timeStampIds.length>0)
        { byte[] xmlTS = getElementValue(
              xadesRoots[i],
              timeStampIds[0]);
          TimeStampInfo timeStamp = decodeTimeStamp(
              xmlTS);
          signatureWrapper.setTimeStampTime(timeStamp.getTime());
          signatureWrapper.setTimeStampId(timeStampIds[0]);
          signatureWrapper.setTimeStampingCertificate(
              (Certificate) (ASN1Utils.decode(Certificate.getTemplate(), timeStamp.getCertificate())),
              localStore);
        }
        signatureWrapper.setCounterSignature(xadesRoots[i].getCounterSignature());
        signatureWrapper.setSignatureType(xadesRoots[i].getSignatureType());
        byte[] derCert1 = jssProvider.b64ToBin(
            xadesRoots[i].getKeyInfo().getX509Data().getX509Certificate().getValue());
        signatureWrapper.setSigningCertificate(
            (Certificate) (ASN1Utils.decode(Certificate.getTemplate(), derCert1)),
            localStore);

        signList.add(signatureWrapper);
      }
    } else

    // ELS
    if (sigType.matches(SignatureType.ELS))
    {
      // ELS is read like PKCS7 through readSignerInfos.
      SignerInfo[] signerInfos = readSignerInfos(uriPath);

      for (int i=0; i<signerInfos.length ;i++ )
      {
        signingCN   = null;
        signingTime = ASN1Utils.getDate(
            signerInfos[i]);

        SignatureWrapper signatureWrapper = new SignatureWrapper(
            uriPath,
            signingCN,
            signingTime,
            String.valueOf(i));

        if (CertificatePaths.isDataInside(
            signerInfos[i]))
        {
          signatureWrapper.setDataInside(CertificatePaths.isDataInside(
              signerInfos[i]));
          signatureWrapper.setDataInsideDescription(
              CertificatePaths.getDataDescription(
                  signerInfos[i]));
        }
        else
        {
          signatureWrapper.setDataFileName(CertificatePaths.getDataDescription(
              signerInfos[i]));
        }

        signatureWrapper.setSignatureType(SignatureType.ELS);

        signList.add(signatureWrapper);
      }
    } else

    // Unknown document format
    {
      throw new RuntimeException(STRINGS[4]);
    }

    resultTable = new SignatureWrapper[signList.size()];
    signList.toArray(resultTable);

    return (resultTable);
  } // getSignature

  /**
   * Builds the wrapper for one XAdES signature and, recursively, wrappers for each
   * counter-signature nested in its unsigned properties, linking every child to its parent. Depth
   * of the result equals the nesting depth of counter-signatures; isCMS1 is passed down unchanged.
   */
  private static SignatureWrapper buildSignatureNode(SignatureWrapper parent,
                                             SignedDocument xadesRoot,
                                             boolean isCMS1,
                                             PublicProvider jssProvider,
                                             LocalStore localStore,
                                             URI uriPath)
    throws ProviderException,
           InvalidBERException, NoSuchFieldException, ParseException,
           TimeStampException,
           URISyntaxException
  {
    SignatureWrapper                        result;
    byte[]                                  derCert;
    String                                  xpathSignger;
    Date                                   signingTime;

    // The signer certificate is read from the base64 X509Certificate value in KeyInfo.
    derCert = jssProvider.b64ToBin(
        xadesRoot.getKeyInfo().getX509Data().getX509Certificate().getValue());

    xpathSignger = NameFormat.getRFC2253(((Certificate) ASN1Utils.decode(Certificate.getTemplate(), derCert)).getInfo().getSubject());

    XmlRequest xadesObject = XmlUtils.getQualifyingProperties(xadesRoot);

    // SigningTime is read from the signed signature properties; the node's signing time is null
    // when that element is absent.
    SigningTime signingTimeNode =
        xadesObject.getInner().getSignedSignatureProperties().getSigningTime();
    if (signingTimeNode!=null)
    { signingTimeNode =
          xadesObject.getInner().getSignedSignatureProperties().getSigningTime();
      signingTime = CryptoUtils.parseTimestamp(signingTimeNode.getValue());
    } else
    {
      signingTime = null;
    }

    // The element is the signature's Id, the value findChildSignature later compares against.
    result = new SignatureWrapper(
        uriPath,
        xpathSignger,
        signingTime,
        xadesRoot.getId());
    // The parent is null for a top-level signature and the enclosing node for a counter-signature.
    result.setParent(parent);
    result.setSignatureValueId(xadesRoot.getSignatureValue().getId());

    // Inline content records its description; otherwise only the data file name is kept, without a
    // hash.
    if (XmlUtils.isDataInside(xadesRoot))
    { result.setDataInside(XmlUtils.isDataInside(xadesRoot));
      result.setDataInsideDescription(XmlUtils.getDataDescription(xadesRoot));
    }
    else
    {
      result.setDataFileName(XmlUtils.getDataFileName(xadesRoot));
    }
    // is timestamping present
    String[] timeStampIds = getTimeStampIds(xadesRoot);
    // As in getSignature, only the first time stamp found in the unsigned properties is decoded.
    if (timeStampIds.length>0)
    { byte[] xmlTS = getElementValue(
          xadesRoot,
          timeStampIds[0]);
      TimeStampInfo timeStamp = decodeTimeStamp(
          xmlTS);
      result.setTimeStampTime(timeStamp.getTime());
      result.setTimeStampId(timeStampIds[0]);
      result.setTimeStampingCertificate(
          (Certificate) (ASN1Utils.decode(Certificate.getTemplate(), timeStamp.getCertificate())),
          localStore);
    }
    result.setCounterSignature(xadesRoot.getCounterSignature());
    result.setSignatureType(xadesRoot.getSignatureType());
    // The KeyInfo certificate is decoded again and attached with the local store.
    result.setSigningCertificate(
        (Certificate) (ASN1Utils.decode(Certificate.getTemplate(),
        jssProvider.b64ToBin(xadesRoot.getKeyInfo().getX509Data().getX509Certificate().getValue()))),
        localStore);

    // Get counter signatures
    XmlRequest nodeElement =
        XmlUtils.getQualifyingProperties(xadesRoot);

    // The counter-signatures live under the unsigned properties; when any level of that path is
    // missing the node is returned as a leaf.
    Footer2 signedObjectsList =
        nodeElement.getExtra();
    if (signedObjectsList == null)
    { return (result);
    }
    XmlBlock transforms = signedObjectsList.getContent();

    if (transforms == null)
    { return (result);
    }

    transforms = nodeElement.getExtra().getContent();
    if (transforms == null)
    { return (result);
    }

    // Each counter-signature wraps a full signature, built by recursion with this node as parent;
    // for example a signature countersigned once, whose counter-signature is itself countersigned,
    // yields a three-level tree.
    Algorithm[] allTransforms = transforms.getCounterSignatures();

    // Add child nodes
    for (int i=0; i<allTransforms.length; i++)
    { SignatureWrapper child = buildSignatureNode(
          result,
          allTransforms[i].getSignature(),
          isCMS1,
          jssProvider,
          localStore,
          uriPath);
      // Children are added in the order the counter-signatures are listed.
      result.addChild(child);
    }

    return (result);
  }

  /**
   * Same as the other buildSignatureNode, except that the given buffer is recorded as the
   * signature buffer of this node and of every descendant, so nodes built from memory can be
   * re-parsed later.
   */
  private static SignatureWrapper buildSignatureNode(
    byte[] buffer,
    SignatureWrapper parent,
    SignedDocument xadesRoot,
    boolean isCMS1,
    PublicProvider jssProvider,
    LocalStore localStore,
    URI uriPath)
    throws ProviderException,
           InvalidBERException, NoSuchFieldException, ParseException,
           TimeStampException,
           URISyntaxException
  {
    SignatureWrapper                        result;
    byte[]                                  derCert;
    String                                  xpathSignger;
    Date                                   signingTime;

    derCert = jssProvider.b64ToBin(
        xadesRoot.getKeyInfo().getX509Data().getX509Certificate().getValue());

    xpathSignger = NameFormat.getRFC2253(((Certificate) ASN1Utils.decode(Certificate.getTemplate(), derCert)).getInfo().getSubject());

    XmlRequest xadesObject = XmlUtils.getQualifyingProperties(xadesRoot);

    SigningTime signingTimeNode =
        xadesObject.getInner().getSignedSignatureProperties().getSigningTime();
    if (signingTimeNode!=null)
    { signingTimeNode =
          xadesObject.getInner().getSignedSignatureProperties().getSigningTime();
      signingTime = CryptoUtils.parseTimestamp(signingTimeNode.getValue());
    } else
    {
      signingTime = null;
    }

    result = new SignatureWrapper(
        uriPath,
        xpathSignger,
        signingTime,
        xadesRoot.getId());
    // The buffer is set on every node and passed on to each child unchanged.
    result.setSignatureBuffer(buffer);
    result.setParent(parent);
    result.setSignatureValueId(xadesRoot.getSignatureValue().getId());

    if (XmlUtils.isDataInside(xadesRoot))
    { result.setDataInside(XmlUtils.isDataInside(xadesRoot));
      result.setDataInsideDescription(XmlUtils.getDataDescription(xadesRoot));
    }
    else
    {
      result.setDataFileName(XmlUtils.getDataFileName(xadesRoot));
    }
    // is timestamping present
    String[] timeStampIds = getTimeStampIds(xadesRoot);
    if (timeStampIds.length>0)
    { byte[] xmlTS = getElementValue(
          xadesRoot,
          timeStampIds[0]);
      TimeStampInfo timeStamp = decodeTimeStamp(
          xmlTS);
      result.setTimeStampTime(timeStamp.getTime());
      result.setTimeStampId(timeStampIds[0]);
      result.setTimeStampingCertificate(
          (Certificate) (ASN1Utils.decode(Certificate.getTemplate(), timeStamp.getCertificate())),
          localStore);
    }
    result.setCounterSignature(xadesRoot.getCounterSignature());
    result.setSignatureType(xadesRoot.getSignatureType());
    result.setSigningCertificate(
        (Certificate) (ASN1Utils.decode(Certificate.getTemplate(),
        jssProvider.b64ToBin(xadesRoot.getKeyInfo().getX509Data().getX509Certificate().getValue()))),
        localStore);

    // Get counter signatures
    XmlRequest nodeElement =
        XmlUtils.getQualifyingProperties(xadesRoot);

    Footer2 signedObjectsList =
        nodeElement.getExtra();
    if (signedObjectsList == null)
    { return (result);
    }
    XmlBlock transforms = signedObjectsList.getContent();

    if (transforms == null)
    { return (result);
    }

    transforms = nodeElement.getExtra().getContent();
    if (transforms == null)
    { return (result);
    }

    Algorithm[] allTransforms = transforms.getCounterSignatures();

    // Add child nodes
    for (int i=0; i<allTransforms.length; i++)
    { SignatureWrapper child = buildSignatureNode(
          buffer,
          result,
          allTransforms[i].getSignature(),
          isCMS1,
          jssProvider,
          localStore,
          uriPath);
      result.addChild(child);
    }

    return (result);
  }

  /**
   * Returns one wrapper per signer, where XAdES signatures additionally carry their
   * counter-signatures as child wrappers; CMS-based formats give a flat list. ELS is not among the
   * branches, so it reaches the unknown-format exception.
   */
  public static SignatureWrapper[] getSignatureTree(URI uriPath,
                                             LocalStore localStore,
                                             Proxy proxy)
          throws Exception
  {
    byte[]                                  data;
    String                                  signingCN;
    Date                                   signingTime;
    ArrayList<SignatureWrapper> signList;
    PublicProvider                  jssProvider;
    SignatureType                   sigType;
    SignatureWrapper[]   resultTable;

    Assertions.notNull(STRINGS[2], uriPath);

    // Recognize signature type and parse its structure
    sigType = SignatureTypeDetector.detect(uriPath, proxy);

    signList = new ArrayList<SignatureWrapper>();

    // Detached PKCS7
    if ((sigType.matches(SignatureType.PKCS7)) ||
        (sigType.matches(SignatureType.PKCS7_T)))
    {
      boolean disableSeekable = CryptoUtils.isLargeResource(uriPath);
      // org.mozilla.jss.util.g.a(disableSeekable); (switch of a JSS fork, absent from jss.jar: the stock BER decoder reads the stream as it is)

      SignerInfo[] signerInfos =
              readSignerInfos(uriPath);
      // PKCS7 signers are built exactly as in getSignature(URI, ...), with the signer position as
      // element.
      for(int i=0; i < signerInfos.length; i++)
      {
        signingCN = NameFormat.getRFC2253(CertificatePaths.getSigningCertificate(
                signerInfos[i]).getInfo().getSubject());
        signingTime = ASN1Utils.getDate(
                signerInfos[i]);

        SignatureWrapper signatureWrapper = new SignatureWrapper(
                uriPath,
                signingCN,
                signingTime,
                String.valueOf(i));

        if (CertificatePaths.isDataInside(
                signerInfos[i]))
        { signatureWrapper.setDataInside(CertificatePaths.isDataInside(
                signerInfos[i]));
          signatureWrapper.setDataInsideDescription(
                  CertificatePaths.getDataDescription(
                          signerInfos[i]));
        } else
        {
          signatureWrapper.setDataFileName(
                  CertificatePaths.getDataDescription(
                          signerInfos[i]));
        }
        // is timestamping present

        String[] timeStampIndexes = getTimeStampIndexes(signerInfos[i]);
        if (timeStampIndexes.length>0)
        { byte[] cmsTS = getElementValue(
                signerInfos[i],
                timeStampIndexes[0]);
          TimeStampInfo timeStamp = decodeTimeStamp(
                  cmsTS);
          signatureWrapper.setTimeStampTime(timeStamp.getTime());
          signatureWrapper.setTimeStampId(timeStampIndexes[0]);
          signatureWrapper.setSignatureType(SignatureType.PKCS7_T);
          signatureWrapper.setTimeStampingCertificate(
                  (Certificate) (ASN1Utils.decode(Certificate.getTemplate(), timeStamp.getCertificate())),
                  localStore);
        } else
        {
          signatureWrapper.setSignatureType(SignatureType.PKCS7);
        }
        signatureWrapper.setSigningCertificate(
                CertificatePaths.getSigningCertificate(
                        signerInfos[i]),
                localStore);
        signList.add(signatureWrapper);

      }
    }

    else

    // PAdES
    if (sigType.isPADES())
    {
      // PAdES is read through the proxy-aware PDF reader, one wrapper per single-signer field.
      LinkedHashMap<String, SignerInfo> paDESTable = getSignerInfoMap(uriPath, proxy);
      Iterator<String> iterator = paDESTable.keySet().iterator();
      while (iterator.hasNext())
      { String appName = iterator.next();
        SignerInfo signerInfo = paDESTable.get(appName);

        signingCN = NameFormat.getRFC2253(CertificatePaths.getSigningCertificate(signerInfo).getInfo().getSubject());
        signingTime = ASN1Utils.getDate(
            signerInfo);

        SignatureWrapper signatureWrapper = new SignatureWrapper(
                uriPath,
                signingCN,
                signingTime,
                appName);

        // PAdES has only data inside
        signatureWrapper.setDataInside(true);
        signatureWrapper.setDataFileName(uriPath.getPath());

        String[] timeStampIndexes = getTimeStampIndexes(signerInfo);
        if (timeStampIndexes.length>0)
        { byte[] cmsTS = getElementValue(
                signerInfo,
                timeStampIndexes[0]);
          TimeStampInfo timeStamp = decodeTimeStamp(
                  cmsTS);
          signatureWrapper.setTimeStampTime(timeStamp.getTime());
          signatureWrapper.setTimeStampId(timeStampIndexes[0]);
          signatureWrapper.setSignatureType(SignatureType.PAdES_T);
          signatureWrapper.setTimeStampingCertificate(
                  (Certificate) (ASN1Utils.decode(Certificate.getTemplate(), timeStamp.getCertificate())),
                  localStore);
        } else
        {
          signatureWrapper.setSignatureType(SignatureType.PAdES);
        }
        signatureWrapper.setSigningCertificate(
                CertificatePaths.getSigningCertificate(signerInfo),
                localStore);
        signList.add(signatureWrapper);
      }
    }

    else

    // Enveloped S/MIME
    if (sigType.matches(SignatureType.SMIME) ||
        sigType.matches(SignatureType.SMIME_T))
    {
      data = DataReader.readData(uriPath);
      // Treat cryptographic message as S/MIME CMS message
      SmimeMessage smimeSigData = new SmimeMessage(data);

      // The constructor either returns an object or throws, so this branch only documents the
      // intent of rejecting a missing message.
      if (smimeSigData == null)
      { throw new SmimeException(STRINGS[6]);
      }

      // Add PKCS7 signatures data
      SignerInfo[] signerInfos =
              getSignerInfos(smimeSigData.getSignedData());

      // Unlike getSignature, a message with no signers is rejected here with a text looked up
      // through MessageManager.
      if (signerInfos.length == 0)
      { throw new Exception(MessageManager.getMessage(STRINGS[7]));
      }

      for(int i=0; i < signerInfos.length; i++)
      { signingCN   = NameFormat.getRFC2253(CertificatePaths.getSigningCertificate(signerInfos[i]).getInfo().getSubject());
        signingTime = ASN1Utils.getDate(signerInfos[i]);

        SignatureWrapper signatureWrapper =
                new SignatureWrapper(
                        uriPath,
                        signingCN,
                        signingTime,
                        String.valueOf(i));

        // S/MIME has only data inside
        signatureWrapper.setDataInside(true);
        signatureWrapper.setDataFileName(smimeSigData.getFileName());
        signatureWrapper.setExportedData(smimeSigData.getExportedData());
        signatureWrapper.setSignatureBuffer(smimeSigData.getSignedData());
        signatureWrapper.setDataHash(smimeSigData.getHashedData());

        String[] timeStampIndexes = getTimeStampIndexes(signerInfos[i]);
        if (timeStampIndexes.length>0)
        { byte[] smimeTS =
                getElementValue(
                        signerInfos[i],
                        timeStampIndexes[0]);
          TimeStampInfo timeStamp =
                  decodeTimeStamp(smimeTS);
          signatureWrapper.setTimeStampTime(timeStamp.getTime());
          signatureWrapper.setTimeStampId(timeStampIndexes[0]);
          signatureWrapper.setSignatureType(SignatureType.SMIME_T);
          signatureWrapper.setTimeStampingCertificate(
                  (Certificate) ASN1Utils.decode(Certificate.getTemplate(), timeStamp.getCertificate()),
                  localStore);
        } else
        {
          signatureWrapper.setSignatureType(SignatureType.SMIME);
        }

        signatureWrapper.setSigningCertificate(CertificatePaths.getSigningCertificate(signerInfos[i]),
                localStore);

        signList.add(signatureWrapper);
      }
    } else

    // XAdES
    if (sigType.isXAdES())
    {
      jssProvider = new PublicProvider();

      // The document is read from the URI without the proxy and prepared with the large
      // ParseContext path, since true is passed.
      SignedDocument[] xadesRoots =
              readSignatureGroups(uriPath, true);
      for (int i=0; i<xadesRoots.length ;i++ )
      {
        // Each top-level signature becomes a tree root with a null parent; its counter-signatures
        // are attached by buildSignatureNode.
        SignatureWrapper signatureNode =
                buildSignatureNode(
                        null,
                        xadesRoots[i],
                        true,
                        jssProvider,
                        localStore,
                        uriPath);

        signList.add(signatureNode);
      }
    } else

    // Unknown document format
    {
      // ELS and any other undetected format end here.
      throw new RuntimeException(STRINGS[4]);
    }

    resultTable = new SignatureWrapper[signList.size()];
    signList.toArray(resultTable);

    return (resultTable);
  } // getSignatureTree

  /**
   * Parses the buffer with getSignature and returns the first wrapper whose element equals
   * signatureElement ignoring case, or null when none does; no local store is used for
   * certificates.
   */
  public static SignatureWrapper getSignatureByElement(byte[] buffer, String signatureElement)
    throws InvalidBERException, IOException, NoSuchFieldException, CryptoException,
           TimeStampException, ProviderException, XmlException,
           URISyntaxException, SAXException, ParseException,
           DOMException, XMLParserException, SmimeException, TransformerFactoryConfigurationError, TransformerException
  {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    // ParseContext.prepare runs only to obtain the parser flag; the original buffer, not the
    // prepared bytes, is what getSignature parses.
    SignatureWrapper[] signatures = getSignature(buffer, null,
        ParseContext.prepare(new ByteArrayInputStream(buffer), byteStream));

    for (int i = 0; i < signatures.length; i++)
    {
      // A null signatureElement throws NullPointerException here, and an empty signature list
      // falls through to null.
      if (signatureElement.equalsIgnoreCase(signatures[i].getSignatureElement()))
      {
        return (signatures[i]);
      }
    }
    return (null);
  } // getSignatureByElement

  public static SignatureWrapper getSignatureByElementDirect(byte[] buffer, String signatureElement)
    throws InvalidBERException, IOException, NoSuchFieldException, CryptoException,
           TimeStampException, ProviderException, XmlException,
           URISyntaxException, SAXException, ParseException,
           DOMException, XMLParserException, SmimeException, TransformerFactoryConfigurationError, TransformerException
  {
    new ByteArrayOutputStream();
    // The XML parser flag is fixed to false and the buffer is passed as given.
    SignatureWrapper[] signatures = getSignature(buffer, null, false);

    for (int i = 0; i < signatures.length; i++)
    {
      if (signatureElement.equalsIgnoreCase(signatures[i].getSignatureElement()))
      {
        return (signatures[i]);
      }
    }
    return (null);
  } // getSignatureByElementDirect

  /**
   * Prepares the buffer with ParseContext and parses the prepared bytes with the returned flag,
   * without a local store.
   */
  public static SignatureWrapper[] getSignature(byte[] buffer)
    throws InvalidBERException, IOException, NoSuchFieldException, CryptoException,
           TimeStampException, ProviderException, XmlException,
           URISyntaxException, SAXException, ParseException,
           DOMException, XMLParserException, SmimeException, TransformerFactoryConfigurationError, TransformerException
  {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    boolean parseOption = ParseContext.prepare(new ByteArrayInputStream(buffer), byteStream);
    // Unlike getSignatureByElement(byte[], String), the prepared bytes in byteStream are what gets
    // parsed.
    return (getSignature(byteStream.toByteArray(), null, parseOption));
  } // getSignature

  public static SignatureWrapper[] getSignatureDirect(byte[] buffer)
    throws InvalidBERException, IOException, NoSuchFieldException, CryptoException,
           TimeStampException, ProviderException, XmlException,
           URISyntaxException, SAXException, ParseException,
           DOMException, XMLParserException, SmimeException, TransformerFactoryConfigurationError, TransformerException
  {
    // Parses the buffer unprepared with the XML parser flag set to false.
    return (getSignature(buffer, null, false));
  } // getSignatureDirect

  public static SignatureWrapper getSignatureByElement(URI uriPath, String signatureElement, boolean isCMS1)
    throws TransportException, IOException, InvalidBERException,
           NoSuchFieldException, CryptoException, TimeStampException,
           XmlException, URISyntaxException,
           SAXException, ProviderException, ParseException,
           DOMException, TransformerFactoryConfigurationError, TransformerException,
           XMLParserException, SmimeException
  {
    // Same lookup without a proxy.
    return (getSignatureByElement(uriPath, signatureElement, null, isCMS1));
  } // getSignatureByElement

  public static SignatureWrapper getSignatureByElement(URI uriPath, String signatureElement,
                                                       Proxy proxy, boolean isCMS1)
    throws TransportException, IOException, InvalidBERException,
           NoSuchFieldException, CryptoException, TimeStampException,
           XmlException, URISyntaxException,
           SAXException, ProviderException, ParseException,
           DOMException, XMLParserException, SmimeException,
           TransformerFactoryConfigurationError, TransformerException
  {
    // All signatures are parsed without a local store before the element is searched for.
    SignatureWrapper[] signatures = getSignature(uriPath, null, proxy, isCMS1);

    for (int i = 0; i < signatures.length; i++)
    {
      // The first wrapper whose element equals the requested one, ignoring case, is returned.
      if (signatureElement.equalsIgnoreCase(signatures[i].getSignatureElement()))
      {
        return (signatures[i]);
      }
    }

    // PAdES signatures may also be referenced by their index
    for (int i = 0; i < signatures.length; i++)
    {
      // When nothing matched and at least one wrapper is PAdES, the element is tried as a position
      // in the whole result array; for example "1" with three wrappers returns the second one, in
      // the order getSignerInfoMap produced.
      if (signatures[i].getSignatureType().isPADES())
      {
        try
        {
          // A non-numeric element throws NumberFormatException, which the catch block swallows so
          // the search continues and ends in null.
          int index = Integer.parseInt(signatureElement);
          // Negative positions and positions at or past the array length are ignored.
          if (index < signatures.length && index >= 0)
          {
            return (signatures[index]);
          }
        }
        catch (Exception e)
        {
          // not a signature index
        }
      }
    }
    return (null);
  } // getSignatureByElement

  public static SignatureWrapper[] getSignature(URI uriPath, boolean isCMS1)
    throws TransportException, IOException, InvalidBERException,
           NoSuchFieldException, CryptoException, TimeStampException,
           XmlException, URISyntaxException,
           SAXException, ProviderException, ParseException,
           DOMException, XMLParserException, SmimeException,
           TransformerFactoryConfigurationError, TransformerException
  {
    // Delegates without a proxy and without a local store.
    return (getSignature(uriPath, null, isCMS1));
  } // getSignature

  public static SignatureWrapper[] getSignature(URI uriPath, Proxy proxy, boolean isCMS1)
    throws TransportException, IOException, InvalidBERException,
           NoSuchFieldException, CryptoException, TimeStampException,
           XmlException, URISyntaxException,
           SAXException, ProviderException, ParseException,
           DOMException, XMLParserException, SmimeException,
           TransformerFactoryConfigurationError, TransformerException
  {
    // Delegates without a local store.
    return (getSignature(uriPath, null, proxy, isCMS1));
  } // getSignature

  public static SignatureWrapper[] getSignatureTree(URI uriPath)
          throws Exception
  {
    // Delegates without a proxy.
    return (getSignatureTree(uriPath, null));
  } // getSignatureTree

  public static SignatureWrapper[] getSignatureTree(URI uriPath, Proxy proxy)
          throws Exception
  {
    // Delegates without a local store.
    return (getSignatureTree(uriPath, null, proxy));
  } // getSignatureTree

  public static TimeStampInfo decodeTimeStamp(byte[] timeStamp)
          throws TimeStampException
  {
    // Parses the encoded time-stamp token with TimeStampClient and rethrows its CodedException as
    // a TimeStampException carrying the same message and code.
    try { return (TimeStampClient.parseTimeStamp(timeStamp)); }
    catch (CodedException e) { throw new TimeStampException(e.getMessage(), e.getCode()); }
  } // decodeTimeStamp

  /**
   * Returns the value of the unauthenticated attribute at the given position, provided that
   * attribute has the time-stamp object identifier; index is the decimal position
   * getTimeStampIndexes produced. Any failure inside, including a non-numeric index or absent
   * attributes, becomes a CryptoException with code 1033.
   */
  public static byte[] getElementValue(SignerInfo signerInfo, String index)
          throws CryptoException, InvalidBERException
  {
    try
    {
      // The identifier is built from the table entry, and only attributes of that type are
      // accepted.
      OBJECT_IDENTIFIER timeStampOid = new OBJECT_IDENTIFIER(STRINGS[9]);
      SET attributes = signerInfo.getUnauthenticatedAttributes();

      for (int i = 0; i < attributes.size(); i++)
      {
        // The loop only acts at the requested position; for index "2" the third attribute is
        // examined and the others are skipped.
        if (i == Integer.parseInt(index))
        {
          Attribute attribute = (Attribute) attributes.elementAt(i);
          ASN1Value attributeType = attribute.getType();
          // An attribute of another type at the requested position yields null rather than an
          // exception.
          if (((OBJECT_IDENTIFIER) attributeType).equals(timeStampOid))
          {
            // Only the first value of the attribute is used.
            ASN1Value value = attribute.getValues().elementAt(0);
            try
            {
              // The value is re-encoded and decoded as an OCTET STRING so that its raw contents
              // are returned without the ASN.1 wrapper.
              return (((OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(value))).toByteArray());
            }
            catch (Exception e)
            {
              // Value is not an octet string, return its encoding
              ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
              // When the value does not decode as an OCTET STRING, its full DER encoding is
              // returned instead.
              value.encode(byteStream);
              return (byteStream.toByteArray());
            }
          }
        }
      }
      // Reached when the position is beyond the attribute count or the attribute is not a time
      // stamp.
      return (null);
    }
    catch (Exception e)
    {
      // Any exception thrown above is replaced by this CryptoException; the original exception is
      // not attached.
      throw new CryptoException(STRINGS[8], 1033);
    }
  } // getElementValue

  /**
   * Returns the decoded time stamp whose key Id equals timeStampId, searching the entries of the
   * unsigned properties in order; with a null id the first entry is returned. When no entry
   * qualifies, or any level of the unsigned properties is missing, NoSuchFieldException is thrown.
   */
  public static byte[] getElementValue(SignedDocument xadesRoot, String timeStampId)
          throws NoSuchFieldException, ProviderException
  {
    XmlRequest xadesObject = XmlUtils.getQualifyingProperties(xadesRoot);
    Footer2 unsignedProperties = xadesObject.getExtra();

    if (unsignedProperties != null)
    {
      XmlBlock signatureProperties = unsignedProperties.getContent();
      if (signatureProperties != null)
      {
        signatureProperties = xadesObject.getExtra().getContent();
        if (signatureProperties.getOptions() != null)
        {
          for (int i = 0; i < xadesObject.getExtra().getContent().getOptions().size(); i++)
          {
            // Entries are scanned in document order, so with duplicate Ids the earliest one wins.
            Option timeStamp =
                xadesObject.getExtra().getContent().getOptions().get(i);
            // Without an identifier the first time stamp is taken
            if (timeStampId == null ||
                timeStampId.equals(timeStamp.getKey().getId()))
            {
              // The time stamp is stored base64-encoded in the XML and is returned as raw bytes.
              return (new PublicProvider().b64ToBin(timeStamp.getKey().getValue()));
            }
          }
        }
      }
    }
    throw new NoSuchFieldException(STRINGS[8]);
  } // getElementValue

  /**
   * Parses the bytes into a DOM with XMLDecoder, decodes the signature set from it, and returns
   * its signatures in the order the set lists them; the decode call here takes no flag.
   */
  public static SignedDocument[] parseSignatureGroups(byte[] buffer, boolean parseOption)
          throws Exception
  {
    XMLDecoder decoder = new XMLDecoder();
    SignedDocumentSet documentSet = decoder.decode(decoder.parse(buffer));
    SignedDocument[] xadesRoots = new SignedDocument[documentSet.getSignatures().size()];
    return documentSet.getSignatures().toArray(xadesRoots);
  } // parseSignatureGroups

  /**
   * Byte-array variant that passes parseOption on to XMLDecoder.decode.
   */
  public static SignedDocument[] parseSignatureGroupsDirect(byte[] buffer, boolean parseOption)
          throws XmlException, URISyntaxException, SAXException, IOException,
                 DOMException, XMLParserException, TransformerFactoryConfigurationError, TransformerException
  {
    XMLDecoder decoder = new XMLDecoder();
    SignedDocumentSet documentSet = decoder.decode(decoder.parse(buffer), parseOption);
    SignedDocument[] xadesRoots = new SignedDocument[documentSet.getSignatures().size()];
    return documentSet.getSignatures().toArray(xadesRoots);
  } // parseSignatureGroupsDirect

  /**
   * Stream variant of the same; the stream is parsed directly and is not closed here.
   */
  public static SignedDocument[] parseSignatureGroupsDirect(InputStream stream, boolean parseOption)
          throws XmlException, URISyntaxException, SAXException, IOException,
                 DOMException, XMLParserException, TransformerFactoryConfigurationError, TransformerException
  {
    XMLDecoder decoder = new XMLDecoder();
    SignedDocumentSet documentSet = decoder.decode(decoder.parse(stream), parseOption);
    SignedDocument[] xadesRoots = new SignedDocument[documentSet.getSignatures().size()];
    return documentSet.getSignatures().toArray(xadesRoots);
  } // parseSignatureGroupsDirect

  /**
   * Reads the URI without a proxy, prepares the stream into memory, closes it, and decodes the
   * prepared bytes with parseSignatureGroups.
   */
  public static SignedDocument[] readSignatureGroups(URI uriPath, boolean isCMS1)
          throws Exception
  {
    DataSource dataSource = new DataSource(uriPath);
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    InputStream inputStream = dataSource.openStream();
    boolean parseOption;

    if (isCMS1)
    {
      // isCMS1 selects ParseContext.prepareLarge over prepare; either call writes the prepared
      // document into byteStream and returns the parser flag.
      parseOption = ParseContext.prepareLarge(inputStream, byteStream);
    }
    else
    {
      parseOption = ParseContext.prepare(inputStream, byteStream);
    }
    // The input is closed before parsing because the prepared copy in byteStream is all the parser
    // needs.
    inputStream.close();
    return (parseSignatureGroups(byteStream.toByteArray(), parseOption));
  } // readSignatureGroups

  /**
   * Same as readSignatureGroups, but the prepared bytes are decoded with
   * parseSignatureGroupsDirect, which passes the flag to the decoder.
   */
  public static SignedDocument[] fetchSignatureGroupsDirect(URI uriPath, boolean isCMS1)
          throws TransportException, XmlException, URISyntaxException, SAXException, IOException,
                 DOMException, XMLParserException, TransformerFactoryConfigurationError, TransformerException
  {
    DataSource dataSource = new DataSource(uriPath);
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    InputStream inputStream = dataSource.openStream();
    boolean parseOption;

    if (isCMS1)
    {
      parseOption = ParseContext.prepareLarge(inputStream, byteStream);
    }
    else
    {
      parseOption = ParseContext.prepare(inputStream, byteStream);
    }
    inputStream.close();
    return (parseSignatureGroupsDirect(byteStream.toByteArray(), parseOption));
  } // fetchSignatureGroupsDirect

  /**
   * Proxy-aware version of fetchSignatureGroupsDirect: the proxy is given to DataSource when the
   * stream is opened.
   */
  public static SignedDocument[] fetchSignatureGroups(URI uriPath, Proxy proxy, boolean isCMS1)
          throws TransportException, XmlException, URISyntaxException, SAXException, IOException,
                 DOMException, XMLParserException, TransformerFactoryConfigurationError, TransformerException
  {
    DataSource dataSource = new DataSource(uriPath, proxy);
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    InputStream inputStream = dataSource.openStream();
    boolean parseOption;

    if (isCMS1)
    {
      parseOption = ParseContext.prepareLarge(inputStream, byteStream);
    }
    else
    {
      parseOption = ParseContext.prepare(inputStream, byteStream);
    }
    inputStream.close();
    return (parseSignatureGroupsDirect(byteStream.toByteArray(), parseOption));
  } // fetchSignatureGroups

  /**
   * Decodes the buffer as a CMS ContentInfo whose content must be SignedData; other content types
   * fail with a ClassCastException.
   */
  public static SignerInfo[] getSignerInfos(byte[] buffer)
          throws InvalidBERException
  {
    return (extractSignerInfos((SignedData) ((ContentInfo) ASN1Util.decode(
        ContentInfo.getTemplate(), buffer)).getInterpretedContent()));
  } // getSignerInfos

  /**
   * Copies the SignerInfos out of the SignedData in their encoded order.
   */
  private static SignerInfo[] extractSignerInfos(SignedData signedData)
  {
    SignerInfo[] signerInfos = new SignerInfo[signedData.getSignerInfos().size()];
    for (int i = 0; i < signerInfos.length; i++)
    {
      signerInfos[i] = (SignerInfo) signedData.getSignerInfos().elementAt(i);
      // Each SignerInfo keeps a reference to its SignedData, which getEncapsulatedContent and
      // other callers rely on to reach the shared content and certificates.
      signerInfos[i].setSignedData(signedData);
    }
    return (signerInfos);
  } // extractSignerInfos

  /**
   * Returns the SignerInfos of a CMS container at the URI, reading resources that are not large
   * into memory and decoding large ones straight from a local file stream. On a failure in the
   * large-file path it prints the stack trace and returns null.
   */
  public static SignerInfo[] readSignerInfos(URI uriPath)
          throws InvalidBERException, TransportException, URISyntaxException
  {
    if (!CryptoUtils.isLargeResource(uriPath))
    {
      byte[] data = DataReader.readData(uriPath);
      // org.mozilla.jss.util.g.a(false); (switch of a JSS fork, absent from jss.jar: the stock BER decoder reads the stream as it is)
      return (getSignerInfos(data));
    }

    URI fileUri;
    try
    {
      // The file URI is rebuilt from scheme, host and path, so any query or fragment of the
      // original URI is dropped.
      fileUri = new URI(uriPath.getScheme(), uriPath.getHost(), uriPath.getPath(), null);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // A URI that cannot be rebuilt yields null instead of an exception.
      return (null);
    }

    try
    {
      // org.mozilla.jss.util.g.a(true); (switch of a JSS fork, absent from jss.jar: the stock BER decoder reads the stream as it is)
      FileInputStream stream = new FileInputStream(new File(fileUri));
      // The stream is decoded without reading the whole file into memory.
      SignerInfo[] signerInfos = readSignerInfosFromStream(stream);
      stream.close();
      return (signerInfos);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return (null);
  } // readSignerInfos

  /**
   * Decodes a ContentInfo directly from the file stream through a buffered wrapper and returns its
   * SignerInfos.
   */
  public static SignerInfo[] readSignerInfosFromStream(FileInputStream stream)
          throws InvalidBERException, IOException
  {
    BufferedInputStream bufferedStream = new BufferedInputStream(stream);
    SignerInfo[] signerInfos = extractSignerInfos((SignedData) ((ContentInfo)
        ContentInfo.getTemplate().decode(bufferedStream)).getInterpretedContent());
    try
    {
      // Closing the buffered wrapper also closes the underlying file stream; a failure while
      // closing is only printed.
      bufferedStream.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return (signerInfos);
  } // readSignerInfosFromStream

  /**
   * Maps PDF signature field names to their single SignerInfo, reading the document through the
   * proxy.
   */
  public static LinkedHashMap<String, SignerInfo> getSignerInfoMap(URI uriPath, Proxy proxy)
          throws TransportException, IOException, InvalidBERException
  {
    LinkedHashMap<String, SignerInfo> signerInfoMap = new LinkedHashMap<String, SignerInfo>();
    PdfSignatureReader reader = new PdfSignatureReader(uriPath, proxy);
    ArrayList names = reader.getSignatureNames();

    // Names are visited from last to first, so the map's iteration order is the reverse of the
    // reader's list.
    for (int i = names.size() - 1; i >= 0; i--)
    {
      String name = (String) names.get(i);
      SignerInfo[] signerInfos = getSignerInfos(reader.getSignatureContent(name));
      // Fields whose CMS content has more than one signer, or none, are left out.
      if (signerInfos.length == 1)
      {
        // Keys are lower-cased; when two names differ only in case, the one earlier in the
        // reader's list is put later, so its SignerInfo replaces the other's while the key keeps
        // its first position.
        signerInfoMap.put(name.toLowerCase(), signerInfos[0]);
      }
    }
    // The reader is closed only after every field has been decoded; an exception before this
    // leaves it open.
    reader.close();
    return (signerInfoMap);
  } // getSignerInfoMap

  /**
   * The signatures of a PDF document by field name: each one's /SubFilter as type, its signer (CMS) or, for
   * adbe.x509.rsa_sha1, its certificate and signature value, the document time stamps added after it as
   * entries, and as label PAdES_LTV when the document's DSS holds validation data for it, else PAdES.
   */
  public static LinkedHashMap<String, FileRecord> getSignerInfosPAdES(URI uriPath)
          throws Exception
  {
    // Wraps the URI in a VerificationContext, which the private overload closes when done.
    return (getSignerInfosPAdES(new VerificationContext(uriPath)));
  }

  /** The same for a PDF document given as bytes. */
  public static LinkedHashMap<String, FileRecord> getSignerInfosPAdES(byte[] data)
          throws Exception
  {
    // Wraps the bytes in a VerificationContext, which the private overload closes when done.
    return (getSignerInfosPAdES(new VerificationContext(data)));
  }

  /**
   * Builds one FileRecord per signature field in the order the context lists them, keyed by the
   * unchanged field name; the context is closed in every case, including on an exception.
   */
  private static LinkedHashMap<String, FileRecord> getSignerInfosPAdES(VerificationContext document)
          throws Exception
  {
    LinkedHashMap<String, FileRecord> records = new LinkedHashMap<String, FileRecord>();
    try
    {
      for (String name : document.getSignatureNames())
      {
        PdfDictionary dictionary = document.getSignatureDictionary(name);
        // The SubFilter decides how the signature contents are interpreted.
        PdfName subFilter = dictionary.getAsName(PdfName.SUBFILTER);
        byte[] contents = document.getSignatureContents(name);
        FileRecord record = new FileRecord();
        record.setName(name);
        // The type is the decoded SubFilter name, or an empty string when the dictionary has none.
        record.setType(subFilter == null ? "" : PdfName.decodeName(subFilter.toString()));
        // For the x509 RSA-SHA1 SubFilter the contents are a bare signature value rather than CMS,
        // so the certificate and signature bytes are stored separately.
        if (PdfName.ADBE_X509_RSA_SHA1.equals(subFilter))
        {
          // The Cert entry may be a single string or an array of strings; for an array only the
          // first element is used.
          PdfObject certificates = PdfReader.getPdfObject(
              dictionary.get(PdfName.CERT));
          if (certificates instanceof PdfArray)
          {
            certificates = PdfReader.getPdfObject(
                ((PdfArray) certificates).getPdfObject(0));
          }
          // The certificate entry is cast to PdfString, and its original bytes are stored as the
          // certificate data.
          record.setCertificateData(((PdfString) certificates).getOriginalBytes());
          record.setSignatureBytes(contents);
        }
        else
        {
          // Every other SubFilter is decoded as a CMS container, keeping all of its signers.
          record.setSignerInfos(getSignerInfos(contents));
        }
        // Each document time stamp the context associates with this field is added as an entry
        // holding that time stamp's own contents.
        for (String timeStamp : document.getTimeStampReferences(name))
        {
          record.addEntry(timeStamp, document.getSignatureContents(timeStamp));
        }
        // The label is PAdES when the validation data found under this signature's key has neither
        // CRLs nor OCSP responses, and PAdES_LTV when it has either.
        String key = document.getValidationKey(contents);
        record.setLabel((document.getCrls(key).isEmpty() && document.getOcspResponses(key).isEmpty()
            ? SignatureType.PAdES : SignatureType.PAdES_LTV).toString());
        records.put(name, record);
      }
    }
    finally
    {
      // Closing in the finally block releases the document even when a field fails to decode.
      document.close();
    }
    return (records);
  } // getSignerInfosPAdES

  /**
   * In-memory variant of getSignerInfoMap with the same reverse order, lower-cased keys and
   * single-signer filter.
   */
  public static LinkedHashMap<String, SignerInfo> getSignerInfoMapFromBytes(byte[] data)
          throws IOException, InvalidBERException
  {
    LinkedHashMap<String, SignerInfo> signerInfoMap = new LinkedHashMap<String, SignerInfo>();
    PdfSignatureReader reader = new PdfSignatureReader(data);
    ArrayList names = reader.getSignatureNames();

    for (int i = names.size() - 1; i >= 0; i--)
    {
      String name = (String) names.get(i);
      SignerInfo[] signerInfos = getSignerInfos(reader.getSignatureContent(name));
      if (signerInfos.length == 1)
      {
        signerInfoMap.put(name.toLowerCase(), signerInfos[0]);
      }
    }
    reader.close();
    return (signerInfoMap);
  } // getSignerInfoMapFromBytes

  /**
   * Reads the whole resource through the proxy and decodes it as a CMS container.
   */
  public static SignerInfo[] fetchSignerInfos(URI uriPath, Proxy proxy)
          throws Exception
  {
    return (getSignerInfos(DataReader.readData(uriPath, proxy)));
  } // fetchSignerInfos

  /**
   * Returns the content embedded in the signer's SignedData, or null when it cannot be obtained,
   * for example when the content is absent or is not an OCTET STRING.
   */
  public static byte[] getEncapsulatedContent(SignerInfo signerInfo)
          throws Exception
  {
    try
    {
      // Needs the SignedData back-reference set by extractSignerInfos; without it the call fails
      // and null is returned.
      return (((OCTET_STRING) signerInfo.getSignedData().getContentInfo().getInterpretedContent()).toByteArray());
    }
    catch (Exception e)
    {
      return (null);
    }
  } // getEncapsulatedContent

  /**
   * Lists the key Ids of all entries in the signature's unsigned properties in document order; the
   * result is empty when the unsigned properties or their entries are absent.
   */
  public static String[] getTimeStampIds(SignedDocument xadesRoot)
          throws NoSuchFieldException
  {
    ArrayList timeStampIds = new ArrayList();
    XmlRequest xadesObject = XmlUtils.getQualifyingProperties(xadesRoot);
    Footer2 unsignedProperties = xadesObject.getExtra();

    if (unsignedProperties != null)
    {
      XmlBlock signatureProperties = unsignedProperties.getContent();
      if (signatureProperties != null)
      {
        signatureProperties = xadesObject.getExtra().getContent();
        if (signatureProperties.getOptions() != null)
        {
          for (int i = 0; i < xadesObject.getExtra().getContent().getOptions().size(); i++)
          {
            // The first Id of this list is what getSignature and buildSignatureNode pass to
            // getElementValue.
            timeStampIds.add(xadesObject.getExtra().getContent()
                .getOptions().get(i).getKey().getId());
          }
        }
      }
    }
    return ((String[]) timeStampIds.toArray(new String[timeStampIds.size()]));
  } // getTimeStampIds

  /**
   * Lists, as decimal strings, the positions of the unauthenticated attributes that carry the
   * time-stamp object identifier; when the signer has no unauthenticated attributes the result is
   * empty.
   */
  public static String[] getTimeStampIndexes(SignerInfo signerInfo)
  {
    ArrayList timeStampIndexes = new ArrayList();
    OBJECT_IDENTIFIER timeStampOid = new OBJECT_IDENTIFIER(STRINGS[9]);
    SET attributes = signerInfo.getUnauthenticatedAttributes();

    if (attributes != null)
    {
      for (int i = 0; i < attributes.size(); i++)
      {
        if (((Attribute) attributes.elementAt(i)).getType().equals(timeStampOid))
        {
          // Positions are kept as strings so they can be stored as time-stamp ids; for attributes
          // [other, time stamp, other, time stamp] the result is ["1", "3"].
          timeStampIndexes.add(String.valueOf(i));
        }
      }
    }
    return ((String[]) timeStampIndexes.toArray(new String[timeStampIndexes.size()]));
  } // getTimeStampIndexes

  /**
   * Searches a signature and, depth first, its nested counter-signatures for the one whose
   * SignatureValue Id equals signatureValueId; returns null when no level matches or the unsigned
   * properties are missing.
   */
  private static SignedDocument findSignatureInTree(SignedDocument xadesRoot, String signatureValueId)
          throws NoSuchFieldException
  {
    if (xadesRoot.getSignatureValue().getId().equals(signatureValueId))
    {
      return (xadesRoot);
    }

    XmlRequest xadesObject = XmlUtils.getQualifyingProperties(xadesRoot);
    Footer2 unsignedProperties = xadesObject.getExtra();
    if (unsignedProperties == null)
    {
      return (null);
    }
    XmlBlock signatureProperties = unsignedProperties.getContent();
    if (signatureProperties == null)
    {
      return (null);
    }
    signatureProperties = xadesObject.getExtra().getContent();
    if (signatureProperties == null)
    {
      return (null);
    }

    // Search the counter signatures
    Algorithm[] counterSignatures = signatureProperties.getCounterSignatures();
    // Counter-signatures are tried in order, and the first subtree that contains a match ends the
    // search.
    for (int i = 0; i < counterSignatures.length; i++)
    {
      SignedDocument found = findSignatureInTree(counterSignatures[i].getSignature(), signatureValueId);
      if (found != null)
      {
        return (found);
      }
    }
    return (null);
  } // findSignatureInTree

  /**
   * Find signature in the signature wrapper tree.
   *
   * @param root SignatureWrapper.
   * @param signatureReference String.
   * @return SignatureWrapper.
   */
  private static SignatureWrapper findChildSignature(SignatureWrapper root,
                                               String signatureReference)
  {
    SignatureWrapper                        result;
    SignatureWrapper                        subResult;

    result = null;

    // Get signature

    if(root.getSignatureElement().equals(signatureReference))
    {
      result = root;
    }
    else

    // Get a child signature

    for(int i=0; i < root.getChilds().length; i++)
    { subResult = findChildSignature(root.getChilds()[i], signatureReference);
      // The first child subtree that holds the reference wins, so the search is depth first and
      // stops there.
      if(subResult != null)
      { result = subResult;
        break;
      }
    }
    return (result);
  } // findChildSignature

  /**
   * Delegates without a proxy.
   */
  public static CounterSignatureWrapper getSignatureBinding(URI uri, LocalStore localStore)
          throws Exception
  {
    return (getSignatureBinding(uri, localStore, null));
  }


  /**
   * Finds, in a XAdES document, the signature whose SignatureValue Id equals the URI's fragment,
   * and returns its wrapper together with its serialised SignatureValue element. The fragment is
   * matched against SignatureValue Ids, while the wrapper is then found by the signature's own Id.
   */
  public static CounterSignatureWrapper getSignatureBinding(URI uri, LocalStore localStore, Proxy proxy)
          throws Exception
  {
    ArrayList<SignatureWrapper> signList;
    PublicProvider                  jssProvider;

    Assertions.notNull(STRINGS[2], uri);

    // Recognize signature type and parse its structure
    SignatureType sigType = SignatureTypeDetector.detect(uri, proxy);

    signList = new ArrayList<SignatureWrapper>();

    // Detached PKCS7
    if ((sigType.matches(SignatureType.PKCS7)) ||
        (sigType.matches(SignatureType.PKCS7_T)))
    {
      // PKCS7 documents are rejected outright, before the XAdES check.
      throw new NotImplementedException(STRINGS[3]);
    }

    if (!sigType.isXAdES())
    {
      // Unknown document format
      throw new RuntimeException(STRINGS[4]);
    }

    jssProvider = new PublicProvider();

    // The document is read from the URI without the proxy, while only detection uses it; the
    // wrapper trees are built before the search.
    SignedDocument[] xadesRoots =
            readSignatureGroups(uri, true);
    for (int i=0; i<xadesRoots.length ;i++ )
    {
      SignatureWrapper signatureNode =
              buildSignatureNode(
                      null,
                      xadesRoots[i],
                      true,
                      jssProvider,
                      localStore,
                      uri);

      signList.add(signatureNode);
    }

    // Get required signature
    SignedDocument requredSignature = null;
    for(int i=0; i < xadesRoots.length; i++)
    {
      // A null fragment matches no signature, so it ends in the IllegalArgumentException below.
      requredSignature = findSignatureInTree(xadesRoots[i],
                                             uri.getFragment());
      if(requredSignature != null)
        break;
    }
    if(requredSignature == null)
    {
        // The message is the table text followed by the fragment that was not found.
        throw new IllegalArgumentException(STRINGS[0] + uri.getFragment());
    }

    // Get required signature wrapper
    SignatureWrapper requredSignatureWrapper = null;

    for(int i=0; i < signList.size(); i++)
    {
      // The wrapper tree is searched by the found signature's Id, because buildSignatureNode
      // stored that Id as each wrapper's element.
      requredSignatureWrapper =
              findChildSignature(signList.get(i), requredSignature.getId());
      if(requredSignatureWrapper != null)
      {
        break;
      }
    }
    if(requredSignatureWrapper == null)
    {
        throw new IllegalArgumentException(STRINGS[5] + requredSignature.getId());
    }

    // The SignatureValue element is serialised as XML and converted to text with the charset named
    // by the table.
    String digest = new String(
            XmlUtils.serialize(requredSignature.getSignatureValue().getElement())
            , STRINGS[1]);

    CounterSignatureWrapper signatureBinding = new CounterSignatureWrapper();
    signatureBinding.setSignatureWrapper(requredSignatureWrapper);
    signatureBinding.setSignatureValue(digest);

    return signatureBinding;
  } // getSignatureBinding


  /**
   * Reads the named file fully into memory and parses it with the byte-array overload.
   */
  public static SignatureWrapper[] getSignatureTree(String dataFileName)
          throws Exception
  {
    byte[] data = DataReader.readFromFile(dataFileName);
    return (getSignatureTree(data));
  } // getSignatureTree


  /**
   * In-memory variant of getSignatureTree: no local store is used, XAdES nodes receive the buffer
   * as signature buffer, and the handled formats are PKCS7, PAdES, XAdES and S/MIME in that order;
   * anything else, ELS included, raises the unknown-format exception.
   */
  public static SignatureWrapper[] getSignatureTree(byte[] data)
          throws Exception
  {
    String                                  signingCN;
    Date                                   signingTime;
    ArrayList<SignatureWrapper> signList;
    PublicProvider                  jssProvider;
    boolean                                 parseOption;
    SignatureType                   sigType;
    SignatureWrapper[]   resultTable;

    // Recognize signature type and parse its structure
    sigType =
        SignatureTypeDetector.detect(data);

    signList = new ArrayList<SignatureWrapper>();

    // Detached PKCS7 or CAdES
    if ((sigType.matches(SignatureType.PKCS7)) ||
        (sigType.matches(SignatureType.PKCS7_T)))
    {
      SignerInfo[] signerInfos =
          getSignerInfos(data);
      for(int i=0; i < signerInfos.length; i++)
      {
        signingCN = NameFormat.getRFC2253(CertificatePaths.getSigningCertificate(signerInfos[i]).getInfo().getSubject());
        signingTime = ASN1Utils.getDate(signerInfos[i]);

        SignatureWrapper signatureWrapper = new SignatureWrapper(
            data,
            signingCN,
            signingTime,
            String.valueOf(i));

        if (CertificatePaths.isDataInside(signerInfos[i]))
        { signatureWrapper.setDataInside(CertificatePaths.isDataInside(signerInfos[i]));
          signatureWrapper.setDataInsideDescription(CertificatePaths.getDataDescription(signerInfos[i]));
          // Unlike the other builders, embedded PKCS7 content also records its description as data
          // file name.
          signatureWrapper.setDataFileName(CertificatePaths.getDataDescription(signerInfos[i]));
        } else
        {
          signatureWrapper.setDataFileName(CertificatePaths.getDataDescription(signerInfos[i]));
        }
        // is timestamping present

        String[] timeStampIndexes = getTimeStampIndexes(signerInfos[i]);
        if (timeStampIndexes.length>0)
        { byte[] cmsTS = getElementValue(
               signerInfos[i],
               timeStampIndexes[0]);
          TimeStampInfo timeStamp = decodeTimeStamp(cmsTS);
          signatureWrapper.setTimeStampTime(timeStamp.getTime());
          signatureWrapper.setTimeStampId(timeStampIndexes[0]);
          signatureWrapper.setSignatureType(SignatureType.PKCS7_T);
          // Certificates are attached without a local store, here and in every branch of this
          // method.
          signatureWrapper.setTimeStampingCertificate(
              (Certificate) (ASN1Utils.decode(Certificate.getTemplate(), timeStamp.getCertificate())),
              null);
        } else
        {
          signatureWrapper.setSignatureType(SignatureType.PKCS7);
        }
        signatureWrapper.setSigningCertificate(
            CertificatePaths.getSigningCertificate(
                signerInfos[i]),
            null);
        signList.add(signatureWrapper);

      }
    }

    else

    // PAdES
    if (sigType.isPADES())
    {
      // PDF signatures come from the bytes, with the same single-signer filter and lower-cased
      // keys as getSignerInfoMap; no data file name is set.
      LinkedHashMap<String, SignerInfo> paDESTable = getSignerInfoMapFromBytes(data);
      Iterator<String> iterator = paDESTable.keySet().iterator();
      while (iterator.hasNext())
      { String appName = iterator.next();
        SignerInfo signerInfo = paDESTable.get(appName);

        signingCN = NameFormat.getRFC2253(CertificatePaths.getSigningCertificate(signerInfo).getInfo().getSubject());
        signingTime = ASN1Utils.getDate(
            signerInfo);

        SignatureWrapper signatureWrapper = new SignatureWrapper(
            data,
            signingCN,
            signingTime,
            appName);

        // PAdES has only data inside
        signatureWrapper.setDataInside(true);

        String[] timeStampIndexes = getTimeStampIndexes(signerInfo);
        if (timeStampIndexes.length>0)
        { byte[] cmsTS = getElementValue(
              signerInfo,
              timeStampIndexes[0]);
          TimeStampInfo timeStamp = decodeTimeStamp(
              cmsTS);
          signatureWrapper.setTimeStampTime(timeStamp.getTime());
          signatureWrapper.setTimeStampId(timeStampIndexes[0]);
          signatureWrapper.setSignatureType(SignatureType.PAdES_T);
          signatureWrapper.setTimeStampingCertificate(
              (Certificate) (ASN1Utils.decode(Certificate.getTemplate(), timeStamp.getCertificate())),
              null);
        } else
        {
          signatureWrapper.setSignatureType(SignatureType.PAdES);
        }
        signatureWrapper.setSigningCertificate(
            CertificatePaths.getSigningCertificate(signerInfo),
            null);
        signList.add(signatureWrapper);
      }
    }

    else

    // XAdES
    if (sigType.isXAdES())
    {
      jssProvider = new PublicProvider();

      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      // The large ParseContext path is run only to obtain the parser flag; the original data, not
      // the prepared bytes, is what gets parsed.
      parseOption = ParseContext.prepareLarge(new ByteArrayInputStream(data), byteStream);
      SignedDocument[] xadesRoots =
              parseSignatureGroups(data, parseOption);

      for (int i=0; i<xadesRoots.length ;i++ )
      {
        // Each XAdES root becomes a tree that carries the data as its buffer, with no URI and no
        // local store.
        SignatureWrapper signatureNode =
                buildSignatureNode(
                        data,
                        null,
                        xadesRoots[i],
                        true,
                        jssProvider,
                        null,
                        null);

        signList.add(signatureNode);
      }
    } else

    //S/MIME CMS message
    if ((sigType.matches(SignatureType.SMIME)) ||
        (sigType.matches(SignatureType.SMIME_T)))
    {
      SmimeMessage smimeSigData      = new SmimeMessage(data);

      if (smimeSigData == null)
      { throw new SmimeException(STRINGS[6]);
      }

      // Add PKCS7 signatures data
      SignerInfo[] signerInfos =
								getSignerInfos(smimeSigData.getSignedData());

      // A message without signers is rejected with a text looked up through MessageManager.
      if (signerInfos.length == 0)
      { throw new Exception(MessageManager.getMessage(STRINGS[7]));
      }

      for(int i=0; i < signerInfos.length; i++)
      { signingCN   = NameFormat.getRFC2253(CertificatePaths.getSigningCertificate(signerInfos[i]).getInfo().getSubject());
        signingTime = ASN1Utils.getDate(signerInfos[i]);

        SignatureWrapper signatureWrapper =
					new SignatureWrapper(data, signingCN, signingTime, String.valueOf(i));

        // S/MIME has only data inside
        signatureWrapper.setDataInside(true);
        signatureWrapper.setDataFileName(smimeSigData.getFileName());
        signatureWrapper.setExportedData(smimeSigData.getExportedData());
        signatureWrapper.setSignatureBuffer(smimeSigData.getSignedData());
        signatureWrapper.setDataHash(smimeSigData.getHashedData());

        String[] timeStampIndexes = getTimeStampIndexes(signerInfos[i]);
        if (timeStampIndexes.length>0)
        { byte[] smimeTS =
            getElementValue(
							signerInfos[i],
              timeStampIndexes[0]);
          TimeStampInfo timeStamp =
                          decodeTimeStamp(smimeTS);
          signatureWrapper.setTimeStampTime(timeStamp.getTime());
          signatureWrapper.setTimeStampId(timeStampIndexes[0]);
          signatureWrapper.setSignatureType(SignatureType.SMIME_T);
          signatureWrapper.setTimeStampingCertificate(
							(Certificate) ASN1Utils.decode(Certificate.getTemplate(), timeStamp.getCertificate()),
            null);
        } else
        {
          signatureWrapper.setSignatureType(SignatureType.SMIME);
        }

        signatureWrapper.setSigningCertificate(CertificatePaths.getSigningCertificate(signerInfos[i]), null);

        signList.add(signatureWrapper);
      }
    } else

    // Unknown document format

    {
      // Types not handled above end here.
      throw new RuntimeException(STRINGS[4]);
    }

    resultTable = new SignatureWrapper[signList.size()];
    signList.toArray(resultTable);

    return (resultTable);
  } // getSignatureTree

  /**
   * Reports whether the signed parts of a XAdES signature include both a part whose content is
   * blank and a part that passes the prefix test.
   */
  public static boolean hasDataDescription(SignedDocument xadesRoot)
  {
    boolean                     result;
    SignedPart                  xadesPart;
    String                      partContent;
    boolean                      emptyObjectId;
    boolean                      emptyDescription;

    result           = false;
    emptyObjectId    = false;
    emptyDescription = false;

    // Every part listed in SignedInfo is examined; its content is compared in string form.
    for(int i=0; i < xadesRoot.getSignedInfo().getParts().size(); i++)
    { xadesPart = xadesRoot.getSignedInfo().getParts().get(i);
      partContent = xadesPart.getContent().toString();

      // A part whose content is empty or only whitespace sets the empty-description flag.
      if(partContent.trim().length() == 0)
      { emptyDescription = true;
      }
      else
      if(partContent.startsWith(""))
      {
        emptyObjectId = true;
      }
    }

    // Both flags must have been set by some part for the result to be true; with no parts at all
    // the result is false.
    result = (emptyObjectId && emptyDescription) ? true : false;

    return(result);
  } // hasDataDescription
}
