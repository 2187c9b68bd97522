/*
 * Holds the per-document detail arrays of a content time-stamp request. Both arrays start empty
 * rather than null, so a loop over either runs zero times before any setter is called.
 */
package pl.com.galmelix.xml.schema.timestamp;

/**
 * A content time-stamp request of a task list: its documents and its additional documents.
 */
public class ContentTimeStampElement {

    private ContentTimeStampDetail[] details = new ContentTimeStampDetail[0];
    private ContentTimeStampDetail[] additionalDetails = new ContentTimeStampDetail[0];

    public ContentTimeStampDetail[] getDetails() {
        return details;
    }

    /**
     * Keeps the given array itself; passing null replaces the empty default with null.
     */
    public void setDetails(ContentTimeStampDetail[] details) {
        this.details = details;
    }

    public ContentTimeStampDetail[] getAdditionalDetails() {
        return additionalDetails;
    }

    public void setAdditionalDetails(ContentTimeStampDetail[] additionalDetails) {
        this.additionalDetails = additionalDetails;
    }
}
