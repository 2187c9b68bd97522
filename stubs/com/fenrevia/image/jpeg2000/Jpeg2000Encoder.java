package com.fenrevia.image.jpeg2000;

/*
 * Stand-in for the JDeli image library's Jpeg2000Encoder (outside code, not served by any registry):
 * writes JPEG2000 through javax.imageio (jai-imageio).
 */
import com.fenrevia.image.ImageIOCodec;
import com.fenrevia.image.encoder.options.EncoderOptions;
import com.fenrevia.image.jpeg2000.options.Jpeg2000EncoderOptions;
import java.awt.image.BufferedImage;
import javax.imageio.ImageWriteParam;

public class Jpeg2000Encoder extends ImageIOCodec {

    private final EncoderOptions options;

    public Jpeg2000Encoder(final EncoderOptions options) {
        super("jpeg2000");
        this.options = options;
    }

    @Override
    protected BufferedImage prepare(final BufferedImage image) {
        return toRgb(image);
    }

    @Override
    protected void configure(final ImageWriteParam param) {
        if (options instanceof Jpeg2000EncoderOptions && ((Jpeg2000EncoderOptions) options).getQuality() >= 0) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(((Jpeg2000EncoderOptions) options).getQuality() / 100f);
        }
    }
}
