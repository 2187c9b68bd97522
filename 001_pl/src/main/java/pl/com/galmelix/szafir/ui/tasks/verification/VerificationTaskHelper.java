/*
 * Static helpers for the signature verification task: they fill the VerifyingProperties passed to
 * the crypto library, and they build localized texts, mostly HTML, for progress steps, signature
 * details and verification results. getVerifyingProperties builds the part that depends only on
 * the task and the active profile. updateVerifyingProperties then overwrites the per-signature
 * fields on that same object for the signature the VerificationTaskIterator points at: local
 * store, target signature type, verifying date or timestamp id, and data locations of references.
 * The text methods take patterns from ResourceManager and fill them with MessageFormat. Unexpected
 * statuses or step codes end in IllegalArgumentException.
 */
package pl.com.galmelix.szafir.ui.tasks.verification;

import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.ProfileView;
import pl.com.galmelix.szafir.resources.KeysOfVerificationStatus;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.TimeSource;
import pl.com.galmelix.szafir.tasks.VerificationTOSStatus;
import pl.com.galmelix.szafir.tasks.VerificationTask;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.szafir.ui.tasks.TaskHelper;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.HTMLAttributes;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLFontAttributes;
import pl.com.galmelix.util.html.HTMLSizeAttributes;
import pl.com.galmelix.util.html.HTMLTableAttributes;

/**
 * Klasa zawierajaca pomocnicze metody statyczne używane w czasie weryfikacji.
 */
public class VerificationTaskHelper {

    /** Etykieta kroku: Weryfikacja podpisu */
    private static final String BDL_STEP_VERIFYING = "step.verifying";
    /** Etykieta kroku: Znakowanie czasem */
    private static final String BDL_STEP_TIMESTAMPING = "step.timestamping";
    /** Etykieta kroku: Weryfikacja ścieżki certyfikatów */
    private static final String BDL_STEP_VERIFYING_CHAIN = "step.verifyingChain";

    /**
     * Konstruktor
     */
    private VerificationTaskHelper() {
    }

    /**
     * Zwraca obiekt VerifyingProperties dla zadania weryfikacji
     * @param task Zadanie
     * @param keyForTS Certyfikat i klucz
     * @return VerifyingProperties
     */
    public static VerifyingProperties getVerifyingProperties(VerificationTask task, KeyCertInfo keyForTS) {
        VerifyingProperties result;

        result = new VerifyingProperties();
        // The profile is read on each call, but only the timestamping branch below uses it.
        ProfileView profile = ConfigManager.getInstance().getActiveProfileView();

        // AKTUALIZACJA PROPERTIS

        result.setTimeStampId(null);
        // Revocation data embedded in the signature is not used; updateVerifyingProperties sets
        // the same flag to false again for each signature.
        result.setVerifyWithInternalRevocationValues(false);

        // Properties dla TimeStamping
        if (task.isTimeStampingProcess()) {
            // Built only when the task asks for timestamping; otherwise the result carries no
            // TimeStampingProperties at all.
            TimeStampingProperties tsProp = new TimeStampingProperties();
            tsProp.setTimeStampHost(profile.getTimeStampingProperties().getServiceURL());
            tsProp.setPolicy(profile.getTimeStampingProperties().getPolicy());

            tsProp.setPublicProvider(CryptoHelper.getPublicProvider());

            // keyForTS is stored as given, without checks, together with the authorisation flag.
            tsProp.setKeyCertInfo(keyForTS);
            tsProp.setAuthorisation(true);

            // algorytm skrótu dla znakowania czasem
            if(ConfigManager.DEFAULT_DIGEST_ALGORITHM_FOR_TS != null)
                tsProp.setDigestAlgorithm(ConfigManager.DEFAULT_DIGEST_ALGORITHM_FOR_TS);

            result.setTimeStampingProperties(tsProp);
        }

        // The CRL flag comes from the task settings and is set whether or not timestamping is on.
        result.setVerifyOnCRL(task.getSettings().isVerifyOnCRL());

        return result;
    }

    /**
     * Uaktualnia istniejący obiekt VerifyingProperties o dane bieżącego podpisu
     * @param properties Uaktualniany obiekt VerifyingProperties
     * @param taskIterator Iterator zadania weryfikacji
     * @throws URISyntaxException URISyntaxException
     */
    public static void updateVerifyingProperties(VerifyingProperties properties, VerificationTaskIterator taskIterator) throws URISyntaxException {
        // The local store is taken from ConfigManager again on every call, not kept from the
        // previous signature.
        properties.setLocalStore(ConfigManager.getInstance().getLocalStore());

        //weryfikacja sygnatury
        VerificationTaskObjectSignature objectSignature = taskIterator.getObjectSignature();
        // Signature at the iterator's current position; all later fields are derived from it.
        SignatureWrapper signature = objectSignature.getSignature();

        // AKTUALIZACJA PROPERTIS
        properties.setVerifyWithInternalRevocationValues(false);
        properties.setNewSignatureType(objectSignature.getTargetSignatureType());

        // The time source picks one of two exclusive modes. TIMESTAMP verifies at the signature's
        // own timestamp, given by its id, and clears the date. Any other source verifies at an
        // explicit date and clears the id. Both fields are written each time so nothing carries
        // over from the previous signature. The TIMESTAMP case needs the signature to have a
        // timestamp, because getSignatureTimeStamp() is dereferenced.
        if (objectSignature.getTimeSource().equals(TimeSource.TIMESTAMP)) {
            properties.setVerifyingDate(null);
            properties.setTimeStampId(signature.getSignatureTimeStamp().getTimeStampId());
        } else {
            properties.setVerifyingDate(objectSignature.getTimeForVerification());
            properties.setTimeStampId(null);
        }
        // Enveloped signature: each reference's data location is looked up in the enveloped
        // attachment map by its data key, so every key must be present there. The early return
        // skips the detached-data handling below.
        if (signature.isEnveloped()) {
            List<ReferenceWrapper> referenceWrappers = signature.getReferenceWrappers();
            for (ReferenceWrapper referenceWrapper : referenceWrappers) {
                ResourceIdentifier r = objectSignature.getEnvelopedAttachmentMap().get(referenceWrapper.getDataKey());
                referenceWrapper.setDataLocation(r.toURI());
            }
            properties.setReferenceWrappers(referenceWrappers);
            return;
        }

        // Default for all other signatures; when the data is inside the signature, nothing further
        // changes.
        properties.setReferenceWrappers(signature.getReferenceWrappers());

        // Detached data: the reference locations must point at the external files, and the rule
        // depends on the format.
        if (!TaskHelper.isDataInside(signature)) {
            // PKCS#7 and TIMESTAMP_P7 use only the first reference, which is pointed at the single
            // signed-data resource; the list must not be empty.
            if (signature.isPKCS7() || signature.getSignatureType() == SignatureType.TIMESTAMP_P7) {
                List<ReferenceWrapper> referenceWrappers = signature.getReferenceWrappers();
                referenceWrappers.get(0).setDataLocation(objectSignature.getDataForSign().toURI());
                properties.setReferenceWrappers(referenceWrappers);
            } else if (signature.isXAdES()) {	// XAdES
                List<ReferenceWrapper> referenceWrappers = signature.getReferenceWrappers();
                // XAdES with several references resolves each one through the data-for-sign map by
                // data key. With exactly one reference it uses the single data-for-sign resource,
                // like PKCS#7.
                if (referenceWrappers.size() > 1) {
                    for (ReferenceWrapper referenceWrapper : referenceWrappers) {
                        ResourceIdentifier r = objectSignature.getDataForSignMap().get(referenceWrapper.getDataKey());
                        referenceWrapper.setDataLocation(r.toURI());
                    }
                } else {
                    referenceWrappers.get(0).setDataLocation(objectSignature.getDataForSign().toURI());
                }
                properties.setReferenceWrappers(referenceWrappers);
            } else {
                // Any other detached format is rejected, after the reference list has already been
                // set on properties.
                throw new IllegalArgumentException("Błędny format podpisu.");
            }
        }
    }

    /**
     * Zwraca opis bieżącego kroku operacji
     * @param taskObjectName Nazwa pliku weryfikowanego
     * @param taskIterator Iterator zadania weryfikacji
     * @return Opis bieżącego kroku operacji
     */
    public static String getStepDescription(String taskObjectName, VerificationTaskIterator taskIterator) {
        String msg;

        // The pattern gets four values, with indices shifted to be 1-based. Example: object index
        // 0 of 3 and signature index 2 of 5 give 1, 3, 3, 5.
        msg = ResourceManager.getString(VerificationTaskHelper.class, "stepDescription");
        msg = MessageFormat.format(
                msg,
                taskIterator.getObjectIndex() + 1,
                taskIterator.getObjectCount(),
                taskIterator.getSignatureIndex() + 1,
                taskIterator.getSignatureCount());

        // The counter line and the file name are separated by a line break in the HTML result.
        HTMLBuilder builder = new HTMLBuilder();
        builder.addText(msg);
        builder.addBR();
        builder.addText(taskObjectName);

        return builder.toHTMLString();
    }

    /**
     * Zwraca informacje o podpisie
     * @param objectSignature Historia podpisu
     * @param width Szerokość tabeli
     * @return Informacje o podpisie (w html)
     */
    public static String getSignatureInfo(VerificationTaskObjectSignature objectSignature, int width) {
        SignatureWrapper signature = objectSignature.getSignature();
        String labelNo1;
        String labelNo2;
        String labelNo3;

        // SEAL usage selects the "b" label set and any other usage the "a" set.
        // getSigningCertificate() must not be null, since it is dereferenced first.
        CertificateUsage certificateUsage = objectSignature.getSigningCertificate().getCertUsage();
        if (certificateUsage != null && certificateUsage == CertificateUsage.SEAL) {
            labelNo1 = ResourceManager.getString(VerificationTaskHelper.class, "signatureInfo.label.1b");
            labelNo2 = ResourceManager.getString(VerificationTaskHelper.class, "signatureInfo.label.2b");
            labelNo3 = ResourceManager.getString(VerificationTaskHelper.class, "signatureInfo.label.3b");
        } else {
            labelNo1 = ResourceManager.getString(VerificationTaskHelper.class, "signatureInfo.label.1a");
            labelNo2 = ResourceManager.getString(VerificationTaskHelper.class, "signatureInfo.label.2a");
            labelNo3 = ResourceManager.getString(VerificationTaskHelper.class, "signatureInfo.label.3a");
        }

        HTMLBuilder builder = new HTMLBuilder();
        // A table of five rows, each with a bold label, a colon cell and a value; width is passed
        // as a string attribute.
        builder.openTABLE(new HTMLTableAttributes(Integer.toString(width), null));

        builder.openTR();
        builder.openTD(new HTMLSizeAttributes(100));
        builder.addText(labelNo1, HTMLAttributes.TEXT_BOLD);
        builder.closeTD();
        builder.addTD(":");
        // Shows the signature file's name together with its fragment part, taken from the
        // signature file's resource identifier.
        builder.addTD(ResourceIdentifier.toResource(signature.getSignatureFile()).getNameAndFragment());
        builder.closeTR();

        builder.openTR();
        builder.addTD(labelNo2, HTMLAttributes.TEXT_BOLD);
        builder.addTD(":");
        builder.addTD(signature.getCertificateSubject());
        builder.closeTR();

        builder.openTR();
        builder.addTD(labelNo3, HTMLAttributes.TEXT_BOLD);
        builder.addTD(":");
        // A missing signing time is shown as "-", not as an empty cell.
        if (signature.getSigningTime() != null) {
            builder.addTD(DateTimeHelper.toString(signature.getSigningTime(), "yyyy-MM-dd HH:mm:ss"));
        } else {
            builder.addTD("-");
        }
        builder.closeTR();

        builder.openTR();
        builder.addTD(ResourceManager.getString(VerificationTaskHelper.class, "signatureInfo.label.4"), HTMLAttributes.TEXT_BOLD);
        builder.addTD(":");
        // Shows the time only when there is a timestamp and it has a time; otherwise a localized
        // placeholder.
        if (signature.getSignatureTimeStamp() != null && signature.getSignatureTimeStamp().getTimeStampTime() != null) {
            builder.addTD(DateTimeHelper.toString(signature.getSignatureTimeStamp().getTimeStampTime(), "yyyy-MM-dd HH:mm:ss"));
        } else {
            builder.addTD(ResourceManager.getString(VerificationTaskHelper.class, "signatureInfo.value.1"));
        }
        builder.closeTR();

        builder.openTR();
        builder.addTD(ResourceManager.getString(VerificationTaskHelper.class, "signatureInfo.label.5"), HTMLAttributes.TEXT_BOLD);
        builder.addTD(":");
        // Data held inside the signature gets a fixed localized text; detached data shows the data
        // file's name.
        if (TaskHelper.isDataInside(signature)) {
            builder.addTD(ResourceManager.getString(VerificationTaskHelper.class, "signatureInfo.value.2"));
        } else {
            builder.addTD(TaskHelper.getDataFileName(signature));
        }
        builder.closeTR();

        builder.closeTABLE();

        return builder.toHTMLString();
    }

    /**
     * Zwraca opis pojedynczego kroku weryfikacji
     * @param action Id kroku
     * @param file Nazwa pliku lub URL
     * @param cert Nazwa certyfikatu
     * @return Zwraca opis pojedynczego kroku weryfikacji
     */
    public static String getStepInfo(int action, String file, String cert) {
        String result = null;

        // Only action codes 0 (timestamping), 3 (verifying) and 4 (chain verification) are
        // accepted. Codes 0 and 3 fill the pattern with file, and 4 fills it with cert, so the
        // unused argument may be anything. Any other code throws IllegalArgumentException without
        // a message.
        switch (action) {
            case 0: {
                result = MessageFormat.format(ResourceManager.getString(VerificationTaskHelper.class, BDL_STEP_TIMESTAMPING), file);
                break;
            }
            case 3: {
                result = MessageFormat.format(ResourceManager.getString(VerificationTaskHelper.class, BDL_STEP_VERIFYING), file);
                break;
            }
            case 4: {
                result = MessageFormat.format(ResourceManager.getString(VerificationTaskHelper.class, BDL_STEP_VERIFYING_CHAIN), cert);
                break;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }

        return result;
    }

    /**
     * Zwraca opis otrzymanego statusu weryfikacji
     * @param status Status weryfikacji
     * @param seal Dotyczy pieczęci: true - tak, false - nie
     * @return Zwraca opis otrzymanego statusu weryfikacji
     */
    public static String getStatusDescription(VerificationTOSStatus status, boolean seal) {
        // Delegates with a null cause, so NEGATIVELY_VERIFIED, INCOMPLETELY_VERIFIED and ERROR
        // reach assertNotEmpty with null; NONE and SKIP need no cause.
        return getStatusDescription(status, seal, null);
    }

    /**
     * Zwraca opis otrzymanego statusu weryfikacji
     * @param status Status weryfikacji
     * @param seal Dotyczy pieczęci: true - tak, false - nie
     * @param errorCause Przyczyna błędu
     * @return Zwraca opis otrzymanego statusu weryfikacji
     */
    public static String getStatusDescription(VerificationTOSStatus status, boolean seal, String errorCause) {
        String result = null;

        // seal switches between the _4_SEAL key family and the plain one. The three failure
        // statuses require a non-empty errorCause, which fills the pattern's first argument.
        // CORRECTLY_VERIFIED is not handled here and falls to the exception; the seven-argument
        // overload covers it.
        if (VerificationTOSStatus.NONE.equals(status)) {
            result = ResourceManager.getString(seal ? "VERIFICATION_STATUS_DESCRIPTION_4_SEAL.NONE" : "VERIFICATION_STATUS_DESCRIPTION.NONE");
        } else if (VerificationTOSStatus.NEGATIVELY_VERIFIED.equals(status)) {
            ParameterValidator.assertNotEmpty("errorCause", errorCause);
            result = MessageFormat.format(ResourceManager.getString(seal ? "VERIFICATION_STATUS_DESCRIPTION_4_SEAL.NEGATIVELY_VERIFIED" : "VERIFICATION_STATUS_DESCRIPTION.NEGATIVELY_VERIFIED"), errorCause);
        } else if (VerificationTOSStatus.INCOMPLETELY_VERIFIED.equals(status)) {
            ParameterValidator.assertNotEmpty("errorCause", errorCause);
            result = MessageFormat.format(ResourceManager.getString(seal ? "VERIFICATION_STATUS_DESCRIPTION_4_SEAL.INCOMPLETELY_VERIFIED" : "VERIFICATION_STATUS_DESCRIPTION.INCOMPLETELY_VERIFIED"), errorCause);
        } else if (VerificationTOSStatus.SKIP.equals(status)) {
            result = ResourceManager.getString(seal ? "VERIFICATION_STATUS_DESCRIPTION_4_SEAL.SKIP" : "VERIFICATION_STATUS_DESCRIPTION.SKIP");
        } else if (VerificationTOSStatus.ERROR.equals(status)) {
            ParameterValidator.assertNotEmpty("errorCause", errorCause);
            result = MessageFormat.format(ResourceManager.getString(seal ? "VERIFICATION_STATUS_DESCRIPTION_4_SEAL.ERROR" : "VERIFICATION_STATUS_DESCRIPTION.ERROR"), errorCause);
        } else {
            throw new IllegalArgumentException("Status is wrong");
        }

        return result;
    }

    /**
     * Zwraca opis otrzymanego statusu weryfikacji
     * @param status Status weryfikacji
     * @param signatureType Typ podpisu
     * @param file Nazwa/url pliku podpisywanego
     * @param certType Typ certyfikatu podpisującego
     * @return Zwraca opis otrzymanego statusu weryfikacji
     */
    public static String getStatusDescription(VerificationTOSStatus status, SignatureType signatureType, String file, SupportedCertificateType certType, boolean seal, boolean signature, boolean qscd) {
        String result = null;
        String certTypeLabel;
        String signatureTypeLabel;
        boolean inversed;
        String[] verifiedTextTable;

        // Only CORRECTLY_VERIFIED is accepted; every other status throws.
        if (VerificationTOSStatus.CORRECTLY_VERIFIED.equals(status)) {

            // A signature or a seal gets the detailed text by certificate and signature form. With
            // both flags false, a generic text with fixed non-qualified labels is returned.
            if (signature || seal) {
                certTypeLabel = null;
                signatureTypeLabel = null;
                inversed = false;
                verifiedTextTable = null;

                // Uzupełnianie pomocniczych zmiennych
                switch (certType) {
                    // certType must not be null, since it is switched on. QUALIFIED is the only
                    // case that sets inversed, which later selects the inverse key tables. qscd
                    // decides between the qualified and the advanced label. Types without a case
                    // leave both labels null, which MessageFormat prints as "null".
                    case QUALIFIED:
                        inversed = true;
                        certTypeLabel = ResourceManager.getString(VerificationTaskHelper.class, "certType.Qualified");
                        
                        if (qscd) {
                        	signatureTypeLabel = seal ? ResourceManager.getString(VerificationTaskHelper.class, "sealType.Qualified") : ResourceManager.getString(VerificationTaskHelper.class, "signatureType.Qualified");                         
                        } else {
                        	signatureTypeLabel = seal ? ResourceManager.getString(VerificationTaskHelper.class, "sealType.Advanced") : ResourceManager.getString(VerificationTaskHelper.class, "signatureType.Advanced");
                        }
                        
                        break;
                    case NONQUALIFIED: {
                        certTypeLabel = ResourceManager.getString(VerificationTaskHelper.class, "certType.Nonqualified");
                        signatureTypeLabel = seal ? ResourceManager.getString(VerificationTaskHelper.class, "sealType.Nonqualified") : ResourceManager.getString(VerificationTaskHelper.class, "signatureType.Nonqualified");
                        break;
                    }
                    case NONQUALIFIED_OSOBISTY: {
                        certTypeLabel = ResourceManager.getString(VerificationTaskHelper.class, "certType.Nonqualified.IdentityCard");
                        signatureTypeLabel = seal ? ResourceManager.getString(VerificationTaskHelper.class, "sealType.Nonqualified.IdentityCard") : ResourceManager.getString(VerificationTaskHelper.class, "signatureType.Nonqualified.IdentityCard");
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // Ustalanie odpowiedniej tablicy z wartosciami odpowiedzi
                if (inversed) {
                    // Four tables: the seal or signature flag selects the family, and inversed
                    // selects the inverse variant.
                    verifiedTextTable = seal ? KeysOfVerificationStatus.positiveSealInverseStatus : KeysOfVerificationStatus.positiveSigInverseStatus;
                } else {
                    verifiedTextTable = seal ? KeysOfVerificationStatus.positiveSealStatus : KeysOfVerificationStatus.positiveSigStatus;
                }

                // The index follows the signature form: 3 for XAdES_A, 2 for XAdES_C, 1 for other
                // types with a timestamp, 0 otherwise. The two XAdES forms are tested before
                // hasTimestamp so they keep their own entries. Example: QUALIFIED certificate,
                // seal true, XAdES_C gives positiveSealInverseStatus[2]. Only the index-0 pattern
                // gets no file argument.
                if (SignatureType.XAdES_A == signatureType) { // XAdES_A
                    result = MessageFormat.format(ResourceManager.getString(verifiedTextTable[3]), signatureTypeLabel, certTypeLabel, file);
                } else if (SignatureType.XAdES_C == signatureType) { // XAdES_C
                    result = MessageFormat.format(ResourceManager.getString(verifiedTextTable[2]), signatureTypeLabel, certTypeLabel, file);
                } else if (signatureType.hasTimestamp()) { // E T
                    result = MessageFormat.format(ResourceManager.getString(verifiedTextTable[1]), signatureTypeLabel, certTypeLabel, file);
                } else { // Zwykłe podpisy
                    result = MessageFormat.format(ResourceManager.getString(verifiedTextTable[0]), signatureTypeLabel, certTypeLabel);
                }
            } else {
                // Fixed labels are used here regardless of certType, seal or qscd.
                result = MessageFormat.format(ResourceManager.getString("VERIFICATION_STATUS_DESCRIPTION.CORRECTLY_VERIFIED"),
                		ResourceManager.getString(VerificationTaskHelper.class, "signatureType.Nonqualified"),
               			ResourceManager.getString(VerificationTaskHelper.class, "certType.Nonqualified.IdentityCard") );
            }
        } else {
            throw new IllegalArgumentException("Status is wrong");
        }

        return result;

    }

    /**
     * Zwraca opis otrzymanego statusu weryfikacji dla podpisów czasowych
     * @param status Status weryfikacji
     * @param errorCause Przyczyna niepowodzenia
     * @return Zwraca opis otrzymanego statusu weryfikacji
     */
    public static String getStatusDescriptionForTS(VerificationTOSStatus status, String errorCause) {
        String result = null;

        // Like the two-argument status method, but it also accepts CORRECTLY_VERIFIED, has no seal
        // variant and reads timestamp-specific keys. Failure statuses need a non-empty errorCause.
        if (VerificationTOSStatus.CORRECTLY_VERIFIED.equals(status)) {
            result = ResourceManager.getString("VERIFICATION_TIMESTAMP_STATUS_DESCRIPTION.CORRECTLY_VERIFIED");
        } else if (VerificationTOSStatus.NONE.equals(status)) {
            result = ResourceManager.getString("VERIFICATION_TIMESTAMP_STATUS_DESCRIPTION.NONE");
        } else if (VerificationTOSStatus.NEGATIVELY_VERIFIED.equals(status)) {
            ParameterValidator.assertNotEmpty("errorCause", errorCause);
            result = MessageFormat.format(ResourceManager.getString("VERIFICATION_TIMESTAMP_STATUS_DESCRIPTION.NEGATIVELY_VERIFIED"), errorCause);
        } else if (VerificationTOSStatus.INCOMPLETELY_VERIFIED.equals(status)) {
            ParameterValidator.assertNotEmpty("errorCause", errorCause);
            result = MessageFormat.format(ResourceManager.getString("VERIFICATION_TIMESTAMP_STATUS_DESCRIPTION.INCOMPLETELY_VERIFIED"), errorCause);
        } else if (VerificationTOSStatus.SKIP.equals(status)) {
            result = ResourceManager.getString("VERIFICATION_TIMESTAMP_STATUS_DESCRIPTION.SKIP");
        } else if (VerificationTOSStatus.ERROR.equals(status)) {
            ParameterValidator.assertNotEmpty("errorCause", errorCause);
            result = MessageFormat.format(ResourceManager.getString("VERIFICATION_TIMESTAMP_STATUS_DESCRIPTION.ERROR"), errorCause);
        } else {
            throw new IllegalArgumentException("Status is wrong");
        }

        return result;
    }

    /**
     * Konwertuje podany tekst na format HTML
     * @param text Tekst
     * @param width Szerokość w pikselach
     * @return Tekst w formacie HTML
     */
    public static String toHTML(String text, int width) {
        HTMLBuilder builder = new HTMLBuilder();

        // A single-cell table of the given width, with the text in blue. The text goes in through
        // addHTML instead of addText, so it is passed as markup.
        builder.openTABLE(new HTMLTableAttributes(Integer.toString(width), null));
        builder.openTR();
        builder.openTD();
        builder.openFONT(new HTMLFontAttributes("blue"));
        builder.addHTML(text);
        builder.closeFONT();
        builder.closeTD();
        builder.closeTR();
        builder.closeTABLE();

        return builder.toHTMLString();
    }

    /**
     * Zwraca listę kluczy danych tych referencji, które nie są zawarte w podpisie.
     * @param attachmentMap Lista referencji
     * @return Listę kluczy bazowych załączników
     */
    public static List<String> getAttachmentKeyList(List<ReferenceWrapper> attachmentMap) {
        List<String> result = new ArrayList<>();

        // Keeps, in list order, the data keys of references whose isEnveloped() is false. An empty
        // list gives an empty result, and duplicate keys are kept.
        for (ReferenceWrapper referenceWrapper : attachmentMap) {
            if (!referenceWrapper.isEnveloped()) { // Dla sygnatury nie zawartej
                result.add(referenceWrapper.getDataKey());
            }
        }

        return result;
    }

    /**
     * Zwraca listę kluczy danych wszystkich referencji.
     * @param attachmentMap Lista referencji
     * @return Listę kluczy danych wszystkich referencji
     */
    public static List<String> getReferenceDataKeyKeyList(List<ReferenceWrapper> attachmentMap) {
        List<String> result = new ArrayList<>();

        // All data keys in list order, duplicates included; an empty list gives an empty result.
        for (ReferenceWrapper referenceWrapper : attachmentMap) {
            result.add(referenceWrapper.getDataKey());
        }

        return result;
    }

    /**
     * Sprawdza czy podany typ podpisu znajduje się w podanej tablicy typów podpisu
     * @param signatureTypeList Tablica typów podpisu
     * @param signatureType Sprawdzany typ podpisu
     * @return Wartosc typu boolean, true - jesli wartośc podanego typu zostala znaleziona. W przeciwnym przypadku false.
     */
    public static boolean contains(SignatureType[] signatureTypeList, SignatureType signatureType) {
        boolean result = false;

        // A null array yields false. Comparison is by identity (==), so a null signatureType
        // matches only a null element.
        for (int i = 0; !result && signatureTypeList != null && i < signatureTypeList.length; i++) {
            if (signatureType == signatureTypeList[i]) {
                result = true;
                break;
            }
        }

        return result;
    }
}
