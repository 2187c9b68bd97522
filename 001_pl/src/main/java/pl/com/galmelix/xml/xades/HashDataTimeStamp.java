package pl.com.galmelix.xml.xades;

import java.util.ArrayList;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.UriElement;
import pl.com.galmelix.xml.parser.Option;

/**
 * A signature time stamp of the XAdES 1.1.1 form, made here (not read): the HashDataInfo elements
 * ({@link UriElement}: a URI and its transforms) naming what is stamped, then the encapsulated time stamp
 * ({@link Option#getKey()}); a child of the unsigned signature properties
 * ({@link pl.com.galmelix.xml.elements.XmlBlock#getOptions()}).
 */
public class HashDataTimeStamp extends Option {

    /** Element name (hidden, as {@link Option}'s); left empty. */
    private static final String[] strings = new String[1];

    /**
     * Starts empty, so no HashDataInfo is written until set; the setter keeps the given list
     * itself.
     */
    private ArrayList<UriElement> hashDataInfos = new ArrayList<>();

    public void setHashDataInfos(ArrayList<UriElement> hashDataInfos) {
        this.hashDataInfos = hashDataInfos;
    }

    /** Writes the element from its parts: each HashDataInfo, then the encapsulated time stamp. */
    @Override
    public byte[] toBytes(String prefix, String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        // Children go in this order: every HashDataInfo first, then the encapsulated time stamp.
        writer.writeIndentedValue(prefix + strings[0], ready);
        for (UriElement info : hashDataInfos)
            writer.writeRawBytes(info.serialize(prefix, indent + "", encoding));
        // A key must be set before writing; nothing here checks for it.
        writer.writeRawBytes(getKey().toBytes(prefix, indent + "", encoding));
        writer.writeTag(prefix + strings[0]);
        return writer.toByteArray();
    }
}
