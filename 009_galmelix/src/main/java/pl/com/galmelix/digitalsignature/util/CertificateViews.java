package pl.com.galmelix.digitalsignature.util;

import java.math.BigInteger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.gui.resources.IconLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLSizeAttributes;
import pl.com.galmelix.util.html.HTMLTableAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;

public class CertificateViews 
{
	private static final int CONFIG_USE_MYBR_VALUE_LEN = 67;

	private static final String nonQualifiedLabel;
	private static final String personalLabel;
	private static final String qualifiedLabel;
	private static final String fallbackLabel;

	private static boolean enabled;

	private static final String[] strings;

	static
	{
		setEnabled(false);
		final String[] decoded = new String[56];
		int count = 0;
		count = decodeStrings("", '\u0007', 89, decoded, count);
		decodeStrings("", '\u0019', 60, decoded, count);
		strings = decoded;
		nonQualifiedLabel = MessageManager.getMessage(strings[39]);
		personalLabel = MessageManager.getMessage(strings[3]);
		qualifiedLabel = MessageManager.getMessage(strings[4]);
		fallbackLabel = MessageManager.getMessage(strings[5]);
	}

	/**
	 * Decodes a packed string table into {@code target}, starting at {@code count}.
	 * Each entry after the first is preceded by a character holding its length.
	 */
	private static int decodeStrings(
			final String packed,
			final int firstLength,
			final int seed,
			final String[] target,
			int count)
	{
		int start = 0;
		int length = firstLength;
		while (packed.length() > 0)
		{
			final char[] chars = packed.substring(start, start + length).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				chars[i] = (char) (chars[i] ^ (seed ^ keyAt(i)));
			}
			target[count++] = new String(chars).intern();
			start += length;
			if (start >= packed.length())
			{
				return count;
			}
			length = packed.charAt(start);
			start++;
		}
		return count;
	}

	private static int keyAt(final int index)
	{
		switch (index % 7)
		{
			case 0:
				return 108;
			case 1:
				return 79;
			case 2:
				return 98;
			case 3:
				return 91;
			case 4:
				return 30;
			case 5:
				return 8;
			default:
				return 78;
		}
	}
	
	private CertificateViews()
	{
	}
	
	public static Icon getIconByIndex(final int index)
	{
		return ResourceManager.getIcon(strings[6] + Integer.toString(index) + strings[28]);
	}
	
	public static String getLabel()
	{
		return MessageManager.getMessage(strings[7]);
	}
	
	public static Icon getCertificateIcon(final SupportedCertificateType type, final int cardIndex)
	{
		final boolean enabled = isEnabled();
		if ( !enabled && ( type == (SupportedCertificateType.QUALIFIED) ))
		{
			return new ImageIcon(IconLoader.loadImage(
					strings[15] 
					+ Integer.toString(cardIndex) 
					+ strings[43])); 
		}
		else if ( !enabled && ( type == (SupportedCertificateType.NONQUALIFIED) ) )
		{
			return new ImageIcon(IconLoader.loadImage(
					strings[2] 
					+ Integer.toString(cardIndex) 
					+ strings[28] 
			));
		}
		else if ( type == (enabled ? SupportedCertificateType.QUALIFIED : SupportedCertificateType.NONQUALIFIED_OSOBISTY) )
		{
			return new ImageIcon(IconLoader.loadImage(
					strings[34] 
					+ Integer.toString(cardIndex) 
					+ strings[28] 
			));
		}
		else 
		{
			return new ImageIcon(IconLoader.loadImage(
					strings[10] 
					+ Integer.toString(cardIndex) 
					+ strings[28] 
			));
		}
	}

	public static Icon getTypeIcon(final SupportedCertificateType type)
	{
		final boolean disabled = isDisabled();

		if ( disabled && type == SupportedCertificateType.QUALIFIED )
			return new ImageIcon(IconLoader.loadImage(strings[45]));
		else if ( disabled && type == SupportedCertificateType.NONQUALIFIED )
			return new ImageIcon(IconLoader.loadImage(strings[17]));
		else if ( type == (disabled ? SupportedCertificateType.NONQUALIFIED_OSOBISTY : SupportedCertificateType.QUALIFIED) )
			return new ImageIcon(IconLoader.loadImage(strings[22]));
		else
			return new ImageIcon(IconLoader.loadImage(strings[33]));
	}
	
	public static String getTypeLabel(final SupportedCertificateType type)
	{
		final boolean disabled = isDisabled();

		if ( disabled && type == SupportedCertificateType.QUALIFIED )
			return qualifiedLabel;
		else if ( disabled && type == SupportedCertificateType.NONQUALIFIED )
			return nonQualifiedLabel;
		else if ( type == (disabled ? SupportedCertificateType.NONQUALIFIED_OSOBISTY : SupportedCertificateType.QUALIFIED) )
			return personalLabel;
		else
			return fallbackLabel;
	
	}
	
	private static void appendField(
			final StringBuffer sb, 
			final String label, 
			String value, 
			final boolean centered)
	{
		final boolean disabled = isDisabled();
		final boolean emptyLabel = StringUtil.isEmpty(label);
		if (disabled)
		{
			if (emptyLabel || StringUtil.isEmpty(value))
			{
				return;
			}
			final int fullValueLen = value.length();
			if (fullValueLen > CONFIG_USE_MYBR_VALUE_LEN)
			{
			    boolean containsSpace = value.substring(10, CONFIG_USE_MYBR_VALUE_LEN).contains(" ");
			    if (!containsSpace)
			    {
				// long values without spaces get a break inserted so they can wrap
				final int endIndex = value.substring(0, CONFIG_USE_MYBR_VALUE_LEN).lastIndexOf("") + 1;
				if (endIndex > 0)
				    value = value.substring(0, endIndex) + strings[23] + value.substring(endIndex);
			    }
			}
			sb.append(strings[49]);
			sb.append(label);
			sb.append(strings[41]);
		}
		if (disabled ? centered : emptyLabel)
		{
		    sb.append(strings[46]);
		    if (!disabled)
		    	sb.append(" ");
		}
		else
		{
		    sb.append(" ");
		}
		sb.append(value);
		sb.append(strings[42]);
	}

	public static String buildCertificateHtml(
			final String subject,
			final String issuer,
			final SupportedCertificateType type,
			final String origin)
	{
		final boolean disabled = isDisabled();
		final StringBuffer sb = new StringBuffer();
		sb.append( strings[55] );

		if (disabled && type == SupportedCertificateType.QUALIFIED)
		{
			CertificateViews.appendField(
				sb,
				origin + " " + MessageManager.getMessage(strings[54]),
				subject,
				true
			);
		}
		else if (disabled && type == SupportedCertificateType.NONQUALIFIED)
		{
			CertificateViews.appendField(
					sb,
					origin + " " + MessageManager.getMessage(strings[44]),
					subject,
					true
				);
		}
		else if (disabled && type == SupportedCertificateType.NONQUALIFIED_OSOBISTY)
		{
			CertificateViews.appendField(
					sb,
					origin + " " + MessageManager.getMessage(strings[24]),
					subject,
					true
				);
		}
		else
		{
			if (!disabled && type == SupportedCertificateType.QUALIFIED)
			{
				CertificateViews.appendField(
						sb,
						origin + " " + MessageManager.getMessage(strings[24]),
						subject,
						true
					);
			}
			CertificateViews.appendField(
					sb,
					origin + " " + MessageManager.getMessage(strings[32]),
					subject,
					true
				);
		}	
		
		if (!disabled)
			return issuer;
		if (issuer != null)
			CertificateViews.appendField(sb, MessageManager.getMessage(strings[48]), issuer, true);
		sb.append(strings[8]);
		
		return sb.toString();
	}
	
	public static String getKeyTooltip(final KeyCertInfo key)
	{
		if (isEnabled() || key.getCertificateType()==SupportedCertificateType.LOCKED)
			return buildCertificateHtml(
					key.getSlotName(), 
					null, 
					key.getCertificateType(),
					key.getCertOrigin());
		else
			return buildCertificateHtml(
					key.getBasicSubject(), 
					key.getBasicIssuer(), 
					key.getCertificateType(),
					key.getCertOrigin());
	}
	
	public static CertificateData toCertificateData(KeyCertInfo key)
	{
		final boolean disabled = isDisabled();
		if (!disabled || key != null)
		{
		    if (!key.isLocked()) {
			return new CertificateData(
					key.getBasicSubject(),
					key.getExtendedSubject(),
					key.getBasicIssuer(),
					key.getExtendedIssuer(),
					key.getSerial(),
					key.getCertificateType(),
					key.getCert(),
					key.getValidityNotBefore(),
					key.getValidityNotAfter(),
					key.getCertOrigin());
		    }
		    else
		    {
				return CertificateData.createLocked();
		    }
		}
		else
		{
			return null;
		}
	}
	
	private static String buildTooltip(
			final String certificateSubject,
			final String certificateIssuer,
			final String certificateSerial,
			final SupportedCertificateType type)
	{
		ParameterValidator.assertNotEmpty(strings[35], certificateSubject);

		final boolean disabled = isDisabled();
		final HTMLBuilder builder = new HTMLBuilder();
		String labelBuffer = null;
		
		if (disabled && type == SupportedCertificateType.QUALIFIED)
		{
			labelBuffer = MessageManager.getMessage(strings[54]);
		}
		else if (disabled && type == SupportedCertificateType.NONQUALIFIED)
		{
			labelBuffer = MessageManager.getMessage(strings[44]);
		}
		else if (type == (disabled ? SupportedCertificateType.NONQUALIFIED_OSOBISTY : SupportedCertificateType.QUALIFIED))
		{
			labelBuffer = MessageManager.getMessage(strings[24]);
		}
		else
		{
				labelBuffer = MessageManager.getMessage(strings[36]);
		}
		
		builder.addText(
				labelBuffer,
				HtmlAttributes.textAttributes);
		builder.addBR();
		builder.addText(certificateSubject);

		boolean hasSerial = !StringUtil.isEmpty(certificateIssuer);
		if (disabled)
		{
			if (hasSerial)
			{
				builder.addBR(2); // pusta linia
				builder.addText(
						MessageManager.getMessage(strings[48]),
						HtmlAttributes.textAttributes);
				builder.addBR();
				if (type != SupportedCertificateType.LOCKED)
					builder.addText(certificateIssuer);
				else
					builder.addText(certificateIssuer, new HTMLTextAttributes(strings[30]));
			}
			hasSerial = !StringUtil.isEmpty(certificateSerial);
		}
		
		if (hasSerial)
		{
			builder.addBR(2); // pusta linia
			builder.addText(
					MessageManager.getMessage(strings[40]),
					HtmlAttributes.textAttributes);
			builder.addNBSP(3);
			builder.addText(certificateSerial);
			builder.addText(
					strings[0] + serialToHex(certificateSerial) + "");
		}
		
		return builder.toHTMLString();
	}
	
	public static String getExtendedTooltip(final KeyCertInfo key)
	{
		return buildTooltip(
				key.getExtendedSubject(),
				key.getExtendedIssuer(),
				key.getSerial(),
				key.getCertificateType());
	}
	
	public static String getDataTooltip(final CertificateData data)
	{
		return buildTooltip(
				data.getExtendedSubject(),
				data.getExtendedIssuer(),
				data.getSerial(),
				data.getCertificateType());
	}
	
	public static String buildDetailHtml(final CertificateData data)
	{
		ParameterValidator.assertNotNull(
				strings[47], 
				data);
		String buffer ;
		
		final HTMLBuilder builder = new HTMLBuilder();
		
		final boolean disabled = isDisabled();
		String containerLabel = "";
		
		if (disabled && data.getCertOrigin() != null)
			containerLabel = data.getCertOrigin() + " ";
		
		if (disabled && data.getCertificateType() == SupportedCertificateType.QUALIFIED)
		{
			buffer = containerLabel + MessageManager.getMessage(strings[53]);
		}
		else if (disabled && data.getCertificateType() == SupportedCertificateType.NONQUALIFIED)
		{
			buffer = containerLabel + MessageManager.getMessage(strings[14]);
		}
		else if (data.getCertificateType() == (disabled ? SupportedCertificateType.NONQUALIFIED_OSOBISTY : SupportedCertificateType.QUALIFIED))
		{
			buffer = containerLabel + MessageManager.getMessage(strings[38]);
		}
		else
		{
			buffer = containerLabel + MessageManager.getMessage(strings[37]);
		}
		
		builder.addText(
				buffer,
				HtmlAttributes.textAttributes);
		
		builder.addBR();
		builder.addText(data.getExtendedSubject());
		
	        builder.addBR(2); // pusta linia
	        builder.addText(
	        		MessageManager.getMessage(strings[9]) ,
	        		HtmlAttributes.textAttributes);
	        builder.addBR();
	        builder.addText(data.getExtendedIssuer());
	        
	        builder.addBR(2); // pusta linia
	        builder.addText(
	        		MessageManager.getMessage(strings[19]) ,
	        		HtmlAttributes.textAttributes);
	        builder.addNBSP(3);
	        builder.addText(data.getSerial());
	        builder.addText(
	        		strings[13] + serialToHex(data.getSerial()) + "");
	        
	        builder.addBR(2); // pusta linia
	        builder.addText(
	        		MessageManager.getMessage(strings[25])+"",
	        		HtmlAttributes.textAttributes);
			if (disabled)
			{
		        builder.addNBSP(3);
				if (data.getCertificateType() != SupportedCertificateType.LOCKED)
					builder.addText(DateTimeHelper.toString(data.getValidityNotBefore(), strings[50]));
				else
				    builder.addText(strings[27]);
			}
			else
			{
				builder.addText(strings[27]);
			}
		
	        builder.addBR();
	        builder.addText(
	        		MessageManager.getMessage(strings[20])+"",
	        		HtmlAttributes.textAttributes);
			if (disabled)
			{
				builder.addNBSP(3);
				if (data.getCertificateType() != SupportedCertificateType.LOCKED)
					builder.addText(DateTimeHelper.toString(data.getValidityNotAfter(), strings[26]));
				else
					builder.addText(strings[18]);
			}
			else
			{
				builder.addText(strings[18]);
			}
		
		return builder.toHTMLString() ;
	}
	
	private static String serialToHex(final String serialString)
	{
		try {
			final BigInteger serialBNBuffer = new BigInteger(serialString);
			return ByteArrayUtil.toHexString(serialBNBuffer.toByteArray());
		} catch (final Exception e) {
			return "";
		}
	}
	
	public static String getHtml(final KeyCertInfo cert, final int tableWidth)
	{
		return getHtmlWithFlags(
				cert,
				tableWidth,
				true, true, true);
	}
	
	public static String getHtmlWithFlags(
			final KeyCertInfo cert, 
			final int tableWidth,
			final boolean showIssuer, 
			final boolean showSerial,
			final boolean showValidity)
	{
		final CertificateData data = toCertificateData(cert);
		
		return buildHtmlTable(data, tableWidth, showIssuer, showSerial, showValidity);
	}
	
	public static String buildHtmlTable(
			final CertificateData data,
			final int tableWidth,
			final boolean showIssuer, 
			final boolean showSerial,
			final boolean showValidityInfo)
	{
		final boolean disabled = isDisabled();
		if (data != null)
		{
			String dicc = null;
			final HTMLBuilder builder = new HTMLBuilder();
			
			builder.openTABLE(new HTMLTableAttributes(
						Integer.toString(tableWidth), 
						null));
			builder.openTR();
			builder.openTD();
			
			String containerLabel = "";
			final String certOrigin = data.getCertOrigin();
			if (disabled)
			{
				if (certOrigin != null)
					containerLabel = data.getCertOrigin() + " ";
			}
			else
			{
				containerLabel = certOrigin;
			}
				
			if (disabled && data.getCertificateType() == SupportedCertificateType.QUALIFIED)
			{
				dicc = containerLabel + MessageManager.getMessage(strings[54]);
			}
			else if (disabled && data.getCertificateType() == SupportedCertificateType.NONQUALIFIED)
			{
				dicc = containerLabel + MessageManager.getMessage(strings[44]);
			}
			else if (data.getCertificateType() == (disabled ? SupportedCertificateType.NONQUALIFIED_OSOBISTY : SupportedCertificateType.QUALIFIED))
			{
				dicc = containerLabel + MessageManager.getMessage(strings[24]);
			}
			else
			{
				dicc = containerLabel + MessageManager.getMessage(strings[36]);
			}
		        builder.addText(
		        		dicc,
		        		HtmlAttributes.textAttributes);
			builder.addBR();
			builder.addText(data.getExtendedSubject());

			boolean showValidity = showIssuer;
			if (disabled)
			{
				if (showIssuer)
				{        		
					builder.addBR(2); // pusta linia
		                builder.addText(
		                		MessageManager.getMessage(strings[48]),
		                		HtmlAttributes.textAttributes);
		                builder.addBR();
		                builder.addText(data.getExtendedIssuer());
				}

				if (showSerial)
				{
					builder.addBR(2); // pusta linia
					builder.addText(
							MessageManager.getMessage(strings[40]),
		            		HtmlAttributes.textAttributes);
					builder.addNBSP(3);
					builder.addText(data.getSerial());
					builder.addText(strings[0] + serialToHex(data.getSerial()) + "");
				}

				showValidity = showValidityInfo;
			}
			
			if (showValidity && 
					data.getCertificateType() != SupportedCertificateType.LOCKED)
			{
						builder.addBR(2); // pusta linia
				        builder.addText(
				    		MessageManager.getMessage(strings[11])+"",
				    		HtmlAttributes.textAttributes);
				        builder.addNBSP(3);
				        builder.addText(DateTimeHelper.toString(data.getValidityNotBefore(), strings[26]));
				        builder.addBR();
				        
				        builder.addText(
				    		MessageManager.getMessage(strings[12])+"",
				    		HtmlAttributes.textAttributes);
				        builder.addNBSP(3);
				        builder.addText(DateTimeHelper.toString(data.getValidityNotAfter(), strings[26]));
			}

			builder.closeTD();
			builder.closeTR();
			builder.closeTABLE();

			return builder.toHTMLString();
		}
		else
		{
			return null;
		}
	}
	
	public static String getDataHtml(final CertificateData data, final int tableWidth)
	{
		return buildHtmlTable(data, tableWidth, true, true, true);
	}
	
	public static String getSignatureHtml(final SignatureWrapper cSig, final int tableWidth)
	{
		ParameterValidator.assertNotNull(
				strings[16], cSig);
		
		final HTMLBuilder builder = new HTMLBuilder();
		final boolean disabled = isDisabled();

		builder.openTABLE();
		builder.openTR();
		builder.openTD(new HTMLSizeAttributes(tableWidth));
		
        builder.addText(MessageManager.getMessage(strings[21]) + "", HtmlAttributes.textAttributes);

		if (disabled)
		{
			builder.addNBSP(3);
        	if (cSig.isCounterSignature())
        	{
        		builder.addText(cSig.getSignatureType().toString() + strings[52] + MessageManager.getMessage(strings[31]) + "");
        	}
        	else
        		builder.addText(cSig.getSignatureType().toString());
		}
		else
		{
			builder.addText(cSig.getSignatureType().toString());
		}
        
        builder.addBR();
        builder.addText(MessageManager.getMessage(strings[29]) + "", HtmlAttributes.textAttributes);
        builder.addNBSP(3);
        builder.addText(cSig.getCertificateSubject());
        
        builder.addBR();
        builder.addText(MessageManager.getMessage(strings[1]) + "", HtmlAttributes.textAttributes);
        
		if (disabled)
		{
			builder.addNBSP(3);
        	if (cSig.getSignatureTimeStamp() != null)
        	{
		        builder.addText(
		           DateTimeHelper.toString(
		        		   cSig.getSignatureTimeStamp().getTimeStampTime(),
		        		   strings[26]));
        	}
        	else
        		builder.addText(strings[51]);
		}
		else
		{
			builder.addText(strings[51]);
		}
        
        builder.closeTD();
        builder.closeTR();
        builder.closeTABLE();

        return builder.toHTMLString();
	}

	public static void setEnabled(boolean enabled) {
		CertificateViews.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isDisabled()
	{
		return !isEnabled();
	}
	
}
