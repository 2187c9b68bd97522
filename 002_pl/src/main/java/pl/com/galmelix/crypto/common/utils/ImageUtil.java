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
import java.text.AttributedString;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.imageio.ImageIO;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * Image utilities.
 * 
 */
public class ImageUtil {

	private ImageUtil() {
		// Blank
	}

	/**
	 * Writes a given image to a file, placing it on the right, with blank space
	 * added to make it a square image.
	 * 
	 * @param image
	 *            The image to write.
	 * @param file
	 *            Destination file.
	 * @throws IOException
	 *             When a file-related read/write operation fails.
	 */
	public static void writeSquareImageRight(BufferedImage image, File file) throws IOException {
		ParameterValidator.assertNotNull(texts[8], image);
		ParameterValidator.assertNotNull(texts[6], file);
		int dim = Math.max(image.getWidth(), image.getHeight());
		BufferedImage squareImage = new BufferedImage(dim, dim, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graph = squareImage.createGraphics();
		graph.drawImage(image, squareImage.getWidth() - image.getWidth(), (squareImage.getHeight() - image.getHeight()) / 2, null);
		ImageIO.write(squareImage, texts[11], file);
	}

	/**
	 * Writes a given image to a file, placing it on the bottom, with blank
	 * space added to make it a square image.
	 * 
	 * @param image
	 *            The image to write.
	 * @param file
	 *            Destination file.
	 * @throws IOException
	 *             When writing the file fails.
	 */
	public static void writeSquareImageBottom(BufferedImage image, File file) throws IOException {
		ParameterValidator.assertNotNull(texts[7], image);
		ParameterValidator.assertNotNull(texts[0], file);
		int dim = Math.max(image.getWidth(), image.getHeight());
		BufferedImage squareImage = new BufferedImage(dim, dim, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graph = squareImage.createGraphics();
		graph.drawImage(image, (squareImage.getWidth() - image.getWidth()) / 2, squareImage.getHeight() - image.getHeight(), null);
		ImageIO.write(squareImage, texts[4], file);
	}

	/**
	 * Writes a given image to a file, placing it on the right, with blank
	 * space added to make the image a square image.
	 * 
	 * @param imageFile
	 *            Source image file
	 * @param destinationFile
	 *            Destination file.
	 * @throws IOException
	 *             When reading or writing a file fails.
	 */
	public static void writeSquareImageRight(File imageFile, File destinationFile) throws IOException {
		BufferedImage image = ImageIO.read(imageFile);
		writeSquareImageRight(image, destinationFile);
	}

	/**
	 * Writes a given image to a file, placing it on the bottom, with blank
	 * space added to make the image a square image.
	 * 
	 * @param imageFile
	 *            Source image file
	 * @param destinationFile
	 *            Destination file.
	 * @throws IOException
	 *             When reading or writing a file fails.
	 */
	public static void writeSquareImageBottom(File imageFile, File destinationFile) throws IOException {
		BufferedImage image = ImageIO.read(imageFile);
		writeSquareImageBottom(image, destinationFile);
	}

	/**
	 * Scales an image so it fits the given dimensions, keeping the aspect
	 * ratio.
	 * 
	 * @param image
	 *            The image to scale.
	 * @param fitDimensions
	 *            The dimensions to fit in.
	 * @return A scaled instance of the given image.
	 */
	public static BufferedImage scaleToFit(BufferedImage image, Dimension fitDimensions) {
		ParameterValidator.assertNotNull(texts[8], image);
		ParameterValidator.assertNotNull(texts[9], fitDimensions);
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		int newW = (int) fitDimensions.getWidth();
		int newH = newW * height / width;
		if (newH > fitDimensions.getHeight()) {
			newH = (int) fitDimensions.getHeight();
			newW = newH * width / height;
		}
		AffineTransform tx = AffineTransform.getScaleInstance((double) newW / width, (double) newH / height);
		AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_BILINEAR);
		BufferedImage rImg = op.filter(image, new BufferedImage(newW, newH, image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType()));
		return rImg;
	}

	/**
	 * Renders an image of the given size.
	 * 
	 * @param width
	 *            Width of the rendered image.
	 * @param height
	 *            Height of the rendered image.
	 * @param image
	 *            Optional image placed next to the caption.
	 * @param subjectName
	 *            Subject name shown in the caption.
	 * @return The rendered image.
	 */
	public static Image renderImageWithCaption(int width, int height, Image image, String subjectName) {
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) bi.getGraphics();

		boolean portrait = height > width;
		int textWidth = width;
		int textHeight = height;

		if (image != null) {
			int imageWidth = image.getWidth(null);
			int imageHeight = image.getHeight(null);
			int areaWidth;
			int areaHeight;

			if (portrait) {
				// Image in the upper half, caption below
				areaWidth = width;
				areaHeight = height / 2;
				textHeight = height / 2;
			} else {
				// Image in the left half, caption on the right
				areaWidth = width / 2;
				areaHeight = height;
				textWidth = width / 2;
			}

			float scaleFactor = (float) areaWidth / imageWidth;

			int scaledWidth = (int) (scaleFactor * imageWidth);
			int scaledHeight = (int) (scaleFactor * imageHeight);

			if (scaledHeight > areaHeight) {
				scaleFactor = (float) areaHeight / imageHeight;

				scaledHeight = (int) (scaleFactor * imageHeight);
				scaledWidth = (int) (scaleFactor * imageWidth);
			}

			int x = (areaWidth - scaledWidth) / 2;
			int y = (areaHeight - scaledHeight) / 2;

			image = image.getScaledInstance(scaledWidth, scaledHeight, Image.SCALE_FAST);
			g.drawImage(image, x, y, null);
		}

		g.setColor(Color.BLACK);

		String[] textLines = StringUtil.toTokenArray(buildHeaderText(subjectName, new Date()), "\n");
		int fontSize = 1;
		Font baseFont = new Font(texts[12], Font.PLAIN, fontSize);

		try {
			baseFont = Font.createFont(Font.TRUETYPE_FONT, Settings.getDefaultFontFileStream());
			baseFont = baseFont.deriveFont((float) fontSize);
			GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(baseFont);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		FontRenderContext frc = g.getFontRenderContext();

		Font lastFont = null;
		Font tmpFont = new Font(baseFont.getName(), Font.PLAIN, fontSize);
		g.setFont(lastFont);
		// Grow the font until the caption no longer fits its area
		while (textFitsWithin(g, textWidth, textHeight, textLines, tmpFont)) {
			lastFont = tmpFont;
			fontSize += 1;
			tmpFont = new Font(baseFont.getName(), Font.PLAIN, fontSize);
		}
		HashMap<TextAttribute, Object> map = new HashMap<>();
		map.put(TextAttribute.FONT, lastFont);

		final float paintingWidth = textWidth;
		float paintingY = (float) height - textHeight;

		for (String text : textLines) {
			AttributedString paragraph = new AttributedString(text, map);
			int paragraphStart = paragraph.getIterator().getBeginIndex();
			int paragraphEnd = paragraph.getIterator().getEndIndex();
			LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph.getIterator(), frc);
			lineMeasurer.setPosition(paragraphStart);

			while (lineMeasurer.getPosition() < paragraphEnd) {
				TextLayout layout = lineMeasurer.nextLayout(paintingWidth);

				float posX = layout.isLeftToRight() ? width - textWidth : paintingWidth - layout.getAdvance();
				paintingY += layout.getAscent();
				layout.draw(g, posX, paintingY);
				paintingY += layout.getDescent() + layout.getLeading();
			}
		}

		return bi;
	}

	public static float getScaleFactor(Rectangle pageSize) {
		float factor = 0f;

		if (pageSize.getWidth() > 0) {
			if (pageSize.getHeight() > 0) {
				if (pageSize.getWidth() > pageSize.getHeight()) {
					factor = Math.max((float) 2880 / pageSize.getWidth(), (float) 1248 / pageSize.getHeight());
				} else {
					factor = Math.max((float) 2880 / pageSize.getHeight(), (float) 1248 / pageSize.getWidth());
				}
			}
		}

		return Math.max(factor, 1f);
	}

	/**
	 * Test for text fitting within given painting area
	 * 
	 * @param graphics
	 * @param paintingWidth
	 * @param paintingHeight
	 * @param textLines
	 * @param textFont
	 * @return true if the text fits within the painting height
	 */
	private static boolean textFitsWithin(Graphics2D graphics, float paintingWidth, final float paintingHeight, String[] textLines, Font textFont) {
		HashMap<TextAttribute, Object> map = new HashMap<>();
		map.put(TextAttribute.FONT, textFont);
		graphics.setFont(textFont);
		FontRenderContext frc = graphics.getFontRenderContext();
		float paintingY = 0;

		for (String text : textLines) {
			AttributedString paragraph = new AttributedString(text, map);
			int paragraphStart = paragraph.getIterator().getBeginIndex();
			int paragraphEnd = paragraph.getIterator().getEndIndex();
			LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph.getIterator(), frc);

			lineMeasurer.setPosition(paragraphStart);
			while (lineMeasurer.getPosition() < paragraphEnd) {
				TextLayout layout = lineMeasurer.nextLayout(paintingWidth);

				paintingY += layout.getAscent();
				paintingY += layout.getDescent() + layout.getLeading();

				if (paintingY > paintingHeight) {
					// Painted height is above the accepted painted height; so
					// the returned result is negated
					return !(paintingY > paintingHeight);
				}
			}
		}

		return !(paintingY > paintingHeight);
	}

	public static String buildHeaderText(String subjectName, Date generationDate) {
		StringBuilder ret = new StringBuilder();

		ret.append(texts[10]).append(texts[3]).append(texts[2]);
		for (int i = 0; i < subjectName.length(); i++) {
			char c = subjectName.charAt(i);
			ret.append(c);
			if (c == ',' && i + 1 < subjectName.length()) {
				char n = subjectName.charAt(i + 1);
				if (n != '\n')
					ret.append('\n');
				if (n == ' ')
					i++;
			}
		}

		ret.append(texts[2]).append(texts[2]).append(texts[1]).append(new SimpleDateFormat(texts[5]).format(generationDate));
		return ret.toString();
	}

	public static String formatSubjectName(KeyCertInfo certInfo) {
		StringBuilder certname = new StringBuilder();
		certname.append(certInfo.getCommonName());
		String organizationName = certInfo.getOrganizationName();
		if (organizationName != null && organizationName.length() > 0) {
			certname.append("\n");
			certname.append(organizationName);
		}
		return certname.toString();
	}

	private static final String[] texts;

	static {
		// Decodes the text table from its encoded pools
		String[] decoded = new String[13];
		int count = 0;
		String pool = "";
		int poolLength = pool.length();
		int pieceLength = 10;
		int index = -1;
		int key = 21;
		boolean lastPool = false;
		while (poolLength > 0) {
			index++;
			char[] chars = pool.substring(index, index + pieceLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 44;
						break;
					case 1:
						mask = 53;
						break;
					case 2:
						mask = 125;
						break;
					case 3:
						mask = 32;
						break;
					case 4:
						mask = 55;
						break;
					case 5:
						mask = 40;
						break;
					default:
						mask = 28;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			} while (++pos < chars.length);
			decoded[count++] = new String(chars).intern();
			index += pieceLength;
			if (index < poolLength) {
				pieceLength = pool.charAt(index);
				continue;
			}
			if (lastPool) {
				break;
			}
			pool = "";
			poolLength = pool.length();
			pieceLength = 3;
			index = -1;
			key = 72;
			lastPool = true;
		}
		texts = decoded;
	}
}
