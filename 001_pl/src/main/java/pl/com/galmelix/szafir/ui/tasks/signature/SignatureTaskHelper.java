/*
 * Static helpers for the signing step. getSigningProperties builds a fresh SigningProperties from
 * the task, the active profile (time-stamp service and signature policy) and global configuration.
 * One of the updateSigningProperties overloads is then called per processed object. It resets and
 * refills the PAdES graphic fields and the parallel/counter flags, which override the task-level
 * flags. The remaining methods produce localised texts: step descriptions as HTML with a 1-based
 * position, step info for signing or time-stamping, and status descriptions. Each accepts only
 * certain status values and throws IllegalArgumentException otherwise.
 */
package pl.com.galmelix.szafir.ui.tasks.signature;

import com.lowagie.text.Rectangle;

import java.awt.Color;
import java.text.MessageFormat;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SignaturePolicyProperties;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.ProfileView;
import pl.com.galmelix.szafir.config.SignaturePropertiesView;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.SignatureTOStatus;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.viewer.pdf.PDFGfxInfo;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.swing.SwingHelper;

public class SignatureTaskHelper 
{
    /**
     * Resource keys for the step texts built by getStepInfo.
     */
    private static final String BDL_STEP_SIGNING       = "step.signing";
    private static final String BDL_STEP_TIMESTAMPING  = "step.timestamping";

    /**
     * Private constructor; the class only offers static methods.
     */
    private SignatureTaskHelper()
    {
    }
    
    /**
     * Buduje obiekt konfiguracji do wykonania operacji podpisu.
     */
    public static SigningProperties getSigningProperties(SignatureTask task, 
        KeyCertInfo keyForSig, KeyCertInfo keyForTS)
    {
        // A new object is built on each call, so changes made later by updateSigningProperties do
        // not affect other calls.
        SigningProperties result = new SigningProperties();

        // The profile is read once and used for both the time-stamp section and the policy
        // section.
        ProfileView profile = ConfigManager.getInstance().getActiveProfileView();

        result.setPublicProvider(CryptoHelper.getPublicProvider());
        result.setKeyCertInfo(keyForSig);
        result.setLocalStore(ConfigManager.getInstance().getLocalStore());
        result.setSignatureType(task.getFormat());
        // isDataInside controls whether the signed data is attached to the signature.
        result.setDataAttach(task.isDataInside());

        SignatureType signatureType = task.getFormat();

        // The time-stamping block is built only when the format includes a timestamp; otherwise
        // the time-stamping properties are never set.
        if (isSignatureWithTS(signatureType))
        {
            TimeStampingProperties tsProp = new TimeStampingProperties();

            tsProp.setTimeStampHost(profile.getTimeStampingProperties().getServiceURL());
            tsProp.setPolicy(profile.getTimeStampingProperties().getPolicy());
            tsProp.setPublicProvider(CryptoHelper.getPublicProvider());
            tsProp.setKeyCertInfo(keyForTS);
            // Authorisation is always requested for the time-stamp service.
            tsProp.setAuthorisation(true);

            // The digest algorithm is set only when the configured default is non-null; otherwise
            // TimeStampingProperties keeps its own default.
            if (ConfigManager.DEFAULT_DIGEST_ALGORITHM_FOR_TS != null)
                tsProp.setDigestAlgorithm(ConfigManager.DEFAULT_DIGEST_ALGORITHM_FOR_TS);

            result.setTimeStampingProperties(tsProp);
        }

        result.setCounterSignature(task.isCounterSignature());
        // These are task-level values; updateSigningProperties replaces them per object.
        result.setParallelSignature(task.isMultipleSignature());

        // Base64 encoding is the inverse of the XML flag: isDataAsXML false gives encodeToBase64
        // true.
        result.setEncodeToBase64(!task.isDataAsXML());
        result.setEDeklaracja(task.isEDeklaracje());

        // Enveloped is only ever switched on here; when the task is not enveloped, the object's
        // default is left as is.
        if (task.isEnvelopedSignature())
            result.setEnveloped(true);

        result.setCommitmentType(task.getCommitmentType());

        // profil
        SignaturePropertiesView signatureProp = profile.getSignatureProperties();

        // A policy is attached only when the profile has a non-empty policy ID. Its digest
        // algorithm is fixed to SHA1, with the configured policy file hash as the value.
        if (!StringUtil.isEmpty(signatureProp.getPolicyID()) &&
            !StringUtil.isEmpty(signatureProp.getPolicyID()))
        {
            SignaturePolicyProperties policyProp = new SignaturePolicyProperties();

            policyProp.setIdentifier(signatureProp.getPolicyID());
            policyProp.setDigestAlgo(SupportedDigestAlgorithm.SHA1);
            policyProp.setDigestValue(signatureProp.getPolicyFileHash());

            result.setSignaturePolicyProperties(policyProp);
        }
        else
            result.setSignaturePolicyProperties(null);

        // The digest algorithm comes from the task, not the profile.
        result.setDigestAlgorithm(task.getDigestAlgorithm());

        return result;
    }

    /**
     * Uaktualnia bieżące właściwości podpisu o dynamiczne właściwości zależne od aktualnie przetwarzanego
     * <code>taskObject</code>.
     * 
     * @param properties wynikowa struktura
     * @param task zadanie egzekucji
     * @param taskIterator iterator po elementach zadania
     * @param pdfGfxInfo info o grafice podpisu na stronie PDF
     */
    public static void updateSigningProperties(SigningProperties properties, SignatureTask task, 
        SignatureTaskIterator taskIterator, PDFGfxInfo pdfGfxInfo)
    {
        SignatureType signatureType = task.getFormat();
        SignatureTaskObject taskObject = taskIterator.getTaskObject();

        // PADES
        properties.setPdfGfxPage(-1);
        // Graphic page, image path and rectangle are reset first, so values from a previous object
        // do not carry over when the same properties are reused. The font size is not reset here.
        properties.setPdfImagePath(null);
        properties.setItextRectangle(null);
        properties.setSignatureType(task.getFormat());

        // Graphic data is applied only when the format is PAdES and graphic info was supplied.
        if (signatureType.isPADES() && pdfGfxInfo != null)
        {
            // zachowanie informacji o podpisie na stronie PDF
            properties.setPdfGfxPage(pdfGfxInfo.getPageNumber());
            properties.setPdfImagePath(pdfGfxInfo.getImageFilePath());
            properties.setPdfImageFontSize(pdfGfxInfo.getFontSize());

            // iText's Rectangle takes lower-left x, lower-left y, upper-right x, upper-right y,
            // hence the order left, bottom, right, top.
            properties.setItextRectangle( new Rectangle(
                pdfGfxInfo.getITextAreaLeft(), 
                pdfGfxInfo.getITextAreaBottom(),
                pdfGfxInfo.getITextAreaRight(), 
                pdfGfxInfo.getITextAreaTop() 
            ));
        }

        // Multiple signature takes precedence: an object flagged as both multiple and counter gets
        // parallel true and counter false. Exactly one of the two flags, or neither, ends up true.
        if (taskObject.isMultipleSignature())
        {
            properties.setParallelSignature(true);
            properties.setCounterSignature(false);
        }
        else
            if (taskObject.isCounterSignature())
            {
                properties.setParallelSignature(false);
                properties.setCounterSignature(true);
            }
            else
            {
                properties.setParallelSignature(false);
                properties.setCounterSignature(false);
            }
    }

    /**
     * Uaktualnia bieżące właściwości podpisu o dynamiczne właściwości zależne od aktualnie przetwarzanego
     * <code>taskObject</code>.
     */
    public static void updateSigningProperties(SigningProperties properties, SignatureTask task, 
        SignatureTaskObject taskObject, PDFGfxInfo pdfGfxInfo)
    {
        // Same logic as the iterator overload, but takes the object directly. Changes to one must
        // be repeated in the other.
        SignatureType signatureType = task.getFormat();

        // PADES
        properties.setPdfGfxPage(-1);
        properties.setPdfImagePath(null);
        properties.setItextRectangle(null);
        properties.setSignatureType(task.getFormat());

        if (signatureType.isPADES() && pdfGfxInfo != null)
        {
            // zachowanie informacji o podpisie na stronie PDF
            properties.setPdfGfxPage(pdfGfxInfo.getPageNumber());
            properties.setPdfImagePath(pdfGfxInfo.getImageFilePath());
            properties.setPdfImageFontSize(pdfGfxInfo.getFontSize());

            properties.setItextRectangle( new Rectangle(
                pdfGfxInfo.getITextAreaLeft(), 
                pdfGfxInfo.getITextAreaBottom(),
                pdfGfxInfo.getITextAreaRight(), 
                pdfGfxInfo.getITextAreaTop() 
            ));
        }

        // Same precedence as above: multiple wins over counter.
        if (taskObject.isMultipleSignature())
        {
            properties.setParallelSignature(true);
            properties.setCounterSignature(false);
        }
        else
            if (taskObject.isCounterSignature())
            {
                properties.setParallelSignature(false);
                properties.setCounterSignature(true);
            }
            else
            {
                properties.setParallelSignature(false);
                properties.setCounterSignature(false);
            }
    }


    /**
     * Pobiera opis kroku wykonywania zadania.
     */
    public static String getStepDescription(String taskObjectName, 
        SignatureTaskIterator taskIterator)
    {
        HTMLBuilder builder = new HTMLBuilder();

        // The iterator index is zero-based and is shown 1-based. For example, index 0 of 3 objects
        // passes 1 and 3 as the first and second format arguments. Before the first next() the
        // index is -1, so 0 is shown.
        String description = MessageFormat.format(
            ResourceManager.getString(SignatureTaskHelper.class, "stepDescription"),
            taskIterator.getObjectIndex() + 1,
            taskIterator.getObjectCount()
        );

        builder.addText(description);
        builder.addBR();
        builder.addText(taskObjectName);

        return builder.toHTMLString();
    }

    /**
     * Pobiera opis kroku wykonywania zadania.
     */
    public static String getStepDescription2(String taskObjectName, 
        SignatureTaskIterator taskIterator, Color background)
    {
        HTMLBuilder builder = new HTMLBuilder();

        String description = MessageFormat.format(
            ResourceManager.getString(SignatureTaskHelper.class, "stepDescription.2"),
            taskIterator.getObjectIndex() + 1,
            taskIterator.getObjectCount()
        );

        // The body background uses the given colour converted to an HTML colour; the object name
        // follows the description after two spaces, in bold.
        builder.addHTML("<body bgcolor='" + SwingHelper.getHTMLColor(background) + "'>");
        builder.addText(description);
        builder.addText("  ");
        builder.openBold();
        builder.addText(taskObjectName);
        builder.closeBold();

        builder.addHTML("</body>");

        return builder.toHTMLString();
    }

   /**
     * @param action
     *          typ akcji (0 - stempel czasu, 1 - podpis)
     * @param file
     *          Plik procesowany
     * @return
     *          Opis czynności do wyświetlenia w oknie.
     */
    public static String getStepInfo(int action, String file)
    {
        // Action 0 selects the time-stamping text and 1 the signing text; the file name is the
        // single format argument. Any other action throws IllegalArgumentException.
        String result = null;

        switch (action)
        {
            case 0:
                result = MessageFormat.format(ResourceManager.getString(SignatureTaskHelper.class, BDL_STEP_TIMESTAMPING), file);
                break;

            case 1:
                result = MessageFormat.format(ResourceManager.getString(SignatureTaskHelper.class, BDL_STEP_SIGNING), file);
                break;

            default:
                throw new IllegalArgumentException();
        }

        return result;
    }

    /**
     * Pobiera opis statusu wykonania.
     */
    public static String getStatusDescription(SignatureTOStatus status)
    {
        // Passes a null cause, so calling this overload with ERROR fails the non-empty check in
        // the two-argument method.
        return getStatusDescription(status, null);
    }

    /**
     * Pobiera opis statusu wykonania.
     */
    public static String getStatusDescription(SignatureTOStatus status, String errorCause)
    {
        // Accepts only NONE, SKIP and ERROR; ERROR needs a non-empty cause, which is inserted into
        // the message. Any other status, such as OK, throws IllegalArgumentException.
        String result = null;

        if (SignatureTOStatus.NONE.equals(status))
            result = ResourceManager.getString("SIGNATURE_STATUS_DESCRIPTION.NONE");
        else
            if (SignatureTOStatus.SKIP.equals(status))
                result = ResourceManager.getString("SIGNATURE_STATUS_DESCRIPTION.SKIP");
            else
                if (SignatureTOStatus.ERROR.equals(status))
                {
                    ParameterValidator.assertNotEmpty("errorCause", errorCause);
                    result = MessageFormat.format(ResourceManager.getString("SIGNATURE_STATUS_DESCRIPTION.ERROR"), errorCause);
                }
                else
                    throw new IllegalArgumentException("Status is wrong");

        return result;
    }

    /**
     * Pobiera opis statusu wykonania.
     */
    public static String getStatusDescription(SignatureTOStatus status, String file, boolean isTimestamping)
    {
        // Accepts only OK; isTimestamping chooses between the signing and the time-stamping
        // success text, both formatted with the file name.
        String result = null;

        if (SignatureTOStatus.OK.equals(status))
        {
            if (!isTimestamping)
                result = MessageFormat.format(ResourceManager.getString("SIGNATURE_STATUS_DESCRIPTION.OK"), file);
            else
                result = MessageFormat.format(ResourceManager.getString("SIGNATURE_STATUS_DESCRIPTION.OK_TS"), file);
        }
        else
            throw new IllegalArgumentException("Status is wrong");

        return result;
    }

	/**
	 * Czy typ podpisu obejmuje stempel czasu.
	 * 
	 * @param signatureType
	 * 			typ podpisu
	 * @return
	 * 			true - podpis ze stemplem czasu
	 * 			false - podpis bez stempla czasu
	 */
    public static boolean isSignatureWithTS(SignatureType signatureType)
	{
        // The decision comes entirely from the signature type.
        return signatureType.hasTimestamp();
	}
}
