/*
 * Turns certificate and signature data into display strings and icons: marked-up subject and
 * issuer lines, HTML blocks and tables built with HTMLBuilder for details, validity dates and
 * signatures, and status icons and labels chosen by a qualified flag that may be true, false or
 * null. KeyCertInfo values are copied into CertificateData by toCertData, and the describe methods
 * share one layout: a bold qualification label, then optional issuer, serial and validity blocks.
 * All resource paths, message keys and markup fragments come from the texts table, which is
 * decoded when the class is initialized. The shared static mode picks between two sets of branches
 * in every method, and describeSignature can raise it through EscapeDialog.flag, so later output
 * from every method depends on earlier signature descriptions.
 */
package pl.com.galmelix.digitalsignature.util;

import java.math.BigInteger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.html.HTMLTableAttributes;
import pl.com.galmelix.util.html.HTMLSizeAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.crypto.library.gui.resources.IconLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.dialogs.EscapeDialog;

public class CertificateDescriptions
{
	/**
	 * Shared by every method. Each method copies it into a local at entry, so one call follows one
	 * set of branches throughout. It starts at 0, and within this class only describeSignature
	 * raises it.
	 */
	public static int mode = 0;

	/**
	 * A decoded string table that the rest of the class reads by position. Each entry passes
	 * through unmaskShort and then xor during static initialization. Any change to its order must
	 * be matched at every texts[n] use below.
	 */
	private static final String[] texts = new String[]
	{
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort("")),
		xor(unmaskShort(""))
	};

	/**
	 * These three labels are resolved through MessageManager once, when the class is initialized
	 * and after texts is built. getStatusText then returns these same strings for false, true and
	 * unknown.
	 */
	private static final String falseLabel = MessageManager.getMessage(xor(unmaskShort("")));
	private static final String trueLabel = MessageManager.getMessage(xor(unmaskShort("")));
	private static final String unknownLabel = MessageManager.getMessage(xor(unmaskShort("")));

	private CertificateDescriptions()
	{
		// block instantiation
	}

	/**
	 * The resource path is texts[31], then the size number, then texts[17]. For example, size 16
	 * gives texts[31] + "16" + texts[17].
	 */
	public static Icon getIcon(int imageSize)
	{
		return IconLoader.loadIcon(texts[31] + imageSize + texts[17]);
	}

	public static String getHeader()
	{
		return (MessageManager.getMessage(texts[30]));
	}

	/**
	 * Uses the same prefix, size and suffix path scheme as getIcon. In mode 0 a null qualified
	 * gets the texts[16] icon. True and false get texts[15] and texts[14].
	 */
	public static Icon getStatusIcon(Boolean qualified, int imageSize)
	{
		if(mode == 0)
		{
			if(qualified == null)
			{
				return (new ImageIcon(IconLoader.loadImage(texts[16] + imageSize + texts[17])));
			}
		}

		if(qualified)
		{
			return (new ImageIcon(IconLoader.loadImage(texts[15] + imageSize + texts[17])));
		}
		else
		{
			return (new ImageIcon(IconLoader.loadImage(texts[14] + imageSize + texts[17])));
		}
	}

	/**
	 * Makes the same choice as getStatusIcon, but from fixed paths with no size. Mode 0 null gives
	 * texts[18], true gives texts[20], and false gives texts[19].
	 */
	public static Icon getDefaultStatusIcon(Boolean qualified)
	{
		if(mode == 0)
		{
			if(qualified == null)
			{
				return (new ImageIcon(IconLoader.loadImage(texts[18])));
			}
		}

		if(qualified)
		{
			return (new ImageIcon(IconLoader.loadImage(texts[20])));
		}
		else
		{
			return (new ImageIcon(IconLoader.loadImage(texts[19])));
		}
	}

	/**
	 * Returns the cached labels. Null maps to unknownLabel only while mode is 0.
	 */
	public static String getStatusText(Boolean qualified)
	{
		if(mode == 0)
		{
			if(qualified == null)
			{
				return (unknownLabel);
			}
		}

		if(qualified)
		{
			return (trueLabel);
		}
		else
		{
			return (falseLabel);
		}
	}

	/**
	 * Appends one labelled line to sb. In mode 0 it writes nothing if field or value is empty.
	 * Otherwise it writes texts[32], the field and texts[33], then texts[35] when withPrefix is
	 * set or a single space when it is not, then the value and texts[34]. In other modes the field
	 * itself is not written: an empty field gives texts[35] plus a space, and any other field
	 * gives one space, before the value.
	 */
	private static void appendLine(StringBuffer sb, String field, String value, boolean withPrefix)
	{
		int mode = CertificateDescriptions.mode;

		boolean flag = StringUtil.isEmpty(field);

		if(mode == 0)
		{
			if(flag)
			{
				return;
			}

			flag = StringUtil.isEmpty(value);
		}

		if(mode == 0)
		{
			if(flag)
			{
				return;
			}

			sb.append(texts[32]);
			sb.append(field);
			sb.append(texts[33]);

			if(mode != 0)
			{
				sb.append(value);
				sb.append(texts[34]);
				return;
			}

			flag = withPrefix;
		}

		if(flag)
		{
			sb.append(texts[35]);
			if(mode != 0)
			{
				sb.append(" ");
			}
		}
		else
		{
			sb.append(" ");
		}
		sb.append(value);
		sb.append(texts[34]);
	}

	/**
	 * In mode 0 the result wraps its lines in texts[4] and texts[5]. The subject1 line is labelled
	 * texts[0] when slotName is set. Otherwise the label follows signatureQualified: texts[13] for
	 * null, texts[2] for true, texts[1] for false. A line for subject2 is added only when subject2
	 * is non-null. In other modes the buffer is dropped and subject2 is returned as given.
	 */
	public static String describeSubject(String subject1, String subject2, Boolean signatureQualified, boolean slotName)
	{
		int mode = CertificateDescriptions.mode;

		StringBuffer sb = new StringBuffer();

		sb.append(texts[4]);

		if(mode == 0)
		{
			if(!slotName)
			{
				if(signatureQualified == null)
				{
					appendLine(sb, MessageManager.getMessage(texts[13]), subject1, true);
				}
				else if(signatureQualified)
				{
					appendLine(sb, MessageManager.getMessage(texts[2]), subject1, true);
				}
				else
				{
					appendLine(sb, MessageManager.getMessage(texts[1]), subject1, true);
				}
			}
			else
			{
				appendLine(sb, MessageManager.getMessage(texts[0]), subject1, true);
			}
		}
		else
		{
			appendLine(sb, MessageManager.getMessage(texts[0]), subject1, true);
		}

		if(mode == 0)
		{
			if(subject2 != null)
			{
				appendLine(sb, MessageManager.getMessage(texts[3]), subject2, true);
			}

			sb.append(texts[5]);

			return (sb.toString());
		}

		return (subject2);
	}

	/**
	 * In mode 0 a locked entry is shown by its slot name with the slot label and no issuer line.
	 * Every other case shows the basic subject, the basic issuer and the qualified flag.
	 */
	public static String describeCert(KeyCertInfo cert)
	{
		int mode = CertificateDescriptions.mode;

		if(mode == 0)
		{
			if(cert.isLocked())
			{
				return (describeSubject(cert.getSlotName(), null, false, true));
			}
		}

		return (describeSubject(cert.getBasicSubject(), cert.getBasicIssuer(), cert.getQualified(), false));
	}

	/**
	 * An unlocked entry has its nine fields copied into a new CertificateData. A locked entry
	 * becomes CertificateData.createLocked(). In mode 0 a null argument returns null.
	 */
	public static CertificateData toCertData(KeyCertInfo certificateData)
	{
		int mode = CertificateDescriptions.mode;

		if(mode == 0)
		{
			if(certificateData == null)
			{
				return (null);
			}
		}

		if(!certificateData.isLocked())
		{
			return
			(
				new CertificateData
				(
					certificateData.getBasicSubject(),
					certificateData.getExtendedSubject(),
					certificateData.getBasicIssuer(),
					certificateData.getExtendedIssuer(),
					certificateData.getSerial(),
					certificateData.getQualified(),
					certificateData.getCert(),
					certificateData.getValidityNotBefore(),
					certificateData.getValidityNotAfter()
				)
			);
		}
		else
		{
			return (CertificateData.createLocked());
		}
	}

	/**
	 * Shared by describeExtended and describeData. Writes the bold qualification label, a break
	 * and the subject. A non-empty issuer adds a blank line, the bold issuer label and the issuer.
	 * A non-empty serial adds its label, three non-breaking spaces, the serial, then texts[11] and
	 * the hex form from formatSerial.
	 */
	private static String describeDetails(String subject, String issuer, String serial, Boolean qualified)
	{
		int mode = CertificateDescriptions.mode;

		// Stops on a null subject before any HTML is built; texts[22] is the name handed to the
		// validator.
		ParameterValidator.assertNotNull(texts[22], subject);

		HTMLBuilder tw = new HTMLBuilder();

		String qualifiedText;

		if(mode == 0 && qualified == null)
		{
			qualifiedText = MessageManager.getMessage(texts[13]);
		}
		else if(qualified)
		{
			qualifiedText = MessageManager.getMessage(texts[2]);
		}
		else
		{
			qualifiedText = MessageManager.getMessage(texts[1]);
		}

		tw.addText(qualifiedText, TextFormats.boldFormat);

		tw.addBR();

		tw.addText(subject);

		boolean isEmpty = StringUtil.isEmpty(issuer);

		if(mode == 0)
		{
			if(!isEmpty)
			{
				tw.addBR(2);
				tw.addText(MessageManager.getMessage(texts[3]), TextFormats.boldFormat);
				tw.addBR();
				// When the qualification is unknown, the issuer is written with the texts[21] text
				// attributes rather than as plain text.
				if(qualified != null)
				{
					tw.addText(issuer);
				}
				else
				{
					tw.addText(issuer, new HTMLTextAttributes(texts[21]));
				}
			}

			isEmpty = StringUtil.isEmpty(serial);
		}

		if(!isEmpty)
		{
			tw.addBR(2);
			tw.addText(MessageManager.getMessage(texts[8]), TextFormats.boldFormat);
			tw.addNBSP(3);
			tw.addText(serial);
			tw.addText(texts[11] + formatSerial(serial) + "");
		}

		return (tw.toHTMLString());
	}

	/**
	 * Passes the extended subject, extended issuer, serial and qualified flag of a KeyCertInfo to
	 * describeDetails.
	 */
	public static String describeExtended(KeyCertInfo certificate)
	{
		return (describeDetails(certificate.getExtendedSubject(), certificate.getExtendedIssuer(), certificate.getSerial(), certificate.getQualified()));
	}

	/**
	 * Does the same as describeExtended, but reads the fields from an already built
	 * CertificateData.
	 */
	public static String describeData(CertificateData certificateData)
	{
		return (describeDetails(certificateData.getExtendedSubject(), certificateData.getExtendedIssuer(), certificateData.getSerial(), certificateData.getQualified()));
	}

	/**
	 * Unlike describeDetails, this method writes the issuer and serial blocks with no emptiness
	 * check, and then the not-before and not-after lines. In mode 0 a locked entry shows texts[6]
	 * in place of each date, and unlocked dates go through DateTimeHelper with texts[7]. Other
	 * modes write texts[6] for both dates.
	 */
	public static String formatData(CertificateData certificateData)
	{
		int mode = CertificateDescriptions.mode;

		// Rejects null input through ParameterValidator before any getter is called.
		ParameterValidator.assertNotNull(texts[10], certificateData);

		HTMLBuilder tw = new HTMLBuilder();

		String qualifiedText;

		if(mode == 0 && certificateData.getQualified() == null)
		{
			qualifiedText = MessageManager.getMessage(texts[13]);
		}
		else if(certificateData.getQualified())
		{
			qualifiedText = MessageManager.getMessage(texts[2]);
		}
		else
		{
			qualifiedText = MessageManager.getMessage(texts[1]);
		}

		tw.addText(qualifiedText, TextFormats.boldFormat);

		tw.addBR();

		tw.addText(certificateData.getExtendedSubject());

		tw.addBR(2);

		tw.addText(MessageManager.getMessage(texts[3]), TextFormats.boldFormat);
		tw.addBR();
		tw.addText(certificateData.getExtendedIssuer());
		tw.addBR(2);
		tw.addText(MessageManager.getMessage(texts[8]), TextFormats.boldFormat);
		tw.addNBSP(3);
		tw.addText(certificateData.getSerial());
		tw.addText(texts[11] + formatSerial(certificateData.getSerial()) + "");

		tw.addBR(2);

		tw.addText(MessageManager.getMessage(texts[12]) + "", TextFormats.boldFormat);
		if(mode == 0)
		{
			tw.addNBSP(3);
			if(certificateData.isLocked())
			{
				tw.addText(texts[6]);
			}
			else
			{
				tw.addText(DateTimeHelper.toString(certificateData.getValidityNotBefore(), texts[7]));
				if(mode != 0)
				{
					EscapeDialog.flag = !EscapeDialog.flag;
					tw.addText(texts[6]);
				}
			}
		}
		else
		{
			tw.addText(texts[6]);
		}

		tw.addBR();

		tw.addText(MessageManager.getMessage(texts[9]) + "", TextFormats.boldFormat);
		if(mode == 0)
		{
			tw.addNBSP(3);
			if(certificateData.isLocked())
			{
				tw.addText(texts[6]);
			}
			else
			{
				tw.addText(DateTimeHelper.toString(certificateData.getValidityNotAfter(), texts[7]));
				if(mode != 0)
				{
					tw.addText(texts[6]);
				}
			}
		}
		else
		{
			tw.addText(texts[6]);
		}

		return (tw.toHTMLString());
	}

	/**
	 * Parses the serial as a decimal BigInteger and hex-encodes its two's-complement bytes. For
	 * example, "255" gives the bytes 0x00 and 0xFF, where the leading zero is the sign byte. A
	 * null or non-numeric serial throws inside the try and returns an empty string, so callers
	 * still show the serial with an empty hex part.
	 */
	private static String formatSerial(String serial)
	{
		String result = null;

		try
		{
			result = ByteArrayUtil.toHexString(new BigInteger(serial).toByteArray());
		}
		catch(Exception ex)
		{
			return ("");
		}

		return (result);
	}

	/**
	 * Gives the full description of a KeyCertInfo, with the issuer, serial and validity blocks all
	 * enabled.
	 */
	public static String describeCertAt(KeyCertInfo certificateData, int i)
	{
		return (describeCertWithOptions(certificateData, i, true, true, true));
	}

	public static String describeCertWithOptions(KeyCertInfo keyCertInfo, int i, boolean extendedSubject, boolean serialNumber, boolean validity)
	{
		return (describeDataWithOptions(toCertData(keyCertInfo), i, extendedSubject, serialNumber, validity));
	}

	/**
	 * Wraps the block in a one-row, one-cell table whose attributes receive the index as a string.
	 * A null certData returns null, which covers a null KeyCertInfo that toCertData maps to null
	 * in mode 0. In mode 0, extendedSubject gates the issuer block, serialNumber gates the serial
	 * block and validity gates the dates. With validity off, the table is closed and returned
	 * early, and a locked entry gets no dates.
	 */
	public static String describeDataWithOptions(CertificateData certData, int index, boolean extendedSubject, boolean serialNumber, boolean validity)
	{
		int mode = CertificateDescriptions.mode;

		if(certData == null)
		{
			return (null);
		}

		HTMLBuilder tw = new HTMLBuilder();

		tw.openTABLE(new HTMLTableAttributes(Integer.toString(index), null));

		tw.openTR();

		tw.openTD();

		String qualifiedText;

		if(mode == 0 && certData.getQualified() == null)
		{
			qualifiedText = MessageManager.getMessage(texts[13]);
		}
		else if(certData.getQualified())
		{
			qualifiedText = MessageManager.getMessage(texts[2]);
		}
		else
		{
			qualifiedText = MessageManager.getMessage(texts[1]);
		}

		tw.addText(qualifiedText, TextFormats.boldFormat);

		tw.addBR();

		tw.addText(certData.getExtendedSubject());

		boolean flag = extendedSubject;

		if(mode == 0)
		{
			if(flag)
			{
				tw.addBR(2);
				tw.addText(MessageManager.getMessage(texts[3]), TextFormats.boldFormat);
				tw.addBR();
				tw.addText(certData.getExtendedIssuer());
			}

			flag = serialNumber;
		}

		if(mode == 0)
		{
			if(flag)
			{
				tw.addBR(2);
				tw.addText(MessageManager.getMessage(texts[8]), TextFormats.boldFormat);
				tw.addNBSP(3);
				tw.addText(certData.getSerial());
				tw.addText(texts[11] + formatSerial(certData.getSerial()) + "");
			}

			flag = validity;
		}

		if(mode == 0)
		{
			if(!flag)
			{
				tw.closeTD();
				tw.closeTR();
				tw.closeTABLE();
				return (tw.toHTMLString());
			}

			flag = certData.isLocked();
		}

		if(!flag)
		{
			tw.addBR(2);
			tw.addText(MessageManager.getMessage(texts[12]) + "", TextFormats.boldFormat);
			tw.addNBSP(3);
			tw.addText(DateTimeHelper.toString(certData.getValidityNotBefore(), texts[7]));
			tw.addBR();
			tw.addText(MessageManager.getMessage(texts[9]) + "", TextFormats.boldFormat);
			tw.addNBSP(3);
			tw.addText(DateTimeHelper.toString(certData.getValidityNotAfter(), texts[7]));
		}

		tw.closeTD();

		tw.closeTR();

		tw.closeTABLE();

		return (tw.toHTMLString());
	}

	/**
	 * Gives the same full description as describeCertAt, but for a CertificateData.
	 */
	public static String describeDataAt(CertificateData certData, int i)
	{
		return (describeDataWithOptions(certData, i, true, true, true));
	}

	/**
	 * Renders one signature in a single table cell whose size attributes receive index. The cell
	 * holds the signature type, plus in mode 0 a counter-signature suffix of texts[28] and the
	 * texts[29] message. It then holds the certificate subject, and the time-stamp time or
	 * texts[26] when there is none.
	 */
	public static String describeSignature(SignatureWrapper signature, int index)
	{
		int mode = CertificateDescriptions.mode;

		// Rejects a null signature before any HTML is built.
		ParameterValidator.assertNotNull(texts[24], signature);

		HTMLBuilder tw = new HTMLBuilder();

		tw.openTABLE();
		tw.openTR();

		tw.openTD(new HTMLSizeAttributes(index));

		tw.addText(MessageManager.getMessage(texts[27]) + "", TextFormats.boldFormat);
		if(mode == 0)
		{
			tw.addNBSP(3);
			if(signature.isCounterSignature())
			{
				tw.addText(signature.getSignatureType().toString() + texts[28] + MessageManager.getMessage(texts[29]) + "");
				if(mode != 0)
				{
					tw.addText(signature.getSignatureType().toString());
				}
			}
			else
			{
				tw.addText(signature.getSignatureType().toString());
			}
		}
		else
		{
			tw.addText(signature.getSignatureType().toString());
		}
		tw.addBR();

		tw.addText(MessageManager.getMessage(texts[23]) + "", TextFormats.boldFormat);
		tw.addNBSP(3);
		tw.addText(signature.getCertificateSubject());
		tw.addBR();

		tw.addText(MessageManager.getMessage(texts[25]) + "", TextFormats.boldFormat);
		if(mode == 0)
		{
			tw.addNBSP(3);
			if(signature.getTimeStampTime() != null)
			{
				tw.addText(DateTimeHelper.toString(signature.getTimeStampTime(), texts[7]));
				if(mode != 0)
				{
					tw.addText(texts[26]);
				}
			}
			else
			{
				tw.addText(texts[26]);
			}
		}
		else
		{
			tw.addText(texts[26]);
		}

		tw.closeTD();

		tw.closeTR();

		tw.closeTABLE();

		// The HTML is finished before mode changes, so this call still reflects the old mode,
		// while every later call in the class sees the new one.
		String result = tw.toHTMLString();

		// While EscapeDialog.flag is set, each call adds one to the shared mode. Starting from 0,
		// a single such call moves every method onto its non-zero branches.
		if(EscapeDialog.flag)
		{
			mode++;
			CertificateDescriptions.mode = mode;
		}

		return (result);
	}

	// strings shorter than two characters carry an extra mask on their first character
	private static char[] unmaskShort(String value)
	{
		// toCharArray gives a fresh array, so the caller's string is left untouched and xor may
		// overwrite the array in place. Only a length of exactly 1 gets the extra 0x67 step, which
		// is then followed by xor's index-0 key of 50.
		char[] ca = value.toCharArray();

		if(ca.length == 1)
		{
			ca[0] ^= 0x67;
		}

		return (ca);
	}

	/**
	 * XORs each char with a key that cycles by index modulo 5: 50, 58, 1, 44, 103. For example,
	 * index 7 gives 7 % 5 = 2, so key 1 is used. Running it twice returns the input. The result is
	 * interned, so equal decoded strings share one instance.
	 */
	private static String xor(char[] ca)
	{
		for(int i = 0; i < ca.length; i++)
		{
			int k;

			switch(i % 5)
			{
				case 0:
					k = 50;
					break;

				case 1:
					k = 58;
					break;

				case 2:
					k = 1;
					break;

				case 3:
					k = 44;
					break;

				default:
					k = 103;
					break;
			}

			ca[i] = (char) (ca[i] ^ k);
		}

		return (new String(ca).intern());
	}
}
