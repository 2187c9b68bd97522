/*
 * Routes signing requests to one of six format-specific signers and turns each outcome into a
 * SigningResultWrapper rather than letting exceptions escape. Every constructor builds all six
 * signers up front, and addActionListener attaches one callback to all of them. The
 * wrapper-returning methods share one pattern: point LogHelper at a fresh ReportBuffer, create a
 * new wrapper, and pick a signer from the signature type. They then record result 0 for a
 * qualified key certificate, 1 for an unqualified one, or 2 for failure, along with the
 * certificate path and the collected report. The byte-array overload instead lets exceptions reach
 * its caller.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import pl.com.galmelix.binary.signing.ElsSigner;
import pl.com.galmelix.binary.signing.PadesSigner;
import pl.com.galmelix.binary.signing.Pkcs7Signer;
import pl.com.galmelix.cert.QualifiedChecker;
import pl.com.galmelix.cert.SignableDocument;
import pl.com.galmelix.crypto.common.utils.LogHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.interfaces.OperationCallback;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReportBuffer;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.transport.DataSink;
import pl.com.galmelix.transport.DataSource;
import pl.com.galmelix.xml.formats.cerber.signing.CerberSigner;
import pl.com.galmelix.xml.signing.EpoSigner;
import pl.com.galmelix.xml.signing.XadesSigner;

public class SigningAdapter extends OperationAdapter {

  private XadesSigner xadesSigner = null;
  private Pkcs7Signer pkcs7Signer = null;
  private ElsSigner elsSigner = null;
  private CerberSigner cerberSigner = null;
  private EpoSigner epoSigner = null;
  private PadesSigner padesSigner = null;
  /**
   * Holds the wrapper made by the most recent wrapper-returning call and is null until one runs;
   * each later call replaces it, so getSigningResultWrapper only ever reflects the last operation
   * on this adapter.
   */
  private SigningResultWrapper signingResult;

  // Strings are stored XOR-encoded and decoded once when the class loads
  private static final String[] STRINGS = {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode("")
  };

  /**
   * XORs each character with a key chosen by its position modulo 5 and interns the result; index
   * 7, for example, uses 7 % 5 = 2 and so key 95. Because XOR is its own inverse, running the
   * routine over its own output restores the input.
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 78;
          break;
        case 1:
          key = 35;
          break;
        case 2:
          key = 95;
          break;
        case 3:
          key = 1;
          break;
        default:
          key = 9;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

  public SigningResultWrapper getSigningResultWrapper() {
    return signingResult;
  }

  /**
   * Builds every signer eagerly so later calls can dispatch without null checks; ElsSigner and
   * CerberSigner are the two that get no certificate info factory.
   */
  public SigningAdapter(IPasswordHandler passwordHandler) {

    // The handler goes to PasswordContainer before any signer exists; the returned instance is not
    // kept.
    PasswordContainer.getInstance(passwordHandler);
    xadesSigner = new XadesSigner();
    xadesSigner.setCertificateInfoFactory(certificateInfoFactory);
    pkcs7Signer = new Pkcs7Signer();
    pkcs7Signer.setCertificateInfoFactory(certificateInfoFactory);
    padesSigner = new PadesSigner();
    padesSigner.setCertificateInfoFactory(certificateInfoFactory);
    elsSigner = new ElsSigner();
    cerberSigner = new CerberSigner();

    epoSigner = new EpoSigner();
    epoSigner.setCertificateInfoFactory(certificateInfoFactory);

  }


  /**
   * Same set-up as the single-argument constructor, plus handing the logger to LogHelper once the
   * signers are built.
   */
  public SigningAdapter(IPasswordHandler passwordHandler, ILogger log) {
    PasswordContainer.getInstance(passwordHandler);

    xadesSigner = new XadesSigner();
    xadesSigner.setCertificateInfoFactory(certificateInfoFactory);
    pkcs7Signer = new Pkcs7Signer();
    pkcs7Signer.setCertificateInfoFactory(certificateInfoFactory);
    padesSigner = new PadesSigner();
    padesSigner.setCertificateInfoFactory(certificateInfoFactory);
    elsSigner = new ElsSigner();
    cerberSigner = new CerberSigner();
    epoSigner = new EpoSigner();
    epoSigner.setCertificateInfoFactory(certificateInfoFactory);

    LogHelper.setLogger(log);
  }

  /**
   * Differs from the two-argument constructor only by forwarding newCard to
   * PasswordContainer.getInstance together with the handler.
   */
  public SigningAdapter(
      IPasswordHandler passwordHandler,
      ILogger log,
      boolean newCard) {

    PasswordContainer.getInstance(passwordHandler, newCard);

    xadesSigner = new XadesSigner();
    xadesSigner.setCertificateInfoFactory(certificateInfoFactory);
    pkcs7Signer = new Pkcs7Signer();
    pkcs7Signer.setCertificateInfoFactory(certificateInfoFactory);
    padesSigner = new PadesSigner();
    padesSigner.setCertificateInfoFactory(certificateInfoFactory);
    elsSigner = new ElsSigner();
    cerberSigner = new CerberSigner();
    epoSigner = new EpoSigner();
    epoSigner.setCertificateInfoFactory(certificateInfoFactory);

    LogHelper.setLogger(log);
  }

  /**
   * Attaches the callback to all six signers, so it is in place whichever signer a later call
   * picks, then stores it in the base adapter through setCallback.
   */
  public void addActionListener(OperationCallback callback) {
    xadesSigner.addActionListener(callback);
    pkcs7Signer.addActionListener(callback);
    padesSigner.addActionListener(callback);
    elsSigner.addActionListener(callback);
    cerberSigner.addActionListener(callback);
    epoSigner.addActionListener(callback);
    setCallback(callback);
  }

  /**
   * Signs the resource at dataURI and writes the signature to signatureURI; PasswordException and
   * any other Exception end as result 2 with a fail message instead of being thrown.
   */
  public SigningResultWrapper createSignature(
      URI dataURI,
      URI signatureURI,
      SigningProperties signingProperties) {

    ReportBuffer reportBuffer = new ReportBuffer();
    // Binding the buffer before any signer runs is what lets their log lines appear in the text
    // report.
    LogHelper.setReport(reportBuffer);
    // This mutates the caller's properties object, so the data location stays set on it after the
    // call.
    signingProperties.setDataLocation(dataURI);
    signingResult = new SigningResultWrapper();

    try {
      beginOperation(5);
      signingResult.setDataToSign(dataURI);
      signingResult.setSignatureType(signingProperties.getSignatureType());
      // Branch order decides routing: an enveloped XAdES request skips this branch and, unless it
      // also passes the PKCS7 or PADES test, reaches the EPO branch through isEnveloped. A type
      // matching none of the tests goes to the Cerber signer; this overload has no ELS branch.
      if (signingProperties.getSignatureType().isXAdES() && !signingProperties.isEnveloped()) {
        xadesSigner.setResultWrapper(signingResult);
        xadesSigner.signFile(dataURI, signatureURI, signingProperties);
      } else if (signingProperties.getSignatureType().isPKCS7()) {
        pkcs7Signer.setResultWrapper(signingResult);
        pkcs7Signer.signFile(dataURI, signatureURI, signingProperties);
      } else if (signingProperties.getSignatureType().isPADES()) {
        padesSigner.setResultWrapper(signingResult);
        padesSigner.signFile(dataURI, signatureURI, signingProperties);
      } else if (signingProperties.getSignatureType().isEPO() || signingProperties.isEnveloped()) {
        epoSigner.setResultWrapper(signingResult);
        epoSigner.signFile(dataURI, signatureURI, signingProperties);        
      } else {
        cerberSigner.setResultWrapper(signingResult);
        cerberSigner.signFile(dataURI, signatureURI, signingProperties);
      }
      // Reached only after signFile returns normally, so a failed run leaves the signature file
      // unset on the result.
      signingResult.setSignatureFile(signatureURI);
      // Result 0 marks a qualified key certificate and 1 an unqualified one; 2 is set only in the
      // catch blocks.
      if (signingProperties.getKeyCertInfo().getQualified()) {
        signingResult.setResult(0);
      } else {
        signingResult.setResult(1);
      }
      // Builds the path from the decoded key certificate and the local store; an exception here
      // still falls into the generic catch and turns an already written signature into result 2.
      signingResult.setCertPath(
          QualifiedChecker.getCertPath(
              signingProperties.getKeyCertInfo().getCertDecoded(),
              signingProperties.getLocalStore(),
              new CertificateInfoWrapperFactory()));
      signingResult.setTextReport(reportBuffer.toString());
      // Runs only when every step above succeeded; neither catch block calls endOperation.
      endOperation(5);
    } catch (PasswordException pe) {
      signingResult.setResult(2);
      // A PasswordException without a message gets the text MessageManager returns for STRINGS[4]
      // and code 1001; otherwise its own message and code are passed through.
      if (pe.getMessage() == null) {
        signingResult.setFailMessage(MessageManager.getMessage(STRINGS[4]), 1001);
        LogHelper.log(MessageManager.getMessage(STRINGS[4]));
      } else {
        signingResult.setFailMessage(pe.getMessage(), pe.getCode());
        LogHelper.log(pe.getMessage());
      }
    } catch (Exception e) {
      // The whole stack trace is captured in memory so it can travel in the result instead of
      // going to standard error.
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      e.printStackTrace(new PrintStream(bos));
      // A null message leaves the fail message unset, so callers should test the result code
      // rather than the message.
      if (e.getMessage() != null) {
        signingResult.setFailMessage(e.getMessage(), 1999);
      }

      try {
        // Decodes the captured bytes with the charset named by STRINGS[1], falling back to the
        // platform default when that name is not supported.
        signingResult.setStackTrace(new String(bos.toByteArray(), STRINGS[1]));
      } catch (UnsupportedEncodingException ignored) {
        signingResult.setStackTrace(new String(bos.toByteArray()));
      }
      signingResult.setResult(2);
      if (e.getMessage() != null && e.getMessage().length() > 0) {
        signingResult.setFailMessage(e.getMessage(), 1999);
      }
      LogHelper.log(e.getMessage());
    } finally {
      // Runs on every path, so the report also holds log lines written before a failure; on
      // success it repeats the assignment made in the try block.
      signingResult.setTextReport(reportBuffer.toString());
    }

    return signingResult;
  }

  /**
   * Stream-based counterpart of the URI overload, with explicit CERBER and ELS branches; it sets
   * neither the data nor the signature location on the result.
   */
  public SigningResultWrapper createSignature(
      DataSource dataSource,
      DataSink signatureSink,
      SigningProperties signingProperties) {
    ReportBuffer reportBuffer = new ReportBuffer();
    LogHelper.setReport(reportBuffer);
    signingResult = new SigningResultWrapper();
    try {
      beginOperation(5);
      signingResult.setSignatureType(signingProperties.getSignatureType());
      // Same priority as the URI overload: XAdES is used only when not enveloped, and isEnveloped
      // routes to EPO only if no earlier type test matched.
      if (signingProperties.getSignatureType().isXAdES() && !signingProperties.isEnveloped()) {
        xadesSigner.setResultWrapper(signingResult);
        xadesSigner.sign(dataSource, signatureSink, signingProperties);
      } else if (signingProperties.getSignatureType().isPKCS7()) {
        pkcs7Signer.setResultWrapper(signingResult);
        pkcs7Signer.sign(dataSource, signatureSink, signingProperties);
      } else if (signingProperties.getSignatureType().isPADES()) {
        padesSigner.setResultWrapper(signingResult);
        padesSigner.sign(dataSource, signatureSink, signingProperties);
      } else if (signingProperties.getSignatureType().isCERBER()) {
        cerberSigner.setResultWrapper(signingResult);
        cerberSigner.sign(dataSource, signatureSink, signingProperties);
      } else if (signingProperties.getSignatureType().isELS()) {
        elsSigner.setResultWrapper(signingResult);
        elsSigner.sign(dataSource, signatureSink, signingProperties);
      } else if (signingProperties.getSignatureType().isEPO() || signingProperties.isEnveloped()) {
        epoSigner.setResultWrapper(signingResult);
        epoSigner.sign(dataSource, signatureSink, signingProperties);
      } else {
        // Thrown inside the try, so the unsupported-type message becomes the fail message with
        // code 1999 and result 2 instead of reaching the caller.
        throw new Exception(MessageManager.getMessage(STRINGS[0]));
      }
      if (signingProperties.getKeyCertInfo().getQualified()) {
        signingResult.setResult(0);
      } else {
        signingResult.setResult(1);
      }
      signingResult.setCertPath(
          QualifiedChecker.getCertPath(
              signingProperties.getKeyCertInfo().getCertDecoded(),
              signingProperties.getLocalStore(),
              new CertificateInfoWrapperFactory()));
      signingResult.setTextReport(reportBuffer.toString());
      endOperation(5);
    } catch (PasswordException pe) {
      // Unlike the URI overload, the exception's message and code are passed on even when the
      // message is null.
      signingResult.setResult(2);
      signingResult.setFailMessage(pe.getMessage(), pe.getCode());
      LogHelper.log(pe.getMessage());
    } catch (Exception e) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      e.printStackTrace(new PrintStream(bos));
      if (e.getMessage() != null) {
        signingResult.setFailMessage(e.getMessage(), 1999);
      }

      try {
        signingResult.setStackTrace(new String(bos.toByteArray(), STRINGS[1]));
      } catch (UnsupportedEncodingException ignored) {
        signingResult.setStackTrace(new String(bos.toByteArray()));
      }
      signingResult.setResult(2);
      if (e.getMessage() != null && e.getMessage().length() > 0) {
        signingResult.setFailMessage(e.getMessage(), 1999);
      }
      LogHelper.log(e.getMessage());
    } finally {
      signingResult.setTextReport(reportBuffer.toString());
    }
    return signingResult;
  }

  /**
   * Adds a countersignature at nodeId to the existing signature read from signatureSource; only
   * XAdES is accepted, and any other type yields result 2.
   */
  public SigningResultWrapper createCounterSignature(
      DataSource signatureSource,
      DataSink signatureSink,
      String nodeId,
      SigningProperties signingProperties) {
    ReportBuffer reportBuffer = new ReportBuffer();
    LogHelper.setReport(reportBuffer);
    signingResult = new SigningResultWrapper();
    try {
      beginOperation(5);
      signingResult.setSignatureType(signingProperties.getSignatureType());
      if (signingProperties.getSignatureType().isXAdES()) {
        xadesSigner.setResultWrapper(signingResult);
        xadesSigner.counterSign(signatureSource, signatureSink, nodeId, signingProperties);
      } else {
        throw new Exception(MessageManager.getMessage(STRINGS[0]));
      }
      if (signingProperties.getKeyCertInfo().getQualified()) {
        signingResult.setResult(0);
      } else {
        signingResult.setResult(1);
      }
      signingResult.setCertPath(
          QualifiedChecker.getCertPath(
              signingProperties.getKeyCertInfo().getCertDecoded(),
              signingProperties.getLocalStore(),
              new CertificateInfoWrapperFactory()));
      signingResult.setTextReport(reportBuffer.toString());
      endOperation(5);
    } catch (PasswordException pe) {
      signingResult.setResult(2);
      signingResult.setFailMessage(pe.getMessage(), pe.getCode());
      LogHelper.log(pe.getMessage());
    } catch (Exception e) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      e.printStackTrace(new PrintStream(bos));
      if (e.getMessage() != null) {
        signingResult.setFailMessage(e.getMessage(), 1999);
      }

      try {
        signingResult.setStackTrace(new String(bos.toByteArray(), STRINGS[1]));
      } catch (UnsupportedEncodingException ignored) {
        signingResult.setStackTrace(new String(bos.toByteArray()));
      }
      signingResult.setResult(2);
      if (e.getMessage() != null && e.getMessage().length() > 0) {
        signingResult.setFailMessage(e.getMessage(), 1999);
      }
      LogHelper.log(e.getMessage());
    } finally {
      signingResult.setTextReport(reportBuffer.toString());
    }
    return signingResult;
  }

  /**
   * Adds another PKCS7 signature alongside those already in signatureSource, computed over the
   * data from dataSource; any other type yields result 2.
   */
  public SigningResultWrapper createParallelSignature(
      DataSource dataSource,
      DataSource signatureSource,
      DataSink signatureSink,
      SigningProperties signingProperties) {
    ReportBuffer reportBuffer = new ReportBuffer();
    LogHelper.setReport(reportBuffer);
    signingResult = new SigningResultWrapper();
    try {
      beginOperation(5);
      signingResult.setSignatureType(signingProperties.getSignatureType());
      if (signingProperties.getSignatureType().isPKCS7()) {
        // These two messages bracket the signer call in the report, so a report that holds only
        // the first shows the failure came from signParallel.
        LogHelper.log(MessageManager.getMessage(STRINGS[3]));
        pkcs7Signer.setResultWrapper(signingResult);
        pkcs7Signer.signParallel(dataSource, signatureSource, signatureSink, signingProperties);
        LogHelper.log(MessageManager.getMessage(STRINGS[2]));
      } else {
        throw new Exception(MessageManager.getMessage(STRINGS[0]));
      }
      if (signingProperties.getKeyCertInfo().getQualified()) {
        signingResult.setResult(0);
      } else {
        signingResult.setResult(1);
      }
      signingResult.setCertPath(
          QualifiedChecker.getCertPath(
              signingProperties.getKeyCertInfo().getCertDecoded(),
              signingProperties.getLocalStore(),
              new CertificateInfoWrapperFactory()));
      signingResult.setTextReport(reportBuffer.toString());
      endOperation(5);
    } catch (PasswordException pe) {
      signingResult.setResult(2);
      signingResult.setFailMessage(pe.getMessage(), pe.getCode());
      LogHelper.log(pe.getMessage());
    } catch (Exception e) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      e.printStackTrace(new PrintStream(bos));
      if (e.getMessage() != null) {
        signingResult.setFailMessage(e.getMessage(), 1999);
      }

      try {
        signingResult.setStackTrace(new String(bos.toByteArray(), STRINGS[1]));
      } catch (UnsupportedEncodingException ignored) {
        signingResult.setStackTrace(new String(bos.toByteArray()));
      }
      signingResult.setResult(2);
      if (e.getMessage() != null && e.getMessage().length() > 0) {
        signingResult.setFailMessage(e.getMessage(), 1999);
      }
      LogHelper.log(e.getMessage());
    } finally {
      signingResult.setTextReport(reportBuffer.toString());
    }
    return signingResult;
  }

  /**
   * Signs a SignableDocument with the ELS signer and returns the raw bytes. It creates no wrapper
   * or report buffer and leaves the signingResult field untouched. Exceptions, including the
   * unsupported-type one, propagate to the caller, so endOperation is reached only when signing
   * succeeds.
   */
  public byte[] createSignature(SignableDocument document, SigningProperties signingProperties)
      throws PasswordException, Exception {

    beginOperation(5);
    byte[] retValue = null;
    if (signingProperties.getSignatureType().isELS()) {
      retValue = elsSigner.signDocument(document, signingProperties);
    } else {
      throw new Exception(MessageManager.getMessage(STRINGS[0]));
    }
    endOperation(5);
    return retValue;
  }
}
