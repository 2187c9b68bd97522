/*
 * Builds the localized labels, icons and HTML fragments that show certificate and signature
 * details in a Swing interface. Resource names and message keys come from the static texts table,
 * whose entries are restored at class load by passing each constant through unmask and then
 * decode; MessageManager turns the keys into display text. The public formatters share the private
 * helpers appendField, buildDetails and formatSerial, and a KeyCertInfo becomes a CertificateData
 * through toCertInfo before formatCertificate renders it. Most formatters read the shared static
 * mode field: while it is 0 the full branches run, and formatSignature raises it after building
 * its output whenever FileViewPanel.locked is set.
 */
package pl.com.galmelix.certificate.text;

import java.math.BigInteger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import pl.com.galmelix.filehash.FileViewPanel;
import pl.com.galmelix.crypto.library.gui.resources.IconLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertificateData;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLSizeAttributes;
import pl.com.galmelix.util.html.HTMLTableAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class CertificateText {

    // Output mode; advanced after formatting a signature while FileViewPanel.locked is set.
    public static int mode;

    /**
     * Every method reaches these entries by fixed index, so the order of this array must not
     * change unless each texts[n] reference is updated with it.
     */
    private static final String[] texts = {decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask(""))};
    /**
     * These three labels are looked up once when the class loads, after texts exists, so they keep
     * whatever MessageManager returned at that moment; getStatusText hands them out.
     */
    private static final String noLabel = MessageManager.getMessage(decode(unmask("")));
    private static final String yesLabel = MessageManager.getMessage(decode(unmask("")));
    private static final String unknownLabel = MessageManager.getMessage(decode(unmask("")));

    private CertificateText() {
    }

    /**
     * The resource name is texts[1], then style, then texts[0]; a style of 16 gives texts[1] +
     * "16" + texts[0]. getStatusIcon(Boolean, int) uses the same prefix-size-suffix pattern.
     */
    public static Icon getIcon(int style) {
        return IconLoader.loadIcon(new StringBuffer(texts[1]).append(style).append(texts[0]).toString());
    }

    public static String getTitle() {
        return MessageManager.getMessage(texts[19]);
    }

    /**
     * Three-state choice: null picks the texts[6] prefix (only checked while mode is 0), true
     * picks texts[5] and false picks texts[7], each with style placed before the texts[0] suffix.
     */
    public static Icon getStatusIcon(Boolean iconStyle, int style) {
        if (mode == 0) {
            if (iconStyle == null) {
                return IconLoader.loadIcon(new StringBuffer(texts[6]).append(style).append(texts[0]).toString());
            }
        }

        if (iconStyle.booleanValue()) {
            return IconLoader.loadIcon(new StringBuffer(texts[5]).append(style).append(texts[0]).toString());
        }

        return IconLoader.loadIcon(new StringBuffer(texts[7]).append(style).append(texts[0]).toString());
    }

    /**
     * Same three-state choice without a size: null gives texts[3] while mode is 0, true gives
     * texts[4] and false gives texts[2].
     */
    public static Icon getStatusIcon(Boolean iconStyle) {
        if (mode == 0) {
            if (iconStyle == null) {
                return IconLoader.loadIcon(texts[3]);
            }
        }

        if (iconStyle.booleanValue()) {
            return IconLoader.loadIcon(texts[4]);
        }
        return IconLoader.loadIcon(texts[2]);
    }

    /**
     * Maps a three-state flag to a label: null gives unknownLabel while mode is 0, true gives
     * yesLabel and false gives noLabel.
     */
    public static String getStatusText(Boolean text) {
        if (mode == 0) {
            if (text == null) {
                return unknownLabel;
            }
        }

        if (text.booleanValue()) {
            return yesLabel;
        }

        return noLabel;
    }

    /**
     * Appends one label-value pair. In mode 0 the pair is dropped when label or value is empty;
     * otherwise texts[23], label and texts[25] are written, and endBR chooses texts[24] or a space
     * as the separator before the value and the closing texts[22]. In other modes no label is
     * written and flag keeps the label-empty result, so an empty label yields texts[24] plus a
     * space.
     */
    private static void appendField(StringBuffer html, String label, String value, boolean endBR) {
        int flow = mode;
        boolean flag = StringUtil.isEmpty(label);
        if (flow == 0) {
            if (flag) {
                return;
            }
            // From here flag tracks whether the value is empty.
            flag = StringUtil.isEmpty(value);
            if (flag) {
                return;
            }
            html.append(texts[23]);
            html.append(label);
            html.append(texts[25]);
            // flag switches meaning once more and now picks the separator.
            flag = endBR;
        }

        if (flag) {
            html.append(texts[24]);
            if (flow != 0) {
                html.append(" ");
            }
        } else {
            html.append(" ");
        }
        html.append(value);
        html.append(texts[22]);
    }

    /**
     * Wraps value and an optional issuer between texts[33] and texts[34]. The value label follows
     * page13: null, true and false select the texts[13], texts[16] and texts[12] messages, the
     * same keys used for qualification elsewhere, while errorLen forces texts[35].
     */
    public static String formatSubject(String value, String issuer, Boolean page13,
                                       boolean errorLen) {
        int flow = mode;
        StringBuffer result = new StringBuffer();
        result.append(texts[33]);
        if (flow == 0) {
            if (!errorLen) {
                if (page13 == null) {
                    appendField(result, MessageManager.getMessage(texts[13]), value, true);
                } else if (page13.booleanValue()) {
                    appendField(result, MessageManager.getMessage(texts[16]), value, true);
                } else {
                    appendField(result, MessageManager.getMessage(texts[12]), value, true);
                }
            } else {
                appendField(result, MessageManager.getMessage(texts[35]), value, true);
            }
        } else {
            // In non-zero modes the texts[35] label is used whatever page13 and errorLen hold.
            appendField(result, MessageManager.getMessage(texts[35]), value, true);
        }

        // A null issuer writes no issuer field; an empty one is dropped inside appendField.
        if (flow == 0) {
            if (issuer != null) {
                appendField(result, MessageManager.getMessage(texts[11]), issuer, true);
            }
            result.append(texts[34]);
            return result.toString();
        }

        // In non-zero modes the built buffer is discarded and issuer is returned as given.
        return issuer;
    }

    /**
     * An unlocked certificate, or any certificate once mode is not 0, shows basic subject, basic
     * issuer and qualification. A locked one shows only its slot name under the texts[35] label,
     * with no issuer.
     */
    public static String formatBasicInfo(KeyCertInfo certificate) {
        if (mode != 0 || !certificate.isLocked())
            return formatSubject(certificate.getBasicSubject(), certificate.getBasicIssuer(),
                    certificate.getQualified(), false);
        return formatSubject(certificate.getSlotName(), null, false, true);
    }

    /**
     * Copies nine KeyCertInfo values into a CertificateData for an unlocked entry; a locked entry
     * yields CertificateData.createLocked(), so none of its certificate fields are read. Null
     * input returns null while mode is 0.
     */
    public static CertificateData toCertInfo(KeyCertInfo certificateInfo) {
        if (mode == 0) {
            if (certificateInfo == null) {
                return null;
            }
        }

        if (!certificateInfo.isLocked()) {
            return new CertificateData(certificateInfo.getBasicSubject(),
                    certificateInfo.getExtendedSubject(), certificateInfo.getBasicIssuer(),
                    certificateInfo.getExtendedIssuer(), certificateInfo.getSerial(),
                    certificateInfo.getQualified(), certificateInfo.getCert(),
                    certificateInfo.getValidityNotBefore(),
                    certificateInfo.getValidityNotAfter());
        }

        return CertificateData.createLocked();
    }

    /**
     * Renders the qualification label in bold, then subject, then optional issuer and serial
     * blocks, each preceded by two line breaks. subject is checked by
     * ParameterValidator.assertNotNull before anything is built.
     */
    private static String buildDetails(String subject,
                                       String issuer, String serial, Boolean qualified) {
        int flow = mode;
        ParameterValidator.assertNotNull(texts[21], subject);
        HTMLBuilder result = new HTMLBuilder();
        String qualifiedStr;
        if (flow == 0 && qualified == null) {
            qualifiedStr = MessageManager.getMessage(texts[13]);
        } else if (qualified.booleanValue()) {
            qualifiedStr = MessageManager.getMessage(texts[16]);
        } else {
            qualifiedStr = MessageManager.getMessage(texts[12]);
        }

        result.addText(qualifiedStr, TextStyles.boldStyle);
        result.addBR();
        result.addText(subject);
        // empty first tracks the issuer; in mode 0 it is then reassigned to the serial check,
        // while in other modes the issuer's emptiness alone decides whether the serial block is
        // written.
        boolean empty = StringUtil.isEmpty(issuer);
        if (flow == 0) {
            if (!empty) {
                result.addBR(2);
                result.addText(MessageManager.getMessage(texts[11]), TextStyles.boldStyle);
                result.addBR();
                // An issuer whose qualification is unknown is drawn with the extra attributes
                // built from texts[20].
                if (qualified != null) {
                    result.addText(issuer);
                } else {
                    result.addText(issuer, new HTMLTextAttributes(texts[20]));
                }
            }
            empty = StringUtil.isEmpty(serial);
        }

        if (!empty) {
            result.addBR(2);
            result.addText(MessageManager.getMessage(texts[8]), TextStyles.boldStyle);
            result.addNBSP(3);
            result.addText(serial);
            // After the decimal serial, texts[15] and formatSerial's hex form are appended; an
            // unparsable serial leaves only texts[15].
            result.addText(new StringBuffer(texts[15])
                    .append(formatSerial(serial)).append("").toString());
        }
        return result.toHTMLString();
    }

    /**
     * Details for a KeyCertInfo come from its extended subject and issuer.
     */
    public static String formatExtendedInfo(KeyCertInfo certificate) {
        return buildDetails(certificate.getExtendedSubject(), certificate.getExtendedIssuer(),
                certificate.getSerial(), certificate.getQualified());
    }

    /**
     * Same details as formatExtendedInfo, read from a CertificateData.
     */
    public static String formatCertInfo(CertificateData certificate) {
        return buildDetails(certificate.getExtendedSubject(), certificate.getExtendedIssuer(),
                certificate.getSerial(), certificate.getQualified());
    }

    /**
     * Like buildDetails, but the issuer and serial blocks are always written and both validity
     * dates follow. Dates go through DateTimeHelper with texts[14] as the format argument; a
     * locked certificate shows texts[18] in place of each date.
     */
    public static String formatFullCertInfo(CertificateData certificate) {
        int flow = mode;
        ParameterValidator.assertNotNull(texts[17], certificate);
        HTMLBuilder result = new HTMLBuilder();
        String qualifiedStr;
        if (flow == 0 && certificate.getQualified() == null) {
            qualifiedStr = MessageManager.getMessage(texts[13]);
        } else if (certificate.getQualified().booleanValue()) {
            qualifiedStr = MessageManager.getMessage(texts[16]);
        } else {
            qualifiedStr = MessageManager.getMessage(texts[12]);
        }

        result.addText(qualifiedStr, TextStyles.boldStyle);
        result.addBR();
        result.addText(certificate.getExtendedSubject());
        result.addBR(2);
        result.addText(MessageManager.getMessage(texts[11]), TextStyles.boldStyle);
        result.addBR();
        result.addText(certificate.getExtendedIssuer());
        result.addBR(2);
        result.addText(MessageManager.getMessage(texts[8]), TextStyles.boldStyle);
        result.addNBSP(3);
        result.addText(certificate.getSerial());
        result.addText(new StringBuffer(texts[15])
                .append(formatSerial(certificate.getSerial())).append("").toString());
        result.addBR(2);
        result.addText(new StringBuffer(String.valueOf(MessageManager.getMessage(texts[10]))).append("").toString(),
                TextStyles.boldStyle);
        // In mode 0 the date follows three non-breaking spaces; in other modes texts[18] comes
        // straight after the label with no spacing.
        if (flow == 0) {
            result.addNBSP(3);
            if (!certificate.isLocked()) {
                result.addText(DateTimeHelper.toString(certificate.getValidityNotBefore(), texts[14]));
            } else {
                result.addText(texts[18]);
            }
        } else {
            result.addText(texts[18]);
        }
        result.addBR();
        result.addText(new StringBuffer(String.valueOf(MessageManager.getMessage(texts[9]))).append("").toString(),
                TextStyles.boldStyle);
        if (flow == 0) {
            result.addNBSP(3);
            if (!certificate.isLocked()) {
                result.addText(DateTimeHelper.toString(certificate.getValidityNotAfter(), texts[14]));
            } else {
                result.addText(texts[18]);
            }
        } else {
            result.addText(texts[18]);
        }
        return result.toHTMLString();
    }

    /**
     * Parses the serial as a decimal BigInteger and hex-encodes its two's-complement bytes; "255"
     * becomes the bytes 00 FF, because toByteArray adds a sign byte. Any exception, including one
     * from a null or non-numeric value, yields an empty string.
     */
    private static String formatSerial(String value) {
        try {
            return ByteArrayUtil.toHexString(new BigInteger(value).toByteArray());
        } catch (Exception e) {
            // serial that cannot be parsed gets no hex form
        }
        return "";
    }

    /**
     * Defaults include the issuer, the serial and the validity section.
     */
    public static String formatCertificate(KeyCertInfo certificateInfo, int style) {
        return formatCertificate(certificateInfo, style, true, true, true);
    }

    /**
     * Goes through toCertInfo first, so a null KeyCertInfo yields null while mode is 0, and a
     * locked one renders the createLocked data.
     */
    public static String formatCertificate(KeyCertInfo certificateInfo, int style,
                                           boolean includeIssuer, boolean includeSerial, boolean locked) {
        return formatCertificate(toCertInfo(certificateInfo), style, includeIssuer, includeSerial,
                locked);
    }

    /**
     * Renders one table cell, with style passed as a string in the first HTMLTableAttributes
     * argument. The qualification label and subject always appear; issuer, serial and validity
     * dates depend on the flags and on whether the certificate is locked. Null input returns null
     * before any HTML is built.
     */
    public static String formatCertificate(
            CertificateData certificateInfo, int style, boolean includeIssuer, boolean includeSerial,
            boolean locked) {
        int flow = mode;
        if (certificateInfo == null) {
            return null;
        }

        HTMLBuilder result = new HTMLBuilder();
        result.openTABLE(new HTMLTableAttributes(Integer.toString(style), null));

        result.openTR();
        result.openTD();

        String qualifiedStr;
        if (flow == 0 && certificateInfo.getQualified() == null) {
            qualifiedStr = MessageManager.getMessage(texts[13]);
        } else if (certificateInfo.getQualified().booleanValue()) {
            qualifiedStr = MessageManager.getMessage(texts[16]);
        } else {
            qualifiedStr = MessageManager.getMessage(texts[12]);
        }

        result.addText(qualifiedStr, TextStyles.boldStyle);
        result.addBR();
        result.addText(certificateInfo.getExtendedSubject());

        // flag is reused for the issuer, the serial, the locked argument and finally the
        // certificate's own locked state. In non-zero modes it keeps includeIssuer, which then
        // alone decides whether the dates are shown.
        boolean flag = includeIssuer;
        if (flow == 0) {
            if (flag) {
                result.addBR(2);
                result.addText(MessageManager.getMessage(texts[11]), TextStyles.boldStyle);
                result.addBR();
                result.addText(certificateInfo.getExtendedIssuer());
            }
            flag = includeSerial;

            if (flag) {
                result.addBR(2);
                result.addText(MessageManager.getMessage(texts[8]), TextStyles.boldStyle);
                result.addNBSP(3);
                result.addText(certificateInfo.getSerial());
                result.addText(new StringBuffer(texts[15])
                        .append(formatSerial(certificateInfo.getSerial())).append("").toString());
            }
            flag = locked;

            // A false locked argument closes the table here and omits both validity dates.
            if (!flag) {
                result.closeTD();
                result.closeTR();
                result.closeTABLE();
                return result.toHTMLString();
            }
            flag = certificateInfo.isLocked();
        }

        // Dates are written only for a certificate that is not locked.
        if (!flag) {
            result.addBR(2);
            result.addText(new StringBuffer(String.valueOf(MessageManager.getMessage(texts[10])))
                    .append("").toString(), TextStyles.boldStyle);
            result.addNBSP(3);
            result.addText(DateTimeHelper.toString(certificateInfo.getValidityNotBefore(), texts[14]));
            result.addBR();
            result.addText(new StringBuffer(String.valueOf(MessageManager.getMessage(texts[9])))
                    .append("").toString(), TextStyles.boldStyle);
            result.addNBSP(3);
            result.addText(DateTimeHelper.toString(certificateInfo.getValidityNotAfter(), texts[14]));
        }

        result.closeTD();
        result.closeTR();
        result.closeTABLE();

        return result.toHTMLString();
    }

    /**
     * CertificateData variant with every section enabled.
     */
    public static String formatCertificate(CertificateData certificateInfo, int style) {
        return formatCertificate(certificateInfo, style, true, true, true);
    }

    /**
     * Builds a one-cell table holding the signature type, the signer's certificate subject and the
     * time-stamp time, with signatureLevelId sizing the cell through HTMLSizeAttributes. A counter
     * signature gets texts[32] and the texts[29] message after its type name, and a missing time
     * stamp shows texts[27].
     */
    public static String formatSignature(SignatureWrapper signatureWrapper, int signatureLevelId) {
        int flow = mode;
        ParameterValidator.assertNotNull(texts[30], signatureWrapper);
        HTMLBuilder result = new HTMLBuilder();

        result.openTABLE();
        result.openTR();
        result.openTD(new HTMLSizeAttributes(signatureLevelId));

        result.addText(new StringBuffer(String.valueOf(MessageManager.getMessage(texts[26])))
                .append("").toString(), TextStyles.boldStyle);
        if (flow == 0) {
            result.addNBSP(3);
            if (signatureWrapper.isCounterSignature()) {
                result.addText(new StringBuffer(String.valueOf(signatureWrapper.getSignatureType().getName())).append(texts[32]).append(MessageManager.getMessage(texts[29])).append("").toString());
            } else {
                result.addText(signatureWrapper.getSignatureType().getName());
            }
        } else {
            result.addText(signatureWrapper.getSignatureType().getName());
        }

        result.addBR();
        result.addText(new StringBuffer(String.valueOf(MessageManager.getMessage(texts[28])))
                .append("").toString(), TextStyles.boldStyle);
        result.addNBSP(3);
        result.addText(signatureWrapper.getCertificateSubject());

        result.addBR();
        result.addText(new StringBuffer(String.valueOf(MessageManager.getMessage(texts[31])))
                .append("").toString(), TextStyles.boldStyle);
        if (flow == 0) {
            result.addNBSP(3);
            if (signatureWrapper.getTimeStampTime() != null) {
                result.addText(DateTimeHelper.toString(signatureWrapper.getTimeStampTime(),
                        texts[14]));
            } else {
                result.addText(texts[27]);
            }
        } else {
            result.addText(texts[27]);
        }

        result.closeTD();
        result.closeTR();
        result.closeTABLE();

        // The output is fixed here from the mode read on entry; the change below only affects
        // later calls.
        String history = result.toHTMLString();

        // mode becomes the entry value plus one, 0 to 1 for instance, and the mode-dependent
        // formatters here take their non-zero branches from the next call on.
        if (FileViewPanel.locked) {
            flow++;
            mode = flow;
        }

        return history;
    }

    // First step of restoring a masked text constant: single characters get an extra mask.
    private static char[] unmask(String text) {
        // The returned array is the one decode changes in place.
        char[] chars = text.toCharArray();
        // The length check skips empty input, so chars[0] is never read out of range.
        if (chars.length < 2 && chars.length != 0) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    // Second step: XOR with a repeating five-value key.
    private static String decode(char[] chars) {
        // Position i is XORed with the key at i % 5, taken from 31, 22, 68, 41 and 57; index 7
        // uses 68.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal constants share one String.
        return new String(chars).intern();
    }
}
