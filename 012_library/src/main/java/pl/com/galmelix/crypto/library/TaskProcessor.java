package pl.com.galmelix.crypto.library;

import org.mozilla.jss.pkix.primitive.NameFormat;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignerInfo;
import pl.com.galmelix.crypto.library.helper.SignatureInfoHelper;
import pl.com.galmelix.crypto.library.helper.Utils;
import pl.com.galmelix.crypto.library.signing.UriUtils;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.adapters.EncryptingAdapter;
import pl.com.galmelix.crypto.library.properties.EncryptingProperties;
import pl.com.galmelix.x509.TimeStampClient;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.transport.DataSink;
import pl.com.galmelix.transport.DataSource;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.DebugLog;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.URLClassLoader;
import java.net.URL;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.Window;
import org.mozilla.jss.asn1.InvalidBERException;
import pl.com.galmelix.asn1.QualificationType;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.cms.CertificatePaths;
import pl.com.galmelix.asn1.ObjectIds;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.CryptoUtils;
import pl.com.galmelix.crypto.common.utils.InputUtils;
import pl.com.galmelix.crypto.common.utils.TimeStampUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.SignedArchive;
import pl.com.galmelix.crypto.common.utils.SignatureFileUtils;
import pl.com.galmelix.crypto.common.utils.FileRecord;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.library.messages.MessageManagerLib;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfo;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.crypto.settings.CertInfoSetting;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.smime.SmimeMessage;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataContainer;
import pl.com.galmelix.trustlist.TslInfoWrapper;
import pl.com.galmelix.trustlist.KeyInfo;
import pl.com.galmelix.trustlist.Settings2;
import pl.com.galmelix.util.Tupple;
import pl.com.galmelix.xml.XmlSupport;
import pl.com.galmelix.xml.model.BooleanValue;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.ContentElement;
import pl.com.galmelix.xml.model.DataReference;
import pl.com.galmelix.xml.model.ExternalDataOptions;
import pl.com.galmelix.xml.model.InputDocument;
import pl.com.galmelix.xml.model.InputUri;
import pl.com.galmelix.xml.model.InputWrapper;
import pl.com.galmelix.xml.model.KeyCertEntry;
import pl.com.galmelix.xml.model.ItemResult;
import pl.com.galmelix.xml.model.MainCertificate;
import pl.com.galmelix.xml.model.OutputDocument;
import pl.com.galmelix.xml.model.SignRequest;
import pl.com.galmelix.xml.model.ProcessingOptions;
import pl.com.galmelix.xml.model.PublicKeyAlgorithm;
import pl.com.galmelix.xml.model.PolicyValue;
import pl.com.galmelix.xml.model.ReferenceList;
import pl.com.galmelix.xml.model.ResultStatus;
import pl.com.galmelix.xml.model.SignatureContext;
import pl.com.galmelix.xml.model.SignatureContainer;
import pl.com.galmelix.xml.model.SignatureFormats;
import pl.com.galmelix.xml.model.SignatureProperties;
import pl.com.galmelix.xml.model.SignatureResult;
import pl.com.galmelix.xml.model.SignatureTimestamp;
import pl.com.galmelix.xml.model.TaskDefinition;
import pl.com.galmelix.xml.model.TaskOption;
import pl.com.galmelix.xml.model.TaskParameters;
import pl.com.galmelix.xml.model.TaskList;
import pl.com.galmelix.xml.model.TextValue;
import pl.com.galmelix.xml.model.TimeStampHolder;
import pl.com.galmelix.xml.model.TimeStampOptions;
import pl.com.galmelix.xml.report.AttributeElement;
import pl.com.galmelix.xml.report.AttributeValueElement;
import pl.com.galmelix.xml.report.CertificateContent;
import pl.com.galmelix.xml.report.ClaimedRoleElement;
import pl.com.galmelix.xml.report.CommitmentTypeElement;
import pl.com.galmelix.xml.report.DateTimeElement;
import pl.com.galmelix.xml.model.SignTarget;
import pl.com.galmelix.xml.model.SignTargetItem;
import pl.com.galmelix.xml.model.SignTask;
import pl.com.galmelix.xml.model.SignatureGroup;
import pl.com.galmelix.xml.model.SignatureItem;
import pl.com.galmelix.xml.model.SignatureEntry;
import pl.com.galmelix.xml.model.SignatureElement;
import pl.com.galmelix.xml.model.SigningIdentifierElement;
import pl.com.galmelix.xml.report.SignatureReasonElement;
import pl.com.galmelix.xml.tasks.SigningCertificate;
import pl.com.galmelix.xml.report.SigningCertificateRefElement;
import pl.com.galmelix.xml.report.SigningTimeElement;
import pl.com.galmelix.xml.report.TimeStampCertificateElement;
import pl.com.galmelix.xml.report.TrustServiceListElement;
import pl.com.galmelix.xml.report.WarningElement;
import pl.com.galmelix.xml.report.WarningsElement;
import pl.com.galmelix.xml.report.objects.ObjectElement;
import pl.com.galmelix.xml.report.tsl.TslDetailsElement;
import pl.com.galmelix.xml.report.tsl.TslInfoElement;
import pl.com.galmelix.xml.report.tsl.TslIssueDateElement;
import pl.com.galmelix.xml.report.tsl.TslNameElement;
import pl.com.galmelix.xml.report.tsl.TslNextUpdateElement;
import pl.com.galmelix.xml.report.tsl.TslSequenceNumberElement;
import pl.com.galmelix.xml.report.tsl.TslTerritoryElement;
import pl.com.galmelix.xml.report.tsl.TspNameElement;
import pl.com.galmelix.xml.report.tsl.TspProviderNameElement;
import pl.com.galmelix.xml.report.tsl.TspServiceDigitalIdElement;
import pl.com.galmelix.xml.report.tsl.TspServiceIdentifierElement;
import pl.com.galmelix.xml.report.tsl.TspServiceInformationElement;
import pl.com.galmelix.xml.report.tsl.TspServiceListElement;
import pl.com.galmelix.xml.report.tsl.TspServiceProviderElement;
import pl.com.galmelix.xml.report.tsl.TspServiceQualifierElement;
import pl.com.galmelix.xml.report.tsl.TspServiceStatusElement;
import pl.com.galmelix.xml.report.tsl.TspServiceStatusTimeElement;
import pl.com.galmelix.xml.report.tsl.TspServiceSupplyPointElement;
import pl.com.galmelix.xml.report.tsl.TspServiceTypeElement;
import pl.com.galmelix.xml.report.tsl.TspServiceTypeIdentifierElement;
import pl.com.galmelix.xml.report.tsl.TspServiceVersionElement;
import pl.com.galmelix.xml.tasks.AbstractCertificateType;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.schema.ResponseTypeElement;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.schema.SignStamp;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.ValidFrom;
import pl.com.galmelix.xml.tasks.ValidTo;
import pl.com.galmelix.xml.schema.timestamp.ContentTimeStampDetail;
import pl.com.galmelix.xml.schema.timestamp.ContentTimeStampResult;
import pl.com.galmelix.xml.document.SignedDocument;
import pl.com.galmelix.xml.model.ErrorDetail;
import pl.com.galmelix.xml.model.counter.CounterSignature;
import pl.com.galmelix.xml.model.parallel.InputWithPrevious;
import pl.com.galmelix.xml.model.parallel.ParallelInputs;
import pl.com.galmelix.xml.model.parallel.ParallelSettings;
import pl.com.galmelix.xml.model.parallel.ParallelSignature;
import pl.com.galmelix.xml.model.keyed.KeyedTask;
import pl.com.galmelix.xml.model.keyed.SourceChoice;
import pl.com.galmelix.xml.model.types.SignatureAlgorithm;
import pl.com.galmelix.xml.model.tree.TreeTask;
import pl.com.galmelix.xml.utils.XmlSignatureUtils;
import pl.com.galmelix.xml.utils.XmlUtils;
import pl.com.galmelix.xml.ParseContext;

/**
 * Constructing an instance registers it with ProcessorRegistry, and several methods below behave
 * differently depending on whether ProcessorRegistry.getProcessors returns null, so the registry
 * is part of the state this class works with.
 */
public class TaskProcessor
{
	/**
	 * Configuration given at construction: its local store and proxy settings go into signing and
	 * verifying properties, its time-stamping section feeds checkCertificates,
	 * timeStampingProperties and applyTimeStamping, and it is handed to every CertInfoRepository
	 * created here.
	 */
	protected Settings settings;
	/**
	 * True after construction. When false, doTaskListNoWindow only attaches the disabled-library
	 * message; reportCertificateError acts only while it is false, and reportKeyCertInfos returns
	 * early when it is true and processors are registered.
	 */
	private boolean enabled;
	/**
	 * Starts true and is replaced in the constructor by the time-stamping section's authorisation
	 * flag when that section exists; isTimeStampingEnabled reports it as it is.
	 */
	private boolean checkCertificates;
	/**
	 * Certificate descriptions set through setKeyCertInfos; addCertificateInfo, attachMessages and
	 * listCertificates pass them to describeCertificates. release sets it back to null, and
	 * listCertificates treats null as an empty list.
	 */
	private KeyCertInfo[] certInfos;
	/**
	 * One provider per processor for Base64 conversion and message hashing; it is placed into
	 * signing, encrypting and time-stamping properties, except in applyTimeStamping, which creates
	 * its own.
	 */
	protected PublicProvider publicProvider;
	// the key the sign tasks are signed with, the key for time stamps and the message when none is there,
	// and the task list being run (SigningProcessor reads and sets them)
	protected KeyCertInfo signingKey;
	protected KeyCertInfo timeStampingKey;
	protected String timeStampingKeyError;
	protected TaskList task;
    private boolean strictMode;
    /**
     * Filled once by the static initialiser; entries serve either as keys for
     * MessageManagerLib.getMessage and MessageManager.getMessage or directly as text, file-name
     * suffixes, URI schemes compared with getScheme, and encoding names for URLEncoder.encode.
     */
    private static final String[] messageKeys;

    // Decodes the packed string table: two blocks, each part XOR-ed with a block key
    // and followed by the length of the next part.
    static {
        // One slot per decoded part, 89 in all; count advances once per part, and slots never
        // reached stay null.
        String[] strings = new String[89];
        int count = 0;
        String packed = "";
        // The loop runs while the current block has text; partLength and key hold the first part's
        // length and the first block's key, since the packed text carries a length only after each
        // part.
        int packedLength = "".length();
        int partLength = 17;
        int key = 33;
        boolean lastBlock = false;
        // position starts one before the first part because every pass first steps over a length
        // character. Trace: the first pass reads characters 0 to 16 (partLength 17), position then
        // becomes 17, where the next part's length is read, and the next pass starts reading at
        // 18.
        int position = -1;
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask cycles through seven constants by character index within the part:
                // index 0 and index 7 use the first, index 9 uses the third (9 % 7 = 2).
                switch (i % 7) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 100;
                        break;
                    case 2:
                        mask = 87;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 48;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 51;
                        break;
                }
                // Each character is XOR-ed with the block key combined with the positional mask;
                // XOR undoes itself, so the same step maps text in either direction.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // intern returns the JVM's canonical instance, so equal decoded texts share one String
            // object.
            strings[count++] = new String(chars).intern();
            position += partLength;
            // While characters remain, the one right after the part gives the next part's length;
            // each part must hold at least one character, because the do-while touches chars[0]
            // before testing the length.
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            // Exhausting the second block ends decoding; exhausting the first switches to the
            // second below.
            if (lastBlock) {
                break;
            }
            // The second block restarts the same scheme with its own text, a first-part length of
            // 4, key 9 and position back at -1; lastBlock makes its exhaustion final.
            packed = "";
            packedLength = "".length();
            partLength = 4;
            key = 9;
            lastBlock = true;
            position = -1;
        }
        messageKeys = strings;
    }

    /**
     * Defaults are set before the settings are read: enabled, strict mode off, checkCertificates
     * true, and a fresh PublicProvider for this processor.
     */
    public TaskProcessor(Settings s)
	{
		enabled = true;
        checkCertificates = true;
        strictMode = false;
		publicProvider = new PublicProvider();
		settings = s;
		// Registration follows the assignment of settings, so a processor reached through
		// ProcessorRegistry already has its configuration; the checkCertificates update below is
		// visible through it too, as the same object is registered.
		ProcessorRegistry.register(this);
		// Without a time-stamping section the authorisation flag cannot be read, and
		// checkCertificates keeps its default true.
		if (s.getTimeStamping() != null)
			checkCertificates = s.getTimeStamping().isAuthorisationEnabled();
	}
	
    /**
     * Sprawdza czy korzystanie z biblioteki jest dozwolone.
     * 
     * @return boolean jeśli true, to biblioteka może być używana.
     */
	public boolean isEnabled()
	{
		return enabled;
	}
	
    /**
     * Określa czy korzystanie z biblioteki ma być dozwolone.
     * 
     * @param enabled boolean jeśli true, to biblioteka może być używana.
     */
	public void setEnabled(boolean enabled)
	{
        this.enabled = enabled;
	}

    /**
     * Sprawdza czy używany jest tryb strict.
     * 
     * @return boolean jeśli true, to używany jest tryb strict.
     */
    public boolean isStrictMode()
    {
        return strictMode;
    }
    
    /**
     * Określa czy stosowany będzie tryb strict.
     * 
     * @param mode boolean jeśli true, to stosowany będzie tryb strict.
     */
    public void setStrictMode(boolean mode)
    {
        this.strictMode = mode;
    }

    /**
     * Ustawia szczegóły certyfikatów i kluczy.
     *
     * @param certInfos tablica klasy KeyCertInfo zawierająca szczegóły używanych zasobów.
     */
	public void setKeyCertInfos(KeyCertInfo[] certInfos)
	{
        this.certInfos = certInfos;
	}

    /**
     * Reports checkCertificates: the time-stamping section's authorisation flag when the section
     * existed at construction, otherwise true.
     */
    boolean isTimeStampingEnabled()
    {
        return checkCertificates;
    }
	
	/**
	 * Turns any exception into a failure pair: the status is always the messageKeys[52] text with
	 * severity 2, while the detail keeps the exception's own code for CryptoException and
	 * PasswordException and uses 2999 for everything else. Example: an IOException with message
	 * "x" yields detail ("x", 2999). toResult(Exception), encrypt, decrypt and verify all rely on
	 * it.
	 */
	Tupple<ResultStatus, ErrorDetail> toErrorResult(Exception exc)
	{
		ResultStatus sr = new ResultStatus(MessageManagerLib.getMessage(messageKeys[52]), 2);
       
        ErrorDetail err;
        if (exc instanceof CryptoException) {
            CryptoException ee = (CryptoException)exc;
            err = new ErrorDetail(ee.getMessage(), ee.getCode());
        } else if (exc instanceof PasswordException) {
            PasswordException pe = (PasswordException)exc;
            err = new ErrorDetail(pe.getMessage(), pe.getCode());
        } else
            err = new ErrorDetail(exc.getMessage(), 2999);

        return new Tupple<ResultStatus, ErrorDetail>(sr, err);
	}
	
	/**
	 * Maps an EncryptingResultWrapper to a status pair; the flag picks encryption wording (true,
	 * as encrypt passes) or decryption wording (false, as decrypt passes). Result 1 or a missing
	 * wrapper gives severity 1 with the wrapper's fail message, or a looked-up default when it has
	 * none; result 0 gives severity 0. Only the decryption branch handles result 2, listing the
	 * recipients; any other result leaves both parts of the returned pair null.
	 */
	Tupple<ResultStatus, ErrorDetail> toEncryptResult(EncryptingResultWrapper w, boolean e)
	{
		ResultStatus normalStatus = null;
		ErrorDetail errorStatus = null;
				
		if (e)
		{
			// A null wrapper counts as a failure, so the getResult calls in the branches below are
			// reached only with a non-null wrapper.
			if (w == null || w.getResult() == 1)
			{
				normalStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[79]), 1);

				if (w != null && w.getFailMessage() != null)
					errorStatus = new ErrorDetail(w.getFailMessage(), 1);
                else
                    errorStatus = new ErrorDetail(MessageManagerLib.getMessage(messageKeys[30]), 1);
			}
			else
			{
				if (w.getResult() == 0)
				{
					normalStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[75]), 0);
					errorStatus = new ErrorDetail(MessageManagerLib.getMessage(messageKeys[14]), 0);
				}
			}
		}
		else
		{
			if (w == null || w.getResult() == 1)
			{
				normalStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[40]), 1);

				if (w != null && w.getFailMessage() != null)
					errorStatus = new ErrorDetail(w.getFailMessage(), 1);
                else
                    errorStatus = new ErrorDetail(MessageManagerLib.getMessage(messageKeys[24]), 1);
			}
			else if (w.getResult() == 0)
			{
				normalStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[44]), 0);
				errorStatus = new ErrorDetail(MessageManagerLib.getMessage(messageKeys[15]), 0);
			}
			else
			{
				if (w.getResult() == 2)
				{
					// Result 2: the detail text is the looked-up message, then the raw
					// messageKeys[76] text, then each recipient's toString in list order, under a
					// severity-2 status. The recipient list must be non-null for the iterator
					// call.
					List<IssuerAndSerialNumberWrapper> recipientInfos = w.getRecipientInfos();
					
					StringBuilder sb = new StringBuilder();
					boolean appended = false;
                    Iterator<IssuerAndSerialNumberWrapper> iterator = recipientInfos.iterator();
					while (iterator.hasNext())
					{
						sb.append(iterator.next().toString());
						if (appended)
							sb.append("");
						appended = true;
					}
					StringBuilder text = new StringBuilder();
					text.append(MessageManagerLib.getMessage(messageKeys[65]));
					text.append(messageKeys[76]);
					text.append(sb.toString());
					normalStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[25]), 2);
					errorStatus = new ErrorDetail(text.toString(), 2);
				}
			}
		}
		return new Tupple<ResultStatus, ErrorDetail>(normalStatus, errorStatus);
	}

    // ---- from SignatureReportBuilder.2.java ----

    SignatureResult buildQualifyingProperties(SignedDocument signature, VerifyingResultWrapper perValue,
            Tupple<ResultStatus, ErrorDetail> tupple) throws CryptoException {
        // Builds the report properties of one signature from its verification wrapper, starting
        // from the status pair handed in. With a signature, its id and certificate reference come
        // first, then certificate, trust-list, time-stamp, reason, role, content time-stamp,
        // signing-time and revocation elements; any exception while adding these replaces the pair
        // with a severity-3 status. Status and detail follow, and matching attribute values come
        // last.
        ResultStatus resultStatus = tupple.getValue1();
        ErrorDetail errorDetail = tupple.getValue2();
        SignatureResult qualifyingProperties = new SignatureResult();

        // Without a signature only the status pair and the attribute values are added, and the
        // incoming pair is never replaced.
        if (signature != null) {
            String signatureId = signature.getId();
            qualifyingProperties.add(new SigningIdentifierElement(signatureId));
            qualifyingProperties.add(new SigningCertificateRefElement(signature.getCertificateReference()));

            // the signature's commitment type as its verification read it (the wrapper the other report builder reads it from)
            if (perValue != null && perValue.getCommitmentType() != null) {
                CommitmentType commitmentType = perValue.getCommitmentType();
                CommitmentTypeElement commitmentTypeElement = new CommitmentTypeElement();
                commitmentTypeElement.setValue(commitmentType.toString());
                qualifyingProperties.add(commitmentTypeElement);
            }

            try {
                // verifyCertificate fills a fresh element with type, encoded certificate, names,
                // serial and validity; it gets null as its wrapper, so the settings' local store
                // and the current time decide the qualification. A null perValue fails here with
                // NullPointerException, which the generic catch below turns into a severity-3
                // status with code 2999.
                SigningCertificate signingCertificateElement = (SigningCertificate) verifyCertificate(
                        new SigningCertificate(), perValue.getSigningCertificate(), null);
                qualifyingProperties.add(signingCertificateElement);
                addTrustServiceInfo(perValue, qualifyingProperties);

                // The time-stamp certificate element and a holder with the stamp's formatted time
                // are added as a pair, and only when the wrapper carries a time stamp.
                if (perValue != null && perValue.getTimeStampingWrapper() != null) {
                    qualifyingProperties.add((TimeStampCertificateElement) verifyCertificate(
                            new TimeStampCertificateElement(),
                            perValue.getTimeStampingWrapper().getSigningCertificate(), null));
                    TimeStampHolder timeStampHolder = new TimeStampHolder();
                    timeStampHolder.setTime(DateUtils.formatDate(perValue.getTimeStampingWrapper().getTime()));
                    qualifyingProperties.add(timeStampHolder);
                }

                // Empty reason and role texts are skipped as if absent.
                if (perValue != null && perValue.getSigningReason() != null
                        && !perValue.getSigningReason().isEmpty()) {
                    qualifyingProperties.add(new SignatureReasonElement(perValue.getSigningReason()));
                }

                if (perValue != null && perValue.getXadesClaimedRole() != null
                        && !perValue.getXadesClaimedRole().isEmpty()) {
                    ClaimedRoleElement claimedRoleElement = new ClaimedRoleElement();
                    claimedRoleElement.setValue(perValue.getXadesClaimedRole());
                    qualifyingProperties.add(claimedRoleElement);
                }

                if (perValue != null && perValue.getContentTimeStampingWrapper() != null) {
                    qualifyingProperties.add((pl.com.galmelix.xml.report.timestamp.ContentTimeStampElement) verifyCertificate(
                            new pl.com.galmelix.xml.report.timestamp.ContentTimeStampElement(),
                            perValue.getContentTimeStampingWrapper().getSigningCertificate(), null));
                }

                if (perValue != null) {
                    qualifyingProperties.add(new SigningTimeElement(DateUtils.formatDate(perValue.getTime())));
                }

                // perValue is non-null here: a null wrapper would already have thrown at the
                // getSigningCertificate call above and jumped to a catch.
                if (perValue.getRevocationInfo() != null) {
                    qualifyingProperties.add(perValue.getRevocationInfo());
                }
            } catch (CryptoException e) {
                // Any CryptoException while filling the signature parts replaces the incoming
                // status with severity 3. The exception's own code is kept, so the cause stays
                // visible in the report.
                resultStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[68]), 3);
                errorDetail = new ErrorDetail(e.getMessage(), e.getCode());
            } catch (Exception e) {
                // Non-crypto failures get the same severity-3 status, but code 2999, since they
                // carry no code of their own.
                resultStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[68]), 3);
                errorDetail = new ErrorDetail(e.getMessage(), 2999);
            }
        }

        // Status and detail are appended after the signature parts, so in the element list they
        // follow whatever was added before a failure.
        qualifyingProperties.add(resultStatus);
        qualifyingProperties.add(errorDetail);

        // Copies the values of the first attributes whose names match the two looked-up messages
        if (perValue != null && perValue.getAttributes() != null) {
            // Example of the search: attribute names [a, b, b] where b equals the looked-up text
            // gives index 1, so the second b is never read; with no match the index ends at the
            // array length and nothing is added.
            int valueIndex = 0;
            while (valueIndex < perValue.getAttributes().length
                    && !MessageManager.getMessage(messageKeys[19]).equals(perValue.getAttributes()[valueIndex].getName())) {
                valueIndex++;
            }
            if (valueIndex < perValue.getAttributes().length) {
                qualifyingProperties.add(new AttributeValueElement(perValue.getAttributes()[valueIndex].getValue()));
            }

            // Same search for the text looked up for messageKeys[72]; its value goes into an
            // AttributeElement rather than an AttributeValueElement.
            int attributeIndex = 0;
            while (attributeIndex < perValue.getAttributes().length
                    && !MessageManager.getMessage(messageKeys[72]).equals(perValue.getAttributes()[attributeIndex].getName())) {
                attributeIndex++;
            }
            if (attributeIndex < perValue.getAttributes().length) {
                qualifyingProperties.add(new AttributeElement(perValue.getAttributes()[attributeIndex].getValue()));
            }
        }

        return qualifyingProperties;
    }

    /**
     * Looks only at the first certificate of the wrapper's path (index 0) and only when it is
     * marked as on the trust list. The TrustServiceListElement is added even when that certificate
     * has no trust-list info, in which case it stays empty. The wrapper itself must be non-null,
     * as getCertPath is called on it first.
     */
    private void addTrustServiceInfo(VerifyingResultWrapper perValue, SignatureResult qualifyingProperties) {
        CertificateInfoWrapper[] certPathInfoList = perValue.getCertPath();
        if (certPathInfoList != null && certPathInfoList.length > 0) {
            CertificateInfoWrapper certificateInfoWrapper = perValue.getCertPath()[0];
            if (certificateInfoWrapper != null && certificateInfoWrapper.isOnTSL()) {
                TrustServiceListElement trustServiceListElement = new TrustServiceListElement();
                TslInfoWrapper tslInfoWrapper = certificateInfoWrapper.getTslInfoWrapper();
                if (tslInfoWrapper != null) {
                    TslInfoWrapper tslInfo = certificateInfoWrapper.getTslInfoWrapper();
                    TslInfoElement tslInfoElement = new TslInfoElement();

                    // Details go in a fixed order: name, sequence number, issue date, next update,
                    // territory.
                    TslDetailsElement tslDetailsElement = new TslDetailsElement();
                    tslDetailsElement.add(new TslNameElement(tslInfo.getName()));
                    tslDetailsElement.add(new TslSequenceNumberElement(tslInfo.getSequenceNumber()));
                    tslDetailsElement.add(new TslIssueDateElement(tslInfo.getIssueDate()));
                    tslDetailsElement.add(new TslNextUpdateElement(tslInfo.getNextUpdate()));
                    tslDetailsElement.add(new TslTerritoryElement(tslInfo.getTerritory()));

                    tslInfoElement.add(tslDetailsElement);

                    // Once trust-list info exists, the provider wrapper and its key info are read
                    // without null checks and must both be present.
                    Settings2 tspServiceProviderWrapper = certificateInfoWrapper.getTspServiceProviderWrapper();
                    KeyInfo tspServiceInfo = tspServiceProviderWrapper.getKeyInfo();

                    TspServiceProviderElement tapServiceProviderElement = new TspServiceProviderElement();
                    tapServiceProviderElement.add(new TspServiceIdentifierElement(tspServiceInfo.getSubject()));
                    // The boolean history flag becomes the text "true" or "false" through string
                    // concatenation.
                    tapServiceProviderElement.add(new TspServiceVersionElement(tspServiceInfo.isFromHistory() + ""));
                    tapServiceProviderElement.add(new TspServiceStatusElement(tspServiceInfo.getStatus()));
                    tapServiceProviderElement.add(new TspServiceStatusTimeElement(tspServiceInfo.getStatusStartingTime()));
                    tapServiceProviderElement.add(new TspNameElement(tspServiceInfo.getServiceName()));
                    tapServiceProviderElement.add(new TspServiceTypeIdentifierElement(tspServiceInfo.getServiceType()));
                    tapServiceProviderElement.add(new TspServiceSupplyPointElement(tspServiceInfo.getCrlAddress()));
                    tapServiceProviderElement.add(new TspServiceDigitalIdElement(tspServiceInfo.getCertificateBase64()));
                    tapServiceProviderElement.add(new TspServiceQualifierElement(tspServiceInfo.getNote()));
                    // The key info's extensions element is added as it is, not rebuilt.
                    tapServiceProviderElement.add(tspServiceInfo.getExtensions());

                    TspServiceListElement tspServiceListElement = new TspServiceListElement();
                    // The list element holds the provider's alias, address and token values,
                    // followed by the service element built above.
                    tspServiceListElement.add(new TspProviderNameElement(tspServiceProviderWrapper.getAlias()));
                    tspServiceListElement.add(new TspServiceInformationElement(tspServiceProviderWrapper.getAddress()));
                    tspServiceListElement.add(new TspServiceTypeElement(tspServiceProviderWrapper.getToken()));
                    tspServiceListElement.add(tapServiceProviderElement);

                    tslInfoElement.add(tspServiceListElement);
                    trustServiceListElement.add(tslInfoElement);
                }

                qualifyingProperties.add(trustServiceListElement);
            }
        }
    }

    // ---- from SignatureReportBuilder.3.java ----

    AbstractCertificateType verifyCertificate(AbstractCertificateType cert, Certificate x509Certificate,
    		VerifyingResultWrapper verifyingResultWrapper) throws InvalidBERException, NoSuchFieldException, CryptoException {
        /* Sprawdzenie statusu */
		LocalStore localStoreUse = null;
		// Classifies a certificate and copies its main fields into the element passed in, which is
		// returned so callers can cast it back to the type they created. Every call in this class
		// passes a null wrapper, so classification runs against the settings' local store at the
		// current date.
		Date verificationDate = null;
		// The wrapper's own store and time are used only when it carries a store; a wrapper
		// without one falls back to the settings' store and leaves the date unset.
		if (verifyingResultWrapper == null || verifyingResultWrapper.getVerifyingLocalStore() == null) {
			localStoreUse = settings.getLocalStore();
		} else {
			localStoreUse = verifyingResultWrapper.getVerifyingLocalStore();
			verificationDate = verifyingResultWrapper.getTime();
		}
		// Whatever path left the date unset verifies at the current moment.
		if (verificationDate == null) {
			verificationDate = new Date();
		}

		try {
	        QualificationType status = 
	        		ASN1Utils.getQualificationType(x509Certificate, localStoreUse,
	        				verificationDate);

	        // Qualification picks the type text: QUALIFIED takes messageKeys[41]; NONQUALIFIED
	        // takes messageKeys[66] when the certificate still carries a qualified statement and
	        // messageKeys[16] otherwise; any other status takes messageKeys[17].
	        if (QualificationType.QUALIFIED.equals(status)) {
	        	cert.setCertificateType(messageKeys[41]);
	        } else if (QualificationType.NONQUALIFIED.equals(status)) {
	        	if(ASN1Utils.hasQualifiedStatement(x509Certificate)) {
	        		cert.setCertificateType(messageKeys[66]);
	        	} else {
	        		cert.setCertificateType(messageKeys[16]);
	        	}
	        } else {
	            cert.setCertificateType(messageKeys[17]);
	        }
		} catch (CryptoException ee) {
			if (ASN1Utils.hasQualifiedStatement(x509Certificate))
	            cert.setCertificateType(messageKeys[85]);
			else
				cert.setCertificateType(messageKeys[58]);
		}

        // The certificate is encoded with ASN1Utils and turned into Base64 by publicProvider for
        // the report.
        Base64Binary certificateData = new Base64Binary();
        certificateData.setValue(publicProvider.binToB64(ASN1Utils.encode(x509Certificate)));
        cert.setBase64Binary(certificateData);
    	// Issuer and subject both go through NameFormat.getRFC2253; only the issuer call passes
    	// the extra true argument.
    	cert.setIssuer(new Issuer(NameFormat.getRFC2253(x509Certificate.getInfo().getIssuer(), true)));
    	cert.setSubject(new Subject(NameFormat.getRFC2253(x509Certificate.getInfo().getSubject())));
    	cert.setSerial(new Serial(x509Certificate.getInfo().getSerialNumber().toString()));
    	// Validity bounds use DateUtils.formatDate, the same formatter as the report's other
    	// times.
    	cert.setValidFrom(new ValidFrom(DateUtils.formatDate(x509Certificate.getInfo().getNotBefore())));
    	cert.setValidTo(new ValidTo(DateUtils.formatDate(x509Certificate.getInfo().getNotAfter())));
    	
    	return cert;
    }

	/**
	 * Builds a signature's time-stamp options from the first configured result item whose exact
	 * class, compared by name so subclasses never match, is one of four kinds; items after the
	 * match are ignored. Example: items [SignStamp, PolicyValue] yield options holding a copy of
	 * the stamp. Returns null when nothing matches, and every caller stores that null into the
	 * signature properties unchanged.
	 */
	private TimeStampOptions buildResultNode(ReferenceList isProviderResponse,
			ResponseTypeElement responseType, String wfsHref) throws Exception {
		SigningIdentifierElement sigIdElem;
        PolicyValue policyValue;
        TimeStampHolder tsHolderValue;

        Object[] ex = responseType.getItems();

        TimeStampOptions options = new TimeStampOptions();

        for(int i=0; i<responseType.getItems().length; i++)
        {
            if(ex[i].getClass().getName().equals(SigningIdentifierElement.class.getName()))
            {
                // wfsHref is whatever identifying text the caller passes (a signer date, a
                // document name or a digest-method name); without it an empty policy is set
                // instead of a signing identifier.
                if(wfsHref == null)
                {
                  policyValue = new PolicyValue();
                  policyValue.setValue("");

                    options.setPolicy(policyValue);
                }
                else
                {
                    sigIdElem = new SigningIdentifierElement();
                    sigIdElem.setValue(wfsHref);

                    options.setSigningIdentifier(sigIdElem);
                }

                return options;
            }
            else if(ex[i].getClass().getName().equals(SignStamp.class.getName()))
            {
                // Only the configured stamp's value is copied, into a new SignStamp.
                SignStamp signStamp = null;
                signStamp = new SignStamp();
                signStamp.setValue(((SignStamp)ex[i]).getValue());

                options.setSignStamp(signStamp);

                return options;
            }
            else if(ex[i].getClass().getName().equals(PolicyValue.class.getName()))
            {
                // A configured policy item always yields an empty policy value; the configured
                // value is not copied.
                policyValue = new PolicyValue();
                policyValue.setValue("");

                options.setPolicy(policyValue);

                return options;
            }
            else if(ex[i].getClass().getName().equals(TimeStampHolder.class.getName()) &&
                   isProviderResponse!=null && isProviderResponse.getItems().length>0)
            {
                tsHolderValue = new TimeStampHolder();

                if(isProviderResponse.getItems()[0].getTime() != null)
                {
                    tsHolderValue.setTime(isProviderResponse.getItems()[0].getTime().getValue());
                }

                options.setHolder(tsHolderValue);

                return options;
            }
        }

        return null;
	}

	/**
	 * Numbers the certificates from 1 under a header, each with issuer, serial and subject on
	 * separate lines. Example with two certificates: header, "1" plus separator, issuer label and
	 * issuer, then serial and subject lines, then the same block with "2". An empty array returns
	 * only the messageKeys[57] message; a null array fails on length.
	 */
	private String describeCertificates(KeyCertInfo[] issuerNames) {
        String result = "";

        if(issuerNames.length > 0)
        {
        	result = MessageManagerLib.getMessage(messageKeys[0]);

            for(int i=0; i<issuerNames.length; i++)
            {
                // The number and its separator come from i+1 and the raw messageKeys[27] text, not
                // from a message lookup.
                result += "\n" + String.valueOf(i+1) +
                         messageKeys[27] +
                         MessageManagerLib.getMessage(messageKeys[86]) + issuerNames[i].getBasicIssuer();

                result += "\n" + MessageManagerLib.getMessage(messageKeys[7]) + issuerNames[i].getSerial();

                String commonName = MessageManagerLib.getMessage(messageKeys[3]) + issuerNames[i].getBasicSubject();

                result += "\n" + commonName;
            }
        }
        else
        {
            result = MessageManagerLib.getMessage(messageKeys[57]);
        }

        return result;
	}

	/**
	 * Marks every item of the list as failed with one message and code, using a different status
	 * per kind: requests, attachments and signatures of each task get severity 2, container
	 * entries severity 4, and content time-stamp details severity 1. Each request and each detail
	 * gets result objects of its own.
	 */
	protected void appendErrorDetails(TaskList taskList, String errorMessage,
			int code) {
		SignRequest[] details;
    	
    	for (int i = 0; i<taskList.getTasks().length; i++){
        	SignTask one = taskList.getTasks()[i];
        	
        	SignRequest[][] detailesArray = new SignRequest[][]{one.getRequests(), one.getAttachments(), one.getSignatures()};
        	for (int j = 0; j<detailesArray.length; j++) {
        		details = detailesArray[j];
        		
        		for (int k = 0; k<details.length; k++){
		    		ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[73]), 2);
		    		ErrorDetail errorDetail = new ErrorDetail(errorMessage, code);
					
					ItemResult re = new ItemResult();
					re.setStatus(status);
					re.setErrorDetail(errorDetail);
					
					details[k].setResult(re);	
				}
        	}
		}
		
		for (int i = 0; i<taskList.getContainers().length; i++){
        	SignatureEntry[] seArray = taskList.getContainers()[i].getEntries();
        	
        	for (int j = 0; j<seArray.length; j++) {
	    		// One SignatureResult per entry is set on all of that entry's elements, so they
	    		// share it.
	    		ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[69]), 4);
	    		ErrorDetail errorDetail = new ErrorDetail(errorMessage, code);
				
				SignatureResult xsp = new SignatureResult();
				xsp.setStatus(status);
				xsp.setErrorDetail(errorDetail);
				
				for (int k=0; k<seArray[j].getElements().length; k++) {
					seArray[j].getElements()[k].setResult(xsp);
				}
        	}
		}
		
		for (int i = 0; i<taskList.getContentTimeStamps().length; i++){
			pl.com.galmelix.xml.schema.timestamp.ContentTimeStampElement ctse = taskList.getContentTimeStamps()[i];
        	
        	ContentTimeStampDetail[][] detailesArray = new ContentTimeStampDetail[][]{ctse.getDetails(), ctse.getAdditionalDetails()};
        	for (int j = 0; j<detailesArray.length; j++) {
        		ContentTimeStampDetail[] timeStampDetails = detailesArray[j];
        		
        		for (int k = 0; k<timeStampDetails.length; k++){
		    		ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[71]), 1);
		    		ErrorDetail errorDetail = new ErrorDetail(errorMessage, code);
					
					ContentTimeStampResult re = new ContentTimeStampResult();
					re.setResultStatus(status);
					re.setErrorDetail(errorDetail);
					
					// addResult adds rather than replaces, so a second call leaves two results on
					// each time-stamp detail, while the request and element results above are
					// overwritten.
					timeStampDetails[k].addResult(re);	
				}
        	}
		}
	}

	/**
	 * Fixed failure for one request: the messageKeys[2] text with code 2010 under a severity-1
	 * status.
	 */
	protected void addErrorMessage(SignRequest what) {
		ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[31]), 1);
		ErrorDetail errorDetail = new ErrorDetail(MessageManagerLib.getMessage(messageKeys[2]), 2010);
		
		ItemResult re = new ItemResult();
		re.setStatus(status);
		re.setErrorDetail(errorDetail);
		
		what.setResult(re);
	}

	/**
	 * Reports the loaded certificates on one request: header, newline, then the numbered
	 * descriptions of certInfos, with code 2015. certInfos must be set, since describeCertificates
	 * reads its length.
	 */
	void addCertificateInfo(SignRequest signature) {
		String message = "";
        message = MessageManagerLib.getMessage(messageKeys[61]) + "\n";

        message += describeCertificates(certInfos);

		ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[37]), 1);
		ErrorDetail errorDetail = new ErrorDetail(message, 2015);
		
		ItemResult re = new ItemResult();
		re.setStatus(status);
		re.setErrorDetail(errorDetail);
		
		signature.setResult(re);
	}

	/**
	 * Only the task's requests are marked, not its attachments or signatures; each request gets
	 * its own severity-1 status and detail.
	 */
	protected void addEntryMessages(SignTask signTask, String errorMessage,
			int code) {
		SignRequest[] entries = signTask.getRequests();
    	for (int i = 0; i<entries.length; i++) {
    		ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[37]), 1);
    		ErrorDetail errorDetail = new ErrorDetail(errorMessage, code);
			
			ItemResult re = new ItemResult();
			re.setStatus(status);
			re.setErrorDetail(errorDetail);
			
    		entries[i].setResult(re);
    	}
	}

	/**
	 * Same result shape as addEntryMessages, for a single request with a caller-chosen code.
	 */
	void reportError(SignRequest what, String message, int errorNumber) {
		ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[37]), 1);
		ErrorDetail errorDetail = new ErrorDetail(message, errorNumber);
		
		ItemResult re = new ItemResult();
		re.setStatus(status);
		re.setErrorDetail(errorDetail);
		
		what.setResult(re);
	}

	/**
	 * The result is appended to the detail's results, as in appendErrorDetails, so earlier results
	 * stay.
	 */
	void addSignatureMessage(ContentTimeStampDetail signature, String message, int code) {
		ContentTimeStampResult re = null;
		
		ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[71]), 1);
		
		ErrorDetail errorDetail = new ErrorDetail(message, code);
		
		re = new ContentTimeStampResult();
		re.setResultStatus(status);
		re.setErrorDetail(errorDetail);
		
		signature.addResult(re);
	}

	/**
	 * Replaces the element's result with a severity-1 status under the messageKeys[54] text and
	 * the caller's message and code.
	 */
	protected void reportError(SignatureElement signatureElement, String message, int code) {
		ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[54]), 1);
		ErrorDetail errorDetail = new ErrorDetail(message, code);
		
		SignatureResult xsp = new SignatureResult();
		xsp.setStatus(status);
		xsp.setErrorDetail(errorDetail);
		
		signatureElement.setResult(xsp);
	}

    // ---- from SignatureReportBuilder.4.java ----

	public void markResults(TaskList result, String message, int status) {
		// In every helper the status argument becomes the error detail's code, while each status
		// severity comes from MessageManagerLib.getMessageCode of the looked-up text. Tasks,
		// containers and objects use three different status texts; targets and groups take theirs
		// from toEncryptResult.
		SignTask[] references = result.getTasks();
		markReferencesWith(references, message, MessageManagerLib.getMessage(
        		messageKeys[37]), status);
		
		SignatureContainer[] signatures = result.getContainers();
		markSignaturesWith(signatures, message, MessageManagerLib.getMessage(
                messageKeys[53]), status);
		
		ObjectElement[] objects = result.getObjects();
		markObjects(objects, message, MessageManagerLib.getMessage(
                messageKeys[21]), status);
		
		markEntries(result.getTargets(), result.getGroups(), message, status);
	}
	
    /**
     * Reuses toEncryptResult's failure branch by feeding it a wrapper with result 1, so targets
     * get the decryption failure status and groups the encryption one; only the status is kept,
     * and the detail is replaced by the caller's message and code. An item of any other class
     * makes the cast throw ClassCastException.
     */
    private void markEntries(
            final List<SignTarget> entries,
            final List<SignatureGroup> groups,
            final String message, final int status) {
        for (final SignTarget entry : entries) {
            for (final Object item : entry.getItems()) {
            	final SignTargetItem signature = (SignTargetItem) item;
            	final EncryptingResultWrapper wrapper =
            		new EncryptingResultWrapper();
            	wrapper.setResult(1);
            	final ResultStatus resultStatus = 
            		toEncryptResult(wrapper, false).getValue1();
            	signature.setStatus(resultStatus);
            	signature.setErrorDetail(new ErrorDetail(message, status));
            }
        }
        
        for (final SignatureGroup group : groups) {
            for (final Object item : group.getItems()) {
            	final SignatureItem signature = (SignatureItem) item;
            	final EncryptingResultWrapper wrapper =
            		new EncryptingResultWrapper();
            	wrapper.setResult(1);
            	final ResultStatus resultStatus = 
            		toEncryptResult(wrapper, true).getValue1();
            	signature.setStatus(resultStatus);
            	signature.setErrorDetail(new ErrorDetail(message, status));
            }
        }
    }
    
    /**
     * Marks with the messageKeys[37] status text, the same text markResults uses for tasks.
     */
    void markReferences(final SignTask[] leafs, final String message,
            final int status) {
    	markReferencesWith(leafs, message, MessageManagerLib.getMessage(
    			messageKeys[37]), status);
    }
    
    /**
     * A new pl.com.galmelix.xml.model.ResultStatus and pl.com.galmelix.xml.model.ErrorDetail are built for each reference, so no two references share
     * a result object. A null array among the three reference kinds throws NullPointerException.
     */
    private void markReferencesWith(final SignTask[] leafs, 
    		final String message, final String messageKey, final int status) {
        for (SignTask leaf : leafs) {
            for (SignRequest[] references : 
            	new SignRequest[][] {leaf.getRequests(),
            			leaf.getAttachments(), leaf.getSignatures()}) {
                for (SignRequest reference : references) {
                	// The status text is the already looked-up message, and getMessageCode
                	// receives that same text to supply the severity.
                	ResultStatus resultStatus =
                		new ResultStatus(messageKey, 
                				MessageManagerLib.getMessageCode(messageKey));
                	ErrorDetail errorDetail = 
                		new ErrorDetail(message, status);
                	ItemResult resultEntry = new ItemResult();
                	resultEntry.setStatus(resultStatus);
                	resultEntry.setErrorDetail(errorDetail);
                    reference.setResult(resultEntry);
                }
            }
        }
    }
    
    /**
     * Marks both the plain references and the manifest references of every object, each reference
     * with its own result objects; a null array for either kind throws NullPointerException.
     */
    private void markObjects(final ObjectElement[] objects, 
    		final String message, final String messageKey, final int status) {
        for (ObjectElement object : objects) {
            for (SignRequest[] references : 
            	new SignRequest[][] {object.getReferences(),
            			object.getManifestReferences()}) {
                for (SignRequest reference : references) {
                	ResultStatus resultStatus =
                		new ResultStatus(messageKey, 
                				MessageManagerLib.getMessageCode(messageKey));
                	ErrorDetail errorDetail = 
                		new ErrorDetail(message, status);
                	ItemResult resultEntry = new ItemResult();
                	resultEntry.setStatus(resultStatus);
                	resultEntry.setErrorDetail(errorDetail);
                    reference.setResult(resultEntry);
                }
            }
        }
    }

    /**
     * Uses the messageKeys[52] status text, the same one toErrorResult puts on failures.
     */
    void markSignatures(final SignatureContainer[] leafs, final String message,
    		final int status) {
    	markSignaturesWith(leafs, message, MessageManagerLib.getMessage(
                messageKeys[52]), status);
    }
    
    /**
     * One pl.com.galmelix.xml.model.SignatureResult is built per entry and set on all of that entry's signature
     * elements, so they share one result instance. A change made through one element shows on the
     * others.
     */
    void markSignaturesWith(final SignatureContainer[] leafs, 
    		final String message, final String messageKey, final int status) {
        for (SignatureContainer leaf : leafs) {
            for (SignatureEntry signature : leaf.getEntries()) {
            	ResultStatus resultStatus = new ResultStatus(messageKey, 
                        MessageManagerLib.getMessageCode(messageKey));
                ErrorDetail errorDetail = new ErrorDetail(message, status);
                
                SignatureResult resultEntry = new SignatureResult();
                resultEntry.setStatus(resultStatus);
                resultEntry.setErrorDetail(errorDetail);
                
                for (SignatureElement object : signature.getElements()) {
                	object.setResult(resultEntry);
                }
            }
        }
    }
    
	/**
	 * Decides the moment a signature is verified at and writes it both into verifyingProperties
	 * and into the signature's time-stamp options. The current time is set first, so every early
	 * return and any setting other than 0, 2 and 3 verifies at the current moment. Only
	 * ParseException is wrapped into LibraryException; missing properties or options throw
	 * NullPointerException unchanged.
	 */
	protected void applyTimestamp(SignatureElement signature,
			VerifyingProperties verifyingProperties, String timeStamp) 
					throws LibraryException {
		try {
			// Clearing id and date first keeps values from an earlier signature from surviving an
			// early return for this one.
			verifyingProperties.setTimeStampId(null);
			verifyingProperties.setVerifyingDate(null);
			int timeStampError = signature.getProperties().getTimeStampOptions().getTimeStampError();
			Date now = new GregorianCalendar().getTime();
			PolicyValue errorNow = new PolicyValue();
			errorNow.setValue(DateUtils.formatDate(now));
			// The policy value holds the current time formatted by DateUtils and is set before the
			// switch, so it is present whichever branch runs.
			signature.getProperties().getTimeStampOptions().setPolicy(errorNow);
			verifyingProperties.setVerifyingDate(now);
			switch(timeStampError) {
			// date given by the caller
			case 3:
				// Without a caller date, setting 3 keeps the current time.
				if (timeStamp == null) {
					return;
				}
				SigningIdentifierElement tsspd = 
					new SigningIdentifierElement();
				tsspd.setValue(timeStamp);
				signature.getProperties().getTimeStampOptions().setSigningIdentifier(tsspd);
				// The caller's text is both shown as signing identifier and parsed; an unparsable
				// text throws ParseException, wrapped below.
				verifyingProperties.setVerifyingDate(
						DateUtils.parseDate(timeStamp));
				break;
			// signing time declared in the signature
			case 0:
				// The declared signing time must be present and parsable; it becomes the
				// verification date.
				Date signingDateSigner = 
					DateUtils.parseDate(signature.getProperties().
							getTimeStampOptions().getDeclaredSigningTime().getValue());
				SigningTimeElement signdate = 
					new SigningTimeElement();
				// The displayed signing time uses Date.toGMTString, a different format from the
				// DateUtils text in the policy value.
				signdate.setValue(signingDateSigner.toGMTString());
				signature.getProperties().getTimeStampOptions().setSigningTime(signdate);
				verifyingProperties.setVerifyingDate(signingDateSigner);
				break;
			// time of the referenced time stamp
			case 2
				: if ((signature.getTimeStamps()) == null) {
					return;
				}
				if ((signature.getTimeStamps().getItems()) == null) {
					return;
				}
				// index stays -1 unless a time stamp's URI text equals the referenced id; the loop
				// stops at the first match. Example: URIs [ts0, ts1] with reference ts1 gives
				// index 1.
				int index = -1;
				try {
					String timeStampId = signature.getProperties().getTimeStampOptions()
							.getTimeStampReference().getValue();
					for (int i=0; index<0 && 
						i<signature.getTimeStamps().getItems().length; i++) {
						if(signature.getTimeStamps().getItems()[i].getUri().toString().
								equals(timeStampId)) {
							index = i;
							break;
						}
					}
				} catch (Exception e) {
					// an unreadable time stamp reference counts as not found
				}
				
				boolean found = index>=0;

				if (!found) {
					return;
				}
				TimeStampHolder tst = 
					new TimeStampHolder();
				TimeStampCertificateElement tsce;
                // An index past the items or a null item returns with the current time still set.
                if (index>=signature.getTimeStamps().getItems().length) {
					return; 
				}
                tsce = signature.getTimeStamps().getItems()[index];
                if (tsce==null) {
					return; 
				}
                tsce = signature.getTimeStamps().getItems()[index];
                String timeStampDate = tsce.getTime().getValue();
				tst.setTime(timeStampDate);
				// The matching stamp's URI becomes the time-stamp id for verification and its
				// parsed time the verification date; the same time text is shown in the holder.
				verifyingProperties.setTimeStampId(
						tsce.getUri().toString());
				signature.getProperties().getTimeStampOptions().setHolder(tst);
				verifyingProperties.setVerifyingDate(
						DateUtils.parseDate(timeStampDate));
				break;
			} // switch
        } catch (ParseException e) {
            throw new LibraryException(e.getMessage(), e);
        }
	}

    /**
     * Only non-null subject, serial and issuer of the selection are appended, each with its own label. The result
     * always ends with a newline, even when all three are null.
     */
    private String buildMessage(final CertInfoSetting entry) {
    	String message = MessageManagerLib.getMessage(messageKeys[29]);
    	if (entry.getSubject() != null) {
    		// The subject is joined with the raw messageKeys[50] text, serial and issuer with the
    		// raw messageKeys[56] text, each before its looked-up label.
    		message = message + messageKeys[50]
    				+ MessageManagerLib.getMessage(messageKeys[78]) + entry.getSubject();
    	}
    	if (entry.getSerial() != null) {
    		message = message + messageKeys[56]
    				+ MessageManagerLib.getMessage(messageKeys[82]) + entry.getSerial();
    	}
    	if (entry.getIssuer() != null) {
    		message = message + messageKeys[56]
    				+ MessageManagerLib.getMessage(messageKeys[32]) + entry.getIssuer();
    	}
    	return message + "\n";
	}
    
    /**
     * Decodes the certificate bytes held in the TimeStampInfo with the Certificate template,
     * classifies them through verifyCertificate against the settings' store at the current time,
     * and wraps them with the formatted stamp time and the given URI, which may be null. Decoding
     * failures surface as InvalidBERException.
     */
    private TimeStampCertificateElement buildSignature(
			final TimeStampInfo wrapper, final URI uri) 
					throws NoSuchFieldException, InvalidBERException, 
					CryptoException {	
		final CertificateContent signature = (CertificateContent)
				this.verifyCertificate(new CertificateContent(), (Certificate) ASN1Utils.decode(Certificate.getTemplate(), wrapper.getCertificate()), 
						null);
		
		final DateTimeElement messageFormat =
				new DateTimeElement();
		
		messageFormat.setValue( 
				DateUtils.formatDate(wrapper.getTime()) 
				);
		
		TimeStampCertificateElement signatureItem = new TimeStampCertificateElement();
		signatureItem.setTime(messageFormat);
		signatureItem.setUri(uri);
		signatureItem.setContent(signature);
		
		return signatureItem;
	}

    /**
     * Same structure as buildSignature (a time stamp is the same element), but it declares the broader
     * Exception.
     */
    private TimeStampCertificateElement buildTimeStamp(
			final TimeStampInfo wrapper, final URI uri) 
					throws Exception {	
		final CertificateContent signature = (CertificateContent)
				this.verifyCertificate(new CertificateContent(), (Certificate) ASN1Utils.decode(Certificate.getTemplate(), wrapper.getCertificate()), 
						null);
		
		final DateTimeElement messageFormat =
				new DateTimeElement();
		
		messageFormat.setValue( 
				DateUtils.formatDate(wrapper.getTime()) 
				);
		
		TimeStampCertificateElement tsItem = new TimeStampCertificateElement();
		tsItem.setTime(messageFormat);
		tsItem.setUri(uri);
		tsItem.setContent(signature);
		
		return tsItem;
	}

    // ---- from SignatureReportBuilder.5.java ----

    private void addSignatureList(SignatureContext resultType,
                                  SignatureEntry xmlNode,
                                  byte[] data,
                                  int order)
            throws Exception {

        // S/MIME path of processSignatures: every signer of the message's signed data becomes one
        // element named by its position ("0", "1", ...), with its time stamps, options and a
        // reference to the signed data. order is the input's index and selects
        // context.getInputs()[order] when the data is inside the signature.
        SignerInfo[] signatureList = SignatureHelper.getSignerInfos(new SmimeMessage(data).getSignedData());
        for (int count = 0; count < signatureList.length; count++) {
            SignerInfo signature = signatureList[count];
            SignatureElement xmlSignature = new SignatureElement();
            xmlSignature.setUri(new URI(Integer.toString(count)));
            xmlSignature.setCreated(XmlSupport.now());
            // The signer's date as text, or null when its signer info has none; it is what
            // buildResultNode receives as the identifying text.
            String signerName = DateUtils.formatDateOrNull(ASN1Utils.getDate(signature));
            ReferenceList xmlResultNode = null;
            String[] referenceList = SignatureHelper.getTimeStampIndexes(signature);

            // Each time-stamp index names an attribute whose value is decoded as a token and
            // turned into a reference; the list is created on the first one, so it stays null for
            // a signer without time stamps.
            for (int refNumber = 0; refNumber < referenceList.length; refNumber++) {
                TimeStampCertificateElement xmlObjSignature = buildSignature(
                        SignatureHelper.decodeTimeStamp(
                                SignatureHelper.getElementValue(signature, referenceList[refNumber])),
                        new URI(referenceList[refNumber]));
                if (xmlResultNode == null) {
                    xmlResultNode = new ReferenceList();
                }
                xmlResultNode.getReferences().add(xmlObjSignature);
            }

            // The profile text depends only on whether at least one time stamp was found.
            if (xmlResultNode != null) {
                xmlSignature.setProfile(new TextValue(messageKeys[80]));
            } else {
                xmlSignature.setProfile(new TextValue(messageKeys[22]));
            }
            xmlSignature.setReferences(xmlResultNode);

            TimeStampOptions resultNode = buildResultNode(xmlResultNode,
                    resultType.getOptions().getResultSettings(), signerName);
            SignatureProperties properties = new SignatureProperties();
            properties.setTimeStampOptions(resultNode);
            xmlSignature.setProperties(properties);

            // Detached signatures point to their data through the configured external-data
            // options: mode 0 adds nothing, mode 1 an empty binary placeholder, any other mode a
            // file in the configured location named by the signature's data description. Without
            // external-data options nothing is added.
            if (!CertificatePaths.isDataInside(signature)) {
                ExternalDataOptions resultCrlList = resultType.getOptions().getExternalData();
                if (resultCrlList != null) {
                    if (resultCrlList.getMode() != 0) {
                        DataReference inputRef = new DataReference();
                        if (resultCrlList.getMode() == 1) {
                            BinaryData data2 = new BinaryData();
                            data2.setBase64("");
                            inputRef.setBinaryData(data2);
                        } else {
                            InputUri uri = new InputUri();
                            String resourcePath = CryptoUtils.withTrailingSeparator(resultCrlList.getLocation());

                            uri.setValue(resourcePath
                                    + CertificatePaths.getDataDescription(signature));
                            inputRef.setInputUri(uri);
                        }
                        xmlSignature.setDataReference(inputRef);
                    }
                }
            } else {
                // Attached data gets a document reference that follows the input's form: inline
                // input gets an empty binary placeholder, an input file gets a file in the same
                // directory named by the signature's data description, or by the input's own name
                // when the signature names none, normalised by CryptoUtils.
                DataReference inputRef = new DataReference();
                InputWrapper inputDocument = resultType.getInputs()[order];
                if (inputDocument.getData() != null) {
                    BinaryData data2 = new BinaryData();
                    data2.setBase64("");
                    inputRef.setBinaryData(data2);
                } else {
                    InputUri inputUri = new InputUri();
                    String resourcePath = CryptoUtils.getParentDirectory(inputDocument.getUri().getValue());
                    String signatureDescription = CertificatePaths.getDataDescription(signature);
                    if (signatureDescription == null) {
                        signatureDescription = CryptoUtils.getFileName(
                                inputDocument.getUri()
                                        .getValue().toString());
                    }
                    signatureDescription = CryptoUtils.getNormalizedFileName(
                            signatureDescription);
                    resourcePath += signatureDescription;
                    inputUri.setValue(resourcePath);
                    inputRef.setInputUri(inputUri);
                }
                xmlSignature.setDocumentReference(inputRef);
            }
            xmlNode.addElement(xmlSignature);
        }
    }

    private void addFileSignatureList(SignatureContext resultType,
                                      SignatureEntry signatureEntry,
                                      byte[] data,
                                      int order)
            throws Exception {

        // Archive path of processSignatures: the map is keyed by entry name in insertion order;
        // records without signer infos are skipped, and only the first signer info of each record
        // is reported.
        LinkedHashMap signatureList =
                SignatureHelper.getSignerInfosPAdES(data);

        for (Iterator iterator = signatureList.keySet().iterator(); iterator.hasNext(); ) {
            String signatureKey = (String) iterator.next();
            FileRecord signedFile = (FileRecord) signatureList.get(signatureKey);
            if (signedFile.getSignerInfos() == null) {
                continue;
            }
            if (signedFile.getSignerInfos().length <= 0) {
                continue;
            }

            SignerInfo signature = signedFile.getSignerInfos()[0];
            String signatureType = signedFile.getLabel();
            SignatureElement signatureElement = new SignatureElement();
            // From here signatureKey holds the URL-encoded name, under the encoding named by
            // messageKeys[26]; the element URI and both date fallbacks below use this encoded
            // form.
            signatureKey = URLEncoder.encode(signatureKey,
                    messageKeys[26]);
            signatureElement.setUri(new URI(signatureKey));
            signatureElement.setCreated(XmlSupport.now());
            String signerName = DateUtils.formatDateOrNull(ASN1Utils.getDate(signature));
            // The archive is parsed from the whole input once per map entry, only for the
            // entry-date fallback.
            SignedArchive signedFileList = new SignedArchive(data);

            // Date fallback order: the signer info's date, then the record's date, then the
            // archive entry's date; if all are missing the text stays null and buildResultNode
            // gets null.
            if (signerName == null) {
                if (signatureList.get(signatureKey) != null) {
                    if (((FileRecord) signatureList.get(signatureKey)).getDate() != null) {
                        signerName = DateUtils.formatDate(
                                ((FileRecord) signatureList.get(signatureKey)).getDate());
                    }
                }
            }
            // fall back to the date stored with the archive entry
            if (signerName == null) {
                Date signatureTime =
                        signedFileList.getEntryDate(signatureKey);
                if (signatureTime != null) {
                    signerName = DateUtils.formatDate(signatureTime);
                }
            }

            ReferenceList xmlResultNode = null;
            String[] referenceList =
                    SignatureHelper.getTimeStampIndexes(signature);
            for (int refNumber = 0; refNumber < referenceList.length; refNumber++) {
                TimeStampCertificateElement xmlObjSignature = buildSignature(
                        SignatureHelper.decodeTimeStamp(
                                SignatureHelper.getElementValue(signature, referenceList[refNumber])),
                        new URI(referenceList[refNumber]));
                if (xmlResultNode == null) {
                    xmlResultNode = new ReferenceList();
                }
                xmlResultNode.getReferences().add(xmlObjSignature);
            }

            // Each revision entry's bytes are decoded as a time-stamp token and added through
            // addTimeStamp, with its key URL-encoded under the encoding named by messageKeys[4];
            // these also create the reference list when no signer time stamp did.
            LinkedHashMap revisionList = signedFile.getEntries();
            for (Iterator revIterator =
                 signedFile.getEntries().keySet().iterator();
                 revIterator.hasNext(); ) {

                String key = (String)
                        revIterator.next();
                byte[] entry =
                        (byte[]) revisionList.get(key);
                TimeStampInfo referenceWrapper =
                        SignatureHelper.decodeTimeStamp(entry);
                key = URLEncoder.encode(key, messageKeys[4]);
                TimeStampCertificateElement timeStampObject = buildTimeStamp(referenceWrapper, new URI(key));
                if (xmlResultNode == null) {
                    xmlResultNode = new ReferenceList();
                }
                xmlResultNode.addTimeStamp(timeStampObject);
            }

            if (xmlResultNode != null) {
                signatureElement.setProfile(new TextValue(messageKeys[88]));
            } else {
                signatureElement.setProfile(new TextValue(messageKeys[49]));
            }
            // A record labelled as PAdES_LTV, compared without case, overrides either profile
            // chosen above.
            if (signatureType.
                    equalsIgnoreCase(SignatureType.PAdES_LTV.toString())) {
                signatureElement.setProfile(new TextValue(messageKeys[45]));
            }
            signatureElement.setReferences(xmlResultNode);
            TimeStampOptions resultNode =
                    buildResultNode(xmlResultNode, resultType.getOptions().getResultSettings(), signerName);
            SignatureProperties properties = new SignatureProperties();
            properties.setTimeStampOptions(resultNode);
            signatureElement.setProperties(properties);

            // Unlike the S/MIME path, the reference comes only from external-data options; the
            // file name is the input's base name plus the raw messageKeys[48] text, or the
            // element's encoded URI when the input has no URI.
            ExternalDataOptions resultCrlList = resultType.getOptions().getExternalData();
            if (resultCrlList != null) {
                if (resultCrlList.getMode() != 0) {
                    DataReference inputRef = new DataReference();
                    if (resultCrlList.getMode() == 1) {
                        BinaryData data2 = new BinaryData();
                        data2.setBase64("");
                        inputRef.setBinaryData(data2);
                    } else {
                        InputUri inputUri = new InputUri();
                        String resourcePath = CryptoUtils.withTrailingSeparator(resultCrlList.getLocation());
                        InputWrapper resource = resultType.getInputs()[order];

                        String description = signatureElement.getUri().toString();

                        if (resource.getUri() != null) {
                            URI filePath = resource
                                    .getUri().getLocation();
                            description = CryptoUtils.getBaseName(filePath) + messageKeys[48];
                        }
                        resourcePath += description;
                        inputUri.setValue(resourcePath);
                        inputRef.setInputUri(inputUri);
                    }
                    signatureElement.setDataReference(inputRef);
                }
            }
            signatureEntry.addElement(signatureElement);
        }
    }

    private void addPdfSignatures(SignatureContext resultType,
                                  SignatureEntry signatureEntry,
                                  byte[] data,
                                  int order)
            throws Exception {

        // PDF path of processSignatures: signer infos are taken in the map's value order and
        // numbered "0", "1", ... by that position.
        Collection<SignerInfo> formSignatureMap =
                SignatureHelper.getSignerInfoMapFromBytes(data).values();

        SignerInfo[] signatureList =
                formSignatureMap.toArray(new SignerInfo[formSignatureMap.size()]);
        for (int count = 0; count < signatureList.length; count++) {
            SignerInfo signature = signatureList[count];
            SignatureElement formSignatureElement = new SignatureElement();
            formSignatureElement.setUri(new URI(Integer.toString(count)));
            formSignatureElement.setCreated(XmlSupport.now());
            String signerName = DateUtils.formatDateOrNull(ASN1Utils.getDate(signature));
            ReferenceList xmlResultNode = null;
            String[] referenceList = SignatureHelper.getTimeStampIndexes(signature);

            for (int refNumber = 0; refNumber < referenceList.length; refNumber++) {
                TimeStampCertificateElement xmlObjSignature = buildSignature(
                        SignatureHelper.decodeTimeStamp(
                                SignatureHelper.getElementValue(signature, referenceList[refNumber])),
                        new URI(referenceList[refNumber]));
                if (xmlResultNode == null) {
                    xmlResultNode = new ReferenceList();
                }
                xmlResultNode.getReferences().add(xmlObjSignature);
            }

            if (xmlResultNode != null) {
                formSignatureElement.setProfile(new TextValue(messageKeys[12]));
            } else {
                formSignatureElement.setProfile(new TextValue(messageKeys[13]));
            }

            formSignatureElement.setReferences(xmlResultNode);
            TimeStampOptions resultNode =
                    buildResultNode(xmlResultNode, resultType.getOptions().getResultSettings(), signerName);
            SignatureProperties properties = new SignatureProperties();
            properties.setTimeStampOptions(resultNode);
            formSignatureElement.setProperties(properties);
            // Same external-data rule as the archive path, but the file is named by the input's
            // file name, so the input at order must have a URI when a mode other than 0 or 1 is
            // configured.
            ExternalDataOptions resultCrlList = resultType.getOptions().getExternalData();
            if (resultCrlList != null) {
                if (resultCrlList.getMode() != 0) {

                    DataReference inputRef = new DataReference();
                    if (resultCrlList.getMode() == 1) {
                        BinaryData data2 = new BinaryData();
                        data2.setBase64("");
                        inputRef.setBinaryData(data2);
                    } else {
                        InputUri resource = new InputUri();
                        String resourcePath =
                                CryptoUtils.withTrailingSeparator(resultCrlList.getLocation());
                        resource.setValue(resourcePath
                                + CryptoUtils.getFileName(resultType.getInputs()[order].getUri().getValue()));
                        inputRef.setInputUri(resource);
                    }
                    formSignatureElement.setDataReference(inputRef);
                }
            }
            signatureEntry.addElement(formSignatureElement);
        }
    }

    // ---- from SignatureReportBuilder.6.java ----

    void processSignatures(TaskList report, SignatureContext[] contexts) throws Exception {
        // Iterate over each signature context.
        for (SignatureContext context : contexts) {
            // Create a container for the signature entry.
            SignatureContainer signatureEntry = new SignatureContainer();
            // Add the signature entry to the report.
            report.setContainer(signatureEntry);
            // Set the signature algorithm.
            signatureEntry.setAlgorithm(new SignatureAlgorithm(context.getHeader().getSignatureAlgorithm().getValue()));
            // Set the public key algorithm.
            signatureEntry.setPublicKeyAlgorithm(new PublicKeyAlgorithm(context.getHeader().getPublicKeyAlgorithm().getValue()));
            // Set the main certificate.
            if (context.getHeader().getMainCertificate() != null) {
                // Only the main certificate is optional; the header's algorithm values above are
                // read without null checks and must be present.
                signatureEntry.setMainCertificate(new MainCertificate(context.getHeader().getMainCertificate().getValue()));
            }
            // Get the digest inputs.
            InputWrapper[] digestInputs = context.getInputs();
            // The loop index doubles as the input index the helpers receive, so each helper's
            // context.getInputs()[i] is the same input this entry describes.
            for (int i = 0; i < digestInputs.length; i++) {
                // Get the current digest input.
                InputWrapper digestInput = digestInputs[i];
                // Create a new reference entry.
                SignatureEntry referenceEntry = new SignatureEntry();
                // Set the reference descriptor.
                referenceEntry.setInput(digestInput);
                // Add the reference entry to the signature entry.
                signatureEntry.addEntry(referenceEntry);
                // Read the digest value.
                byte[] digestValue = null;
                // Inline input is decoded from Base64, otherwise the bytes are read from the
                // input's location; the two container paths below still get the URI rather than
                // these bytes. The detected type picks one helper, the first matching test wins,
                // and an unrecognised type throws, ending the processing of all remaining inputs
                // and contexts.
                if (digestInput.getUri() == null) {
                    // If no external reference, decode from Base64.
                    digestValue = publicProvider.b64ToBin(digestInput.getData().getBase64());
                }
                else {
                    // Read data from the external reference.
                    digestValue = DataReader.readData(digestInput.getUri().getLocation());
                }
                // Detect the signature type.
                SignatureType signatureType = SignatureTypeDetector.detect(digestValue);
                // Process according to the detected signature type.
                if (signatureType.isPKCS7()) {
                    // Process PKCS7 signatures.
                    addSignatures(context, referenceEntry, digestValue, i);
                }
                else if (signatureType.isPADES()) {
                    // Process PADES signatures.
                    addPdfSignatures(context, referenceEntry, digestValue, i);
                }
                else if (signatureType.isELS()) {
                    // Process ELS signatures.
                    addFileSignatureList(context, referenceEntry, digestValue, i);
                }
                else if (signatureType.isXAdES() || signatureType.isEnveloped()) {
                    // Process XML signatures (XAdES or enveloped).
                    addXmlSignatures(context, referenceEntry, digestValue, i);
                }
                else if (signatureType.isASICSXAdES()) {
                    // Process ASICSXAdES signatures.
                    addFileReferences(context, referenceEntry, digestInput.getUri(), i);
                }
                else if (signatureType.isASICSCAdES()) {
                    // Process ASICSCAdES signatures.
                    addXmlReferences(context, referenceEntry, digestInput.getUri(), i);
                }
                else if (signatureType.isSMIME()) {
                    // Process S/MIME signatures.
                    addSignatureList(context, referenceEntry, digestValue, i);
                }
                else {
                    // Unrecognized signature type.
                    throw new Exception(messageKeys[81]);
                }
                // Set certificate references if available.
                SignatureElement[] sigRefs = referenceEntry.getElements();
                // Every element the helper added gets the context's certificate references first,
                // then its signing-certificate references, whenever the context supplies them.
                if ((sigRefs != null) && (context.getCertificateReferences() != null)) {
                    for (int k = 0; k < referenceEntry.getElements().length; k++) {
                        referenceEntry.getElements()[k].attach(context.getCertificateReferences());
                    }
                }
                // Set sign certificate references if available.
                sigRefs = referenceEntry.getElements();
                if ((sigRefs != null) && (context.getSignCertificateReferences() != null)) {
                    for (int k = 0; k < referenceEntry.getElements().length; k++) {
                        referenceEntry.getElements()[k].attach(context.getSignCertificateReferences());
                    }
                }
            }
        }
    }

    /**
     * Inline content wins over the external location; any failure, including a missing location,
     * returns null, so callers must treat null as unreadable content.
     */
    public byte[] readContent(ContentElement content) {
        try {
            // If inline content exists, return it directly.
            if (content.getInlineContent() != null) {
                return content.getInlineContent().getBytes();
            }
            // Otherwise, read data from the external reference.
            return DataReader.readData(content.getExternalContent().getLocation());
        }
        catch (Exception ex) {
            // In case of error, return null.
            return null;
        }
    }

    /**
     * Converts the settings' time-stamping section, which must exist, into properties for
     * verification. When authorisation is required, a missing certificate fails with code 2015
     * before anything is set on the state.
     */
    void applyTimeStamping(VerifyingProperties state, KeyCertInfo cert) throws CryptoException {
        // Retrieve the timestamping settings from the settings object.
        TimeStampingProperties timeStampping = settings.getTimeStamping().toTimeStampingProperties();
        // If authorisation is required but no certificate is provided, throw an exception.
        if (timeStampping.isAuthorisation() && (cert == null)) {
            throw new CryptoException(MessageManagerLib.getMessage(messageKeys[20]), 2015);
        }
        // Set the key certificate information in the timestamping properties.
        timeStampping.setKeyCertInfo(cert);
        // Assign a new PublicProvider instance for processing.
        timeStampping.setPublicProvider(new PublicProvider());
        // Apply the timestamping properties to the verifying properties.
        state.setTimeStampingProperties(timeStampping);
    }

    // Returns the given exception unchanged.
    private static Exception passThrough(Exception e) {
        return e;
    }

    // ---- from CryptoEngine.java ----

    private void addSignatures(SignatureContext context, SignatureEntry entry, byte[] data, int inputIndex)
            throws Exception
    {
        TaskProcessor processors[] = ProcessorRegistry.getProcessors();
        // PKCS#7 path of processSignatures: each signer info becomes one element named by its
        // position, with the fixed messageKeys[33] profile and the signer's data description as
        // identifying text. A signer with time stamps gets a time-stamp output when time-stamp
        // settings with a mode other than 0 exist; a signer without gets a reference to its signed
        // object.
        SignerInfo signatures[] = SignatureHelper.getSignerInfos(data);

        for (int i = 0; i < signatures.length;)
        {
            SignerInfo sig = signatures[i];


            SignatureElement element = new SignatureElement();
            element.setUri(new URI(Integer.toString(i)));
            element.setCreated(XmlSupport.now());
            String documentName = CertificatePaths.getDataDescription(sig);
            if (documentName == null)
            {
                // A signer that names no document stops this input, and with it all remaining
                // inputs, because the exception leaves processSignatures.
                throw new Exception(MessageManagerLib.getMessage(messageKeys[18]));
            }
            element.setProfile(new TextValue(messageKeys[33]));

            TimeStampOptions timeStampOptions = buildResultNode(null, context.getOptions().getResultSettings(), documentName);
            SignatureProperties properties = new SignatureProperties();
            properties.setTimeStampOptions(timeStampOptions);
            element.setProperties(properties);

            // Time-stamp settings modes: 0 adds nothing, 1 an empty binary placeholder, anything
            // else a file URI in the configured location.
            if (SignatureHelper.getTimeStampIndexes(sig).length > 0)
            {
                ExternalDataOptions signTimeStamp = context.getOptions().getTimestampSettings();
                if (signTimeStamp != null
                        && signTimeStamp.getMode() != 0)
                {
                    SignatureTimestamp timestamp = new SignatureTimestamp();
                    if (signTimeStamp.getMode() == 1)
                    {
                        BinaryData binData = new BinaryData();
                        binData.setBase64("");
                        timestamp.setData(binData);
                    }
                    else
                    {
                        InputUri inputUri = new InputUri();
                        String path = signTimeStamp.getLocation();
                        // The file goes in the configured directory, named as the signature names
                        // the signed document, turned into an ASCII file URI.
                        path = CryptoUtils.withTrailingSeparator(path)
                                + CertificatePaths.getDataDescription(sig);
                        // File.toURI().toASCIIString gives an absolute file URI with non-ASCII
                        // characters percent-encoded, so the stored value is plain ASCII.
                        inputUri.setValue(new File(path).toURI().toASCIIString());
                        timestamp.setUri(inputUri);
                    }
                    element.setTimestamp(timestamp);
                }
            }
            else
            {
                DataReference signatureObject = new DataReference();
                InputWrapper input = context.getInputs()[inputIndex];
                BinaryData binData = input.getData();
                // The signed object follows the form of the input: binary data or a file beside the input file.
                if (binData != null)
                {
                    // A fresh empty pl.com.galmelix.xml.model.BinaryData is set, so the input's own binary data is never
                    // reused here.
                    binData = new BinaryData();
                    binData.setBase64("");
                    signatureObject.setBinaryData(binData);
                }
                else
                {
                    InputUri inputUri = new InputUri();
                    String path = input.getUri().getValue();
                    // The signed-object file sits beside the input file (its directory), named as
                    // the signature names the signed document (its content description).
                    path = CryptoUtils.getParentDirectory(path)
                            + CertificatePaths.getDataDescription(sig);
                    inputUri.setValue(new File(path).toURI().toASCIIString());
                    signatureObject.setInputUri(inputUri);
                }
                element.setSignatureObject(signatureObject);
            }

            entry.addElement(element);

            // i advances only here, after the element has been added.
            i++;
        }
    }

    /**
     * XML path of processSignatures: the input is prepared into outStream, and the flag returned
     * by prepare is handed to the parser along with the prepared bytes. Each parsed signature
     * becomes one element named by its own id, with options built from its document name.
     */
    private void addXmlSignatures(SignatureContext context, SignatureEntry entry, byte[] data, int inputIndex)
            throws Exception
    {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        boolean isOok = ParseContext.prepare(new ByteArrayInputStream(data), outStream);
        TaskProcessor processors[] = ProcessorRegistry.getProcessors();

        SignedDocument signatures[] = SignatureHelper.parseSignatureGroupsDirect(outStream.toByteArray(), isOok);

        for (int i = 0; i < signatures.length;)
        {
            ReferenceList referenceGroup = null;
            SignedDocument sig = signatures[i];
            SignatureElement element = new SignatureElement();
            element.setUri(new URI(sig.getId()));
            element.setCreated(XmlSupport.now());

            String documentName = XmlSignatureUtils.getDocumentName(sig);
            // Only XAdES and enveloped signatures get references: time stamps found among signed
            // attributes, plus, for XAdES_A, those among unsigned attributes, added through
            // addTimeStamp.
            if (sig.getSignatureType().isXAdES()
                    || sig.getSignatureType().isEnveloped())
            {
                String referenceUris[] = TimeStampUtils.getSignedAttributeHashes(sig);
                for (int j = 0; j < referenceUris.length;)
                {
                    TimeStampCertificateElement reference = null;
                    TimeStampInfo referenceWrapper = TimeStampUtils.parseTimeStampInfo(
                            TimeStampUtils.findSignedAttributeValue(sig, referenceUris[j]));
                    // A null hash entry still produces a reference, only without a URI.
                    if (referenceUris[j] != null)
                    {
                        reference = buildSignature(referenceWrapper,
                                new URI(referenceUris[j]));
                    }
                    else

                    {
                        reference = buildSignature(referenceWrapper, null);
                    }

                    if (referenceGroup == null)
                    {
                        referenceGroup = new ReferenceList();
                    }
                    referenceGroup.getReferences().add(reference);
                    j++;
                }
                if (sig.getSignatureType() == SignatureType.XAdES_A)
                {
                    referenceUris = TimeStampUtils.getUnsignedAttributeHashes(sig);
                    for (int j = 0; j < referenceUris.length; j++)
                    {
                        TimeStampInfo referenceWrapper = TimeStampUtils.parseTimeStampInfo(
                                TimeStampUtils.findUnsignedAttributeValue(sig, referenceUris[j]));
                        TimeStampCertificateElement reference;
                        if (referenceUris[j] != null)
                        {
                            reference = buildTimeStamp(referenceWrapper,
                                    new URI(referenceUris[j]));
                        }
                        else
                        {

                            reference = buildTimeStamp(referenceWrapper, null);
                        }

                        if (referenceGroup == null)
                        {
                            referenceGroup = new ReferenceList();
                        }
                        referenceGroup.addTimeStamp(reference);
                    }
                }

                element.setReferences(referenceGroup);
            }

            // Every signature keeps its detected format, whether or not it got references.
            element.setSignatureFormat(sig.getSignatureType());
            TimeStampOptions timeStampOptions = buildResultNode(referenceGroup, context.getOptions().getResultSettings(), documentName);
            SignatureProperties properties = new SignatureProperties();
            properties.setTimeStampOptions(timeStampOptions);
            element.setProperties(properties);
            if (XmlSignatureUtils.hasTimestamp(sig))
            {
                ExternalDataOptions signTimeStamp = context.getOptions().getTimestampSettings();
                if (signTimeStamp != null
                        && signTimeStamp.getMode() != 0)
                {
                    SignatureTimestamp timestamp = new SignatureTimestamp();
                    if (signTimeStamp.getMode() == 1)
                    {
                        BinaryData binData = new BinaryData();
                        binData.setBase64("");
                        timestamp.setData(binData);
                    }
                    else
                    {
                        InputUri inputUri = new InputUri();
                        String path = signTimeStamp.getLocation();
                        // Only a location without scheme, or with the scheme named by
                        // messageKeys[6], that names an existing directory gets a file name
                        // appended; any other location is used verbatim as the time-stamp target.
                        URI uri = new URI(path);
                        // An existing directory as target: the file name is built inside it.
                        if (uri.getScheme() == null
                                || uri.getScheme().equalsIgnoreCase(messageKeys[6]))
                        {
                            File filePath = new File(uri.getPath());
                            if (filePath.exists()
                                    && filePath.isDirectory())
                            {
                                String fileName = "";
                                if (entry.getInput().getUri() != null
                                        && entry.getInput().getUri().getValue() != "")
                                {
                                    // The input's file name is used only when the input has a URI.
                                    fileName = CryptoUtils.getFileName(entry.getInput().getUri().getValue());
                                }
                                // When there are several signatures, or no input file name, the
                                // name the signature gives its signed document is appended. A
                                // single signature from a named input reuses that input's file name.
                                if (signatures.length > 1
                                        || signatures.length == 1
                                        && fileName == "")
                                {
                                    path = CryptoUtils.withTrailingSeparator(path) + fileName + XmlSignatureUtils.getDocumentName(
                                            sig);
                                }
                                else
                                {
                                    path = CryptoUtils.withTrailingSeparator(path) + fileName;

                                }
                            }
                        }
                        inputUri.setValue(path);
                        timestamp.setUri(inputUri);
                    }
                    element.setTimestamp(timestamp);
                }
            }

            entry.addElement(element);
            i++;
        }
    }

    // ---- from CryptoEngine.2.java ----

    private void addXmlReferences(SignatureContext m, SignatureEntry entry, InputUri inputUri, int mode) throws Exception {
        TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        // Container path of processSignatures: InputUtils lists the documents inside the container
        // named by the input URI, and each document's signer infos become elements numbered from 1
        // per document. Example: the second signer of document "a.txt" gets URI "a.txt#2".
        List documentUris = InputUtils.getDocumentUris(inputUri.getValue());
        Iterator it = documentUris.iterator();
        while (it.hasNext()) {
            String documentUri = (String) it.next();
            List certs = SignatureFileUtils.getSignerInfos(new URI(inputUri.getValue()), documentUri);
            int i = 1;
            Iterator certIt = certs.iterator();
            while (certIt.hasNext()) {
                SignerInfo cert = (SignerInfo) certIt.next();
                SignatureElement signature = new SignatureElement();
                signature.setUri(new URI(documentUri + "#" + i));
                // These elements take the default signature format and keep it.
                signature.setSignatureFormat(XmlSupport.getDefaultSignatureFormat());
                // The digest algorithm's name, resolved from its OID, is what buildResultNode
                // receives as identifying text.
                String digestMethod = ObjectIds.getName(cert.getDigestAlgorithmId().getOID());
                ReferenceList params = null;
                String[] ids = SignatureHelper.getTimeStampIndexes(cert);
                // without registered processors nothing is added
                if (processors == null) {
                    return;
                }
                for (int j = 0; j < ids.length; j++) {
                    TimeStampCertificateElement sign = buildSignature(
                            SignatureHelper.decodeTimeStamp(SignatureHelper.getElementValue(cert, ids[j])), new URI(ids[j]));
                    if (params == null) {
                        params = new ReferenceList();
                    }
                    // Time stamps go into the timestamps list, not the references list the other
                    // paths fill.
                    params.getTimestamps().add(sign);
                }
                try {
                    if (params != null) {
                        signature.setProfile(new TextValue(messageKeys[55]));
                    } else {
                        signature.setProfile(new TextValue(messageKeys[77]));
                    }
                } catch (Exception ex) {
                    // passThrough returns the same exception, so the catch rethrows it unchanged.
                    throw passThrough(ex);
                }
                signature.setTimestamps(params);
                TimeStampOptions options = buildResultNode(params, m.getOptions().getResultSettings(), digestMethod);

                SignatureProperties properties = new SignatureProperties();
                properties.setTimeStampOptions(options);
                signature.setProperties(properties);

                ExternalDataOptions timestampSettings = m.getOptions().getTimestampSettings();
                if (timestampSettings != null) {
                    int timestampMode;
                    try {
                        timestampMode = timestampSettings.getMode();
                    } catch (Exception ex) {
                        throw passThrough(ex);
                    }
                    if (timestampMode != 0) {
                        SignatureTimestamp timestamp = new SignatureTimestamp();
                        if (timestampSettings.getMode() == 1) {
                            BinaryData bd = new BinaryData();
                            bd.setBase64("");
                            timestamp.setData(bd);
                        } else {
                            InputUri u = new InputUri();
                            String url = CryptoUtils.withTrailingSeparator(timestampSettings.getLocation());
                            // The time-stamp file is named after the entry's input file, so that
                            // input must have a URI in this mode.
                            u.setValue(url + CryptoUtils.getFileName(entry.getInput().getUri().getValue()));
                            timestamp.setUri(u);
                        }
                        signature.setTimestamp(timestamp);
                    }
                }
                // Numbering goes up before the add; the element already holds its URI, so its
                // number is unaffected.
                ++i;
                entry.addElement(signature);
            }
            if (processors == null) {
                return;
            }
        }
    }

    private void addFileReferences(SignatureContext m, SignatureEntry entry, InputUri input, int mode) throws Exception {
        // Other container path: each signature read from the container becomes one element named
        // by its id, typed ASICS_XADES_BES unless time stamps are found, with its digest-method
        // name as identifying text.
        SignedDocument[] refs = SignatureFileUtils.getSignatures(new URI(input.getValue()), false);
        TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        for (int i = 0; i < refs.length; i++) {
            SignedDocument asicSignature = refs[i];
            SignatureType asicType = SignatureType.ASICS_XADES_BES;
            SignatureElement signature = new SignatureElement();
            signature.setUri(new URI(asicSignature.getId()));
            signature.setSignatureFormat(XmlSupport.getDefaultSignatureFormat());
            String current = XmlUtils.getDigestMethod(asicSignature);
            String digestMethod;
            ReferenceList params;
            // without registered processors the collection starts over and over again
            collect:
            while (true) {
                // digestMethod is copied from current at the start of each pass; with registered
                // processors there is only one pass, so it holds the signature's digest method.
                digestMethod = current;
                params = null;
                String[] ids = SignatureHelper.getTimeStampIds(asicSignature);
                for (int j = 0; j < ids.length; j++) {
                    TimeStampInfo wrapper = SignatureHelper.decodeTimeStamp(
                            SignatureHelper.getElementValue(asicSignature, ids[j]));
                    current = ids[j];
                    if (processors == null) {
                        continue collect;
                    }
                    TimeStampCertificateElement sign = buildSignature(wrapper, current != null ? new URI(ids[j]) : null);
                    if (params == null) {
                        params = new ReferenceList();
                    }
                    params.getTimestamps().add(sign);
                }
                break;
            }
            try {
                // With registered processors, the type becomes ASICS_XADES_T only when at least
                // one time stamp was collected.
                if (processors == null || params != null) {
                    if (params.getCount() > 0) {
                        asicType = SignatureType.ASICS_XADES_T;
                    }
                }
            } catch (Exception ex) {
                throw passThrough(ex);
            }
            signature.setTimestamps(params);
            signature.setSignatureFormat(asicType);
            TimeStampOptions options = buildResultNode(params, m.getOptions().getResultSettings(), digestMethod);
            SignatureProperties properties = new SignatureProperties();
            properties.setTimeStampOptions(options);
            signature.setProperties(properties);
            ExternalDataOptions timestampSettings = m.getOptions().getTimestampSettings();
            if (timestampSettings != null) {
                int timestampMode;
                try {
                    timestampMode = timestampSettings.getMode();
                } catch (Exception ex) {
                    throw passThrough(ex);
                }
                if (timestampMode != 0) {
                    SignatureTimestamp timestamp = new SignatureTimestamp();
                    if (timestampSettings.getMode() == 1) {
                        BinaryData bd = new BinaryData();
                        bd.setBase64("");
                        timestamp.setData(bd);
                    } else {
                        InputUri u = new InputUri();
                        String url = timestampSettings.getLocation();
                        URI uri = new URI(url);
                        try {
                            String scheme = uri.getScheme();
                            // Local means no scheme, an empty scheme, or the scheme named by
                            // messageKeys[38]; only then is an existing directory extended with a
                            // file name.
                            boolean isUrlLocal = scheme == null || scheme.isEmpty()
                                    || scheme.equalsIgnoreCase(messageKeys[38]);
                            if (isUrlLocal) {
                                File file = new File(uri.getPath());
                                if (file.exists() && file.isDirectory()) {
                                    String s1 = "";
                                    if (entry.getInput().getUri() != null
                                            && "" != entry.getInput().getUri().getValue()) {
                                        s1 = CryptoUtils.getFileName(entry.getInput().getUri().getValue());
                                    }
                                    // several signatures, or no input name, need a name of their own
                                    if (refs.length > 1 || refs.length == 1 && s1 == "") {
                                        url = CryptoUtils.withTrailingSeparator(url) + s1
                                                + XmlSignatureUtils.getDocumentName(asicSignature);
                                    } else {
                                        url = CryptoUtils.withTrailingSeparator(url) + s1;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            throw passThrough(ex);
                        }
                        u.setValue(url);
                        timestamp.setUri(u);
                    }
                    signature.setTimestamp(timestamp);
                }
            }
            entry.addElement(signature);
        }
    }

    /**
     * Marks the tasks' references only while the library is disabled; an enabled library returns
     * at once. The template gets subject as argument 0 and serial as argument 1, and 2011 becomes
     * the detail code.
     */
    public void reportCertificateError(KeyCertInfo KeyCertInfo, SignTask[] byResid) {
        if (isEnabled()) {
            return;
        }
        markReferences(byResid, MessageFormat.format(MessageManagerLib.getMessage(messageKeys[59]),
                KeyCertInfo.getBasicSubject(), KeyCertInfo.getSerial()), 2011);
    }

    /**
     * Container variant of the method above, with the messageKeys[67] template and the same code
     * 2011.
     */
    public void reportCertificateError(KeyCertInfo KeyCertInfo, SignatureContainer[] bySelected) {
        if (isEnabled()) {
            return;
        }
        markSignatures(bySelected, MessageFormat.format(MessageManagerLib.getMessage(messageKeys[67]),
                KeyCertInfo.getBasicSubject(), KeyCertInfo.getSerial()), 2011);
    }

    /**
     * Returns early only when processors are registered and the library is enabled; otherwise the
     * selection description followed by the numbered certificates marks all references with code
     * 2019.
     */
    public void reportKeyCertInfos(KeyCertInfo[] keyCertInfos, CertInfoSetting s, SignTask[] byResid) {
        TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        if (processors != null) {
            if (isEnabled()) {
                return;
            }
        }
        String prefix = this.buildMessage(s);
        markReferences(byResid, prefix + describeCertificates(keyCertInfos), 2019);
    }

    /**
     * Container variant with the same message shape and code 2019.
     */
    public void reportKeyCertInfos(KeyCertInfo[] keyCertInfos, CertInfoSetting s, SignatureContainer[] bySelected) {
        TaskProcessor[] processors = ProcessorRegistry.getProcessors();
        if (processors != null) {
            if (isEnabled()) {
                return;
            }
        }
        String prefix = this.buildMessage(s);
        markSignatures(bySelected, prefix + describeCertificates(keyCertInfos), 2019);
    }

    // ---- from TaskManager.java ----

    public void attachMessages(KeyCertInfo[] infos, boolean useAlternativeMessage, TaskList taskList) {
        // Acts only on a disabled library: builds one text from the disabled message, a variant
        // suffix and the numbered certificate list, then marks every request, attachment and
        // signature with a severity-1 status and every container element with a severity-2 status,
        // all with code 2013. When no processors are registered, each of the while loops ends
        // after one pass.
        TaskProcessor[] processors = ProcessorRegistry.getProcessors();

        if (!this.isEnabled()) {
            String message = MessageManagerLib.getMessage(messageKeys[39]);
            int errorCode = 2013;

            // The messageKeys[51] suffix needs both registered processors and the flag, which
            // doTaskListNoWindow passes from its window argument.
            if (processors != null && useAlternativeMessage) {
                message = message + MessageManagerLib.getMessage(messageKeys[51]);
            } else {
                message = message + MessageManagerLib.getMessage(messageKeys[34]);
            }

            String certsDescription = message + this.describeCertificates(infos);

            boolean found = false;

            int i = 0;
            while (!found) {
                if (i < taskList.getTasks().length) {
                    SignTask task = taskList.getTasks()[i];
                    SignRequest[][] itemGroups = new SignRequest[3][];
                    itemGroups[0] = task.getRequests();
                    itemGroups[1] = task.getAttachments();
                    itemGroups[2] = task.getSignatures();

                    boolean found2 = false;
                    int group = 0;
                    while (!found2) {
                        if (group < itemGroups.length) {
                            int item = 0;

                            boolean found3 = false;
                            while (!found3) {
                                if (item < itemGroups[group].length) {
                                    // Each request gets its own status and detail objects.
                                    ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[37]), 1);
                                    ErrorDetail detail = new ErrorDetail(certsDescription, errorCode);

                                    ItemResult docResult = new ItemResult();
                                    docResult.setStatus(status);
                                    docResult.setErrorDetail(detail);
                                    itemGroups[group][item].setResult(docResult);
                                    item++;
                                } else {
                                    found3 = true;
                                }
                                if (processors == null) {
                                    break;
                                }
                            }
                            group++;
                        } else {
                            found2 = true;
                        }
                        if (processors == null) {
                            break;
                        }
                    }
                    i++;
                } else {
                    found = true;
                }
                if (processors == null) {
                    break;
                }
            }

            for (int container = 0; container < taskList.getContainers().length; container++) {
                SignatureEntry[] entries = taskList.getContainers()[container].getEntries();

                boolean found4 = false;
                int entry = 0;
                while (!found4) {
                    if (entry < entries.length) {
                        // One result per container entry, shared by all of that entry's elements.
                        ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[52]), 2);
                        ErrorDetail detail = new ErrorDetail(certsDescription, errorCode);

                        SignatureResult result = new SignatureResult();
                        result.setStatus(status);
                        result.setErrorDetail(detail);

                        SignatureElement[] elements = entries[entry].getElements();

                        boolean found5 = false;
                        int j = 0;
                        while (!found5) {
                            if (j < elements.length) {
                                elements[j].setResult(result);
                                j++;
                            } else {
                                found5 = true;
                            }
                            if (processors == null) {
                                break;
                            }
                        }
                        entry++;
                    } else {
                        found4 = true;
                    }
                    if (processors == null) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Turns each definition into one SignTask with a flag, a profile and one SignRequest per
     * input, then hands it to the list; doTaskListNoWindow calls this before reading the tasks, so
     * the built tasks are signed in the same run.
     */
    void buildSections(TaskList taskList, TaskDefinition[] definitions) throws Exception {
        TaskProcessor[] processors = ProcessorRegistry.getProcessors();

        for (int i = 0; i < definitions.length; i++) {
            TaskDefinition definition = definitions[i];
            TaskParameters parameters = definition.getParameters();
            SignTask sc = new SignTask();
            BooleanValue flag = new BooleanValue();
            TextValue text = new TextValue();

            try {
                // Without a configured boolean, the flag takes the raw messageKeys[83] text.
                if (parameters.getBooleanValue() != null) {
                    flag.setValue(parameters.getBooleanValue().getValue());
                } else {
                    flag.setValue(messageKeys[83]);
                }
            } catch (Exception e) {
                throw passThrough(e);
            }

            // The format equal to the messageKeys[74] text is rewritten: profile messageKeys[35],
            // flag forced to true, and an option with messageKeys[46]; any other format becomes
            // the profile as it is.
            if (parameters.getFormat().getValue().equals(messageKeys[74])) {
                text.setValue(messageKeys[35]);
                flag.setValue(true);
                TaskOption option = new TaskOption();
                try {
                    option.setValue(messageKeys[46]);
                } catch (Exception e) {
                    throw passThrough(e);
                }
                sc.setOption(option);
            } else {
                text.setValue(parameters.getFormat().getValue());
            }
            sc.setFlag(flag);
            sc.setProfile(text);

            ProcessingOptions options = definition.getOptions();

            InputDocument[] inputs = definition.getInputs();
            boolean found4 = false;
            int j = 0;

            while (!found4) {
                if (j < inputs.length) {
                    InputDocument isd = inputs[j];

                    SignRequest req = new SignRequest();
                    // Every request gets a fresh id from XmlUtils.newId and refers to its own
                    // input document.
                    req.setId(pl.com.galmelix.xml.XmlUtils.newId());
                    sc.addRequest(req);

                    req.setInput(isd);

                    OutputDocument file = new OutputDocument();
                    BinaryData binaryData;
                    try {
                        req.setOutput(file);
                        binaryData = isd.getData();
                    } catch (Exception e) {
                        throw passThrough(e);
                    }

                    // Binary input gets an empty binary output; other inputs get an output path
                    if (binaryData != null) {
                        // Inline input gets an empty BinaryData as output, which fill later loads
                        // with the signed bytes.
                        file.setData(new BinaryData());
                    } else {
                        String suff = "";
                        String format = parameters.getFormat().getValue();

                        // Output file suffix depends on the signature format
                        try {
                            // The suffix is chosen by format family in this order; the first match
                            // wins and messageKeys[43] is the fallback.
                            if (SignatureFormats.isEnvelopedFormat(format)) {
                                suff = messageKeys[47];
                            } else if (SignatureFormats.isEnvelopingFormat(format)) {
                                suff = messageKeys[87];
                            } else if (SignatureFormats.isDetachedFormat(format)) {
                                suff = messageKeys[8];
                            } else if (SignatureFormats.isContainerFormat(format)) {
                                suff = messageKeys[10];
                            } else if (format.equalsIgnoreCase(messageKeys[62])) {
                                suff = messageKeys[5];
                            } else if (format.equalsIgnoreCase(messageKeys[11])) {
                                suff = messageKeys[60];
                            } else if (format.equalsIgnoreCase(messageKeys[63])) {
                                suff = messageKeys[36];
                            } else {
                                suff = messageKeys[43];
                            }
                        } catch (Exception e) {
                            throw passThrough(e);
                        }

                        String fileName = isd.getInputUri().getValue();

                        // Trace: "file:/docs/a.xml#p1" becomes "a.xml#p1" after the last "/", then
                        // "a.xml" at the last "#". A "#" at position 0 is kept, since only
                        // positive positions cut.
                        int fileEnd = fileName.lastIndexOf("/");
                        if (fileEnd >= 0) {
                            fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
                        }
                        fileEnd = fileName.lastIndexOf("#");
                        if (fileEnd > 0) {
                            fileName = fileName.substring(0, fileName.lastIndexOf("#"));
                        }
                        boolean b = false;
                        try {
                            // When the suffix equals the messageKeys[9] text, everything from the
                            // last "." is replaced by messageKeys[64]; a name without "." makes
                            // substring throw, and the exception propagates.
                            if (suff.equals(messageKeys[9])) {
                                b = true;
                            }

                            if (b) {
                                fileName = fileName.substring(0, fileName.lastIndexOf(".")) + messageKeys[64];
                            }
                        } catch (Exception e) {
                            throw passThrough(e);
                        }

                        String path = "";
                        // A configured output location wins over the input's own directory.
                        if (parameters.getOutputLocation() != null) {
                            path = CryptoUtils.withTrailingSeparator(parameters.getOutputLocation().getValue());
                            path += fileName + suff;
                        } else {
                            path = CryptoUtils.getParentDirectory(isd.getInputUri().getValue());
                            path += fileName + suff;
                        }

                        InputUri out = new InputUri();
                        out.setValue(path);
                        file.setUri(out);
                    }

                    // All requests of one definition share the same options object.
                    req.setOptions(options);
                    j++;
                } else {
                    found4 = true;
                }
                if (processors == null) {
                    break;
                }
            }

            // The task is handed to the list only after all of its requests exist.
            taskList.setTask(sc);
        }

    }

    // ---- from ResultReportBuilder.java ----

	Tupple<ResultStatus, ErrorDetail> resolveStatus(VerifyingAdapter verifyingAdapter, VerifyingResultWrapper verifyingResultWrapper) {
		// Maps a verification result to a status pair. Result 2 with registered processors gives
		// severity 1 with the adapter's fail message and code; result 0 gives severity 0 and a
		// message naming the signer, with code 2006; anything else gives severity 2 with the
		// wrapper's failure message and code. Example: with registered processors a fail code of
		// -5 becomes 2999, while 17 stays 17.
		ResultStatus resultStatus = null;
		ErrorDetail errorDetail = null;
		boolean processorsAvailable = ProcessorRegistry.getProcessors() != null;
		int result = verifyingResultWrapper.getResult();
		if (processorsAvailable && result == 2) {
			resultStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[23]), 1);
			errorDetail = new ErrorDetail(verifyingAdapter.getFailMessage(), verifyingAdapter.getFailCode());
		} else if ((processorsAvailable ? verifyingResultWrapper.getResult() : result) == 0) {
			resultStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[42]), 0);
			String certificateName = "";
			try {
				// Any failure while reading the signer's subject, such as a missing certificate,
				// leaves the name empty instead of failing the status.
				certificateName = NameFormat.getRFC2253(verifyingResultWrapper.getSigningCertificate().getInfo().getSubject());
			} catch (Exception e) {
			}
			String format = MessageFormat.format(MessageManagerLib.getMessage(messageKeys[70]), new Object[]{certificateName});
			int errorDef = 2006;
			errorDetail = new ErrorDetail(format, errorDef);
		} else {
			resultStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[52]), 2);
			int failCode = verifyingResultWrapper.getFailCode();
			if (processorsAvailable) {
				// negative codes are reported as a generic failure
				failCode = failCode >= 0 ? verifyingResultWrapper.getFailCode() : 2999;
			}
			errorDetail = new ErrorDetail(verifyingResultWrapper.getFailureMessage(), failCode);
		}
		return new Tupple<ResultStatus, ErrorDetail>(resultStatus, errorDetail);
	}

	/**
	 * Names the signer by the RFC 2253 subject of the signing certificate found in the signer
	 * info, then builds the same report as buildReportWithName.
	 */
	SignatureResult buildReport(SignatureElement signatureElement, SignerInfo certificateValidityResult, VerifyingResultWrapper verifyingResultWrapper, Tupple<ResultStatus, ErrorDetail> resultTupple) throws CryptoException {
		return buildReportWithName(signatureElement, certificateValidityResult, verifyingResultWrapper, resultTupple, NameFormat.getRFC2253(CertificatePaths.getSigningCertificate(certificateValidityResult).getInfo().getSubject()));
	}

	/**
	 * Builds a signature's report from its verification wrapper: identifier and element reference
	 * first, then, with registered processors, signing certificate and trust-list info, time-stamp
	 * and content time-stamp certificates, signing time, revocation info, commitment type,
	 * warnings, reason and claimed role. Leaving the labelled block skips the remaining parts, and
	 * an exception replaces the status pair with severity 3. The SignerInfo argument is not read
	 * here.
	 */
	SignatureResult buildReportWithName(SignatureElement signatureElement,
			SignerInfo certificateValidityResult,
			VerifyingResultWrapper verifyingResultWrapper,
			Tupple<ResultStatus, ErrorDetail> resultTupple,
			String signerName)
			throws CryptoException {
		SignatureResult xadesSignedProperties = new SignatureResult();
		boolean processorsAvailable = ProcessorRegistry.getProcessors() != null;
		ResultStatus resultStatus = resultTupple.getValue1();
		ErrorDetail errorDetail = resultTupple.getValue2();
		details: {
			try {
				xadesSignedProperties.add(new SigningIdentifierElement(signerName));
				xadesSignedProperties.add(new SigningCertificateRefElement(signatureElement.getUri()));
				// A missing wrapper ends the parts here; the status pair is still appended below.
				if (processorsAvailable && verifyingResultWrapper == null) {
					break details;
				}

				if (processorsAvailable && verifyingResultWrapper.getSigningCertificate() != null) {
					SigningCertificate signingCertificateElement = (SigningCertificate) verifyCertificate(new SigningCertificate(), verifyingResultWrapper.getSigningCertificate(), null);
					xadesSignedProperties.add(signingCertificateElement);
					this.addTrustServiceInfo(verifyingResultWrapper, xadesSignedProperties);
				}

				TimeStampingResultWrapper timeStampingResultWrapper = verifyingResultWrapper.getTimeStampingWrapper();
				if (processorsAvailable) {
					if (timeStampingResultWrapper != null) {
						TimeStampCertificateElement timeStampCertificateElement = (TimeStampCertificateElement) this.verifyCertificate(new TimeStampCertificateElement(), verifyingResultWrapper.getTimeStampingWrapper().getSigningCertificate(), null);
						xadesSignedProperties.add(timeStampCertificateElement);
					}
					// The variable now holds the content time-stamp wrapper, so with registered
					// processors the next test concerns the content time stamp.
					timeStampingResultWrapper = verifyingResultWrapper.getContentTimeStampingWrapper();
				}

				if (timeStampingResultWrapper != null) {
					pl.com.galmelix.xml.report.timestamp.ContentTimeStampElement contentTimeStampElement = (pl.com.galmelix.xml.report.timestamp.ContentTimeStampElement) this.verifyCertificate(new pl.com.galmelix.xml.report.timestamp.ContentTimeStampElement(), verifyingResultWrapper.getContentTimeStampingWrapper().getSigningCertificate(), null);
					xadesSignedProperties.add(contentTimeStampElement);
				}

				if (processorsAvailable && verifyingResultWrapper.getTime() != null) {
					xadesSignedProperties.add(new SigningTimeElement(DateUtils.formatDate(verifyingResultWrapper.getTime())));
				}

				if (processorsAvailable && verifyingResultWrapper.getRevocationInfo() != null) {
					xadesSignedProperties.add(verifyingResultWrapper.getRevocationInfo());
				}

				if (processorsAvailable && verifyingResultWrapper.getCommitmentType() != null) {
					CommitmentType commitmentType = verifyingResultWrapper.getCommitmentType();
					CommitmentTypeElement commitmentTypeElement = new CommitmentTypeElement();
					commitmentTypeElement.setValue(commitmentType.toString());
					xadesSignedProperties.add(commitmentTypeElement);
				}

				if (processorsAvailable && verifyingResultWrapper.getWarningsList() != null
						&& !verifyingResultWrapper.getWarningsList().isEmpty()) {
					// Warnings are copied in list order, one element each.
					WarningsElement warningsElement = new WarningsElement();

					for (int warningIndex = 0; warningIndex < verifyingResultWrapper.getWarningsList().size(); ++warningIndex) {
						warningsElement.add(new WarningElement(verifyingResultWrapper.getWarningsList().get(warningIndex)));
					}

					xadesSignedProperties.add(warningsElement);
				}

				String text = verifyingResultWrapper.getSigningReason();
				if (processorsAvailable) {
					if (text != null && !verifyingResultWrapper.getSigningReason().isEmpty()) {
						xadesSignedProperties.add(new SignatureReasonElement(verifyingResultWrapper.getSigningReason()));
					}

					// Without a claimed role the remaining step is skipped; otherwise the role
					// replaces the reason in text and decides below whether a role element is
					// added.
					if (verifyingResultWrapper.getXadesClaimedRole() == null) {
						break details;
					}
					text = verifyingResultWrapper.getXadesClaimedRole();
				}

				if (!text.isEmpty()) {
					ClaimedRoleElement claimedRoleElement = new ClaimedRoleElement();
					claimedRoleElement.setValue(verifyingResultWrapper.getXadesClaimedRole());
					xadesSignedProperties.add(claimedRoleElement);
				}
			} catch (CryptoException engineException) {
				// A CryptoException keeps its own code under the messageKeys[28] status; other
				// exceptions get the messageKeys[68] status and code 2999.
				resultStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[28]), 3);
				errorDetail = new ErrorDetail(engineException.getMessage(), engineException.getCode());
			} catch (Exception exception) {
				resultStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[68]), 3);
				errorDetail = new ErrorDetail(exception.getMessage(), 2999);
			}
		}

		xadesSignedProperties.add(resultStatus);
		// Without registered processors only the status is appended; detail and attributes are
		// left out.
		if (!processorsAvailable) {
			return xadesSignedProperties;
		}
		xadesSignedProperties.add(errorDetail);
		if (verifyingResultWrapper == null || verifyingResultWrapper.getAttributes() == null) {
			return xadesSignedProperties;
		}

		int attributeIndex = 0;

		// The first attribute named by the messageKeys[1] message supplies the
		// AttributeValueElement and the first named by the messageKeys[84] message the
		// AttributeElement; a missing name adds nothing.
		while (attributeIndex < verifyingResultWrapper.getAttributes().length) {
			if (MessageManager.getMessage(messageKeys[1]).equals(verifyingResultWrapper.getAttributes()[attributeIndex].getName())) {
				break;
			}

			++attributeIndex;
		}

		if (attributeIndex < verifyingResultWrapper.getAttributes().length) {
			xadesSignedProperties.add(new AttributeValueElement(verifyingResultWrapper.getAttributes()[attributeIndex].getValue()));
		}

		int secondAttributeIndex = 0;

		while (secondAttributeIndex < verifyingResultWrapper.getAttributes().length) {
			if (MessageManager.getMessage(messageKeys[84]).equals(verifyingResultWrapper.getAttributes()[secondAttributeIndex].getName())) {
				break;
			}

			++secondAttributeIndex;
		}

		if (secondAttributeIndex < verifyingResultWrapper.getAttributes().length) {
			xadesSignedProperties.add(new AttributeElement(verifyingResultWrapper.getAttributes()[secondAttributeIndex].getValue()));
		}

		return xadesSignedProperties;
	}

    // ---- entry points: the task engine 010-013 call (written from their callers) ----

    /** Guard read by DocumentNode and helper.Utils; non-zero while a task list runs. */
    public static int controlFlag = 0;

    /**
     * Mirrors the flag last passed to setDebug.
     */
    private boolean debug = false;
    private int previewMode = 0;
    /**
     * Serial number or subject text that chooseSigningKey compares against; null accepts the first
     * signing key offered.
     */
    private String signingCertificate = null;
    /**
     * Loaded lazily by chooseSigningKey on the first run and reused until release clears it, so
     * later runs see the certificates loaded then.
     */
    private CertInfoRepository certificates = null;

    /** Builds the processor from the settings (XML text, as SignatureLibrary.main reads it from its file). */
    public TaskProcessor(String settings) throws CryptoException {
        // Parses the settings text first, then runs the ordinary constructor, so defaults and
        // registration match those of a Settings object.
        this(readSettings(settings));
    }

    /**
     * Parsing failures always leave as CryptoException: one is rethrown as it is, any other
     * exception is wrapped with its message and cause.
     */
    private static Settings readSettings(String settings) throws CryptoException {
        try {
            return Settings.readGlobalSettingsFromBuffer(settings);
        } catch (Exception e) {
            throw e instanceof CryptoException ? (CryptoException) e : new CryptoException(e.getMessage(), e);
        }
    }

    /**
     * null while controlFlag is 0; otherwise its value, which each doTaskListNoWindow run raises
     * by one while it runs, e.g. 2 for a run started from inside another.
     */
    public static Integer getControlFlag() {
        return controlFlag == 0 ? null : Integer.valueOf(controlFlag);
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * DebugLog.setEnabled is a static call, so it switches logging for every processor, not only
     * this one.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
        DebugLog.setEnabled(debug);
    }

    public void setPreviewMode(int previewMode) {
        this.previewMode = previewMode;
    }

    /** Names the certificate (serial number or subject) the next sign tasks use. */
    public void setSigningCertificate(String signingCertificate) {
        // chooseSigningKey compares this text with each key's serial and basic subject.
        this.signingCertificate = signingCertificate;
    }

    /** Forgets the chosen certificate and the loaded keys after a call. */
    public void release() {
        // After release the next run reloads the repository and the next selection accepts any
        // key; lastError is kept.
        signingCertificate = null;
        certificates = null;
        certInfos = null;
    }

    public void reportError(String message, int code) {
        // The recorded error replaces the disabled-library message in every later noKeyResult
        // until another error is recorded.
        lastError = new ErrorDetail(message, code);
    }

    private ErrorDetail lastError = null;

    /** Loads the certificates of the selected provider; one description (issuer, serial, subject) each. */
    public String[] listCertificates() {
        // A fresh repository without a task list is reloaded, and the descriptions come from
        // certInfos as it stands afterwards; null counts as no certificates. Each certificate is
        // described alone, so every text carries the header and the number 1.
        CertInfoRepository repository = new CertInfoRepository(settings, null, this);
        repository.reload();
        KeyCertInfo[] infos = certInfos == null ? new KeyCertInfo[0] : certInfos;
        String[] descriptions = new String[infos.length];
        for (int i = 0; i < infos.length; i++) {
            descriptions[i] = describeCertificates(new KeyCertInfo[] { infos[i] });
        }
        return descriptions;
    }

    public static String encodeBase64(String src) throws Exception {
        // The text is taken as UTF-8 bytes and converted by a new PublicProvider.
        return new PublicProvider().binToB64(src.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Encoded result of the last run started through doTaskList or doTaskListNoWindow(String);
     * saveTo writes it.
     */
    private byte[] lastResult = null;

    /** The version written in the library jar's manifest. */
    public String getVersion() {
        return Utils.getJarManifestAttribute(TaskProcessor.class);
    }

    /** The version and the certificates the selected provider offers. */
    public String getInfo() {
        String[] certificates = listCertificates();
        // String.valueOf turns a missing version into the text "null"; each certificate
        // description follows on its own line.
        StringBuilder info = new StringBuilder(String.valueOf(getVersion()));
        for (int i = 0; i < certificates.length; i++) {
            info.append('\n').append(certificates[i]);
        }
        return info.toString();
    }

    /** Reads a local task list file as text. */
    public String getTaskList(String localFile) throws Exception {
        // The file's bytes are read whole and decoded as UTF-8.
        return new String(DataReader.readFromFile(localFile), StandardCharsets.UTF_8);
    }

    public String getSignatureInfo(String dataFile, boolean withProperties) throws Exception {
        // The file path becomes a URI through UriUtils, and the returned info bytes are decoded as
        // UTF-8.
        return new String(new SignatureInfoHelper().getInfo(UriUtils.toUri(dataFile), withProperties),
                StandardCharsets.UTF_8);
    }

    /** Runs the task list read from the URI without a window and returns the result text. */
    public String readUri(URI uri) throws CryptoException {
        return readSource(new InputData(uri));
    }

    public String readSource(InputData source) throws CryptoException {
        try {
            // Reading and running share one error path: CryptoException passes through, anything
            // else is wrapped with its message and cause.
            return doTaskListNoWindow(new String(DataReader.readBytes(source), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw e instanceof CryptoException ? (CryptoException) e : new CryptoException(e.getMessage(), e);
        }
    }

    /** Writes the result of the last task list run to the URI. */
    public void saveTo(URI uri) throws Exception {
        // Writes the last result, or zero bytes when no list has run yet.
        OutputStream output = new DataSink(uri).openOutput();
        output.write(lastResult == null ? new byte[0] : lastResult);
        output.close();
    }

    /** Runs the task list in the file (with a window or without) and writes the result to the URI. */
    public static void runTask(boolean window, File taskFile, URI result) throws Exception {
        // Uses the processor at index 0 of the registry, so one must have been constructed before
        // this call; saveTo then writes the result that processor just produced.
        TaskProcessor processor = ProcessorRegistry.getProcessors()[0];
        String taskList = new String(DataReader.readFromFile(taskFile.getPath()), StandardCharsets.UTF_8);
        if (window) {
            processor.doTaskList(taskList);
        } else {
            processor.doTaskListNoWindow(taskList);
        }
        processor.saveTo(result);
    }

    /** Loads the named class from the jar or folder given and runs its main. */
    public static void run(String classPath, String className) throws Exception {
        // The class loader sees the given jar or folder with this class's loader as parent; the
        // cast to Object passes the empty array as main's single argument instead of spreading it
        // as varargs.
        URLClassLoader loader = new URLClassLoader(
                new URL[] { new File(classPath).toURI().toURL() }, TaskProcessor.class.getClassLoader());
        loader.loadClass(className).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
    }

    /** Runs a task list given as XML text; the window variant asks for passwords interactively. */
    public String doTaskList(String taskList) throws Exception {
        return doTaskList(TaskList.decode(taskList));
    }

    /**
     * The window a GUI processor (SigningProcessor) shows the task list in, where the user runs it;
     * this processor has none, and runs the list itself.
     */
    public Object createMainWindow(TaskList task) throws Exception {
        return null;
    }

    /** Shows the window and returns once it is closed or hidden. */
    private static void showAndWait(Window window) throws InterruptedException {
        // A latch of one is released by either closing or hiding the window, and an extra
        // countDown does nothing more. The listeners are added before setVisible so neither event
        // can be missed, and the calling thread blocks until one of them fires.
        final CountDownLatch closed = new CountDownLatch(1);
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                closed.countDown();
            }
        });
        window.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                closed.countDown();
            }
        });
        window.setVisible(true);
        closed.await();
    }

    public String doTaskList(TaskList taskList) throws CryptoException {
        Object window;
        try {
            // A non-null window counts as having processed the list, so the list is not run again
            // below; a Window is shown and awaited first.
            window = createMainWindow(taskList);
            if (window instanceof Window) {
                showAndWait((Window) window);
            }
        } catch (Exception e) {
            throw e instanceof CryptoException ? (CryptoException) e : new CryptoException(e.getMessage(), e);
        }
        TaskList done = window != null ? taskList
                : doTaskListNoWindow(taskList, new DefaultPasswordHandler(), true);
        try {
            // The encoded bytes are kept in lastResult for saveTo and decoded with the task list's
            // own charset for the returned text.
            lastResult = done.encode("");
            return new String(lastResult, taskList.getCharset());
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }

    public String doTaskListNoWindow(String taskList) throws Exception {
        TaskList list = TaskList.decode(taskList);
        // Runs with window false, so a disabled library reports the standard message, not the
        // alternative one.
        TaskList done = doTaskListNoWindow(list, new DefaultPasswordHandler(), false);
        lastResult = done.encode("");
        return new String(lastResult, list.getCharset());
    }

    public TaskList doTaskListNoWindow(TaskList taskList,
            IPasswordHandler handler) throws CryptoException {
        return doTaskListNoWindow(taskList, handler, false);
    }

    /**
     * Runs every task of the list through the engine: each sign request through SigningAdapter,
     * each signature of a signature container through VerifyingAdapter, or, where the signature
     * asks for a time stamp, through TimeStampClient; each item of a signature group is encrypted for
     * the group's certificates, each item of a sign target decrypted with the key of the target's
     * certificate, through EncryptingAdapter. Every item gets its status and error
     * detail in place and the same list is returned. A disabled library only marks every item as
     * failed.
     */
    public TaskList doTaskListNoWindow(TaskList taskList,
            IPasswordHandler handler, boolean window) throws CryptoException {
        // controlFlag is static and raised before anything else, and the finally block lowers it
        // even when a step throws, so getControlFlag tracks runs in progress across all
        // processors.
        controlFlag++;
        try {
            if (!isEnabled()) {
                attachMessages(certInfos, window, taskList);
                return taskList;
            }
            // Definitions are expanded into tasks before the tasks are read below, so the built
            // tasks are signed in this same run.
            if (taskList.getDefinitions().length > 0) {
                try {
                    buildSections(taskList, taskList.getDefinitions());
                } catch (Exception e) {
                    throw e instanceof CryptoException ? (CryptoException) e : new CryptoException(e.getMessage(), e);
                }
            }
            SignTask[] tasks = taskList.getTasks();
            if (tasks.length > 0) {
                // One key, chosen by signingCertificate, signs every task and is also stored in
                // signingKey; a null key makes each item report noKeyResult.
                signingKey = chooseSigningKey(taskList, handler, signingCertificate);
                for (int i = 0; i < tasks.length; i++) {
                    sign(tasks[i], signingKey, handler);
                }
            }
            SignatureContainer[] containers = taskList.getContainers();
            for (int i = 0; i < containers.length; i++) {
                // verify catches failures per element, so one bad element does not stop the
                // others.
                verify(containers[i].getEntries(), handler);
            }
            for (SignatureGroup group : taskList.getGroups()) {
                encrypt(group, handler);
            }
            for (SignTarget target : taskList.getTargets()) {
                // Each target chooses its own key by the certificate it names, so targets and
                // tasks can use different keys.
                decrypt(target, chooseSigningKey(taskList, handler, target.getSigningCertificate()), handler);
            }
            return taskList;
        } finally {
            controlFlag--;
        }
    }

    private KeyCertInfo chooseSigningKey(TaskList taskList, IPasswordHandler handler, String signingCertificate) {
        if (certificates == null) {
            certificates = new CertInfoRepository(settings, taskList, this);
            certificates.reload();
        }
        // The first offered key whose serial or basic subject equals the requested text wins; a
        // null request accepts the first. Example: keys with serials [11, 22] and request "22"
        // return the second key. No match or no keys returns null.
        KeyCertInfo[] infos = certificates.getSigningInfos(true, handler);
        for (int i = 0; infos != null && i < infos.length; i++) {
            if (signingCertificate == null || signingCertificate.equals(infos[i].getSerial())
                    || signingCertificate.equals(infos[i].getBasicSubject())) {
                return infos[i];
            }
        }
        return null;
    }

    /** The signature format a task's profile names. */
    private static SignatureType toSignatureType(String name) {
        // A null or unknown profile name gives UNRECOGNIZED, never null.
        SignatureType type = name == null ? null : SignatureType.getFromName(name);
        return type == null ? SignatureType.UNRECOGNIZED : type;
    }

    private TimeStampingProperties timeStampingProperties(KeyCertInfo key) {
        // Host and policy come from the settings' time-stamping section, which must exist; the key
        // may be null, as timeStamp passes it.
        TimeStampingProperties properties = new TimeStampingProperties();
        properties.setTimeStampHost(settings.getTimeStamping().getTimeStampHost());
        properties.setPolicy(settings.getTimeStamping().getPolicy());
        properties.setPublicProvider(publicProvider);
        properties.setKeyCertInfo(key);
        return properties;
    }

    /**
     * The adapter's result becomes the severity, and one message text serves as both status text
     * and detail. Example: (3, "x", 7) gives status ("x", 3) and detail ("x", 7).
     */
    private static ItemResult toResult(int result, String message, int code) {
        ItemResult item = new ItemResult();
        item.setStatus(new ResultStatus(message, result));
        item.setErrorDetail(new ErrorDetail(message, code));
        return item;
    }

    /**
     * Exceptions go through toErrorResult, giving severity 2 and the exception's code or 2999.
     */
    private ItemResult toResult(Exception e) {
        Tupple<ResultStatus, ErrorDetail> error = toErrorResult(e);
        ItemResult item = new ItemResult();
        item.setStatus(error.getValue1());
        item.setErrorDetail(error.getValue2());
        return item;
    }

    private SigningProperties signingProperties(SignTask task, KeyCertInfo key, SignatureType type) {
        // Built fresh for every item; data is attached only when the task's flag exists and is
        // true, and time-stamping properties are added only for types that carry a time stamp.
        SigningProperties properties = new SigningProperties();
        properties.setKeyCertInfo(key);
        properties.setPublicProvider(publicProvider);
        properties.setLocalStore(settings.getLocalStore());
        properties.setProxyProperties(settings.getProxyProperties());
        properties.setSignatureType(type);
        properties.setDataAttach(task.getFlag() != null && task.getFlag().getValue());
        if (type.hasTimestamp()) {
            properties.setTimeStampingProperties(timeStampingProperties(key));
        }
        return properties;
    }

    /**
     * An error recorded by reportError wins; otherwise the messageKeys[39] message with code 2013.
     * Both get severity 2.
     */
    private ItemResult noKeyResult() {
        return lastError != null
                ? toResult(2, lastError.getMessage(), lastError.getCode())
                : toResult(2, MessageManagerLib.getMessage(messageKeys[39]), 2013);
    }

    private static InputData source(InputUri uri, BinaryData data)
            throws URISyntaxException {
        // A URI wins over inline bytes; with neither, data.getBytes fails.
        return uri != null ? new InputData(uri.getLocation()) : new InputData(data.getBytes());
    }

    /** Writes what the sink got into the item's bytes, when the item asked for bytes. */
    private static void fill(BinaryData data, OutputData sink) {
        if (data != null) {
            data.setBytes(sink.toBytes());
        }
    }

    private static OutputData sink(InputUri uri) throws URISyntaxException {
        // Without a URI the output is collected in memory for fill to copy.
        return uri != null ? new OutputData(uri.getLocation()) : new OutputData();
    }

    /**
     * Signs the data read for one document (SigningProcessor: the node's data) with the given properties, as
     * sign() signs a request: the signature goes where the request's output says, the outcome into its result.
     * True unless the adapter failed (result 3) or the data could not be read.
     */
    protected boolean signData(SignRequest request, DataContainer data,
            SigningProperties properties, SigningAdapter adapter) {
        try {
            OutputDocument output = request.getOutput();
            // A file-backed container is read from its file; otherwise its in-memory content is
            // used.
            InputData input = data.getFile() != null ? new InputData(data.getFile().toURI()) : new InputData(data.getContent());
            OutputData sink = sink(output.getUri());
            SigningResultWrapper wrapper = adapter.createSignature(input, sink, properties);
            fill(output.getData(), sink);
            request.setResult(toResult(wrapper.getResult(), wrapper.getFailMessage(), wrapper.getFailCode()));
            if (output.getUri() != null) {
                request.getResult().setFileName(new TextValue(output.getUri().getValue()));
            }
            return wrapper.getResult() != 3;
        } catch (Exception e) {
            request.setResult(toResult(e));
            return false;
        }
    }

    /** Signs every document, attachment and signature request, then the parallel and counter signatures, of one task. */
    private void sign(SignTask task, KeyCertInfo key, IPasswordHandler handler) {
        // One adapter per task, built on the password container for the handler, signs all of the
        // task's items.
        SigningAdapter adapter = new SigningAdapter(PasswordContainer.getInstance(handler));
        SignatureType type = toSignatureType(task.getProfile() == null ? null : task.getProfile().getValue());
        // Requests, attachments and signatures are handled alike, in that order.
        SignRequest[][] groups = { task.getRequests(), task.getAttachments(), task.getSignatures() };
        for (int g = 0; g < groups.length; g++) {
            for (int i = 0; i < groups[g].length; i++) {
                SignRequest request = groups[g][i];
                // Without a key nothing is signed; each item records noKeyResult and the loop
                // continues.
                if (key == null) {
                    request.setResult(noKeyResult());
                    continue;
                }
                try {
                    InputDocument input = request.getInput();
                    OutputDocument output = request.getOutput();
                    SigningResultWrapper wrapper;
                    // When both sides are locations the adapter works from one location to the
                    // other; otherwise input and output go through InputData and OutputData, and
                    // fill copies the bytes back for inline outputs.
                    if (input.getInputUri() != null && output.getUri() != null) {
                        wrapper = adapter.createSignature(input.getInputUri().getLocation(), output.getUri().getLocation(),
                                signingProperties(task, key, type));
                    } else {
                        OutputData sink = sink(output.getUri());
                        wrapper = adapter.createSignature(source(input.getInputUri(), input.getData()), sink,
                                signingProperties(task, key, type));
                        fill(output.getData(), sink);
                    }
                    request.setResult(toResult(wrapper.getResult(), wrapper.getFailMessage(), wrapper.getFailCode()));
                    if (output.getUri() != null) {
                        request.getResult().setFileName(new TextValue(output.getUri().getValue()));
                    }
                } catch (Exception e) {
                    // A failure affects only this item; the remaining items still run.
                    request.setResult(toResult(e));
                }
            }
        }
        ParallelSignature[] parallel = task.getParallelSignatures();
        for (int i = 0; i < parallel.length; i++) {
            if (key == null) {
                parallel[i].setResult(noKeyResult());
                continue;
            }
            try {
                ParallelInputs inputs = parallel[i].getInputs();
                InputData data;
                InputData previous = null;
                // With a previous signature both the new data and the earlier signature are read;
                // otherwise only the single input.
                if (inputs.getInputWithPrevious() != null) {
                    InputWithPrevious in = inputs.getInputWithPrevious();
                    data = source(in.getUri(), in.getContent());
                    previous = source(in.getPrevious().getUri(), in.getPrevious().getContent());
                } else {
                    data = source(inputs.getSingleInput().getUri(), inputs.getSingleInput().getContent());
                }
                ParallelSettings out = parallel[i].getSettings();
                OutputData sink = sink(out.getUri());
                SigningResultWrapper wrapper = adapter.createParallelSignature(data, previous, sink,
                        signingProperties(task, key, type));
                fill(out.getContent(), sink);
                parallel[i].setResult(toResult(wrapper.getResult(), wrapper.getFailMessage(), wrapper.getFailCode()));
            } catch (Exception e) {
                parallel[i].setResult(toResult(e));
            }
        }
        CounterSignature[] counter = task.getCounterSignatures();
        for (int i = 0; i < counter.length; i++) {
            if (key == null) {
                counter[i].setResult(noKeyResult());
                continue;
            }
            try {
                // the input points at the signature to countersign: file#signature id
                URI signature = counter[i].getInput().getUri().getLocation();
                // Trace: "file:/a/doc.xml#sig1" is read as "file:/a/doc.xml", because the null
                // fragment drops "#sig1", and "sig1" tells the adapter which signature to
                // countersign.
                InputData source = new InputData(new URI(signature.getScheme(), signature.getSchemeSpecificPart(), null));
                OutputData sink = sink(counter[i].getSettings().getUri());
                SigningResultWrapper wrapper = adapter.createCounterSignature(source, sink, signature.getFragment(),
                        signingProperties(task, key, type));
                counter[i].setResult(toResult(wrapper.getResult(), wrapper.getFailMessage(), wrapper.getFailCode()));
            } catch (Exception e) {
                counter[i].setResult(toResult(e));
            }
        }
        KeyedTask[] keyed = task.getKeyedTasks();
        for (int i = 0; i < keyed.length; i++) {
            if (key == null) {
                keyed[i].setStatus(noKeyResult());
                continue;
            }
            try {
                // signed as a request is: the source (plain, or with its keys) to the target
                SourceChoice choice = keyed[i].getSource();
                // A plain source wins over the keyed one.
                InputData data = choice.getPlain() != null ? source(choice.getPlain().getLocation(), choice.getPlain().getData())
                        : source(choice.getKeyed().getLocation(), choice.getKeyed().getData());
                OutputData sink = sink(keyed[i].getTarget().getLocation());
                SigningResultWrapper wrapper = adapter.createSignature(data, sink, signingProperties(task, key, type));
                fill(keyed[i].getTarget().getData(), sink);
                keyed[i].setStatus(toResult(wrapper.getResult(), wrapper.getFailMessage(), wrapper.getFailCode()));
            } catch (Exception e) {
                keyed[i].setStatus(toResult(e));
            }
        }
        TreeTask[] tree = task.getTreeTasks();
        for (int i = 0; i < tree.length; i++) {
            if (key == null) {
                tree[i].setStatus(noKeyResult());
                continue;
            }
            try {
                // as a counter-signature: the source points at a signature in the tree, file#signature id
                URI signature = tree[i].getSource().getLocation().getLocation();
                // Same split as for counter-signatures: the location without fragment is read, and
                // the fragment names the signature.
                InputData source = new InputData(new URI(signature.getScheme(), signature.getSchemeSpecificPart(), null));
                SigningResultWrapper wrapper = adapter.createCounterSignature(source, sink(tree[i].getTarget().getLocation()),
                        signature.getFragment(), signingProperties(task, key, type));
                tree[i].setStatus(toResult(wrapper.getResult(), wrapper.getFailMessage(), wrapper.getFailCode()));
            } catch (Exception e) {
                tree[i].setStatus(toResult(e));
            }
        }
    }

    /** Encrypts each item of the group for the group's certificates; the item gets its status. */
    private void encrypt(SignatureGroup group, IPasswordHandler handler) {
        // Each item is encrypted for all of the group's certificates; recipients are rebuilt from
        // the certificate bytes and a new adapter is created for every item, and any failure goes
        // through toErrorResult.
        for (SignatureItem item : group.getItems()) {
            Tupple<ResultStatus, ErrorDetail> result;
            try {
                ArrayList<KeyCertInfo> recipients = new ArrayList<KeyCertInfo>();
                for (KeyCertEntry entry : group.getKeys().getEntries()) {
                    KeyCertInfo recipient = new KeyCertInfo();
                    // Only the certificate bytes are set on each recipient.
                    recipient.setCert(entry.getData().getBytes());
                    recipients.add(recipient);
                }
                EncryptingProperties properties = new EncryptingProperties();
                properties.setPublicProvider(publicProvider);
                properties.setRecipientKeyCertInfos(recipients);
                OutputData sink = sink(item.getTarget().getUri());
                EncryptingResultWrapper wrapper = new EncryptingAdapter(properties, PasswordContainer.getInstance(handler))
                        .encryptStream(source(item.getSource().getUri(), item.getSource().getData()), sink);
                fill(item.getTarget().getData(), sink);
                result = toEncryptResult(wrapper, true);
            } catch (Exception e) {
                result = toErrorResult(e);
            }
            item.setStatus(result.getValue1());
            item.setErrorDetail(result.getValue2());
        }
    }

    /** Decrypts each item of the target with the given key (data items through temporary files); the item gets its status. */
    private void decrypt(SignTarget target, KeyCertInfo key, IPasswordHandler handler) {
        // A missing key gives every item noKeyResult's status and detail.
        for (SignTargetItem item : target.getItems()) {
            Tupple<ResultStatus, ErrorDetail> result;
            try {
                if (key == null) {
                    ItemResult none = noKeyResult();
                    result = new Tupple<ResultStatus, ErrorDetail>(none.getStatus(), none.getErrorDetail());
                } else {
                    EncryptingProperties properties = new EncryptingProperties();
                    properties.setPublicProvider(publicProvider);
                    properties.setRecipientKeyCertInfos(new ArrayList<KeyCertInfo>(Arrays.asList(key)));
                    // Inline source bytes are written to a temporary file first, because the
                    // adapter's decrypt takes a source and a target URI.
                    File input = item.getSource().getUri() != null ? new File(item.getSource().getUri().getLocation())
                            : Files.write(Files.createTempFile(null, null), item.getSource().getData().getBytes()).toFile();
                    File output = null;
                    try {
                        // An inline target is decrypted into a temporary file and then read back
                        // into its data.
                        output = item.getTarget().getUri() != null ? new File(item.getTarget().getUri().getLocation())
                                : Files.createTempFile(null, null).toFile();
                        EncryptingResultWrapper wrapper = new EncryptingAdapter(properties, PasswordContainer.getInstance(handler))
                                .decrypt(input.toURI(), output.toURI());
                        if (item.getTarget().getData() != null) {
                            item.getTarget().getData().setBytes(Files.readAllBytes(output.toPath()));
                        }
                        result = toEncryptResult(wrapper, false);
                    } finally {
                        // Temporary files are deleted whatever happens; files at item locations
                        // are left in place.
                        if (item.getSource().getUri() == null) {
                            input.delete();
                        }
                        if (output != null && item.getTarget().getUri() == null) {
                            output.delete();
                        }
                    }
                }
            } catch (Exception e) {
                result = toErrorResult(e);
            }
            item.setStatus(result.getValue1());
            item.setErrorDetail(result.getValue2());
        }
    }

    private void verify(SignatureEntry[] entries, IPasswordHandler handler) {
        // One adapter per call; every element gets a new SignatureResult, so no result is shared.
        VerifyingAdapter adapter = new VerifyingAdapter(PasswordContainer.getInstance(handler));
        for (int i = 0; i < entries.length; i++) {
            InputWrapper input = entries[i].getInput();
            SignatureElement[] elements = entries[i].getElements();
            for (int j = 0; j < elements.length; j++) {
                SignatureResult result = new SignatureResult();
                try {
                    // Elements that ask for a time stamp are time-stamped, not verified, and get
                    // severity 0 with no status text.
                    if (elements[j].getTimestamp() != null) {
                        timeStamp(input, elements[j].getTimestamp(), handler);
                        result.setStatus(new ResultStatus(null, 0));
                    } else {
                        VerifyingProperties properties = new VerifyingProperties();
                        properties.setLocalStore(settings.getLocalStore());
                        properties.setProxyProperties(settings.getProxyProperties());
                        // Inline input is written to a temporary file that is deleted right after
                        // verification.
                        File temp = input.getUri() == null
                                ? Files.write(Files.createTempFile(null, null), input.getData().getBytes()).toFile() : null;
                        VerifyingResultWrapper wrapper;
                        try {
                            wrapper = adapter.verifyData(temp != null ? temp.toURI() : input.getUri().getLocation(), properties);
                        } finally {
                            if (temp != null) {
                                temp.delete();
                            }
                        }
                        Tupple<ResultStatus, ErrorDetail> status = resolveStatus(adapter, wrapper);
                        // buildReportWithName does not read its SignerInfo argument, so null is
                        // passed; the signer name comes from the wrapper's signing certificate.
                        result = buildReportWithName(elements[j], null, wrapper, status, signerName(wrapper));
                    }
                } catch (Exception e) {
                    // A failure fills the fresh result with toErrorResult's pair; no report parts
                    // are added.
                    Tupple<ResultStatus, ErrorDetail> error = toErrorResult(e);
                    result.setStatus(error.getValue1());
                    result.setErrorDetail(error.getValue2());
                }
                elements[j].setResult(result);
            }
        }
    }

    private static String signerName(VerifyingResultWrapper wrapper) {
        // null when the wrapper has no signing certificate or its subject cannot be rendered.
        Certificate certificate = wrapper.getSigningCertificate();
        if (certificate == null) {
            return null;
        }
        try {
            return NameFormat.getRFC2253(certificate.getInfo().getSubject());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Time-stamps the signed document; the token goes into the element's time stamp data, or to its time stamp
     * location when no data is set. The request goes
     * through the engine's time-stamp client as 005's TimeStampingAdapter.signData sends it (digest of the
     * data by the properties' algorithm, the TSA's token DER-encoded).
     */
    private void timeStamp(InputWrapper input, SignatureTimestamp timestamp,
            IPasswordHandler handler) throws Exception {
        // Properties come from the settings with no key; the handler's password container is
        // passed to the client.
        TimeStampingProperties properties = timeStampingProperties(null);
        TimeStampClient client = new TimeStampClient(properties, PasswordContainer.getInstance(handler));
        // A location input is read from there; inline data is used as it is.
        byte[] data = input.getUri() != null ? DataReader.readData(input.getUri().getLocation())
                : input.getData().getBytes();
        // The data is hashed with the properties' digest algorithm, and the same algorithm is
        // named in the request.
        ContentInfo token = client.requestTimeStamp(
                publicProvider.hashMessage(data, properties.getDigestAlgorithm()), properties.getDigestAlgorithm());
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        token.encode(encoded);
        // Inline time-stamp data wins over the location; the location's stream is closed even when
        // writing fails.
        if (timestamp.getData() != null) {
            timestamp.getData().setBytes(encoded.toByteArray());
        } else {
            OutputStream output = new DataSink(timestamp.getUri().getLocation()).openOutput();
            try {
                output.write(encoded.toByteArray());
            } finally {
                output.close();
            }
        }
    }
}
