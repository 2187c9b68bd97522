package com.fenrevia.image.pdf.options;

/*
 * Stand-in for the JDeli image library's PdfEncoderOptions (outside code, not served by any registry):
 * the settings of the PDF encoder.
 */
import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;

public class PdfEncoderOptions extends EncoderOptions {

    public PdfEncoderOptions() {
        super(OutputFormat.PDF);
    }
}
