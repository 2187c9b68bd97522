package pl.com.galmelix.crypto.common.utils;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.transport.TransportException;

/**
 * The signatures of a PDF document (PAdES): the names of its signature fields and the CMS signature
 * each one holds (the /Contents of the field's signature dictionary).
 */
public class PdfSignatureReader {
    private final PdfReader reader;
    private final AcroFields fields;

    public PdfSignatureReader(URI uri, Proxy proxy) throws TransportException, IOException {
        // The whole document is read into memory before parsing.
        this(DataReader.readData(uri, proxy));
    }

    public PdfSignatureReader(byte[] data) throws IOException {
        reader = new PdfReader(data);
        fields = reader.getAcroFields();
    }

    /** The names of the signature fields that hold a signature, in the order the document has them. */
    public ArrayList getSignatureNames() {
        // A raw list holding the String names of the fields.
        return fields.getSignatureNames();
    }

    /** The DER of the signature in the named field, or null when the field holds none. */
    public byte[] getSignatureContent(String name) {
        PdfDictionary signature = fields.getSignatureDictionary(name);
        if (signature == null) {
            return null;
        }
        PdfString contents = signature.getAsString(PdfName.CONTENTS);
        // The raw bytes of /Contents as stored, including any zero padding after the CMS. An
        // absent /Contents gives null.
        return contents == null ? null : contents.getOriginalBytes();
    }

    /**
     * Releases the reader. The instance is not to be used afterwards.
     */
    public void close() {
        reader.close();
    }
}
