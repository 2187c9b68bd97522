package com.fenrevia.image.jpeg;

/*
 * Stand-in for the JDeli image library's JpegEncoder (outside code, not served by any registry):
 * writes JPEG through javax.imageio.
 */
import com.fenrevia.image.ImageIOCodec;
import com.fenrevia.image.encoder.options.EncoderOptions;
import com.fenrevia.image.jpeg.options.JpegEncoderOptions;
import java.awt.image.BufferedImage;
import javax.imageio.ImageWriteParam;

public class JpegEncoder extends ImageIOCodec {

    private final EncoderOptions options;

    public JpegEncoder(final EncoderOptions options) {
        super("jpeg");
        this.options = options;
    }

    @Override
    protected BufferedImage prepare(final BufferedImage image) {
        return toRgb(image);
    }

    @Override
    protected void configure(final ImageWriteParam param) {
        if (options instanceof JpegEncoderOptions && ((JpegEncoderOptions) options).getQuality() >= 0) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(((JpegEncoderOptions) options).getQuality() / 100f);
        }
    }
}
