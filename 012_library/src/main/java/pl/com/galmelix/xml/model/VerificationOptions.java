package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.schema.ResponseTypeElement;

/**
 * What a verification request asks the report to carry: which item of the result options
 * (resultSettings), where detached data is named (externalData), where a signature's time stamp
 * goes (timestampSettings).
 */
public class VerificationOptions {

    /**
     * No setters here: each field is null unless the XML sets it.
     */
    private ResponseTypeElement resultSettings;
    private ExternalDataOptions externalData;
    /**
     * Same type as externalData, so only the field name tells these two settings apart.
     */
    private ExternalDataOptions timestampSettings;

    public ResponseTypeElement getResultSettings() {
        return resultSettings;
    }

    public ExternalDataOptions getExternalData() {
        return externalData;
    }

    public ExternalDataOptions getTimestampSettings() {
        return timestampSettings;
    }
}
