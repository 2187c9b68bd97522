/*
 * Static helpers for the signing UI: they build a transport proxy setup from a profile's network
 * settings, choose file types, extensions and names for data carried by signatures, write that
 * data to temporary or export files, and wrap text in a small HTML table. The temporary-file
 * writers rely on getDataFileName and getExtensionForDataFile, which sanitize names through
 * getCorrectFileName. Data keys that would resolve outside their target folder are caught by
 * isInside. The only shared state is the character table, which is sorted once when the class
 * loads.
 */
package pl.com.galmelix.szafir.ui.tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.ProfileView;
import pl.com.galmelix.szafir.config.ProxyProperties;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.transport.SingleProxy;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.UID;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLFontAttributes;
import pl.com.galmelix.util.html.HTMLTableAttributes;

public class TaskHelper {

    /**
     * Characters that getCorrectFileName keeps besides letters and digits; any other character
     * becomes an underscore.
     */
    private static final char[] allowedCharacters = new char[]{'_', ' ', '-', '+', '!', '@', '#', '$',
            '[', ']', '(', ')', '.', '\'', ';'};

    static {
        // Arrays.binarySearch in getCorrectFileName only gives correct answers on an ascending
        // array, so without this sort some allowed characters could be missed and replaced.
        Arrays.sort(allowedCharacters);
    }

    private TaskHelper() {

    }

    /**
     * Both paths are made absolute and normalized, so ".." segments are resolved before comparing;
     * for base /tmp/a, the file /tmp/a/../b becomes /tmp/b and is outside. Path.startsWith
     * compares whole name elements, so /tmp/ab is not inside /tmp/a, and the base itself is
     * treated as outside.
     */
    private static boolean isInside(File base, File file) {
        Path basePath = base.getAbsoluteFile().toPath().normalize();
        Path filePath = file.getAbsoluteFile().toPath().normalize();
        return !filePath.equals(basePath) && filePath.startsWith(basePath);
    }


    /**
     * Returns null when neither an HTTP nor an HTTPS proxy host is set; otherwise each protocol
     * with a non-empty host gets its own SingleProxy copied from the profile.
     */
    public static Proxy getProxy(ProfileView profile) {
        Proxy result = null;

        ProxyProperties httpProxy = profile.getNetProperties().getHTTPProxy();

        ProxyProperties httpsProxy = profile.getNetProperties().getHTTPSProxy();

        if (!(StringUtil.isEmpty(httpProxy.getProxyHost()) && StringUtil.isEmpty(httpsProxy.getProxyHost()))) {
            result = new Proxy();

            if (!StringUtil.isEmpty(httpProxy.getProxyHost())) {
                SingleProxy singleProxy = new SingleProxy();

                singleProxy.setHost(httpProxy.getProxyHost());
                singleProxy.setPort(httpProxy.getProxyPort());
                singleProxy.setUser(httpProxy.getProxyUser());
                singleProxy.setPassword(httpProxy.getProxyPassword());
                singleProxy.setExcludedHosts(httpProxy.getNonProxyHosts());

                result.setHttpProxy(singleProxy);
            }

            if (!StringUtil.isEmpty(httpsProxy.getProxyHost())) {
                SingleProxy singleProxy = new SingleProxy();

                singleProxy.setHost(httpsProxy.getProxyHost());
                singleProxy.setPort(httpsProxy.getProxyPort());
                singleProxy.setUser(httpsProxy.getProxyUser());
                singleProxy.setPassword(httpsProxy.getProxyPassword());
                singleProxy.setExcludedHosts(httpsProxy.getNonProxyHosts());

                result.setHttpsProxy(singleProxy);
            }
        }

        return result;
    }


    /**
     * A bracketed part wins, so "Invoice [PDF]" gives "pdf"; otherwise the text after the last dot
     * is used, as long as a dot appears after the first character, so "report.tar.GZ" gives "gz".
     * If neither case matches, toLowerCase on null throws, the catch sets null, and the result
     * falls back to "bin".
     */
    public static String getFileType(byte[] content, String description) {
        String fileType = null;

        if (!(StringUtil.isEmpty(description))) {
            try {
                int x = description.indexOf("[");
                int y = description.indexOf("]");

                if ((x >= 0) && (y > x)) {
                    fileType = description.substring(x + 1, y);
                } else if (description.indexOf(".") > 0) {
                    fileType = description.substring(description.lastIndexOf(".") + 1);
                }

                fileType = fileType.toLowerCase();


            } catch (Exception ex) {
                fileType = null;
            }

        }

        if (fileType == null) {
            fileType = "bin";
        }

        // An empty result, as from "a[]" or "name.", is reported as "unknown".
        if (StringUtil.isEmpty(fileType)) {
            fileType = "unknown";
        }

        return fileType;
    }

    /**
     * Enveloped signatures go to a UID-named file in the temporary path. Otherwise data is written
     * only when the first reference holds its data or the signature is ASiC. With no references,
     * or neither condition met, the method returns null.
     */
    public static File saveDataFileToTempFile(SignatureWrapper signature) throws Exception {
        File result = null;

        if (signature.isEnveloped()) {
            String ext = getExtensionForDataFile(signature);

            String dataFile = ApplicationFolderManager.getInstance().getTemporaryPath() + UID.generate() + "." + ext;

            result = new File(dataFile);

            SignatureHelper.saveSignedData(signature, result, null);
        } else {

            List<ReferenceWrapper> referenceWrappers = signature.getReferenceWrappers();

            if (!referenceWrappers.isEmpty()) {

                if ((referenceWrappers.get(0).isDataInside()) || (signature.getSignatureType().isASIC())) {

                    String defaultFileName = getDataFileName(signature);

                    if (StringUtil.isEmpty(defaultFileName)) {

                        ResourceIdentifier ri =
                                ResourceIdentifier.toResource(signature.getSignatureFile());

                        String signatureFileName = ri.toFile().getName();

                        defaultFileName = getFileNameForData(signatureFileName);


                    }


                    // The file is placed in a fresh temporary work folder, under the sanitized
                    // data key or, failing that, the signature file name without its last
                    // extension.
                    result = new File(ApplicationFolderManager.getInstance().createTemporaryWorkFolder(),
                            defaultFileName);

                    result.getParentFile().mkdirs();

                    try {

                        SignatureHelper.saveSignedData(signature, result, null);

                    } catch (TransportException ex) {

                        // On a TransportException the save is retried once, named after the
                        // signature file and placed in a UID-named subfolder of the temporary
                        // path; a second failure propagates.
                        defaultFileName =
                                getFileNameForData(ResourceIdentifier.toResource(
                                        signature.getSignatureFile()).toFile().getName());

                        result = new File(
                                new File(ApplicationFolderManager.getInstance().getTemporaryPath(),
                                        UID.generate()),
                                defaultFileName);
                        result.getParentFile().mkdirs();
                        SignatureHelper.saveSignedData(signature, result, null);
                    }

                }
            }
        }

        return result;
    }

    /**
     * The data key is a relative name under a new UUID folder. If anything fails, including the
     * rejection of a key that escapes that folder, the data is written to a file named by another
     * new UUID, directly in the temporary path.
     */
    public static File saveDataFileToTempFile(SignatureWrapper signature,
                                              ReferenceWrapper referenceWrapper)
            throws Exception {
        File result = null;
        String defaultFileName = UUID.randomUUID().toString();

        try {

            result = new File(ApplicationFolderManager.getInstance().getTemporaryPath(),
                    defaultFileName);

            // A key such as "../x" resolves outside the UUID folder, so isInside rejects it and
            // the catch below takes over.
            if (!StringUtil.isEmpty(referenceWrapper.getDataKey())) {
                File folder = result;
                result = new File(folder, referenceWrapper.getDataKey());
                if (!isInside(folder, result)) {
                    throw new IOException("Invalid data file name: " + referenceWrapper.getDataKey());
                }
            } else {
                // Without a data key, the file is named after the signature file with its last
                // extension removed.
                result =
                        new File(result,
                                getFileNameForData(ResourceIdentifier.toResource(
                                        signature.getSignatureFile()).getName()));
            }

            result.getParentFile().mkdirs();

            SignatureHelper.saveSignedData(signature, result, referenceWrapper.getDataKey());
        } catch (Exception ex) {
            result = new File(ApplicationFolderManager.getInstance().getTemporaryPath(),
                    UUID.randomUUID().toString());
            result.getParentFile().mkdirs();

            SignatureHelper.saveSignedData(signature, result, referenceWrapper.getDataKey());
        }

        return result;
    }


    /**
     * Ensures a trailing separator (an empty path makes charAt throw), drops the name's last
     * extension and a trailing ext, then adds a counter until the file does not exist. Example:
     * "/out", "doc.pdf.sig", "pdf" gives "doc.pdf", then "doc", then "/out/doc.pdf", or
     * "/out/doc(1).pdf" if that file exists.
     */
    public static String getFileNameForData(String path, String name, String ext) {


        if ((path.charAt(path.length() - 1) != '\\')
                && (path.charAt(path.length() - 1) != '/')) {
            path = path + File.separator;
        }

        if (name.indexOf(".") > 0) {
            name = name.substring(0, name.lastIndexOf("."));
        }

        // The name must end with ext and be longer than it; the extra minus one also drops the dot
        // expected before ext.
        if (name.length() > ext.length() && name.lastIndexOf(ext) == name.length() - ext.length()) {
            name = name.substring(0, name.lastIndexOf(ext) - 1);
        }

        String newName = name + "." + ext;

        String result = path + newName;

        File f = new File(result);
        int index = 0;

        // The counter starts at 1 and rises until a free name is found; the returned name has no
        // file created for it.
        while (f.exists()) {
            index++;

            newName = name + "(" + index + ")" + "." + ext;

            result = path + newName;

            f = new File(result);
        }

        return result;
    }

    /**
     * Removes only the last extension, and only when the dot is not the first character, so
     * ".hidden" is returned unchanged.
     */
    public static String getFileNameForData(String name) {

        if (name.indexOf(".") > 0) {
            return name.substring(0, name.lastIndexOf("."));
        } else {
            return name;
        }
    }




    /**
     * Uses the extension of the sanitized data key if one exists; otherwise the second-to-last
     * extension of the signature file name, so "contract.pdf.xades" gives "pdf". "file.sig" yields
     * nothing and falls back to "bin". A key ending in a dot gives an empty extension rather than
     * "bin".
     */
    public static String getExtensionForDataFile(SignatureWrapper signature)
            throws Exception {
        String ext = null;

        String dataFileName;

        dataFileName = getDataFileName(signature);

        if (!StringUtil.isEmpty(dataFileName)) {
            if (dataFileName.indexOf(".") >= 0) {
                ext =
                        dataFileName.substring(dataFileName.lastIndexOf(".") + 1);
            }
        }

        if (ext == null) {

            ResourceIdentifier ri =
                    ResourceIdentifier.toResource(signature.getSignatureFile());

            File tmp = ri.toFile();

            String signatureFileName = tmp.getName();

            if (signatureFileName.indexOf(".") >= 0) {

                String tempDataFile =
                        signatureFileName.substring(0, signatureFileName.lastIndexOf("."));

                if (tempDataFile.indexOf(".") >= 0) {
                    ext =
                            tempDataFile.substring(tempDataFile.lastIndexOf(".") + 1);
                }
            }
        }

        if (ext == null) {
            ext = "bin";
        }

        return ext;
    }


    /**
     * The width becomes the table's width attribute, and the text sits in a single blue cell.
     */
    public static String toHTML(String text, int width) {
        HTMLBuilder builder = new HTMLBuilder();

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
     * Takes the first reference's data key, except for XAdES signatures whose first reference
     * holds the data internally. Returns null when there are no references or the case is
     * excluded, and the sanitized key otherwise.
     */
    public static String getDataFileName(SignatureWrapper signature) {
        String dataFileName = null;

        if ((!signature.getReferenceWrappers().isEmpty())
                && ((!signature.getSignatureType().isXAdES())
                || (!signature.getReferenceWrappers().get(0).isDataInside()))) {
            dataFileName = signature.getReferenceWrappers().get(0).getDataKey();
        }

        if (!StringUtil.isEmpty(dataFileName)) {
            dataFileName = getCorrectFileName(dataFileName);
        }

        return dataFileName;
    }

    /**
     * Countersignatures, enveloped, PAdES and ASiC signatures always count as holding their data;
     * otherwise the first reference decides, and no references means false.
     */
    public static boolean isDataInside(SignatureWrapper signature) {
        if ((signature.isCounterSignature())
                || (signature.isEnveloped())
                || (signature.isPAdES())
                || (signature.getSignatureType().isASIC())) {
            return true;
        } else if (!signature.getReferenceWrappers().isEmpty()) {
            return signature.getReferenceWrappers().get(0).isDataInside();
        } else {
            return false;
        }
    }

    /**
     * The condition checks the given reference, but the key is taken from the signature's first
     * reference. If no usable key remains, the signature file name is used, minus a ".sig" or
     * ".xades" extension matched case-insensitively, so "a.pdf.XAdES" gives "a.pdf".
     */
    public static File getAutoExportDataFile(String path, SignatureWrapper signature, ReferenceWrapper referenceWrapper) {
        File result = null;

        String dataFileName = null;

        if ((!signature.getSignatureType().isXAdES())
                || (!referenceWrapper.isDataInside())) {
            dataFileName = signature.getReferenceWrappers().get(0).getDataKey();
        }

        if (!StringUtil.isEmpty(dataFileName)
                && !isInside(new File(path, ""), new File(path, dataFileName))) {
            dataFileName = null;
        }

        if (StringUtil.isEmpty(dataFileName)) {
            File sigFile = new File(signature
                    .getSignatureFile());

            String signatureFileName = sigFile.getName();

            if (signatureFileName.indexOf(".") > 0) {

                String ext =
                        signatureFileName.substring(signatureFileName.lastIndexOf("."))
                                .toLowerCase();

                if ((ext.equals(".sig"))
                        || (ext.equals(".xades"))) {
                    dataFileName =
                            signatureFileName.substring(0, signatureFileName.lastIndexOf("."));
                } else {
                    dataFileName = signatureFileName;
                }
            } else {
                dataFileName = signatureFileName;
            }
        }

        result = new File(path, dataFileName);

        return result;
    }

    /**
     * Output has the same length as the input; each character that is neither a Unicode letter or
     * digit nor in the table becomes '_'. For example, "a/b:c.txt" becomes "a_b_c.txt", so path
     * separators cannot survive.
     */
    public static String getCorrectFileName(String dataFileName) {
        char[] result = null;

        char[] charArray = dataFileName.toCharArray();

        result = new char[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            char c = charArray[i];

            if ((Character.isLetterOrDigit(c)) || (Arrays.binarySearch(allowedCharacters, c) >= 0)) {
                result[i] = c;
            } else {
                result[i] = '_';
            }
        }

        return new String(result);
    }


}
