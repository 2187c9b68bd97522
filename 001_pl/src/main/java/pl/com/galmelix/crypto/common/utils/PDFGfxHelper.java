package pl.com.galmelix.crypto.common.utils;

import com.lowagie.text.Rectangle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class PDFGfxHelper {
	private PDFGfxHelper() {
	}
	
	public static void createGfxImageForHorizontal(BufferedImage srcImg, File destFile)
		throws IOException, IOException {
		ParameterValidator.assertNotNull(strings[4], srcImg);
		ParameterValidator.assertNotNull(strings[1], destFile);

		int newMaxEdge = Math.max(srcImg.getWidth(), srcImg.getHeight());
		BufferedImage gfxImage = new BufferedImage(newMaxEdge, newMaxEdge, BufferedImage.TYPE_INT_ARGB);
		gfxImage.createGraphics().drawImage(srcImg, gfxImage.getWidth() - srcImg.getWidth(),
			(gfxImage.getHeight() - srcImg.getHeight()) / 2, null);
		ImageIO.write(gfxImage, strings[7], destFile);
	}

	public static void createGfxImageForVertical(BufferedImage srcImg, File destFile) throws IOException {
		ParameterValidator.assertNotNull(strings[4], srcImg);
		ParameterValidator.assertNotNull(strings[0], destFile);

		int newMaxEdge = Math.max(srcImg.getWidth(), srcImg.getHeight());
		BufferedImage gfxImage = new BufferedImage(newMaxEdge, newMaxEdge, BufferedImage.TYPE_INT_ARGB);
		gfxImage.createGraphics().drawImage(srcImg, (gfxImage.getWidth() - srcImg.getWidth()) / 2,
			gfxImage.getHeight() - srcImg.getHeight(), null);
		ImageIO.write(gfxImage, strings[8], destFile);
	}

	public static void createGfxImageForHorizontal(File srcImgFile, File destFile)
		throws IOException {
		createGfxImageForHorizontal(ImageIO.read(srcImgFile), destFile);
	}

	public static void createGfxImageForVertical(File srcImgFile, File destFile) throws IOException {
		createGfxImageForVertical(ImageIO.read(srcImgFile), destFile);
	}

	public static BufferedImage scaleImage(BufferedImage image, Dimension dimension) {
		ParameterValidator.assertNotNull(strings[11], image);
		ParameterValidator.assertNotNull(strings[5], dimension);

		int originWidth = image.getWidth(null);
		int originHeight = image.getHeight(null);

		int targetWidth = (int) dimension.getWidth();
		int targetHeight = targetWidth * originHeight / originWidth;

		if (targetHeight > dimension.getHeight())
		{
			targetHeight = (int) dimension.getHeight();
			targetWidth = targetHeight * originWidth / originHeight;
		}

		double scaleW = (double) targetWidth / (double) originWidth;
		double scaleH = (double) targetHeight / (double) originHeight;

		AffineTransform transform = AffineTransform.getScaleInstance(scaleW, scaleH);
		AffineTransformOp ato = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR);

		BufferedImage scaledImage = new BufferedImage(targetWidth, targetHeight,
				image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType());
		return ato.filter(image, scaledImage);
	}

	public static Image prepareGraphicPAdESStamp(int pageWidth, int pageHeight, Image sign,
			String description) {
		Image img = new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D) img.getGraphics();

		// text area; shares the page with the signature image when there is one
		int w = pageWidth, h = pageHeight;

		int signImgX = 0, signImgY = 0, drawSignImgW = 0, drawSignImgH = 0;
		if (sign != null) {
			// check orientation
			if (pageHeight > pageWidth) {
				w = pageWidth;
				h = pageHeight / 2;
			} else {
				w = pageWidth / 2;
				h = pageHeight;
			}

			// original dimension
			int origSignImgW = sign.getWidth(null);
			int origSignImgH = sign.getHeight(null);

			float ratio = (float) w / (float) origSignImgW;
			drawSignImgW = (int) (ratio * origSignImgW);
			drawSignImgH = (int) (ratio * origSignImgH);

			if (drawSignImgH > h) {
				ratio = (float) h / (float) origSignImgH;
				drawSignImgH = (int) (ratio * origSignImgH);
				drawSignImgW = (int) (ratio * origSignImgW);
			}

			signImgX = (w - drawSignImgW) / 2;
			signImgY = (h - drawSignImgH) / 2;
			g2d.drawImage(sign.getScaledInstance(drawSignImgW, drawSignImgH, Image.SCALE_FAST), signImgX, signImgY, null);
		}
		g2d.setColor(Color.BLACK);

		String[] tokens = StringUtil.toTokenArray(formatSubjectForIText(description, new Date()), "\n");

		Font font;
		int fontSize = 1;
		font = new Font(strings[9], Font.PLAIN, fontSize);
		// try to load the default font
		try {
			font = Font.createFont(Font.TRUETYPE_FONT, Settings.getDefaultFontFileStream()).deriveFont(
					(float) fontSize);
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			ge.registerFont(font);
		} catch (Exception e) {
			e.printStackTrace();
		}

		FontRenderContext frc = g2d.getFontRenderContext();

		// grow the font while the text still fits into the text area
		Font fontBig = null;
		Font fontTmp = new Font(font.getName(), Font.PLAIN, fontSize);
		g2d.setFont(fontBig);
		while (textFits(g2d, w, h, tokens, fontTmp)) {
			fontBig = fontTmp;
			fontTmp = new Font(font.getName(), Font.PLAIN, ++fontSize);
		}

		Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
		map.put(TextAttribute.FONT, fontBig);

		float drawFrom = pageHeight - h;

		for (String token : tokens) {
			AttributedString attrStr = new AttributedString(token, map);
			AttributedCharacterIterator attrCharIter = attrStr.getIterator();

			int paragraphStart = attrCharIter.getBeginIndex();
			int paragraphEnd = attrCharIter.getEndIndex();
			LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(attrCharIter, frc);
			lineMeasurer.setPosition(paragraphStart);

			float wrappingWidth = w;
			while (lineMeasurer.getPosition() < paragraphEnd) {
				TextLayout layout = lineMeasurer.nextLayout(wrappingWidth);
				boolean leftToRight = layout.isLeftToRight();

				float drawFromX = 0;
				if (leftToRight) {
					drawFromX = pageWidth - w;
				} else {
					drawFromX = wrappingWidth - layout.getAdvance();
				}

				drawFrom += layout.getAscent();
				layout.draw(g2d, drawFromX, drawFrom);
				drawFrom += layout.getDescent() + layout.getLeading();
			}
		}
		return img;
	}

	public static float getScaleForStandardDimension(Rectangle rectangle) {
		float scale = 0;
		if (rectangle.getWidth() > 0 && rectangle.getHeight() > 0) {
			if (rectangle.getWidth() > rectangle.getHeight()) {
				scale = Math.max((float) 2880 / rectangle.getWidth(),
						(float) 1248 / rectangle.getHeight());
			}
			else {
				scale = Math.max((float) 2880 / rectangle.getHeight(),
						(float) 1248 / rectangle.getWidth());
			}
		}
		return Math.max(scale, 1f);
	}

	private static boolean textFits(Graphics2D g2d, float w, float h, String[] tokens, Font font) {
		Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
		map.put(TextAttribute.FONT, font);
		g2d.setFont(font);
		FontRenderContext frc = g2d.getFontRenderContext();

		float drawFrom = 0;

		for (String token : tokens) {
			AttributedString attrStr = new AttributedString(token, map);
			AttributedCharacterIterator attrCharIter = attrStr.getIterator();

			int paragraphStart = attrCharIter.getBeginIndex();
			int paragraphEnd = attrCharIter.getEndIndex();

			LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(attrCharIter, frc);
			lineMeasurer.setPosition(paragraphStart);

			float wrappingWidth = w;
			while (lineMeasurer.getPosition() < paragraphEnd) {
				TextLayout layout = lineMeasurer.nextLayout(wrappingWidth);
				drawFrom += layout.getAscent();
				drawFrom += layout.getDescent() + layout.getLeading();
				if (drawFrom > h) {
					return false;
				}
			}
		}
		return true;
	}

	public static String formatSubjectForIText(String dn, Date date) {
		StringBuilder subject = new StringBuilder();
		subject.append(strings[10]);
		subject.append(strings[2]);
		subject.append(strings[12]);
		for (int i = 0; i < dn.length(); i++) {
			subject.append(dn.charAt(i));
			// break the line after each comma, dropping a following space
			if (dn.charAt(i) == ',') {
				if (i + 1 < dn.length()) {
					char next = dn.charAt(i + 1);
					if (next != '\n') {
						subject.append('\n');
					}
					if (next == ' ') {
						i++;
					}
				}
			}
		}
		subject.append(strings[12]);
		subject.append(strings[12]);
		subject.append(strings[6]);
		subject.append(new SimpleDateFormat(strings[3]).format(date));
		return subject.toString();
	}

	public static String getSubjectText(KeyCertInfo info) {
		StringBuilder sbSubject = new StringBuilder();
		sbSubject.append(info.getCommonName());
		String o = info.getOrganizationName();
		if ((o != null) && (o.length() > 0)) {
			sbSubject.append("\n").append(o);
		}
		return sbSubject.toString();
	}

	// strings are stored XOR-encoded in length-prefixed chunks
	private static final String[] strings;

	static {
		String[] decoded = new String[13];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '\n';
		int key = 115;
		int index = -1;
		boolean secondPart = false;
		while (length > 0) {
			index++;
			decoded[count++] = decodeString(encoded.substring(index, index + chunkLength), key);
			index += chunkLength;
			if (index < length) {
				chunkLength = encoded.charAt(index);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			encoded = "";
			length = encoded.length();
			chunkLength = '\u000b';
			key = 73;
			index = -1;
		}
		strings = decoded;
	}

	private static String decodeString(String str, int key) {
		char[] text = str.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 93;
				break;
			case 1:
				mask = 31;
				break;
			case 2:
				mask = 89;
				break;
			case 3:
				mask = 58;
				break;
			case 4:
				mask = 79;
				break;
			case 5:
				mask = 8;
				break;
			default:
				mask = 100;
				break;
			}
			text[i] = (char) (text[i] ^ (key ^ mask));
			i++;
		} while (i < text.length);
		return new String(text).intern();
	}
}
