package pl.com.galmelix.digitalsignature.util;

import java.math.BigInteger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.common.text.BlockAttributes;
import pl.com.galmelix.common.text.CellAttributes;
import pl.com.galmelix.common.text.TextStyle;
import pl.com.galmelix.common.text.TextWriter;
import pl.com.galmelix.crypto.library.gui.images.ImageLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;

public class CertificateDescriptions
{
	public static int mode = 0;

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

	private static final String falseLabel = MessageManager.getMessage(xor(unmaskShort("")));
	private static final String trueLabel = MessageManager.getMessage(xor(unmaskShort("")));
	private static final String unknownLabel = MessageManager.getMessage(xor(unmaskShort("")));

	private CertificateDescriptions()
	{
		// block instantiation
	}

	public static Icon getIcon(int imageSize)
	{
		return ResourceManager.loadIcon(texts[31] + imageSize + texts[17]);
	}

	public static String getHeader()
	{
		return (MessageManager.getMessage(texts[30]));
	}

	public static Icon getStatusIcon(Boolean qualified, int imageSize)
	{
		if(mode == 0)
		{
			if(qualified == null)
			{
				return (new ImageIcon(ImageLoader.loadImage(texts[16] + imageSize + texts[17])));
			}
		}

		if(qualified)
		{
			return (new ImageIcon(ImageLoader.loadImage(texts[15] + imageSize + texts[17])));
		}
		else
		{
			return (new ImageIcon(ImageLoader.loadImage(texts[14] + imageSize + texts[17])));
		}
	}

	public static Icon getDefaultStatusIcon(Boolean qualified)
	{
		if(mode == 0)
		{
			if(qualified == null)
			{
				return (new ImageIcon(ImageLoader.loadImage(texts[18])));
			}
		}

		if(qualified)
		{
			return (new ImageIcon(ImageLoader.loadImage(texts[20])));
		}
		else
		{
			return (new ImageIcon(ImageLoader.loadImage(texts[19])));
		}
	}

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

	public static String describeSubject(String subject1, String subject2, boolean signatureQualified, boolean slotName)
	{
		int mode = CertificateDescriptions.mode;

		StringBuffer sb = new StringBuffer();

		sb.append(texts[4]);

		if(mode == 0)
		{
			if(!slotName)
			{
				if(signatureQualified)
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

	public static ArchiveEntry toCertData(KeyCertInfo certificateData)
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
				new ArchiveEntry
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
			return (new ArchiveEntry(true));
		}
	}

	private static String describeDetails(String subject, String issuer, String serial, Boolean qualified)
	{
		int mode = CertificateDescriptions.mode;

		ParameterValidator.assertNotNull(texts[22], subject);

		TextWriter tw = new TextWriter();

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

		tw.appendStyled(qualifiedText, TextFormats.boldFormat);

		tw.lineBreak();

		tw.appendText(subject);

		boolean isEmpty = StringUtil.isEmpty(issuer);

		if(mode == 0)
		{
			if(!isEmpty)
			{
				tw.addSpacing(2);
				tw.appendStyled(MessageManager.getMessage(texts[3]), TextFormats.boldFormat);
				tw.lineBreak();
				if(qualified != null)
				{
					tw.appendText(issuer);
				}
				else
				{
					tw.appendStyled(issuer, new TextStyle(texts[21]));
				}
			}

			isEmpty = StringUtil.isEmpty(serial);
		}

		if(!isEmpty)
		{
			tw.addSpacing(2);
			tw.appendStyled(MessageManager.getMessage(texts[8]), TextFormats.boldFormat);
			tw.indent(3);
			tw.appendText(serial);
			tw.appendText(texts[11] + formatSerial(serial) + "");
		}

		return (tw.getText());
	}

	public static String describeExtended(KeyCertInfo certificate)
	{
		return (describeDetails(certificate.getExtendedSubject(), certificate.getExtendedIssuer(), certificate.getSerial(), certificate.getQualified()));
	}

	public static String describeData(ArchiveEntry certificateData)
	{
		return (describeDetails(certificateData.getExtendedSubject(), certificateData.getExtendedIssuer(), certificateData.getSerial(), certificateData.getQualified()));
	}

	public static String formatData(ArchiveEntry certificateData)
	{
		int mode = CertificateDescriptions.mode;

		ParameterValidator.assertNotNull(texts[10], certificateData);

		TextWriter tw = new TextWriter();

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

		tw.appendStyled(qualifiedText, TextFormats.boldFormat);

		tw.lineBreak();

		tw.appendText(certificateData.getExtendedSubject());

		tw.addSpacing(2);

		tw.appendStyled(MessageManager.getMessage(texts[3]), TextFormats.boldFormat);
		tw.lineBreak();
		tw.appendText(certificateData.getExtendedIssuer());
		tw.addSpacing(2);
		tw.appendStyled(MessageManager.getMessage(texts[8]), TextFormats.boldFormat);
		tw.indent(3);
		tw.appendText(certificateData.getSerial());
		tw.appendText(texts[11] + formatSerial(certificateData.getSerial()) + "");

		tw.addSpacing(2);

		tw.appendStyled(MessageManager.getMessage(texts[12]) + "", TextFormats.boldFormat);
		if(mode == 0)
		{
			tw.indent(3);
			if(certificateData.isLocked())
			{
				tw.appendText(texts[6]);
			}
			else
			{
				tw.appendText(DateTimeHelper.toString(certificateData.getValidityNotBefore(), texts[7]));
				if(mode != 0)
				{
					BaseDialog.flag = !BaseDialog.flag;
					tw.appendText(texts[6]);
				}
			}
		}
		else
		{
			tw.appendText(texts[6]);
		}

		tw.lineBreak();

		tw.appendStyled(MessageManager.getMessage(texts[9]) + "", TextFormats.boldFormat);
		if(mode == 0)
		{
			tw.indent(3);
			if(certificateData.isLocked())
			{
				tw.appendText(texts[6]);
			}
			else
			{
				tw.appendText(DateTimeHelper.toString(certificateData.getValidityNotAfter(), texts[7]));
				if(mode != 0)
				{
					tw.appendText(texts[6]);
				}
			}
		}
		else
		{
			tw.appendText(texts[6]);
		}

		return (tw.getText());
	}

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

	public static String describeCertAt(KeyCertInfo certificateData, int i)
	{
		return (describeCertWithOptions(certificateData, i, true, true, true));
	}

	public static String describeCertWithOptions(KeyCertInfo keyCertInfo, int i, boolean extendedSubject, boolean serialNumber, boolean validity)
	{
		return (describeDataWithOptions(toCertData(keyCertInfo), i, extendedSubject, serialNumber, validity));
	}

	public static String describeDataWithOptions(ArchiveEntry certData, int index, boolean extendedSubject, boolean serialNumber, boolean validity)
	{
		int mode = CertificateDescriptions.mode;

		if(certData == null)
		{
			return (null);
		}

		TextWriter tw = new TextWriter();

		tw.openBlockWith(new BlockAttributes(Integer.toString(index), null));

		tw.openRow();

		tw.openCell();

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

		tw.appendStyled(qualifiedText, TextFormats.boldFormat);

		tw.lineBreak();

		tw.appendText(certData.getExtendedSubject());

		boolean flag = extendedSubject;

		if(mode == 0)
		{
			if(flag)
			{
				tw.addSpacing(2);
				tw.appendStyled(MessageManager.getMessage(texts[3]), TextFormats.boldFormat);
				tw.lineBreak();
				tw.appendText(certData.getExtendedIssuer());
			}

			flag = serialNumber;
		}

		if(mode == 0)
		{
			if(flag)
			{
				tw.addSpacing(2);
				tw.appendStyled(MessageManager.getMessage(texts[8]), TextFormats.boldFormat);
				tw.indent(3);
				tw.appendText(certData.getSerial());
				tw.appendText(texts[11] + formatSerial(certData.getSerial()) + "");
			}

			flag = validity;
		}

		if(mode == 0)
		{
			if(!flag)
			{
				tw.closeCell();
				tw.closeRow();
				tw.closeBlock();
				return (tw.getText());
			}

			flag = certData.isLocked();
		}

		if(!flag)
		{
			tw.addSpacing(2);
			tw.appendStyled(MessageManager.getMessage(texts[12]) + "", TextFormats.boldFormat);
			tw.indent(3);
			tw.appendText(DateTimeHelper.toString(certData.getValidityNotBefore(), texts[7]));
			tw.lineBreak();
			tw.appendStyled(MessageManager.getMessage(texts[9]) + "", TextFormats.boldFormat);
			tw.indent(3);
			tw.appendText(DateTimeHelper.toString(certData.getValidityNotAfter(), texts[7]));
		}

		tw.closeCell();

		tw.closeRow();

		tw.closeBlock();

		return (tw.getText());
	}

	public static String describeDataAt(ArchiveEntry certData, int i)
	{
		return (describeDataWithOptions(certData, i, true, true, true));
	}

	public static String describeSignature(SignatureWrapper signature, int index)
	{
		int mode = CertificateDescriptions.mode;

		ParameterValidator.assertNotNull(texts[24], signature);

		TextWriter tw = new TextWriter();

		tw.openBlock();
		tw.openRow();

		tw.openCellWith(new CellAttributes(index));

		tw.appendStyled(MessageManager.getMessage(texts[27]) + "", TextFormats.boldFormat);
		if(mode == 0)
		{
			tw.indent(3);
			if(signature.isCounterSignature())
			{
				tw.appendText(signature.getSignatureType().toString() + texts[28] + MessageManager.getMessage(texts[29]) + "");
				if(mode != 0)
				{
					tw.appendText(signature.getSignatureType().toString());
				}
			}
			else
			{
				tw.appendText(signature.getSignatureType().toString());
			}
		}
		else
		{
			tw.appendText(signature.getSignatureType().toString());
		}
		tw.lineBreak();

		tw.appendStyled(MessageManager.getMessage(texts[23]) + "", TextFormats.boldFormat);
		tw.indent(3);
		tw.appendText(signature.getCertificateSubject());
		tw.lineBreak();

		tw.appendStyled(MessageManager.getMessage(texts[25]) + "", TextFormats.boldFormat);
		if(mode == 0)
		{
			tw.indent(3);
			if(signature.getTimeStampTime() != null)
			{
				tw.appendText(DateTimeHelper.toString(signature.getTimeStampTime(), texts[7]));
				if(mode != 0)
				{
					tw.appendText(texts[26]);
				}
			}
			else
			{
				tw.appendText(texts[26]);
			}
		}
		else
		{
			tw.appendText(texts[26]);
		}

		tw.closeCell();

		tw.closeRow();

		tw.closeBlock();

		String result = tw.getText();

		if(BaseDialog.flag)
		{
			mode++;
			CertificateDescriptions.mode = mode;
		}

		return (result);
	}

	// strings shorter than two characters carry an extra mask on their first character
	private static char[] unmaskShort(String value)
	{
		char[] ca = value.toCharArray();

		if(ca.length == 1)
		{
			ca[0] ^= 0x67;
		}

		return (ca);
	}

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
