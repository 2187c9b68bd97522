/*
 * Wraps one TaskProcessor and offers signing, counter-signing, certificate, result-parsing and
 * Base64 helpers on top of it. Each public signing method builds a TaskList in one of four shapes:
 * a SignTask of SignRequests, a SignatureContainer built from an existing signature tree,
 * SignatureGroups carrying explicit certificates, or SignTargets. It then passes that list either
 * straight to the processor or through doTaskList, which adds a password handler and re-encodes
 * the result. Many loops and branches also check ProcessorRegistry.getProcessors(): when it
 * returns null they stop after the first element or take the inline-data branch. Profile names,
 * markers, messages, charsets and OIDs all come from the private string table filled when the
 * class loads.
 */
package pl.com.galmelix.crypto.library;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import org.apache.xml.security.utils.XMLUtils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.CryptoUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.signing2.PasswordHandler;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.library.helper.SignatureInfoHelper;
import pl.com.galmelix.crypto.library.signing.UriUtils;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DebugLog;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.xml.XmlException;
import javax.xml.XMLConstants;
import pl.com.galmelix.xml.model.AlgorithmValue;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.BooleanValue;
import pl.com.galmelix.xml.model.DigestValue;
import pl.com.galmelix.xml.model.InputDocument;
import pl.com.galmelix.xml.model.InputUri;
import pl.com.galmelix.xml.model.InputWrapper;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.model.KeyCertEntry;
import pl.com.galmelix.xml.model.KeyCertList;
import pl.com.galmelix.xml.tasks.KeyUsage;
import pl.com.galmelix.xml.model.OutputDocument;
import pl.com.galmelix.xml.tasks.Certificate;
import pl.com.galmelix.xml.model.ItemResult;
import pl.com.galmelix.xml.model.SignatureResult;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.model.SignRequest;
import pl.com.galmelix.xml.model.SignTarget;
import pl.com.galmelix.xml.model.SignTargetItem;
import pl.com.galmelix.xml.model.SignTask;
import pl.com.galmelix.xml.model.SignatureContainer;
import pl.com.galmelix.xml.model.SignatureElement;
import pl.com.galmelix.xml.model.SignatureEntry;
import pl.com.galmelix.xml.model.SignatureGroup;
import pl.com.galmelix.xml.model.SignatureItem;
import pl.com.galmelix.xml.model.SignatureMethod;
import pl.com.galmelix.xml.model.SignatureOptions;
import pl.com.galmelix.xml.model.SignatureProperties;
import pl.com.galmelix.xml.model.SignatureTimestamp;
import pl.com.galmelix.xml.model.SourceDocument;
import pl.com.galmelix.xml.model.SourceTarget;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.model.TargetWrapper;
import pl.com.galmelix.xml.model.TaskList;
import pl.com.galmelix.xml.model.TextValue;
import pl.com.galmelix.xml.model.TimeStampHolder;
import pl.com.galmelix.xml.model.TimeStampOptions;
import pl.com.galmelix.xml.model.TimeStampToken;
import pl.com.galmelix.xml.model.types.SignatureAlgorithm;

import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.CertificatePoliciesExtension;
import sun.security.x509.PolicyInformation;

/**
 * Closing this object stops every provider held by the ProviderManager singleton, so it affects
 * other users of that manager in the same JVM and not only this instance.
 */
public final class SignatureLibrary implements AutoCloseable
{

    /**
     * This is the single processor that every instance method delegates to. buildTaskList sets the
     * signing certificate on it, so that choice carries over between calls until another non-null
     * certificate replaces it.
     */
    private TaskProcessor processor = null;

    public SignatureLibrary(final String settings) throws CryptoException
    {
        // Serial.hexOutput is a static flag, so constructing any instance switches serial output
        // to hex for the whole JVM, including the static getCertificateInfo calls made afterwards.
        Serial.hexOutput = true;
        this.processor =new TaskProcessor(settings);
        // Processor debugging is always switched on here. The two-argument constructor only
        // changes the global DebugLog switch and leaves this flag as it is.
        this.processor.setDebug(true);
    }

    public SignatureLibrary(final String settings, final boolean isDebug) throws CryptoException
    {
        // The one-argument constructor runs first, so processor debug stays on whatever isDebug
        // is. Only the global DebugLog is enabled or disabled here.
        this(settings);
        DebugLog.setEnabled(isDebug);
    }

    private InputDocument buildInput(final Object source) throws CryptoException
    {
        // The source must be either a URI, which becomes a reference the processor reads, or a
        // Base64 String, which is decoded and embedded. Any other type reaches the String cast and
        // fails with ClassCastException.
        final InputDocument input = new InputDocument();
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        if (processors != null && source instanceof URI)
        {
            final URI uri = (URI)source;
            input.setInputUri(UriUtils.toUrl(uri.toASCIIString()));
            return input;
        }
        // When the source is a string, its decoded bytes are carried inside the request. A
        // malformed Base64 string fails here as a CryptoException from decodeBase64.
        final byte[] data = this.decodeBase64((String)source);
        input.setData(new BinaryData(data));
        return input;
    }

    private OutputDocument buildOutput(final URI uri) {
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        // A null URI gives an empty BinaryData output, which tells the processor to return the
        // signed document inline in the result XML instead of writing it to a location.
        final OutputDocument output = new OutputDocument();
        if (processors != null && uri != null) {
            output.setUri(UriUtils.toUrl(uri.toASCIIString()));
            return output;
        }
        output.setData(new BinaryData());
        return output;
    }
    
    private SignRequest buildSignRequest(final InputDocument inputDocument, final OutputDocument outputDocument) {
        final SignRequest request = new SignRequest();
        // The request uses the empty namespace, the same value buildSignature gives each
        // SignatureElement.
        request.setNamespace(XMLConstants.NULL_NS_URI);
        request.setInput(inputDocument);
        request.setOutput(outputDocument);
        return request;
    }
    
    private SignRequest buildRequestPair(final Object source, final URI output) throws CryptoException {
        final InputDocument inputDocument = this.buildInput(source);
        final OutputDocument outputDocument = this.buildOutput(output);
        return this.buildSignRequest(inputDocument, outputDocument);
    }
    
    private TaskList buildTaskList(final Object[] sources, final URI[] outputs, final String signingCertificate) throws CryptoException {
        // Builds one SignTask holding one SignRequest per source, pairing sources[i] with
        // outputs[i]. The outputs array therefore needs at least as many entries as sources, or
        // the loop throws ArrayIndexOutOfBoundsException.
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        // A null certificate leaves the processor's current signing certificate untouched, so a
        // previous call's certificate is used again.
        if (signingCertificate != null) {
            this.processor.setSigningCertificate(signingCertificate);
        }
        final SignTask task = new SignTask();
        // The task profile uses the same table entry that buildSignatureRequest uses as the
        // container's algorithm name.
        task.setProfile(new TextValue(SignatureLibrary.strings[14]));
        task.setFlag(new BooleanValue(true));
        for (int i = 0; i < sources.length; ++i) {
            final SignRequest request = this.buildRequestPair(sources[i], outputs[i]);
            task.addRequest(request);
            // When the registry returns null, only the first source is added to the task.
            if (processors == null) {
                break;
            }
        }
        final TaskList list = new TaskList();
        list.setTask(task);
        return list;
    }
    
    private TaskList buildTaskList(final Object source, final URI output, final String signingCertificate) throws CryptoException {
        // Wraps a single source and output into one-element arrays. A null output gives an inline
        // result through buildOutput.
        return this.buildTaskList(new Object[] { source }, new URI[] { output }, signingCertificate);
    }
    
    public String sign(final URI input, final URI output, final String signingCertificate, final String password) throws CryptoException, LibraryException {
        // Signs one URI and writes the result to another. The password is passed to doTaskList,
        // which decides which password handler to use.
        return this.sign(new URI[] { input }, new URI[] { output }, signingCertificate, password);
    }
    
    public String sign(final URI[] input, final URI[] output, final String signingCertificate, final String password) throws CryptoException, LibraryException {
        String result;
        // The try/finally makes sure processor.release() runs even when building the task list or
        // signing throws. Every sign overload that builds through buildTaskList follows this
        // pattern.
        try {
            final TaskList taskList = this.buildTaskList(input, output, signingCertificate);
            // Going through doTaskList supplies a password handler and re-encodes the result
            // TaskList as a string in the request's charset.
            result = this.doTaskList(taskList, password);
        }
        finally {
            this.processor.release();
        }
        return result;
    }
    
    public String sign(final URI input, final URI output, final String signingCertificate) throws CryptoException, LibraryException {
        // This variant takes no password and sends the list straight to processor.doTaskList, so
        // the processor handles any password prompting itself.
        return this.sign(new URI[] { input }, new URI[] { output }, signingCertificate);
    }
    
    public String sign(final URI[] input, final URI[] output, final String signingCertificate) throws CryptoException, LibraryException {
        String result;
        try {
            final TaskList taskList = this.buildTaskList(input, output, signingCertificate);
            // Without a password the processor's own doTaskList produces the result string, with
            // no explicit password handler.
            result = this.processor.doTaskList(taskList);
        }
        finally {
            this.processor.release();
        }
        return result;
    }
    
    public String sign(final String data, final String signingCertificate) throws CryptoException, LibraryException {
        String result;
        try {
            // Here data is Base64 text, not a URI. The cast to URI only selects the single-source
            // overload, and the null output makes the signed result come back inline.
            final TaskList taskList = this.buildTaskList(data, (URI)null, signingCertificate);
            result = this.processor.doTaskList(taskList);
        }
        finally {
            this.processor.release();
        }
        return result;
    }
    
    public String sign(final String data, final String signingCertificate, final String password) throws CryptoException, LibraryException {
        String result;
        try {
            // Same as the previous overload, but with an explicit password routed through
            // doTaskList.
            final TaskList taskList = this.buildTaskList(data, (URI)null, signingCertificate);
            result = this.doTaskList(taskList, password);
        }
        finally {
            this.processor.release();
        }
        return result;
    }
    
    public String sign(final String data, final URI output, final String signingCertificate) throws CryptoException, LibraryException {
        String result;
        try {
            // The Base64 data is decoded and embedded, while the signed output is written to the
            // given URI.
            final TaskList taskList = this.buildTaskList(data, output, signingCertificate);
            result = this.processor.doTaskList(taskList);
        }
        finally {
            this.processor.release();
        }
        return result;
    }
    
    public String sign(final String data, final URI output, final String signingCertificate, final String password) throws CryptoException, LibraryException {
        String result;
        try {
            // Same as the previous overload, with the password routed through doTaskList.
            final TaskList taskList = this.buildTaskList(data, output, signingCertificate);
            result = this.doTaskList(taskList, password);
        }
        finally {
            this.processor.release();
        }
        return result;
    }
    
    public String signFile(final URI uri, final boolean withTimestamps) throws CryptoException, LibraryException {
        // Counter-signs the signatures already present in the file at the given URI.
        return this.signFile(new URI[] { uri }, withTimestamps);
    }
    
    public String signFile(final URI[] inputs, final boolean withTimestamps) throws CryptoException, LibraryException {
        // For each input, reads the existing signature tree from the file location and adds one
        // element per leaf signature to a shared container. Unlike the sign overloads, this never
        // calls processor.release().
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        final SignatureContainer container = this.buildSignatureRequest();
        try {
            int n = 0;
            while (n < inputs.length) {
                final InputWrapper inputWrapper = new InputWrapper();
                final InputUri inputUri = UriUtils.toUrl(inputs[n].toASCIIString());
                inputWrapper.setUri(inputUri);
                final SignatureEntry entry = new SignatureEntry();
                // The signature tree is read from the location held in the converted InputUri, so
                // the file must be readable there before the task list is sent.
                this.addSignatures(SignatureHelper.getSignatureTree(inputUri.getLocation()), entry, withTimestamps);
                entry.setInput(inputWrapper);
                container.addEntry(entry);
                ++n;
                // When the registry returns null, only the first input file is processed.
                if (processors == null) {
                    break;
                }
            }
            final TaskList taskList = new TaskList();
            taskList.setContainer(container);
            return this.processor.doTaskList(taskList);
        }
        catch (CryptoException | LibraryException | RuntimeException ex) {
            // Checked library exceptions and runtime exceptions pass through unchanged. Only other
            // checked exceptions are wrapped in the catch below.
            throw ex;
        }
        catch (Exception ex) { // URISyntaxException, and what the engine's getSignatureTree throws
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
    }

    public String signFileWithSignatures(final URI uri, final boolean withTimestamps) throws LibraryException, CryptoException {
        return this.signFileWithSignatures(new URI[] { uri }, withTimestamps);
    }
    
    public String signFileWithSignatures(final URI[] inputs, final boolean withTimestamps) throws CryptoException, LibraryException {
        // Builds the same container as signFile, but sends it through doTaskList with a null
        // password. That gives an empty-password handler and a result re-encoded in the task
        // list's charset.
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        final SignatureContainer container = this.buildSignatureRequest();
        try {
            int n = 0;
            while (n < inputs.length) {
                final InputWrapper inputWrapper = new InputWrapper();
                final InputUri inputUri = UriUtils.toUrl(inputs[n].toASCIIString());
                inputWrapper.setUri(inputUri);
                final SignatureEntry entry = new SignatureEntry();
                final SignatureWrapper[] signatureTree = SignatureHelper.getSignatureTree(inputUri.getLocation());
                this.addSignatures(signatureTree, entry, withTimestamps);
                entry.setInput(inputWrapper);
                container.addEntry(entry);
                ++n;
                if (processors == null) {
                    break;
                }
            }
        }
        catch (CryptoException | LibraryException | RuntimeException ex) {
            throw ex;
        }
        catch (Exception ex) { // URISyntaxException, and what the engine's getSignatureTree throws
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
        // The task list is built and sent outside the try, so exceptions from doTaskList reach the
        // caller without being wrapped.
        final TaskList taskList = new TaskList();
        taskList.setContainer(container);
        return this.doTaskList(taskList, null);
    }
    
    public String sign(final byte[] data) throws CryptoException, LibraryException {
        // Counter-signs the signatures inside an in-memory signed document, without timestamps.
        return this.signBytes(data, false);
    }
    
    private String signBytes(final byte[] data, final boolean withTimestamps) throws CryptoException, LibraryException {
        try {
            // The original bytes are embedded as the entry's input, and the signature tree is
            // parsed from the same bytes, so both describe one document.
            final SignatureContainer container = this.buildSignatureRequest();
            final InputWrapper inputWrapper = new InputWrapper();
            final BinaryData binaryData = new BinaryData();
            binaryData.setBytes(data);
            inputWrapper.setData(binaryData);
            final SignatureEntry entry = new SignatureEntry();
            final SignatureWrapper[] signatureTree = SignatureHelper.getSignatureTree(data);
            this.addSignatures(signatureTree, entry, withTimestamps);
            entry.setInput(inputWrapper);
            container.addEntry(entry);
            final TaskList taskList = new TaskList();
            taskList.setContainer(container);
            // A null password means an EmptyPasswordHandler is used.
            return this.doTaskList(taskList, null);
        }
        catch (CryptoException | LibraryException | RuntimeException ex) {
            throw ex;
        }
        catch (Exception ex) { // URISyntaxException, and what the engine's getSignatureTree throws
            // The stack trace is printed to standard error before the exception is wrapped, so
            // failures here show up twice.
            ex.printStackTrace();
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
    }
    
    public String signFileWithSignatures(final String input, final boolean withTimestamps) throws CryptoException, LibraryException {
        // Decodes the Base64 input and counter-signs through signBytesWithSignatures, which calls
        // the processor directly. signFileWithSignatures2 instead uses signBytes and doTaskList.
        final byte[] data = decodeBase64(input);
        return this.signBytesWithSignatures(data, withTimestamps);
    }
    
    public String signBytesWithSignatures(final byte[] data) throws CryptoException, LibraryException {
        // Uses the no-timestamp variant of the private method below.
        return this.signBytesWithSignatures(data, false);
    }
    
    private String signBytesWithSignatures(final byte[] data, final boolean withTimestamps) throws CryptoException, LibraryException {
        try {
            // This builds the same container as signBytes. The difference is that the result comes
            // straight from processor.doTaskList, with no password handler and no charset
            // re-encoding.
            final SignatureContainer container = this.buildSignatureRequest();
            final InputWrapper inputWrapper = new InputWrapper();
            final BinaryData binaryData = new BinaryData();
            binaryData.setBytes(data);
            inputWrapper.setData(binaryData);
            final SignatureEntry entry = new SignatureEntry();
            final SignatureWrapper[] signatureTree = SignatureHelper.getSignatureTree(data);
            this.addSignatures(signatureTree, entry, withTimestamps);
            entry.setInput(inputWrapper);
            container.addEntry(entry);
            final TaskList taskList = new TaskList();
            taskList.setContainer(container);
            return this.processor.doTaskList(taskList);
        }
        catch (CryptoException | LibraryException | RuntimeException ex) {
            throw ex;
        }
        catch (Exception ex) { // URISyntaxException, and what the engine's getSignatureTree throws
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
    }
    
    public String signFileWithSignatures2(final String input, final boolean withTimestamps) throws CryptoException, LibraryException {
        // Decodes the Base64 input and counter-signs it through signBytes, which uses doTaskList
        // with an empty password handler.
        return this.signBytes(decodeBase64(input), withTimestamps);
    }

    // Returns the decoded text found between the start and end markers, or null if a marker is missing.
    public static byte[] extractContent(final String text) throws CryptoException {
        // Uses its own marker pair from the string table. A text without the start marker, or
        // without an end marker after it, returns null before any decoding.
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        final String startMarker = SignatureLibrary.strings[5];
        final String endMarker = SignatureLibrary.strings[9];
        int end = 0;
        int start = text.indexOf(startMarker);
        int position = start;
        if (processors != null) {
            if (position < 0) {
                return null;
            }
            // The content starts just after the start marker. For example, a marker found at index
            // 3 with length 5 means content starts at 8, and an end marker found at 20 selects the
            // 12 characters from 8 to 19.
            start += startMarker.length();
            end = text.indexOf(endMarker, start);
            position = end;
        }
        if (position <= 0) {
            return null;
        }
        // Only the text between the markers is Base64-decoded. Invalid Base64 there surfaces as a
        // CryptoException.
        return decodeBase64(text.substring(start, end));
    }

    // Returns the text found between the start and end markers, or an empty string.
    public static String extractText(final String text) throws CryptoException {
        // Works the same way as extractContent, but with a different marker pair, no Base64
        // decoding, and an empty string instead of null when a marker is missing.
        final String startMarker = SignatureLibrary.strings[32];
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        final String endMarker = SignatureLibrary.strings[10];
        int end = 0;
        int start = text.indexOf(startMarker);
        int position = start;
        if (processors != null) {
            if (position < 0) {
                return "";
            }
            // The search for the end marker starts after the start marker, so an end marker that
            // appears earlier in the text is ignored.
            start += startMarker.length();
            end = text.indexOf(endMarker, start);
            position = end;
        }
        if (position > 0) {
            return text.substring(start, end);
        }
        return "";
    }

    public static void saveSignatures(final URI uri, final String path) throws CryptoException {
        // Writes each top-level signature found at the URI to a file. Child signatures are not
        // written separately.
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        try {
            try {
                final SignatureWrapper[] signatureTree = SignatureHelper.getSignatureTree(uri);
                for (int i = 0; i < signatureTree.length; i++) {
                    File file = new File(path);
                    if (processors == null) {
                        return;
                    }
                    if (signatureTree.length > 1) {
                        // several signatures go to numbered files next to the given one
                        final String parent = new File(path).getParent();
                        final String extension = FileUtil.getExtension(path);
                        final String baseName = CryptoUtils.getBaseName(new File(path).toURI());
                        // For example, three signatures for a given path give three files in its
                        // parent directory, named from the base name, the index 0, 1 or 2, and the
                        // extension as returned by the helpers. A single signature is written to
                        // the path itself.
                        file = new File(parent, baseName + i + extension);
                    }
                    SignatureHelper.writeSignatureData(signatureTree[i], file);
                }
            }
            catch (Exception ex) {
                // Every failure, including I/O errors from writing, is turned into a
                // CryptoException.
                throw new CryptoException(ex.getMessage(), (Throwable)ex);
            }
        }
        catch (Throwable t) {
            // Temporary files created while parsing are deleted whether writing succeeds or fails.
            // The throwable is then rethrown unchanged.
            CryptoUtils.deleteTempFiles();
            throw t;
        }
        CryptoUtils.deleteTempFiles();
    }

    public static byte[] extractSignedContent(final byte[] data) throws CryptoException {
        // Returns the signed content of the last top-level signature in the tree, because each
        // pass overwrites content. A document with no signatures returns null.
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        byte[] content = null;
        try {
            final SignatureWrapper[] signatureTree = SignatureHelper.getSignatureTree(data);
            int i = 0;
            while (i < signatureTree.length) {
                final byte[] bytes = SignatureHelper.getSignatureBytes(signatureTree[i]);
                if (processors == null) {
                    return bytes;
                }
                content = bytes;
                i++;
            }
            return content;
        }
        catch (Exception ex) {
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
        finally {
            // The finally block removes temporary files after success and after failure alike.
            CryptoUtils.deleteTempFiles();
        }
    }
    
    public String signWithCertStrings(final String inputUri, final String outputUri, final String[] certificates) throws CryptoException {
        try {
            // Both strings must be valid URI syntax. A parse error becomes a CryptoException
            // before any certificate is read.
            return this.signWithCertStrings(new URI(inputUri), new URI(outputUri), certificates);
        }
        catch (URISyntaxException ex) {
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
    }
    
    public String signWithCertStrings(final String data, final String[] certificates) throws CryptoException {
        // Signs Base64 data with certificates given as strings and returns the signed result
        // inline, because the target is an empty BinaryData.
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        // An empty certificate array is rejected with a table message before parsing. A null array
        // is rejected the same way when the registry is non-null.
        if ((processors != null && certificates == null) || certificates.length < 1) {
            throw new CryptoException(SignatureLibrary.strings[7]);
        }
        final List<KeyCertInfo> keyCertInfos = new ArrayList<KeyCertInfo>();
        try {
            int n = 0;
            while (n < certificates.length) {
                final KeyCertInfo keyCertInfo = new KeyCertInfo();
                // getBytes() uses the platform default charset, so the certificate text must
                // survive that conversion. A malformed certificate fails in setCert with
                // InvalidBERException, which is wrapped.
                keyCertInfo.setCert(certificates[n].getBytes());
                keyCertInfos.add(keyCertInfo);
                n++;
                if (processors == null) {
                    break;
                }
            }
        }
        catch (InvalidBERException ex) {
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
        final BinaryData binaryData = new BinaryData();
        // The data stays as Base64 text in the source document and is not decoded here.
        binaryData.setBase64(data);
        final SourceDocument sourceDocument = new SourceDocument();
        sourceDocument.setData(binaryData);
        final SourceTarget sourceTarget = new SourceTarget();
        sourceTarget.setData(new BinaryData());
        final SignatureItem signatureItem = new SignatureItem();
        signatureItem.setSource(sourceDocument);
        signatureItem.setTarget(sourceTarget);
        final SignatureGroup signatureGroup = new SignatureGroup();
        signatureGroup.getItems().add(signatureItem);
        this.addCertificates(signatureGroup, keyCertInfos);
        final TaskList taskList = new TaskList();
        taskList.getGroups().add(signatureGroup);
        try {
            // All failures from the processor, including LibraryException, are wrapped in
            // CryptoException, because this method declares only CryptoException.
            return this.doTaskList(taskList, null);
        }
        catch (Exception ex) {
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
    }

    public String signWithCertStrings(final URI input, final URI output, final String[] certificates) throws CryptoException {
        // Parses the certificate strings the same way as the data overload, then signs the file at
        // input into output through signWithKeys.
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        if ((processors != null && certificates == null) || certificates.length < 1) {
            throw new CryptoException(SignatureLibrary.strings[28]);
        }
        final List<KeyCertInfo> keyCertInfos = new ArrayList<KeyCertInfo>();
        try {
            int n = 0;
            while (n < certificates.length) {
                final KeyCertInfo keyCertInfo = new KeyCertInfo();
                keyCertInfo.setCert(certificates[n].getBytes());
                keyCertInfos.add(keyCertInfo);
                n++;
                if (processors == null) {
                    break;
                }
            }
        }
        catch (InvalidBERException ex) {
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
        return this.signWithKeys(input, output, keyCertInfos);
    }
    
    public String signWithCertBytes(final URI input, final URI output, final List<byte[]> certificates) throws CryptoException {
        // Same as the string overload, but the certificates are already raw bytes, so no charset
        // conversion happens.
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        if ((processors != null && certificates == null) || certificates.size() < 1) {
            throw new CryptoException(SignatureLibrary.strings[28]);
        }
        final List<KeyCertInfo> keyCertInfos = new ArrayList<KeyCertInfo>();
        try {
            int n = 0;
            while (n < certificates.size()) {
                final KeyCertInfo keyCertInfo = new KeyCertInfo();
                keyCertInfo.setCert(certificates.get(n));
                keyCertInfos.add(keyCertInfo);
                n++;
                if (processors == null) {
                    break;
                }
            }
        }
        catch (InvalidBERException ex) {
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
        return this.signWithKeys(input, output, keyCertInfos);
    }
    
    public String[] listCertificates() throws CryptoException {
        try {
            // Any processor failure, checked or not, comes back as a CryptoException.
            return this.processor.listCertificates();
        }
        catch (Exception ex) {
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
    }
    
    public String describeCertificates() throws CryptoException {
        // Concatenates every certificate string between a table prefix and suffix, with no
        // separator between entries.
        final StringBuilder sb = new StringBuilder(SignatureLibrary.strings[30]);
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        final String[] certificates = this.listCertificates();
        final int length = certificates.length;
        int i = 0;
        while (i < length) {
            sb.append(certificates[i]);
            i++;
            // When the registry returns null, only the first certificate is appended and the
            // closing suffix is left out.
            if (processors == null) {
                return sb.toString();
            }
        }
        sb.append(SignatureLibrary.strings[2]);
        return sb.toString();
    }
    
    public static String getSignatureInfo(final byte[] data, final boolean withNested) throws CryptoException {
        try {
            // The helper returns bytes, which are decoded with the charset named by a table entry.
            // The URI overload below uses a different table entry.
            return new String(new SignatureInfoHelper().getInfo(data, withNested), SignatureLibrary.strings[8]);
        }
        catch (Exception ex) {
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
    }
    
    public static String getSignatureInfo(final URI uri, final boolean withNested) throws CryptoException {
        try {
            return new String(new SignatureInfoHelper().getInfo(uri, withNested), SignatureLibrary.strings[18]);
        }
        catch (Exception ex) {
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
    }
    
    public static String encodeBase64(final byte[] data) throws CryptoException {
        try {
            // A new PublicProvider is created for each call. Any failure is wrapped in
            // CryptoException.
            return new PublicProvider().binToB64(data);
        }
        catch (Exception ex) {
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
    }

    public static String encodeBase64(final String text) throws CryptoException {
        try {
            final PublicProvider publicProvider = new PublicProvider();
            // The text is converted to bytes with the charset named by a table entry before
            // encoding, so decoding must use the same charset to get the text back.
            final byte[] bytes = text.getBytes(SignatureLibrary.strings[18]);
            return publicProvider.binToB64(bytes);

        }
        catch (Exception ex) {
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
    }

    public static void convertBase64File(final File source, final File target) throws CryptoException {
        try {
            // Reads Base64 text from source and writes the decoded bytes to target.
            new PublicProvider().b64ToBin(source, target);
        }
        catch (Exception ex) {
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
    }
    
    public static byte[] decodeBase64(final String base64) throws CryptoException {
        try {
            return new PublicProvider().b64ToBin(base64);
        }
        catch (Exception ex) {
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
    }
    
    public static String getCertificateInfo(final byte[] cert) throws CryptoException {
        try {
            // Builds an XML document with issuer, subject, serial and key usage, encoded and
            // decoded as UTF-8. The serial format follows the static Serial.hexOutput flag that
            // the constructor sets.
            final KeyCertInfo keyCertInfo = new KeyCertInfo();
            keyCertInfo.setCert(cert);
            final Certificate resultDocument = new Certificate();
            resultDocument.setIssuer(new Issuer(keyCertInfo.getBasicIssuer()));
            resultDocument.setSubject(new Subject(keyCertInfo.getBasicSubject()));
            resultDocument.setSerial(new Serial(keyCertInfo.getSerial()));
            resultDocument.setKeyUsage(new KeyUsage(keyCertInfo.getKeyUsage()));
            return new String(resultDocument.encodeXML("", StandardCharsets.UTF_8.toString()), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
    }
    
    public static String getCertificateInfo(final String cert) throws CryptoException {
        // getBytes() uses the platform default charset before the certificate is parsed.
        return getCertificateInfo(cert.getBytes());
    }
    
    // Reports the first request or result entry whose status code is not zero.
    public static CryptoInfo parseResult(final String result) throws XmlException {
        // Decodes the result XML, then checks only the first task's requests and then the first
        // container's first entry's elements. The first non-zero status code wins.
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
                ItemResult resultEntry = null;
        SignatureResult resultItem = null;
        TaskList taskList = null;
        try {
            taskList = TaskList.decode(result);
        }
        catch (IOException ex) {
            // A decode I/O failure is reported as an XmlException carrying the original as its
            // cause.
            throw new XmlException(ex.getMessage(), (Throwable)ex);
        }
        SignatureContainer[] containers;
        int code;
        itemFallback: {
            entryFallback: {
                containerCheck: {
                    containerCount: {
                        noRequests: {
                            SignTask[] tasks = taskList.getTasks();
                            if (processors != null) {
                                if (tasks.length <= 0) {
                                    break noRequests;
                                }
                                tasks = taskList.getTasks();
                            }
                            SignRequest[] requests = tasks[0].getRequests();
                            if (processors != null) {
                                if (requests == null) {
                                    break noRequests;
                                }
                                requests = taskList.getTasks()[0].getRequests();
                            }
                            int n = 0;
                            while (n < requests.length) {
                                resultEntry = taskList.getTasks()[0].getRequests()[n].getResult();
                                // Status codes are parsed as integers, so a non-numeric code
                                // throws NumberFormatException.
                                code = Integer.parseInt(resultEntry.getStatus().getCode());
                                if (processors == null) {
                                    break containerCount;
                                }
                                if (code != 0) {
                                    return new CryptoInfo(resultEntry.getStatus(), resultEntry.getMessage());
                                }
                                ++n;
                            }
                        }
                        containers = taskList.getContainers();
                        if (processors == null) {
                            break containerCheck;
                        }
                        code = containers.length;
                    }
                    // With no containers, control goes to the fallback below. That fallback
                    // reports the last request result, all of whose codes were zero.
                    if (code <= 0) {
                        break entryFallback;
                    }
                    containers = taskList.getContainers();
                }
                if (containers[0].getEntries() != null) {
                    int n = 0;
                    // Each element of the first entry is checked in order. Entries after the
                    // first, and any further containers, are never inspected.
                    while (n < taskList.getContainers()[0].getEntries()[0].getElements().length) {
                        resultItem = taskList.getContainers()[0].getEntries()[0].getElements()[n].getResult();
                        if (processors == null) {
                            break itemFallback;
                        }
                        if (Integer.parseInt(resultItem.getStatus().getCode()) != 0) {
                            return new CryptoInfo(resultItem.getStatus(), resultItem.getMessage());
                        }
                        ++n;
                    }
                }
            }
            // When every code is zero, the last request result is returned if there were requests.
            // Otherwise the last element result from the line below is returned.
            if (resultEntry != null) {
                return new CryptoInfo(resultEntry.getStatus(), resultEntry.getMessage());
            }
        }
        return new CryptoInfo(resultItem.getStatus(), resultItem.getMessage());
    }
    
    public static String describeResult(final String result) throws Exception {
        // Joins code, message, description and details with one table separator, in that order.
        final String separator = SignatureLibrary.strings[17];
        final CryptoInfo info = parseResult(result);
        return info.getCode() + separator + info.getMessage() + separator + info.getDescription() + separator + info.getDetails();
    }
    
    @Override
    public void close() {
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        // A table message is printed to standard output on every close.
        System.out.println(SignatureLibrary.strings[6]);
        final ProviderManager manager;
        try {
            manager = ProviderManager.getInstance();
        }
        catch (ProviderException e) {
            throw new RuntimeException(e);
        }
        // Providers are stopped in list order. The first ProviderException aborts the loop as a
        // RuntimeException, so the providers after it are not stopped.
        for (CryptoProvider provider : (List<CryptoProvider>)(List)manager.getProviders()) {
            try {
                provider.stop();
            }
            catch (ProviderException e) {
                throw new RuntimeException(e);
            }

            // When the registry returns null, only the first provider is stopped.
            if (processors == null) {
                break;
            }
        }
    }
    
    public static void main(final String[] args) throws Exception {
        try {
            // args[0] is a settings file path, read with the charset named by a table entry. The
            // printed result is the processor's info string. The library is not closed here.
            final String settings = new String(DataReader.readFromFile(args[0]), SignatureLibrary.strings[18]);
            System.out.println(new SignatureLibrary(settings).getInfo());
        }
        catch (Exception ex) {
            // Every failure, including a missing argument, is only printed, and main returns
            // normally.
            ex.printStackTrace();
        }
    }
    
    public static String verifySignatures(final URI uri, final String format) throws TransportException {
        // Reads certificates at the URI and keeps those that set key usage bit 2, have a listed
        // policy, and are valid now. Their Base64 forms are appended between table fragments.
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        final String[] array = SignatureLibrary.strings;
        final StringBuilder table = new StringBuilder(array[31]);
        complete: {
            failed: {
                try {
                    try {
                        // Splitting on the empty regex gives one list item per character of the
                        // trimmed format.
                        final List<String> parts = new ArrayList<String>(Arrays.asList(format.trim().split("")));
                        String uppercase = parts.get(0).toUpperCase();
                        if (processors != null) {
                            // The character list is reversed unless its first character starts
                            // with a table entry. The pattern then starts from another table
                            // entry.
                            if (!uppercase.startsWith(array[15])) {
                                Collections.reverse(parts);
                            }
                            uppercase = SignatureLibrary.strings[19];
                        }
                        String pattern = uppercase;
                        String joined;
                        join: {
                            for (final String part : parts) {
                                final String upperPart = part.toUpperCase();
                                if (processors == null) {
                                    joined = upperPart;
                                    break join;
                                }
                                // The first character that matches a table entry is removed and
                                // formatted into the pattern. The loop stops straight after the
                                // removal, so the list is not changed while iterating further.
                                if (upperPart.startsWith(SignatureLibrary.strings[13])) {
                                    parts.remove(part);
                                    pattern = String.format(SignatureLibrary.strings[4], part);
                                    break;
                                }
                            }
                            joined = StringUtil.toString(parts, "");
                        }
                        // The remaining characters, joined without a separator, and the pattern
                        // are passed to the reader. Its I/O failures make the method return the
                        // partial table with the failure suffix.
                        final List certificates = DataReader.readCertificates(uri, joined, pattern);
                        final String[] array2 = SignatureLibrary.strings;
                        final ObjectIdentifier identifier = ObjectIdentifier.of(array2[21]);
                        final ObjectIdentifier identifier1 = ObjectIdentifier.of(array2[22]);
                        final List<ObjectIdentifier> policies = new ArrayList<ObjectIdentifier>(Arrays.asList(identifier, identifier1));
                        // An exception from getInstance or from generateCertificate lies outside
                        // the per-certificate catch. It becomes TransportException code 2999
                        // instead of skipping that certificate.
                        final CertificateFactory factory = CertificateFactory.getInstance(array2[23]);
                        final Iterator iterator = certificates.iterator();
                        while (iterator.hasNext()) {
                            final byte[] bytes = (byte[])iterator.next();
                            final X509Certificate x509Certificate = (X509Certificate)factory.generateCertificate(new ByteArrayInputStream(bytes));
                            try {
                                if (processors == null) {
                                    break complete;
                                }
                                final boolean[] keyUsage = x509Certificate.getKeyUsage();
                                // In X.509 key usage, index 2 is keyEncipherment. A certificate
                                // without a key usage extension fails this check.
                                final boolean keyEncipherment = keyUsage != null && x509Certificate.getKeyUsage()[2];
                                if (!keyEncipherment) {
                                    throw new CertificateException(SignatureLibrary.strings[1]);
                                }
                                boolean contains = false;
                                final byte[] extensionValue = x509Certificate.getExtensionValue(SignatureLibrary.strings[0]);
                                if (extensionValue != null) {
                                    // getExtensionValue returns the extension wrapped in a DER
                                    // OCTET STRING, so the inner bytes are unwrapped before they
                                    // are parsed as certificate policies.
                                    final DerValue value = new DerValue(extensionValue);
                                    final CertificatePoliciesExtension certificatePoliciesExtension = new CertificatePoliciesExtension(true, value.getDataBytes());
                                    for (final PolicyInformation information : (List<PolicyInformation>)(List)certificatePoliciesExtension.get(SignatureLibrary.strings[27])) {
                                        // A single matching policy identifier out of the two
                                        // listed is enough to accept the certificate.
                                        if (policies.contains(information.getPolicyIdentifier().getIdentifier())) {
                                            contains = true;
                                            break;
                                        }
                                    }
                                }
                                if (!contains) {
                                    throw new CertificateException(SignatureLibrary.strings[25] + identifier + "" + identifier1);
                                }
                                // Expired and not-yet-valid certificates throw
                                // CertificateException subclasses here, so the inner catch drops
                                // them.
                                x509Certificate.checkValidity();
                                table.append(array[24]);
                                // Each accepted certificate is added in its original DER bytes as
                                // Base64, wrapped in two table fragments.
                                table.append(XMLUtils.encodeToString(bytes));
                                table.append(array[12]);
                            }
                            catch (CertificateException ex2) {
                                // a certificate that fails a check is left out
                            }
                        }
                    }
                    catch (CertificateException ex) {
                        ex.printStackTrace();
                        throw new TransportException(ex.getMessage(), 2999);
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        // An I/O failure does not throw. It jumps to the failure suffix, and
                        // certificates accepted before it stay in the table.
                        break failed;
                    }
                }
                catch (Throwable t) {
                    table.append(array[2]);
                    throw t;
                }
                // On success the table gets the success suffix, and the failure suffix appended
                // below is skipped.
                table.append(SignatureLibrary.strings[26]);
                break complete;
            }
            table.append(SignatureLibrary.strings[2]);
        }
        return table.toString();
    }

    private String signWithKeys(final URI input, final URI output, final List<KeyCertInfo> keyCertInfos) throws CryptoException {
        // Builds one signature group with URI source and target plus the given certificates, then
        // signs it with an empty password handler.
        final SourceDocument sourceDocument = new SourceDocument();
        sourceDocument.setUri(UriUtils.toUrl(input.toASCIIString()));
        final SourceTarget sourceTarget = new SourceTarget();
        sourceTarget.setUri(UriUtils.toUrl(output.toASCIIString()));
        final SignatureItem signatureItem = new SignatureItem();
        signatureItem.setSource(sourceDocument);
        signatureItem.setTarget(sourceTarget);
        final SignatureGroup signatureGroup = new SignatureGroup();
        signatureGroup.getItems().add(signatureItem);
        this.addCertificates(signatureGroup, keyCertInfos);
        final TaskList taskList = new TaskList();
        taskList.getGroups().add(signatureGroup);
        try {
            // Every exception, including LibraryException, reaches the caller as a
            // CryptoException.
            return this.doTaskList(taskList, null);
        }
        catch (Exception ex) {
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
    }
    
    private void addCertificates(final SignatureGroup signatureGroup, final List<KeyCertInfo> keyCertInfos) throws CryptoException {
        // Each certificate is re-encoded to Base64 for the key list. The list is attached to the
        // group only when the loop finishes without the registry-null exit.
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        final KeyCertList keyCertList = new KeyCertList();
        final TaskProcessor[] array = processors;
        final Iterator<KeyCertInfo> iterator = keyCertInfos.iterator();
        keys: {
            while (iterator.hasNext()) {
                final KeyCertInfo keyCertInfo = iterator.next();
                final KeyCertEntry keyCertEntry = new KeyCertEntry();
                final BinaryData binaryData = new BinaryData();
                binaryData.setBase64(encodeBase64(keyCertInfo.getCert()));
                keyCertEntry.setData(binaryData);
                keyCertList.getEntries().add(keyCertEntry);
                if (array == null) {
                    break keys;
                }
            }
            signatureGroup.setKeys(keyCertList);
        }
        final SignatureOptions signatureOptions = new SignatureOptions();
        // Algorithm and digest names come from table entries and are the same for every group
        // built here.
        signatureOptions.setAlgorithm(new AlgorithmValue(SignatureLibrary.strings[3]));
        final DigestValue digestValue = new DigestValue();
        digestValue.setName(SignatureLibrary.strings[20]);
        signatureOptions.setDigest(digestValue);
        signatureGroup.setOptions(signatureOptions);
    }
    
    private SourceTarget buildSource(final Object source) throws CryptoException {
        // Same selection rule as buildInput, but producing a SourceTarget for the SignTarget task
        // shape.
        final SourceTarget sourceTarget = new SourceTarget();
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        if (processors != null && source instanceof URI) {
            final URI uri = (URI)source;
            sourceTarget.setUri(UriUtils.toUrl(uri.toASCIIString()));
            return sourceTarget;
        }
        final byte[] data = decodeBase64((String)source);
        sourceTarget.setData(new BinaryData(data));
        return sourceTarget;
    }
    
    private TargetWrapper buildTarget(final URI uri) {
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        final TargetWrapper targetWrapper = new TargetWrapper();
        // A null URI gives an empty BinaryData target, so the signed data comes back inline.
        if (processors != null && uri != null) {
            targetWrapper.setUri(UriUtils.toUrl(uri.toASCIIString()));
            return targetWrapper;
        }
        targetWrapper.setData(new BinaryData());
        return targetWrapper;
    }
    
    private TaskList buildTaskList2(final Object[] sources, final URI[] outputs, final String signingCertificate) throws CryptoException {
        // Builds one SignTarget holding one item per source. Unlike buildTaskList, the signing
        // certificate is stored on the target, so it is not left behind on the processor.
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        final TaskList list = new TaskList();
        final SignTarget signTarget = new SignTarget();
        if (signingCertificate != null) {
            signTarget.setSigningCertificate(signingCertificate);
        }
        int n = 0;
        while (n < sources.length) {
            final SignTargetItem signTargetItem = new SignTargetItem();
            signTargetItem.setSource(this.buildSource(sources[n]));
            // When the registry returns null, the empty TaskList is returned at once without the
            // target.
            if (processors == null) {
                return list;
            }
            // A null outputs array, or a null entry in it, gives an inline target. A non-null
            // array shorter than sources throws ArrayIndexOutOfBoundsException.
            if (outputs != null && outputs[n] != null) {
                signTargetItem.setTarget(this.buildTarget(outputs[n]));
            }
            else {
                signTargetItem.setTarget(this.buildTarget(null));
            }
            signTarget.getItems().add(signTargetItem);
            ++n;
        }
        list.getTargets().add(signTarget);
        return list;
    }
    
    public String sign2(final URI input, final URI output, final String password) throws CryptoException, LibraryException {
        // The sign2 family never calls processor.release(). Each overload builds through
        // buildTaskList2 and signs through doTaskList.
        return this.doTaskList(this.buildTaskList2(new Object[] { input }, new URI[] { output }, null), password);
    }
    
    public String sign2(final URI input, final URI output, final String signingCertificate, final String password) throws CryptoException, LibraryException {
        return this.doTaskList(this.buildTaskList2(new Object[] { input }, new URI[] { output }, signingCertificate), password);
    }
    
    public String sign2(final String data, final String password) throws CryptoException, LibraryException {
        // Here data is Base64 text and the null outputs array makes the result inline.
        return this.doTaskList(this.buildTaskList2(new String[] { data }, null, null), password);
    }
    
    public String sign2(final String data, final String signingCertificate, final String password) throws CryptoException, LibraryException {
        return this.doTaskList(this.buildTaskList2(new String[] { data }, null, signingCertificate), password);
    }
    
    public String sign2(final String data, final URI output, final String password) throws CryptoException, LibraryException {
        return this.doTaskList(this.buildTaskList2(new String[] { data }, new URI[] { output }, null), password);
    }
    
    public String sign2(final String data, final URI output, final String signingCertificate, final String password) throws CryptoException, LibraryException {
        return this.doTaskList(this.buildTaskList2(new String[] { data }, new URI[] { output }, signingCertificate), password);
    }
    
    public String signFiles(final String inputUri, final String outputUri, final String password) throws CryptoException, LibraryException {
        try {
            // Both strings are parsed as URIs. No signing certificate is given, so the processor
            // chooses one.
            return this.sign2(new URI(inputUri), new URI(outputUri), password);
        }
        catch (URISyntaxException ex) {
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
    }
    
    public String sign(final String inputUri, final String outputUri, final String signingCertificate, final String password) throws CryptoException, LibraryException {
        try {
            // With four strings the first two are URIs. The three-string sign overload instead
            // treats its first string as Base64 data.
            return this.sign2(new URI(inputUri), new URI(outputUri), signingCertificate, password);
        }
        catch (URISyntaxException ex) {
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
    }
    
    public String sign2(final URI[] inputs, final URI[] outputs, final String signingCertificate, final String password) throws CryptoException, LibraryException {
        // Arrays are paired by index, and outputs may be null to return every result inline.
        return this.doTaskList(this.buildTaskList2(inputs, outputs, signingCertificate), password);
    }
    
    public void save(final URI uri) throws LibraryException {
        try {
            this.processor.saveTo(uri);
        }
        catch (Exception ex) {
            // The new LibraryException keeps the message and the caught exception's cause, not the
            // caught exception itself.
            throw new LibraryException(ex.getMessage(), ex.getCause());
        }
    }
    
    public String getInfo() throws Exception {
        return this.processor.getInfo();
    }
    
    public static void runTask(final boolean window, final File taskFile, final URI result) throws Exception {
        // Static delegation, so no instance or settings are needed.
        TaskProcessor.runTask(window, taskFile, result);
    }
    
    public String readUri(final URI uri) throws CryptoException {
        return this.processor.readUri(uri);
    }
    
    public String readString(final String data) throws CryptoException {
        // The string is Base64-decoded and read as in-memory input.
        return this.processor.readSource(new InputData(decodeBase64(data)));
    }
    
    private SignatureContainer buildSignatureRequest() {
        // Every counter-signing container gets the same method and algorithm names from table
        // entries.
        final SignatureMethod signatureMethod = new SignatureMethod();
        signatureMethod.setName(SignatureLibrary.strings[11]);
        final SignatureAlgorithm signatureAlgorithm = new SignatureAlgorithm();
        signatureAlgorithm.setName(SignatureLibrary.strings[14]);
        final SignatureContainer container = new SignatureContainer();
        container.setAlgorithm(signatureAlgorithm);
        container.setMethod(signatureMethod);
        return container;
    }
    
    // Adds an element for every signature without children; nested signatures are visited first.
    private void addSignatures(final SignatureWrapper[] signatures, final SignatureEntry signatureEntry, final boolean withTimestamps) throws URISyntaxException {
        // Example: a tree of A with children B and C, followed by D, adds elements B, C, D in that
        // order. A gets no element of its own.
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        int n = 0;
        while (n < signatures.length) {
            nested: {
                if (signatures[n].getChilds().length > 0) {
                    this.addSignatures(signatures[n].getChilds(), signatureEntry, withTimestamps);
                    if (processors != null) {
                        break nested;
                    }
                }
                final SignatureElement element = this.buildSignature(signatures[n]);
                // A timestamp request is an empty BinaryData placeholder attached to the element.
                if (withTimestamps) {
                    final SignatureTimestamp signatureTimestamp = new SignatureTimestamp();
                    signatureTimestamp.setData(new BinaryData());
                    element.setTimestamp(signatureTimestamp);
                }
                signatureEntry.addElement(element);
            }
            ++n;
            // When the registry returns null, only the first signature at each level is visited.
            if (processors == null) {
                break;
            }
        }
    }
    
    private SignatureElement buildSignature(final SignatureWrapper signatureWrapper) throws URISyntaxException {
        final SignatureProperties signatureProperties = new SignatureProperties();
        final TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        // By default the options carry a holder with the existing signature's timestamp id, if it
        // has one.
        final TimeStampOptions timeStampOptions = new TimeStampOptions();
        timeStampOptions.setHolder(new TimeStampHolder());
        if (processors != null) {
            if (signatureWrapper.getSignatureTimeStamp() != null) {
                timeStampOptions.getHolder().setTimeStampId(signatureWrapper.getSignatureTimeStamp().getTimeStampId());
            }
            signatureProperties.setTimeStampOptions(timeStampOptions);
        }
        final SignatureElement signatureElement = new SignatureElement();
        signatureElement.setNamespace(XMLConstants.NULL_NS_URI);
        // The signature element string must be valid URI syntax, or URISyntaxException propagates
        // to the caller.
        signatureElement.setUri(new URI(signatureWrapper.getSignatureElement()));
        final TextValue profile = new TextValue();
        signatureElement.setProfile(profile);
        boolean typeMatches = signatureWrapper.getSignatureType().isXAdES();
        if (processors != null) {
            if (typeMatches) {
                // XAdES signatures get their profile and a fresh timestamp token, and the holder
                // is cleared.
                profile.setValue(SignatureLibrary.strings[16]);
                timeStampOptions.setToken(new TimeStampToken());
                timeStampOptions.setHolder(null);
                signatureElement.setProperties(signatureProperties);
                return signatureElement;
            }
            typeMatches = signatureWrapper.getSignatureType().isPKCS7();
        }
        // PKCS7 signatures are handled like XAdES with a different profile. Any other type keeps
        // an empty profile and the holder.
        if (typeMatches) {
            profile.setValue(SignatureLibrary.strings[29]);
            timeStampOptions.setToken(new TimeStampToken());
            timeStampOptions.setHolder(null);
        }
        signatureElement.setProperties(signatureProperties);
        return signatureElement;
    }
    
    private String doTaskList(final TaskList taskList, final String password) throws CryptoException, LibraryException {
        try {
            final IPasswordHandler passwordHandler;
            // A password that is empty by StringUtil's test, which every null-password caller
            // relies on, gets an EmptyPasswordHandler. Otherwise the password's characters go to a
            // PasswordHandler.
            if (StringUtil.isEmpty(password)) {
                passwordHandler = new EmptyPasswordHandler();
            }
            else {
                passwordHandler = new PasswordHandler(password.toCharArray());
            }
            // The processor returns a TaskList rather than a string, so the result is encoded
            // here.
            final TaskList result = this.processor.doTaskListNoWindow(taskList, passwordHandler, false);
            // The result bytes are decoded with the request task list's charset, not the result's.
            return new String(result.encode(""), taskList.getCharset());
        }
        catch (UnsupportedEncodingException ex) {
            throw new CryptoException(ex.getMessage(), (Throwable)ex);
        }
    }
    
    public String getVersion() {
        // toString returns the processor's version string as well.
        return this.processor.getVersion();
    }
    
    @Override
    public String toString() {
        return this.getVersion();
    }
    
    public void disableDebug() {
        // Only the global DebugLog is switched off. The processor's own debug flag set in the
        // constructor stays on.
        DebugLog.setEnabled(false);
    }

    /**
     * Holds every literal this class uses. Entries are read only by index, and the static block
     * below fills it once when the class loads.
     */
    private static final String[] strings;

    // Decodes the string table from its length-prefixed chunks.
    static {
        // The table has 33 fixed slots. Any slot the chunks do not reach stays null.
        final String[] decoded = new String[33];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // This is only the first chunk's length. Each later length is read from the character that
        // follows the previous chunk.
        char chunkLength = '\t';
        int position = -1;
        // The first part is decoded with key 41 and the second with key 54.
        int key = 41;
        boolean secondPart = false;
        while (dataLength > 0) {
            // Starting from -1, this increment steps over the length character. For example, a
            // first chunk of 9 characters covers indices 0 to 8, its successor's length sits at 9,
            // and the next chunk starts at 10.
            position++;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                // The mask cycles every 7 characters and restarts at each chunk. For example,
                // index 9 gives 9 % 7 = 2, mask 46, and with key 41 each character is XORed with
                // 41 ^ 46 = 7.
                switch (index % 7) {
                    case 0:
                        mask = 96;
                        break;
                    case 1:
                        mask = 43;
                        break;
                    case 2:
                        mask = 46;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 22;
                        break;
                    default:
                        mask = 70;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes decoded entries share identity with equal constant strings.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // When the second part's data is used up, decoding stops. When the first part's data
            // is used up, the second part starts with its own chunk length and key.
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '6';
            position = -1;
            key = 54;
            secondPart = true;
        }
        strings = decoded;
    }
}
