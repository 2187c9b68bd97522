/*
 * Computes SHA-1 digests of files and builds user-facing HTML descriptions, icon paths and hint
 * texts for certificates, signatures and timestamps. Every HTML description is built the same way:
 * startHTML opens a fixed-width table, row appends one escaped label/value pair whose label comes
 * from the class's resources via getText, and endHTML closes the table. The two public certificate
 * overloads take different wrapper types but both pass into certHTML. The token chosen by
 * getTypeName is shared by the icon file name and the hint resource key.
 */
package pl.com.galmelix.szafir.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;

import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Pomocnicze funkcje kryptograficzne programu: skrót pliku, dostawca publiczny silnika oraz opisy
 * (HTML), ikony i podpowiedzi dla certyfikatów i podpisów.
 */
public class CryptoHelper {

    /** Rozmiar ikony certyfikatu. */
    public enum CertIconSize {
        /** 16 x 16 */
        Small,
        /** 32 x 32 */
        Normal
    }

    /**
     * Used by format for validity and signing times: a 24-hour clock down to seconds, after the
     * date part.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private CryptoHelper() {
    }

    /**
     * Skrót SHA-1 zawartości pliku.
     */
    public static byte[] getHash(File file) throws IOException {
        try {
            // A missing SHA-1 implementation raises NoSuchAlgorithmException, which is rewrapped
            // below as IOException so callers handle one exception type.
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            InputStream is = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                // Reads in 8 KB blocks until read returns -1, so a file of any size is hashed
                // without loading it whole. An empty file yields the digest of no input.
                while ((len = is.read(buffer)) > 0) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                // Closing in finally releases the file handle even when a read throws.
                is.close();
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Dostawca operacji publicznych (skróty, weryfikacja) silnika.
     */
    public static PublicProvider getPublicProvider() {
        return new PublicProvider();
    }

    // ------------------------------------------------------------------ certyfikaty

    public static String getCertHTMLInfo(CertificateInfoWrapper cert, int width) {
        // Shorthand that shows every optional row: the serial, both validity dates and the type.
        return getCertHTMLInfo(cert, width, true, true, true);
    }

    /**
     * Opis certyfikatu w HTML (podmiot, wystawca i wybrane dane) o podanej szerokości.
     *
     * @param showSerial czy pokazać numer seryjny
     * @param showValidity czy pokazać okres ważności
     * @param showType czy pokazać rodzaj certyfikatu
     */
    public static String getCertHTMLInfo(CertificateInfoWrapper cert, int width, boolean showSerial,
            boolean showValidity, boolean showType) {
        // A null certificate yields null rather than an empty table, so callers must handle a null
        // description.
        if (cert == null) {
            return null;
        }
        return certHTML(cert.getBasicSubject(), cert.getBasicIssuer(), cert.getSerialNumber(),
                cert.getValidityNotBefore(), cert.getValidityNotAfter(), cert.getCertType(), width,
                showSerial, showValidity, showType);
    }

    public static String getCertHTMLInfo(KeyCertInfo cert, int width, boolean showSerial,
            boolean showValidity, boolean showType) {
        if (cert == null) {
            return null;
        }
        return certHTML(cert.getBasicSubject(), cert.getBasicIssuer(), cert.getSerial(),
                cert.getValidityNotBefore(), cert.getValidityNotAfter(), cert.getCertificateType(), width,
                showSerial, showValidity, showType);
    }

    /**
     * Opis certyfikatu, którego klucz jest zablokowany (np. karta wymaga PIN-u): dostępne są
     * tylko dane urządzenia.
     */
    public static String getLockCertHTMLInfo(KeyCertInfo cert, int width, boolean showSerial,
            boolean showValidity, boolean showType) {
        if (cert == null) {
            return null;
        }
        StringBuilder html = startHTML(width);
        // Only device data is available for a locked key. The table therefore holds the slot name
        // and, when requested and present, the module serial; subject, issuer and dates are never
        // shown.
        row(html, getText("cert.locked"), cert.getSlotName());
        if (showSerial && cert.getModuleSerialNumber() != null) {
            row(html, getText("cert.moduleSerial"), cert.getModuleSerialNumber());
        }
        return endHTML(html);
    }

    private static String certHTML(String subject, String issuer, String serial, Date notBefore, Date notAfter,
            SupportedCertificateType type, int width, boolean showSerial, boolean showValidity, boolean showType) {
        StringBuilder html = startHTML(width);
        // Subject and issuer rows are always added; a null value in them shows as '-' through row.
        row(html, getText("cert.subject"), subject);
        row(html, getText("cert.issuer"), issuer);
        if (showSerial) {
            row(html, getText("cert.serial"), serial);
        }
        if (showValidity) {
            row(html, getText("cert.validFrom"), format(notBefore));
            row(html, getText("cert.validTo"), format(notAfter));
        }
        // The type row is skipped when type is null, even if showType is true.
        if (showType && type != null) {
            row(html, getText("cert.type"), getHintForCertificate(type));
        }
        return endHTML(html);
    }

    /**
     * Ikona certyfikatu według rodzaju (kwalifikowany, niekwalifikowany, zablokowany ...)
     * i przeznaczenia (podpis, pieczęć).
     */
    public static ImageIcon getIconForCertificate(SupportedCertificateType type, CertificateUsage usage,
            CertIconSize size) {
        String name = getTypeName(type);
        // Seal usage selects the -seal variant for every type except locked, which has one icon
        // for both usages. Example: QUALIFIED, SEAL, Small gives
        // cert/icon-cert-qualified-seal16.png, and LOCKED, SEAL, Normal gives
        // cert/icon-cert-locked32.png.
        if (usage == CertificateUsage.SEAL && !"locked".equals(name)) {
            name += "-seal";
        }
        // Any size other than Small, including null, selects the 32-pixel file.
        String px = (size == CertIconSize.Small) ? "16" : "32";
        return ResourceManager.getImageByRelativePath("cert/icon-cert-" + name + px + ".png");
    }

    /**
     * Podpowiedź (tekst) dla rodzaju certyfikatu.
     */
    public static String getHintForCertificate(SupportedCertificateType type) {
        // The key is hint. followed by the type token; for example NONQUALIFIED_OSOBISTY looks up
        // hint.identityCard.
        return getText("hint." + getTypeName(type));
    }

    private static String getTypeName(SupportedCertificateType type) {
        // Maps each handled type to the token used in icon file names and hint keys. Any other
        // value, null included, falls through to nonDetermined.
        if (type == SupportedCertificateType.QUALIFIED) {
            return "qualified";
        } else if (type == SupportedCertificateType.QUALIFIED_NON_CONFIRMED) {
            return "qualifiedNonConfirmed";
        } else if (type == SupportedCertificateType.NONQUALIFIED) {
            return "nonqualified";
        } else if (type == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
            return "identityCard";
        } else if (type == SupportedCertificateType.LOCKED) {
            return "locked";
        }
        return "nonDetermined";
    }

    // ------------------------------------------------------------------ podpisy

    /**
     * Opis podpisu w HTML: podpisujący, rodzaj i czas złożenia.
     */
    public static String getSignatureHTMLInfo(SignatureWrapper signature, int width) {
        if (signature == null) {
            return null;
        }
        StringBuilder html = startHTML(width);
        row(html, getText("signature.signer"), signature.getCertificateSubject());
        row(html, getText("signature.type"), getSignatureTypeLabel(signature.getSignatureType()));
        row(html, getText("signature.signingTime"), format(signature.getSigningTime()));
        return endHTML(html);
    }

    /**
     * Opis znacznika czasu w HTML: wystawca i czas.
     */
    public static String getTimestampHTMLInfo(SignatureWrapper timestamp, int width) {
        if (timestamp == null) {
            return null;
        }
        StringBuilder html = startHTML(width);
        row(html, getText("timestamp.issuer"), timestamp.getCertificateSubject());
        row(html, getText("timestamp.time"), format(timestamp.getSigningTime()));
        return endHTML(html);
    }

    /**
     * Nazwa formatu podpisu do pokazania użytkownikowi.
     */
    public static String getSignatureTypeLabel(SignatureType type) {
        // A null type shows as '-', the same mark row uses for missing values.
        if (type == null) {
            return "-";
        }
        try {
            // If the lookup throws MissingResourceException, the enum constant name is shown
            // instead of a translated label.
            return getText("signatureType." + type.name());
        } catch (MissingResourceException ex) {
            return type.name();
        }
    }

    // ------------------------------------------------------------------ HTML

    private static String getText(String key) {
        return ResourceManager.getString(CryptoHelper.class, key);
    }

    private static String format(Date date) {
        // A new SimpleDateFormat is made on each call because that class holds mutable state and
        // must not be shared between threads. A null date prints as '-'.
        return (date == null) ? "-" : new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    private static StringBuilder startHTML(int width) {
        // Example: width 300 opens the table with width='300'. Rows must be appended before
        // endHTML closes it.
        return new StringBuilder("<html><table cellspacing='0' cellpadding='1' width='").append(width).append("'>");
    }

    private static String endHTML(StringBuilder html) {
        return html.append("</table></html>").toString();
    }

    private static void row(StringBuilder html, String label, String value) {
        // Both label and value are escaped. A null value is replaced by '-' first, so the cell is
        // never empty.
        html.append("<tr><td valign='top'><b>").append(escape(label)).append("</b></td><td>")
                .append(escape(value == null ? "-" : value)).append("</td></tr>");
    }

    private static String escape(String text) {
        // Ampersands are replaced first so that the entities added for < and > are not escaped a
        // second time. For example, A<B&C becomes A&lt;B&amp;C.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
