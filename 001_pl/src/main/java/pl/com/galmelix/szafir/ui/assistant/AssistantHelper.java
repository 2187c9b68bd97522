/*
 * Derives output file locations for the assistant's signing, timestamping, encryption and
 * decryption steps, and builds or fills task objects from a profile's defaults. Each target method
 * clones the source identifier, changes only the name and sometimes the path on the clone, and
 * returns it, so the caller's source object is not renamed. Folder defaults come from the passed
 * signature or encryption properties. The task methods fall back to the active profile from
 * ConfigManager when no profile is given. All members are static and the class cannot be
 * instantiated.
 */
package pl.com.galmelix.szafir.ui.assistant;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.DefaultSignatureProperties;
import pl.com.galmelix.szafir.config.EncryptionPropertiesView;
import pl.com.galmelix.szafir.config.ProfileView;
import pl.com.galmelix.szafir.config.SignatureProperties;
import pl.com.galmelix.szafir.tasks.EncryptionTask;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class AssistantHelper {

    /**
     * Private so the class is used only through its static methods.
     */
    private AssistantHelper() {
    }

    /**
     * Same as the full overload with the XAdES extension flag and the envelope flag both false, so
     * a plain XAdES target always gets the .XAdES suffix.
     */
    public static ResourceIdentifier getTarget(ResourceIdentifier source, SignatureType signatureType, boolean counterSignature, boolean multipleSignature, SignatureProperties prop) {
        return getTarget(source, signatureType, counterSignature, multipleSignature, false, false, prop);
    }
    public static ResourceIdentifier getTarget(ResourceIdentifier source, SignatureType signatureType, boolean counterSignature, boolean multipleSignature, boolean addXAdESExtension, boolean isEnvelopeTask, SignatureProperties prop) {
        ParameterValidator.assertNotNull("source", source);
        ParameterValidator.assertNotNull("signatureType", signatureType);
        // Works on a clone so the source keeps its name and path; for a directory only the
        // location may change.
        ResourceIdentifier result = (ResourceIdentifier) source.clone();
        if (source.isDirectory()) {
            if (prop != null) {
                if (!StringUtil.isEmpty(prop.getDefaultSignatureFolder())) {
                    // A directory keeps its name and is moved with setAbsolutePath to the default
                    // folder, while a file further down only gets its path replaced with setPath.
                    result.setAbsolutePath(prop.getDefaultSignatureFolder());
                }
            }
        } else {
            // PAdES naming is applied whether or not counter or multiple signing is requested.
            if (signatureType.isPADES()) {
                // ustalenie nazwy wynikowej
                String sourceName = source.getName();
                // A name without a dot is used whole as the base name.
                // Example: "report.pdf" becomes "report-sig.pdf".
                String targetName = sourceName.lastIndexOf('.') < 0 ? sourceName : sourceName.substring(0, sourceName.lastIndexOf('.'));
                targetName = targetName + "-sig.pdf";
                result.setName(targetName);
            } else {
                //nie counter, nie multi czyli mamy do czynienia ze zwykłym podpisem
                if (!counterSignature && !multipleSignature) {
                    // Reached only for a plain signature; for counter or multiple signatures the
                    // name stays the source's, e.g. "doc.XAdES" targets "doc.XAdES", and a type
                    // matching none of these branches also keeps its name. PKCS7 gives "a.txt" as
                    // "a.txt.sig".
                    if (signatureType.isPKCS7()) {
                        result.setName(source.getName() + ".sig");
                    } else if (signatureType.isXAdES()) {
                        // The .XAdES suffix is skipped only for an envelope task without the
                        // extension flag, where the name equals the source's, e.g. "data.xml"
                        // stays "data.xml".
                        if(addXAdESExtension || !isEnvelopeTask){
                            result.setName(source.getName() + ".XAdES");
                        } else {
                            result.setName(source.getName());
                        }
                    } else if (signatureType.isASIC()) {
                        result.setName(source.getName() + ".asics");
                    }
                }
            }
            // A missing properties object or an empty default folder leaves the file in the
            // source's directory.
            if (prop != null) {
                if (!StringUtil.isEmpty(prop.getDefaultSignatureFolder())) {
                    result.setPath(prop.getDefaultSignatureFolder());
                }
            }
        }
        return result;
    }

    /**
     * Appends .tst to a file name, e.g. "a.pdf" gives "a.pdf.tst"; a directory comes back as an
     * unchanged clone. The source must not be null.
     */
    public static ResourceIdentifier getTargetForTS(ResourceIdentifier source) {
        ResourceIdentifier result = (ResourceIdentifier) source.clone();
        if (source.isDirectory()) {
        } else {
            result.setName(source.getName() + ".tst");
        }
        return result;
    }

    public static ResourceIdentifier getTargetForEncrypt(ResourceIdentifier source, boolean compression, EncryptionPropertiesView defaultProp) {
        ResourceIdentifier result = (ResourceIdentifier) source.clone();
        // Compression only changes the suffix: "a.txt" becomes "a.txt.zip.enc" with it and
        // "a.txt.enc" without.
        if (compression) {
            result.setName(source.getName() + ".zip.enc");
        } else {
            result.setName(source.getName() + ".enc");
        }
        if (defaultProp != null) {
            if (!StringUtil.isEmpty(defaultProp.getEncryptionFolder())) {
                result.setPath(defaultProp.getEncryptionFolder());
            }
        }
        return result;
    }

    public static ResourceIdentifier getTargetForDecrypt(ResourceIdentifier source) {
        ResourceIdentifier result = (ResourceIdentifier) source.clone();
        // Cuts the name at the first ".enc" when the name ends with it, e.g. "a.txt.zip.enc" gives
        // "a.txt.zip"; other names are kept.
        if (result.getName().endsWith(".enc")) {
            result.setName(source.getName().substring(0, source.getName().indexOf(".enc")));
        }
        return result;
    }

    public static SignatureTask createSignatureTask(ProfileView profileView) {
        if (profileView == null) {
            profileView = ConfigManager.getInstance().getActiveProfileView();
        }
        // Reads the profile's default signature settings; a null profile has already been replaced
        // by the active one.
        DefaultSignatureProperties prop = profileView.getSignatureProperties().getDefaultProperties();
        SignatureTask result = new SignatureTask();
        // format 0 oznacza PKCS7
        if (prop.getSignatureFormat() == 0) {
            result.setFormat(SignatureType.PKCS7);
        } else {
            // Any non-zero format selects XAdES, and the timestamping flag picks the T level over
            // BES; the same flag is also copied to the task below.
            if (prop.isTimestamping()) {
                result.setFormat(SignatureType.XAdES_T);
            } else {
                result.setFormat(SignatureType.XAdES_BES);
            }
        }
        result.setTimestamp(prop.isTimestamping());
        result.setDataInside(prop.isDataAttach());
        return result;
    }

    /**
     * Fills an existing task in place rather than returning a new one; the task must not be null.
     */
    public static void updateEncryptTask(EncryptionTask result, ProfileView profileView) {
        if (profileView == null) {
            profileView = ConfigManager.getInstance().getActiveProfileView();
        }
        result.setCompression(profileView.getEncryptProperties().isCompression());
        result.setAlgorithm(profileView.getEncryptProperties().getAlgorithm());
    }


}
