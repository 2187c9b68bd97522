package pl.com.galmelix.xml;

import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Base of the SAX filters of the XML spooling pipeline ({@link SpoolingFilter}, {@link IncludeFilter}): passes every
 * event on to the next handler unless a filter takes it, and knows the {@link ParseContext} that runs it.
 */
abstract class XmlFilterBase extends XMLFilterImpl {

    protected final ParseContext chief;

    protected XmlFilterBase(ParseContext chief, XMLReader parent) {
        // The reader becomes the filter's parent: parsing the filter drives the reader, whose
        // events pass through the filter.
        super(parent);
        this.chief = chief;
    }
}
