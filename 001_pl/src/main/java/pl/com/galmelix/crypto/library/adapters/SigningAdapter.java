/*
 * Signs data by picking one of several signer objects from the signature type and flags in
 * SigningProperties, then packs the outcome into a SigningResultWrapper. The constructor builds
 * every signer once and hands each the same password container, and some also get the inherited
 * certificate factory and a shared XAdES update service. Each public signing call resets the
 * result field and installs a fresh ResultLogger as secondary log target. It may pre-verify the
 * signing certificate, dispatches to one signer, maps the certificate type to a numeric result and
 * attaches the certificate path and the text report. Failures are turned into result 3 with a
 * message and code instead of being thrown, except in the two byte-array overloads, which let
 * exceptions reach the caller.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.EncodedRecord;
import pl.com.galmelix.asn1.DocumentContent;
import pl.com.galmelix.audit.AuditEvent;
import pl.com.galmelix.audit.AuditLog;
import pl.com.galmelix.crypto.common.utils.LogRouter;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ResultLogger;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.x509.X509ValidationException;
import pl.com.galmelix.x509.signing.DataSigner;
import pl.com.galmelix.x509.signing.PadesSigner;
import pl.com.galmelix.x509.signing.ParallelSigner;
import pl.com.galmelix.x509.signing.Pkcs7Signer;
import pl.com.galmelix.x509.signing.Pkcs7Signer2;
import pl.com.galmelix.x509.signing.Pkcs7Signer3;
import pl.com.galmelix.x509.signing.StreamSigner;
import pl.com.galmelix.x509.signing.CmsSigner;
import pl.com.galmelix.xml.signature.enveloped.XmlDocumentSigner;
import pl.com.galmelix.xml.xades.EnvelopedXmlSigner;
import pl.com.galmelix.xml.xades.XadesSigner;
import pl.com.galmelix.xml.xades.XadesUpdateService;

/**
 * Adapter składający podpisy kryptograficzne. Mechanizm podpisu wybierany jest
 * na podstawie typu podpisu i ustawień przekazanych w {@link SigningProperties},
 * a wynik zwracany jest w postaci {@link SigningResultWrapper}.
 */
public class SigningAdapter extends AdapterBase {
    /**
     * The signers below are built once in the constructor and reused by every call, so any state a
     * signer keeps lasts across calls on the same adapter.
     */
    private XadesSigner xadesSigner = null;
    private Pkcs7Signer pkcs7Signer = null;
    private DataSigner dataSigner = null;
    private ParallelSigner detachedSigner = null;
    private Pkcs7Signer3 signDocumentSigner = null;
    private CmsSigner cmsSigner = null;
    private Pkcs7Signer2 pkcs7Signer2 = null;
    private StreamSigner streamSigner = null;
    private XmlDocumentSigner xmlDocumentSigner = null;
    private EnvelopedXmlSigner xmlSigner2 = null;
    private PadesSigner pdfSigner = null;
    /**
     * One instance is shared by xadesSigner and xmlSigner2, so listeners registered on it see
     * XAdES update events from both signers.
     */
    private XadesUpdateService xadesUpdateService = null;
    /**
     * Replaced with a new wrapper at the start of each wrapper-returning call, so the getter
     * reports the outcome of the most recent such call.
     */
    private SigningResultWrapper signingResult;
    /**
     * Filled once by the static initializer below. Entries 0 and 4 are used as charset names for
     * stack-trace text, and the other entries are used as keys passed to
     * MessageManager.getMessage.
     */
    private static final String strings[];

    // Rozszyfrowanie stałych tekstowych klasy
    static {
        // Room for eight entries. The loop stores one entry per decoded segment, so more than
        // eight segments would overflow the array.
        String[] decoded = new String[8];
        int[] mask = {33, 27, 124, 54, 92, 94, 117};
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 5;
        int position = -1;
        int key = 66;
        boolean lastPart = false;
        // Each segment is read from packed after its one-character length prefix. Every character
        // is XORed with key ^ mask[index % 7], so the mask repeats every seven characters within a
        // segment.
        while (packedLength > 0) {
            // The pre-increment skips the length character, so the substring starts at the first
            // payload character of the segment.
            char[] chars = packed.substring(++position, position + partLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            // The character after a segment holds the next segment's length as its char code. When
            // no characters remain, the loop either stops or switches to the second packed string.
            if (position < packedLength) {
                partLength = packed.charAt(position);
            } else if (lastPart) {
                break;
            } else {
                // Switches to the second packed string with a different key and a fixed first
                // segment length of 24. lastPart makes the next exhaustion end the loop.
                packed = "";
                packedLength = packed.length();
                partLength = 24;
                position = -1;
                key = 11;
                lastPart = true;
            }
        }
        strings = decoded;
    }

    /**
     * Zwraca wynik zakończenia procesu podpisania dokumentu w formacie klasy
     * pomocniczej {@link SigningResultWrapper}
     */
    public SigningResultWrapper getSigningResultWrapper() {
        // Returns null until a wrapper-returning signing method has run. The byte-array overloads
        // of createSignature do not touch it.
        return signingResult;
    }

    /**
     * Wires every signer before any signing call can run. Each signer gets the password container,
     * while only some also get the certificate factory or the update service.
     */
    public SigningAdapter(PasswordContainer passwordcontainer) {
        xmlSigner2 = null;
        pdfSigner = null;
        xadesUpdateService = null;
        // Must be assigned before the setter calls below, because each setPasswordContainer reads
        // this inherited field.
        passwordContainer = passwordcontainer;
        // Created before xadesSigner and xmlSigner2 so both can receive the same instance through
        // setUpdateService.
        xadesUpdateService = new XadesUpdateService();
        xadesUpdateService.setCertificateFactory(certificateFactory);
        xadesUpdateService.setPasswordContainer(passwordContainer);
        xadesSigner = new XadesSigner();
        xadesSigner.setCertificateFactory(certificateFactory);
        xadesSigner.setPasswordContainer(passwordContainer);
        xadesSigner.setUpdateService(xadesUpdateService);
        pkcs7Signer = new Pkcs7Signer();
        pkcs7Signer.setCertificateFactory(certificateFactory);
        pkcs7Signer.setPasswordContainer(passwordContainer);
        dataSigner = new DataSigner();
        dataSigner.setCertificateFactory(certificateFactory);
        dataSigner.setPasswordContainer(passwordContainer);
        detachedSigner = new ParallelSigner();
        detachedSigner.setCertificateFactory(certificateFactory);
        detachedSigner.setPasswordContainer(passwordContainer);
        pdfSigner = new PadesSigner();
        pdfSigner.setCertificateFactory(certificateFactory);
        pdfSigner.setPasswordContainer(passwordContainer);
        // This signer and the four others set up without setCertificateFactory (cmsSigner,
        // pkcs7Signer2, xmlDocumentSigner, streamSigner) receive only the password container.
        signDocumentSigner = new Pkcs7Signer3();
        signDocumentSigner.setPasswordContainer(passwordContainer);
        cmsSigner = new CmsSigner();
        cmsSigner.setPasswordContainer(passwordContainer);
        pkcs7Signer2 = new Pkcs7Signer2();
        pkcs7Signer2.setPasswordContainer(passwordContainer);
        xmlDocumentSigner = new XmlDocumentSigner();
        xmlDocumentSigner.setPasswordContainer(passwordContainer);
        xmlSigner2 = new EnvelopedXmlSigner();
        xmlSigner2.setCertificateFactory(certificateFactory);
        xmlSigner2.setPasswordContainer(passwordContainer);
        xmlSigner2.setUpdateService(xadesUpdateService);
        streamSigner = new StreamSigner();
        streamSigner.setPasswordContainer(passwordContainer);
    }

    /**
     * Konstruktor umożliwiający logowanie operacji podpisywania poprzez {@link ILogger}.
     */
    public SigningAdapter(PasswordContainer passwordcontainer, ILogger logger) {
        // The one-argument constructor runs first, so all signers exist before the logger is set.
        this(passwordcontainer);
        // Sets the primary target of the static LogRouter, which also receives log lines from
        // other adapters that use it.
        LogRouter.setPrimaryLogger(logger);
    }

    /**
     * Rejestruje {@link IAdapterActionListener} w mechanizmach podpisu oraz w adapterze.
     */
    public void addActionListener(IAdapterActionListener iadapteractionlistener) {
        // Registers the listener on each signer that may fire progress events. streamSigner is not
        // among them, so RSA stream signing reports only through the adapter's own begin and end
        // actions.
        xadesSigner.addActionListener(iadapteractionlistener);
        pkcs7Signer.addActionListener(iadapteractionlistener);
        dataSigner.addActionListener(iadapteractionlistener);
        detachedSigner.addActionListener(iadapteractionlistener);
        pdfSigner.addActionListener(iadapteractionlistener);
        signDocumentSigner.addActionListener(iadapteractionlistener);
        cmsSigner.addActionListener(iadapteractionlistener);
        pkcs7Signer2.addActionListener(iadapteractionlistener);
        xmlDocumentSigner.addActionListener(iadapteractionlistener);
        xmlSigner2.addActionListener(iadapteractionlistener);
        xadesUpdateService.addActionListener(iadapteractionlistener);
        // Also stored in the adapter itself so fireBeginAction and fireEndAction reach the same
        // listener.
        setActionListener(iadapteractionlistener);
    }

    /**
     * Podpisuje dane wskazane pierwszym URI i zapisuje podpis pod drugim URI.
     * Kod wyniku: 0 - certyfikat kwalifikowany, 2 - certyfikat niekwalifikowany osobisty,
     * 1 - inny certyfikat, 3 - błąd.
     */
    public SigningResultWrapper createSignature(URI dataUri, URI signatureUri, SigningProperties signProperties) {
        // A new ResultLogger per call collects only what is logged during this call; its text
        // becomes the wrapper's text report.
        ResultLogger loga = new ResultLogger();
        LogRouter.setSecondaryLogger(loga);
        // Stored before pre-verification and dispatch so the selected signer can read the data
        // location from the properties.
        signProperties.setDataLocation(dataUri);
        signingResult = new SigningResultWrapper();
        try {
            // Runs before fireBeginAction, so a certificate rejected here produces no begin event
            // and goes straight to the X509ValidationException handler.
            preVerify(signProperties);
            // The same action code is passed to fireEndAction, which only runs on the success
            // path, so listeners see no end event after a failure.
            fireBeginAction(5);
            AuditLog.log(Level.INFO, AuditEvent.SIGNATURE_PROCESS_START);
            signingResult.setDataToSign(dataUri);
            signingResult.setSignatureType(signProperties.getSignatureType());
            // For ASiC types the asic flag is turned on in the properties before dispatch, so the
            // signer chosen below sees it.
            boolean isAsic = signProperties.getSignatureType().isASIC();
            if (isAsic) {
                signProperties.setAsic(true);
            }

            // Branches are tried in order and the first match wins. XAdES uses the properties'
            // enveloped flag while XMLDSIG uses the type's flag; an enveloped XAdES request falls
            // through to the xmlSigner2 branch further down.
            if ((signProperties.getSignatureType().isXAdES() && !signProperties.isEnveloped())
                    || (signProperties.getSignatureType().isXMLDSIG() && !signProperties.getSignatureType().isEnveloped())
                    || signProperties.getSignatureType().isASICSXAdES()) {
                xadesSigner.setResultWrapper(signingResult);
                xadesSigner.sign(dataUri, signatureUri, signProperties);
            } else if (signProperties.getSignatureType().isPKCS7()
                    || signProperties.getSignatureType().isASICSCAdES()) {
                // Counter-signing takes precedence over parallel signing. A PKCS7 request with
                // both flags set goes to dataSigner.counterSign and the parallel flag is ignored.
                if (signProperties.isCounterSignature()) {
                    dataSigner.setResultWrapper(signingResult);
                    dataSigner.counterSign(dataUri, signatureUri, signProperties);
                } else if (signProperties.isParallelSignature()) {
                    detachedSigner.setResultWrapper(signingResult);
                    detachedSigner.signParallel(dataUri, signatureUri, signProperties);
                } else {
                    pkcs7Signer.setResultWrapper(signingResult);
                    pkcs7Signer.sign(dataUri, signatureUri, signProperties);
                }
            } else if (signProperties.getSignatureType().isPADES()) {
                pdfSigner.setResultWrapper(signingResult);
                pdfSigner.sign(dataUri, signatureUri, signProperties);
            } else if (signProperties.getSignatureType().isEnveloped() || signProperties.isEnveloped()) {
                xmlSigner2.setResultWrapper(signingResult);
                xmlSigner2.sign(dataUri, signatureUri, signProperties);
            } else if (signProperties.getSignatureType().isELS()) {
                signDocumentSigner.setResultWrapper(signingResult);
                signDocumentSigner.sign(dataUri, signatureUri, signProperties);
            } else if (signProperties.getSignatureType().isELD()) {
                cmsSigner.setResultWrapper(signingResult);
                cmsSigner.sign(dataUri, signatureUri, signProperties);
            } else if (signProperties.getSignatureType().isELN()) {
                pkcs7Signer2.setResultWrapper(signingResult);
                pkcs7Signer2.sign(dataUri, signatureUri, signProperties);
            } else if (signProperties.getSignatureType().isRSASignature()) {
                streamSigner.setResultWrapper(signingResult);
                streamSigner.sign(dataUri, signatureUri, signProperties);
            } else if (signProperties.getSignatureType().isRSASHA256()) {
                streamSigner.setResultWrapper(signingResult);
                streamSigner.sign(dataUri, signatureUri, SupportedDigestAlgorithm.SHA256, signProperties);
            } else {
                // Any type that matched none of the checks above is signed by xmlDocumentSigner,
                // rather than rejected as in the stream-based overload.
                xmlDocumentSigner.setResultWrapper(signingResult);
                xmlDocumentSigner.sign(dataUri, signatureUri, signProperties);
            }
            // Set only after the signer returns without an exception, so a failed call leaves the
            // signature file unset.
            signingResult.setSignatureFile(signatureUri);
            // Maps the certificate type onto the result code documented above. For example,
            // QUALIFIED gives 0 and any type other than the two tested gives 1.
            SupportedCertificateType signingtype = signProperties.getKeyCertInfo().getCertificateType();
            if (signingtype == SupportedCertificateType.QUALIFIED) {
                signingResult.setResult(0);
            } else if (signingtype == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
                signingResult.setResult(2);
            } else
                signingResult.setResult(1);
            // Builds the chain from the decoded signing certificate through the local store in the
            // properties; an exception here still ends the call with result 3 in the generic
            // handler.
            signingResult.setCertPath(
                    ASN1Utils.buildCertPath(signProperties.getKeyCertInfo().getCertDecoded(),
                            signProperties.getLocalStore(),
                            new CertificateInfoWrapperFactory()));
            // Written here and again in the finally block, which runs later and therefore also
            // holds anything logged by the catch handlers.
            signingResult.setTextReport(loga.toString());
            fireEndAction(5);
        } catch (X509ValidationException x509validationexception) {
            // A certificate rejected by preVerify or a signer ends here with result 3, the
            // exception's own code and a certificate-set-cancel audit entry.
            signingResult.setResult(3);
            signingResult.setFailMessage(x509validationexception.getMessage(), x509validationexception.getCode());
            LogRouter.log(x509validationexception.getMessage());
            AuditLog.log(Level.INFO, AuditEvent.CERTIFICATE_SET_CANCEL);
        } catch (PasswordException passwordexception) {
            signingResult.setResult(3);
            String msg = passwordexception.getMessage();
            // A password exception without a message gets a localized fail message with code 3003
            // and a second localized text for the log. Otherwise its own message and code are
            // used.
            if (msg == null) {
                signingResult.setFailMessage(MessageManager.getMessage(strings[1]), 3003);
                msg = MessageManager.getMessage(strings[5]);
            } else {
                signingResult.setFailMessage(passwordexception.getMessage(), passwordexception.getCode());
                msg = passwordexception.getMessage();
            }
            LogRouter.log(msg);
            AuditLog.log(Level.INFO, AuditEvent.PIN_CANCEL);
        } catch (Exception exception) {
            // The stack trace goes to standard error and is also captured into a buffer for the
            // result wrapper.
            exception.printStackTrace();
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            PrintStream printstream = new PrintStream(bytearrayoutputstream);
            exception.printStackTrace(printstream);
            // With a null message no fail message is set. The result is still 3 and the captured
            // stack trace is still stored.
            if (exception.getMessage() != null) {
                signingResult.setFailMessage(exception.getMessage(), 2999);
            }
            try {
                // The buffered bytes are turned into text using the charset named by entry 0. If
                // that name is unsupported, the platform default charset is used.
                signingResult.setStackTrace(new String(bytearrayoutputstream.toByteArray(), strings[0]));
            } catch (UnsupportedEncodingException unsupportedencodingexception1) {
                signingResult.setStackTrace(new String(bytearrayoutputstream.toByteArray()));
            }
            signingResult.setResult(3);
            String msg = exception.getMessage();
            if (msg != null && msg.length() > 0)
                signingResult.setFailMessage(exception.getMessage(), 2999);
            msg = exception.getMessage();
            LogRouter.log(msg);
        } finally {
            // Runs on every path, including failures, so the report and the end-of-process audit
            // entry are always written.
            signingResult.setTextReport(loga.toString());
            AuditLog.log(Level.INFO, AuditEvent.SIGNATURE_PROCESS_END);
        }
        return signingResult;
    }

    /**
     * Stream-based variant of the URI method with its own dispatch order. It does not set a data
     * location or a signature file, and it throws for an unknown signature type, which is reported
     * as result 3 with code 2999.
     */
    public SigningResultWrapper createSignature(InputData inputData, OutputData outputData, SigningProperties signProperties) {
        ResultLogger loga = new ResultLogger();
        LogRouter.setSecondaryLogger(loga);
        signingResult = new SigningResultWrapper();
        try {
            preVerify(signProperties);
            fireBeginAction(5);
            AuditLog.log(Level.INFO, AuditEvent.SIGNATURE_PROCESS_START);
            signingResult.setSignatureType(signProperties.getSignatureType());

            boolean isXML = signProperties.getSignatureType().isXAdES();

            // Unlike the URI variant, ASiC XAdES and ASiC CAdES types are not tested here, so they
            // fall to later branches.
            if ((isXML && !signProperties.isEnveloped())
                    || (signProperties.getSignatureType().isXMLDSIG() && !signProperties.getSignatureType().isEnveloped())) {
                xadesSigner.setResultWrapper(signingResult);
                xadesSigner.sign(inputData, outputData, signProperties);
            } else if (signProperties.getSignatureType().isPKCS7()) {
                if (signProperties.isCounterSignature()) {
                    // This branch and the parallel one below call their signers without
                    // setResultWrapper, and the parallel call passes null as its first input.
                    dataSigner.counterSign(inputData, outputData, signProperties);
                } else if (signProperties.isParallelSignature()) {
                    detachedSigner.signParallel(null, inputData, outputData, signProperties);
                } else {
                    pkcs7Signer.setResultWrapper(signingResult);
                    pkcs7Signer.sign(inputData, outputData, signProperties);
                }
            } else if (signProperties.getSignatureType().isPADES()) {
                pdfSigner.setResultWrapper(signingResult);
                pdfSigner.sign(inputData, outputData, signProperties);
            } else if (signProperties.getSignatureType().isCERBER()) {
                // CERBER is tested before the enveloped check, so a CERBER type reaches
                // xmlDocumentSigner even when the properties' enveloped flag is set.
                xmlDocumentSigner.setResultWrapper(signingResult);
                xmlDocumentSigner.sign(inputData, outputData, signProperties);
            } else if (signProperties.getSignatureType().isELS()) {
                signDocumentSigner.setResultWrapper(signingResult);
                signDocumentSigner.sign(inputData, outputData, signProperties);
            } else if (signProperties.getSignatureType().isELD()) {
                cmsSigner.setResultWrapper(signingResult);
                cmsSigner.sign(inputData, outputData, signProperties);
            } else if (signProperties.getSignatureType().isELN()) {
                pkcs7Signer2.setResultWrapper(signingResult);
                pkcs7Signer2.sign(inputData, outputData, signProperties);
            } else if (signProperties.getSignatureType().isRSASignature()) {
                streamSigner.setResultWrapper(signingResult);
                streamSigner.sign(inputData, outputData, signProperties);
            } else if (signProperties.getSignatureType().isRSASHA256()) {
                streamSigner.setResultWrapper(signingResult);
                streamSigner.sign(inputData, outputData, SupportedDigestAlgorithm.SHA256, signProperties);
            } else if (signProperties.getSignatureType().isRSASignature()) {
                streamSigner.setResultWrapper(signingResult);
                streamSigner.sign(inputData, outputData, signProperties);
            } else if (signProperties.getSignatureType().isEnveloped() || signProperties.isEnveloped()) {
                xmlSigner2.setResultWrapper(signingResult);
                xmlSigner2.sign(inputData, outputData, signProperties);
            } else {
                // Any type that matched no branch lands here. The generic handler turns this into
                // result 3 with code 2999 and the localized text as message.
                throw new Exception(MessageManager.getMessage(strings[3]));
            }
            SupportedCertificateType signingtype = signProperties.getKeyCertInfo().getCertificateType();
            if (signingtype == SupportedCertificateType.QUALIFIED) {
                signingResult.setResult(0);
            } else if (signingtype == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
                signingResult.setResult(2);
            } else
                signingResult.setResult(1);
            signingResult.setCertPath(ASN1Utils.buildCertPath(
                    signProperties.getKeyCertInfo().getCertDecoded(),
                    signProperties.getLocalStore(),
                    new CertificateInfoWrapperFactory()));
            signingResult.setTextReport(loga.toString());
            fireEndAction(5);
        } catch (X509ValidationException x509validationexception) {
            signingResult.setResult(3);
            signingResult.setFailMessage(x509validationexception.getMessage(), x509validationexception.getCode());
            LogRouter.log(x509validationexception.getMessage());
            AuditLog.log(Level.INFO, AuditEvent.CERTIFICATE_SET_CANCEL);
        } catch (PasswordException passwordexception) {
            signingResult.setResult(3);
            signingResult.setFailMessage(passwordexception.getMessage(), passwordexception.getCode());
            LogRouter.log(passwordexception.getMessage());
            AuditLog.log(Level.INFO, AuditEvent.PIN_CANCEL);
        } catch (Exception exception) {
            exception.printStackTrace();
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            PrintStream printstream = new PrintStream(bytearrayoutputstream);
            exception.printStackTrace(printstream);
            if (exception.getMessage() != null) {
                signingResult.setFailMessage(exception.getMessage(), 2999);
            }
            try {
                // Same capture as in the URI variant, but the charset name comes from entry 4.
                signingResult.setStackTrace(new String(bytearrayoutputstream.toByteArray(), strings[4]));
            } catch (UnsupportedEncodingException unsupportedencodingexception1) {
                signingResult.setStackTrace(new String(bytearrayoutputstream.toByteArray()));
            }
            signingResult.setResult(3);
            String msg = exception.getMessage();
            if (msg != null && msg.length() > 0)
                signingResult.setFailMessage(exception.getMessage(), 2999);
            msg = exception.getMessage();
            LogRouter.log(msg);
        } finally {
            signingResult.setTextReport(loga.toString());
            AuditLog.log(Level.INFO, AuditEvent.SIGNATURE_PROCESS_END);
        }
        return signingResult;
    }

    /**
     * Adds a counter-signature to the signature named by signatureId in the input. XAdES passes
     * the id to its signer directly, while PKCS7 passes it through the properties. There is no
     * pre-verification and no audit entry here, and every non-password failure goes through the
     * generic handler with code 2999.
     */
    public SigningResultWrapper createCounterSignature(InputData paraminputdata, OutputData paramoutputdata, String signatureId, SigningProperties signProperties) {
        ResultLogger loga = new ResultLogger();
        LogRouter.setSecondaryLogger(loga);
        signingResult = new SigningResultWrapper();
        try {
            // fireEndAction runs only after the result code and the certificate path are set, so a
            // failure leaves listeners without an end event.
            fireBeginAction(5);
            signingResult.setSignatureType(signProperties.getSignatureType());
            boolean isXML = signProperties.getSignatureType().isXAdES();
            if (isXML) {
                xadesSigner.setResultWrapper(signingResult);
                xadesSigner.counterSign(paraminputdata, paramoutputdata, signatureId, signProperties);
            } else if (signProperties.getSignatureType().isPKCS7()) {
                dataSigner.setResultWrapper(signingResult);
                signProperties.setCounterSignatureSigId(signatureId); // DataSigner finds the signer to counter-sign by it
                dataSigner.counterSign(paraminputdata, paramoutputdata, signProperties);
            } else {
                // Types other than XAdES and PKCS7 are rejected this way and reported as result 3
                // through the catch block below.
                throw new Exception(MessageManager.getMessage(strings[6]));
            }
            SupportedCertificateType signingtype = signProperties.getKeyCertInfo().getCertificateType();
            if (signingtype == SupportedCertificateType.QUALIFIED) {
                signingResult.setResult(0);
            } else if (signingtype == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
                signingResult.setResult(2);
            } else
                signingResult.setResult(1);
            signingResult.setCertPath(ASN1Utils.buildCertPath(
                    signProperties.getKeyCertInfo().getCertDecoded(),
                    signProperties.getLocalStore(),
                    new CertificateInfoWrapperFactory()));
            signingResult.setTextReport(loga.toString());
            fireEndAction(5);
        } catch (PasswordException passwordexception) {
            signingResult.setResult(3);
            signingResult.setFailMessage(passwordexception.getMessage(), passwordexception.getCode());
            LogRouter.log(passwordexception.getMessage());
        } catch (Exception exception) {
            // This handler only captures the stack trace into the result and does not print it to
            // standard error, unlike the other wrapper-returning methods.
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            PrintStream printstream = new PrintStream(bytearrayoutputstream);
            exception.printStackTrace(printstream);
            if (exception.getMessage() != null) {
                signingResult.setFailMessage(exception.getMessage(), 2999);
            }
            try {
                signingResult.setStackTrace(new String(bytearrayoutputstream.toByteArray(), strings[0]));
            } catch (UnsupportedEncodingException unsupportedencodingexception1) {
                signingResult.setStackTrace(new String(bytearrayoutputstream.toByteArray()));
            }
            signingResult.setResult(3);
            String msg = exception.getMessage();
            if (msg != null && msg.length() > 0)
                signingResult.setFailMessage(exception.getMessage(), 2999);
            msg = exception.getMessage();
            LogRouter.log(msg);
        } finally {
            signingResult.setTextReport(loga.toString());
        }
        return signingResult;
    }

    /**
     * Adds a parallel PKCS7 signature, passing both inputs and the output to ParallelSigner. Any
     * other type is rejected as result 3. As with counter-signing, there is no pre-verification
     * and no audit entry.
     */
    public SigningResultWrapper createParallelSignature(InputData paraminputdata, InputData zip, OutputData paramoutputdata, SigningProperties signProperties) {
        ResultLogger loga = new ResultLogger();
        LogRouter.setSecondaryLogger(loga);
        signingResult = new SigningResultWrapper();
        try {
            fireBeginAction(5);
            signingResult.setSignatureType(signProperties.getSignatureType());
            if (signProperties.getSignatureType().isPKCS7()) {
                // Localized progress lines are logged before and after signing, so they appear in
                // the text report of this call.
                LogRouter.log(MessageManager.getMessage(strings[7]));
                detachedSigner.setResultWrapper(signingResult);
                detachedSigner.signParallel(paraminputdata, zip, paramoutputdata, signProperties);
                LogRouter.log(MessageManager.getMessage(strings[2]));
            } else {
                throw new Exception(MessageManager.getMessage(strings[6]));
            }
            SupportedCertificateType signingtype = signProperties.getKeyCertInfo().getCertificateType();
            if (signingtype == SupportedCertificateType.QUALIFIED) {
                signingResult.setResult(0);
            } else if (signingtype == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
                signingResult.setResult(2);
            } else
                signingResult.setResult(1);
            signingResult.setCertPath(ASN1Utils.buildCertPath(
                    signProperties.getKeyCertInfo().getCertDecoded(),
                    signProperties.getLocalStore(),
                    new CertificateInfoWrapperFactory()));
            signingResult.setTextReport(loga.toString());
            fireEndAction(5);
        } catch (PasswordException passwordexception) {
            signingResult.setResult(3);
            signingResult.setFailMessage(passwordexception.getMessage(), passwordexception.getCode());
            LogRouter.log(passwordexception.getMessage());
        } catch (Exception exception) {
            exception.printStackTrace();
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            PrintStream printstream = new PrintStream(bytearrayoutputstream);
            exception.printStackTrace(printstream);
            if (exception.getMessage() != null) {
                signingResult.setFailMessage(exception.getMessage(), 2999);
            }
            try {
                signingResult.setStackTrace(new String(bytearrayoutputstream.toByteArray(), strings[0]));
            } catch (UnsupportedEncodingException unsupportedencodingexception1) {
                signingResult.setStackTrace(new String(bytearrayoutputstream.toByteArray()));
            }
            signingResult.setResult(3);
            String msg = exception.getMessage();
            if (msg != null && msg.length() > 0)
                signingResult.setFailMessage(exception.getMessage(), 2999);
            msg = exception.getMessage();
            LogRouter.log(msg);
        } finally {
            signingResult.setTextReport(loga.toString());
        }
        return signingResult;
    }

    /**
     * Returns raw signature bytes for an ELS document and does not build a result wrapper or reset
     * the loggers. Any exception, including the rejection of a non-ELS type, reaches the caller
     * after a begin event that has no matching end event.
     */
    public byte[] createSignature(DocumentContent content, SigningProperties signProperties) throws PasswordException, Exception {
        fireBeginAction(5);
        byte signature[] = null;
        if (signProperties.getSignatureType().isELS()) {
            signature = signDocumentSigner.signDocumentWith(content, signProperties);
            fireEndAction(5);
            return signature;
        } else {
            throw new Exception(MessageManager.getMessage(strings[6]));
        }
    }

    /**
     * ELD counterpart of the DocumentContent overload: it signs the encoded record with cmsSigner
     * and returns the bytes, and every failure is thrown to the caller.
     */
    public byte[] createSignature(EncodedRecord record, SigningProperties signProperties) throws PasswordException, Exception {
        fireBeginAction(5);
        Object obj = null;
        if (signProperties.getSignatureType().isELD()) {
            byte signature[] = cmsSigner.signContent(record, signProperties);
            fireEndAction(5);
            return signature;
        } else {
            throw new Exception(MessageManager.getMessage(strings[6]));
        }
    }

    /**
     * Checks the signing certificate before any signing, but only when SdkSettings enables
     * pre-verification. Otherwise it returns at once and the certificate is checked only by the
     * signers.
     */
    private void preVerify(SigningProperties props) throws X509ValidationException {
        if (SdkSettings.isPreVerifySignature()) {
            // Temporary verifying properties that carry only the local store from the signing
            // properties, so the certificate chain is resolved against the same store used later
            // for the result's certificate path.
            VerifyingProperties tmpProps = new VerifyingProperties();
            tmpProps.setLocalStore(props.getLocalStore());
            VerifyingResultWrapper verifyingresultwrapper = new VerifyingResultWrapper();
            // Verification time is the current moment, and the result wrapper is local, so its
            // details are discarded and only a thrown X509ValidationException reaches the caller.
            CertVerifier certverifier = new CertVerifier(
                    tmpProps,
                    new PublicProvider(),
                    new GregorianCalendar().getTime(),
                    verifyingresultwrapper);

            // A rejected certificate surfaces as X509ValidationException. In both createSignature
            // wrapper methods that becomes result 3 with the exception's code.
            certverifier.verifyCertificate(props.getKeyCertInfo().getCertDecoded(), true, 1, null);
        }
    }


}
